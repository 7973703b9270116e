/*
 * Provides two partition items, each holding a title resource, an id and five values, and fills in
 * their titles from resources the first time they are requested.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

import com.pritabex.lima.R;

public class MemoryPartitionInfoIB01 implements MemoryPartitionInfo {
    /**
     * The array is static, so every instance shares these items and callers receive this same
     * array. A title filled in once stays in the language of the Resources first passed in.
     */
    private static PartitionFrag.PartitionItem[] sItems = new PartitionFrag.PartitionItem[] {
            new PartitionFrag.PartitionItem(R.string.partition_type_continuous, 0x01, new float[]{66, 23, 0, 0, 10}),
            new PartitionFrag.PartitionItem(R.string.partition_type_event, 0x02, new float[]{57, 39, 0, 0, 3})
    };

    public static MemoryPartitionInfo getInstance() {
        return new MemoryPartitionInfoIB01();
    }

    @Override
    public PartitionFrag.PartitionItem[] getItems(Resources r) {
        for (PartitionFrag.PartitionItem item : sItems) {
            if (item.title == null) {
                item.title = r.getString(item.titleResId);
            }
        }

        return sItems;
    }
}
