/*
 * Feeds a ListView with BlackboxListEntry rows, each carrying a "viewType" value and a "model"
 * value. The viewType string picks one of two row layouts, and the model string is shown in that
 * layout's text view. setDataSet copies the given entries into the adapter's own list and
 * refreshes the list. clear() drops the list, after which the count is zero.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.network.entry.BlackboxListEntry;

import java.util.ArrayList;

public class SelectListAdapter extends BaseAdapter {

    /**
     * These are the values expected in an entry's "viewType" field; getViewType parses that
     * string, so "1" gives a model row and "2" gives a sub-title row.
     */
    public static final int ITEM_VIEW_TYPE_MODEL_DATA = 1;
    public static final int ITEM_VIEW_TYPE_SUB_TITLE = 2;


    private LayoutInflater inflater;

    /**
     * Starts as an empty list in the constructor; clear() sets it to null, and getCount treats
     * null as zero rows.
     */
    private ArrayList<BlackboxListEntry> entries = null;
    private Context context;

    private Typeface typeface;


    public SelectListAdapter(AdapterView.OnItemClickListener listener, Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.typeface = RuntimeEnv.getInstance(context).getTypeface();
        this.entries = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the given entries instead of keeping the caller's list, so later changes to the
     * argument do not alter the shown rows.
     */
    public void setDataSet(ArrayList<BlackboxListEntry> entries) {
        // clear() drops the list, so it may have to be created again
        if (this.entries == null) {
            this.entries = new ArrayList<>();
        }
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface t) {
        this.typeface = t;
    }

    public void clear() {
        entries = null;
        notifyDataSetChanged();
    }

    /**
     * A fresh row is inflated on every call; the passed-in view is returned as it is only when the
     * type is neither known value.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        int id = 0;

        int type = getViewType(position);
        switch (type) {
            case ITEM_VIEW_TYPE_MODEL_DATA:
                id = R.id.blackbox_model_name;
                v = inflater.inflate(R.layout.list_item_blackbox, parent, false);
                break;

            case ITEM_VIEW_TYPE_SUB_TITLE:
                id = R.id.blackbox_model_sub_title;
                v = inflater.inflate(R.layout.list_item_blackbox_sub_title, parent, false);
                break;

            default:
                return v;
        }

        // The switch above set id to the text view that belongs to the layout just inflated.
        TextView model = v.findViewById(id);
        model.setText(((BlackboxListEntry) getItem(position)).getValue("model"));

        return v;
    }

    /**
     * Throws NumberFormatException if the entry's "viewType" value is not an integer string.
     */
    public int getViewType(int position) {
        BlackboxListEntry entry = this.entries.get(position);
        return Integer.parseInt(entry.getValue("viewType"));
    }
}
