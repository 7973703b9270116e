/*
 * Shows a table of title/value string pairs as list rows, one row per outer array entry, with
 * column 0 as the title and column 1 as the value. Rows reuse recycled views and find their
 * children through ViewHolder's per-view cache. A row collapses completely when both of its
 * strings are empty. setDataSet supplies the data by reference.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.holder.ViewHolder;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

public class ServiceUsageInformationListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Each inner array needs at least two elements: the title at index 0 and the value at index 1.
     */
    private String dataSet[][] = null;
    private Context ctx;
    private Typeface typeface;

    public ServiceUsageInformationListAdapter() {
        this.ctx = DashcamApplication.getContext();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = RuntimeEnv.getInstance(ctx).getTypeface();
    }

    @Override
    public int getCount() {
        // Gives the outer array length, or 0 when no data has been set.
        return dataSet != null ? (dataSet.length > 0 ? dataSet.length : 0) : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A recycled view is reused as it is; only a missing one is inflated.
        if (v == null)
            v = inflater.inflate(R.layout.list_item_service_usage_info, null);

        TextView title = (TextView) ViewHolder.get(v, R.id.service_usage_info_title_text);
        TextView value = (TextView) ViewHolder.get(v, R.id.service_usage_info_value_text);
        View divideLine = ViewHolder.get(v, R.id.item_divide_line);
        // The typeface is applied to the whole row tree on every bind, not only when a row is
        // created.
        if (typeface != null)
            Util.applyTypefaceRecursive((ViewGroup) v, typeface);

        String retTitle = dataSet[position][0];
        String retVal = dataSet[position][1];

        title.setText(retTitle);
        value.setText(retVal);

        // hide list item with empty values
        if (TextUtils.isEmpty(retTitle) && TextUtils.isEmpty(retVal)) {
            title.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
            divideLine.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly because a recycled view may have been hidden by an
            // earlier empty row.
            title.setVisibility(View.VISIBLE);
            value.setVisibility(View.VISIBLE);
            divideLine.setVisibility(View.VISIBLE);
        }

        return v;
    }

    /**
     * Stores the array reference only and sends no change notification here; a null array gives
     * zero rows.
     */
    public void setDataSet(String[][] data) {
        this.dataSet = data;
    }
}
