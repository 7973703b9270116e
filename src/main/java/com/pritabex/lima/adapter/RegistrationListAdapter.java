/*
 * Shows a list of entries as either model rows or subtitle rows, picking the layout from each
 * entry's "viewType" value and the text from its "model" value. setDataSet swaps in a caller's
 * list and redraws, while clear drops the list so that the view shows nothing.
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

public class RegistrationListAdapter extends BaseAdapter {
    public static final int ITEM_VIEW_TYPE_MODEL_DATA = 1;
    public static final int ITEM_VIEW_TYPE_SUB_TITLE = 2;

    private ArrayList<BlackboxListEntry> dataSet = null;
    private Context context;
    private Typeface typeface;

    private LayoutInflater inflater;

    public RegistrationListAdapter(AdapterView.OnItemClickListener itemClickListener, Context context) {
        this.context = context;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");

        typeface = RuntimeEnv.getInstance(context).getTypeface();
        dataSet = new ArrayList<BlackboxListEntry>();
    }

    public void clear() {
        dataSet = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which is how clear empties the view.
        return (dataSet != null) ? dataSet.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Parsed on every call, so each entry must carry "viewType" as an integer string, either 1
        // or 2.
        return Integer.parseInt(dataSet.get(position).getValue("viewType"));
    }

    @Override
    public int getViewTypeCount() {
        // Returns 3 so that types 1 and 2 both fall inside the range 0 to count - 1 that the list
        // view requires.
        return ITEM_VIEW_TYPE_SUB_TITLE + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        View v = null;

        // The list view recycles a view only into a row of the same type, so the text view id
        // chosen by viewType in the else branch is present in convertView.
        if (convertView == null) {
            TextView textView;
            switch (viewType) {
                case ITEM_VIEW_TYPE_MODEL_DATA:
                    v = inflater.inflate(R.layout.list_item_blackbox, null);
                    textView = (TextView) v.findViewById(R.id.blackbox_model_name);
                    textView.setText(dataSet.get(position).getValue("model"));
                    break;

                case ITEM_VIEW_TYPE_SUB_TITLE:
                    v = inflater.inflate(R.layout.list_item_blackbox_sub_title, null);
                    textView = (TextView) v.findViewById(R.id.blackbox_model_sub_title);
                    textView.setText(dataSet.get(position).getValue("model"));
                    break;
            }
        } else {
            v = convertView;
            TextView textView = (TextView) v.findViewById(viewType == ITEM_VIEW_TYPE_SUB_TITLE
                    ? R.id.blackbox_model_sub_title : R.id.blackbox_model_name);
            textView.setText(dataSet.get(position).getValue("model"));
        }

        return v;
    }

    public void setDataSet(ArrayList<BlackboxListEntry> list) {
        // Stores the caller's list by reference, so later changes the caller makes to it show up
        // on the next redraw.
        dataSet = list;
        notifyDataSetChanged();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
