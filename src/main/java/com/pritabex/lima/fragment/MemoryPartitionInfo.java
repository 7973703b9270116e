/*
 * Supplies the partition items, with titles resolved from resources, for PartitionFrag.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

public interface MemoryPartitionInfo {
    PartitionFrag.PartitionItem[] getItems(Resources r);
}
