/*
 * Serializable list row that is either a recording entry wrapping an AmbaFile or a group header
 * carrying a label. The two static factories set the type tag and null out the field that the
 * other kind of row does not use.
 */
package com.pritabex.lima.data;

import com.pritabex.lima.adapter.RecListBaseAdapter;
import com.pritabex.lima.amba.core.AmbaFile;

import java.io.Serializable;

public class ListItem implements Serializable {
    private static final long serialVersionUID = 4279269103381043514L;

    /**
     * Tells which of mItem or mHeaderString is meaningful for this row.
     */
    public RecListBaseAdapter.ItemType mType;
    public AmbaFile mItem;
    public String mHeaderString;

    public static ListItem newItem(AmbaFile ambaFile) {
        ListItem ret = new ListItem();
        ret.mType = RecListBaseAdapter.ItemType.RECORD_ITEM;
        ret.mItem = ambaFile;
        ret.mHeaderString = null;
        return ret;
    }

    public static ListItem newHeader(String headerString) {
        ListItem ret = new ListItem();
        ret.mType = RecListBaseAdapter.ItemType.GROUP_HEADER;
        ret.mItem = null;
        ret.mHeaderString = headerString;
        return ret;
    }
}
