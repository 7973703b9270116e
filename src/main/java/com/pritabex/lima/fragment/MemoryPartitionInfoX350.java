/*
 * Supplies a fixed table of three partition presets, each carrying five float values that sum to
 * 100, and fills in each preset's display title from string resources only on the first getItems
 * call that finds it unset.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

import com.pritabex.lima.R;

public class MemoryPartitionInfoX350 implements MemoryPartitionInfo {
    /**
     * The entry with titleResId 0 gets a composed title rather than a direct lookup; titles
     * written here persist for the life of this instance.
     */
    private PartitionFrag.PartitionItem[] partitionItems = new PartitionFrag.PartitionItem[] {
            new PartitionFrag.PartitionItem(0, 1,
                    new float[] {62.0f, 20.0f, 5.0f, 3.0f, 10.0f}),
            new PartitionFrag.PartitionItem(R.string.label_b_type, 2,
                    new float[] {37.0f, 15.0f, 5.0f, 3.0f, 40.0f}),
            new PartitionFrag.PartitionItem(R.string.label_c_type, 3,
                    new float[] {55.0f, 15.0f, 15.0f, 5.0f, 10.0f}),
    };

    public static MemoryPartitionInfo getInstance() {
        return new MemoryPartitionInfoX350();
    }

    @Override
    public PartitionFrag.PartitionItem[] getItems(Resources resources) {
        for (PartitionFrag.PartitionItem partitionItem : partitionItems) {
            if (partitionItem.title == null) {
                // Example: titleResId 0 yields "<A-type label> (<recommend label>)" via the "%s
                // (%s)" format.
                partitionItem.title = partitionItem.titleResId == 0 ?
                        String.format("%s (%s)",
                                resources.getString(R.string.label_a_type),
                                resources.getString(R.string.common_recommend))
                        : resources.getString(partitionItem.titleResId);
            }
        }
        // Returns the internal array itself, not a copy.
        return partitionItems;
    }
}
