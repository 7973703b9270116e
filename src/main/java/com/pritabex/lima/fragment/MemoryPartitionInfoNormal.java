/*
 * Provides four partition items, each holding a title resource, an id from 1 to 4 and five values
 * that sum to 100. Titles are resolved on the first getItems call of each instance.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

import com.pritabex.lima.R;

public class MemoryPartitionInfoNormal implements MemoryPartitionInfo {
    /**
     * Held per instance, and getInstance creates a new instance on each call, so titles are
     * resolved again for each one. Callers receive this array itself.
     */
    private PartitionFrag.PartitionItem[] items = new PartitionFrag.PartitionItem[] {
            new PartitionFrag.PartitionItem(R.string.label_type_driving, 1, new float[]{62.5f, 12f, 12f, 5f, 8.5f}),
            new PartitionFrag.PartitionItem(R.string.label_type_parking, 2, new float[]{35f, 10f, 41.5f, 5f, 8.5f}),
            new PartitionFrag.PartitionItem(R.string.label_type_shock, 3, new float[]{45f, 21f, 14f, 11.5f, 8.5f}),
            new PartitionFrag.PartitionItem(R.string.label_type_manual, 4, new float[]{35f, 15f, 5f, 5f, 40f})
    };

    public static MemoryPartitionInfo getInstance() {
        return new MemoryPartitionInfoNormal();
    }

    @Override
    public PartitionFrag.PartitionItem[] getItems(Resources r) {
        for (PartitionFrag.PartitionItem item : items) {
            if (item.title == null) {
                int id = item.titleResId;

                // A zero resource id gets a composed title formatted as "%s (%s)": labels X and Y
                // give "X (Y)".
                if (id == 0) {
                    String type = r.getString(R.string.label_a_type);
                    String recommend = r.getString(R.string.common_recommend);

                    item.title = String.format("%s (%s)", type, recommend);
                }
                else {
                    item.title = r.getString(id);
                }
            }
        }

        return items;
    }
}
