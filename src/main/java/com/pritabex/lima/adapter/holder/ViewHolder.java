/*
 * Caches child-view lookups per row view by keeping a SparseArray, keyed by view id, in the row's
 * tag. This way each id is searched with findViewById only once.
 */
package com.pritabex.lima.adapter.holder;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {
    public static <T extends View> T get(View view, int id) {
        // Assumes the tag is either unset or this cache; a tag of any other type causes a
        // ClassCastException.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }

        View childView = viewHolder.get(id);
        // A failed lookup stores null, so the same id is searched again on the next call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
