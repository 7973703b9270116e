/*
 * Binds an array of labels to rows of the preference-row layout, one row per label. Only the first
 * row shows an extra right-hand text holding the device name. Rows are reused through convertView,
 * and child lookups go through ViewHolder.get. Every optional part of the row is reset on each
 * bind, so a reused row keeps nothing from an earlier position. The label array and device name
 * are set from outside and read when rows are bound.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.holder.ViewHolder;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

public class MapSettingListAdapter extends BaseAdapter {
    private String[] dataSet = null;
    private LayoutInflater layoutInflater;
    private Typeface typeface;
    private String deviceName = "";
    private Context context;

    public MapSettingListAdapter() {
        // Uses the application context, so the adapter can be built without an activity; the
        // typeface may be null and is then skipped.
        this.context = DashcamApplication.getContext();
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = RuntimeEnv.getInstance(context).getTypeface();
    }

    @Override
    public int getCount() {
        // Both a null array and an empty one give zero rows.
        return (this.dataSet != null && this.dataSet.length > 0) ? dataSet.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item objects or stable ids; callers work from the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Inflated with no parent only when there is no view to reuse; otherwise the given row is
        // rebound in place.
        if (view == null) view = layoutInflater.inflate(R.layout.list_item_pref, null);
        TextView mainText = (TextView) ViewHolder.get(view, R.id.pref_main_text);
        TextView subText = (TextView) ViewHolder.get(view, R.id.pref_sub_text);
        TextView subLowerText = (TextView) ViewHolder.get(view, R.id.pref_lower_text);
        TextView contentText = (TextView) ViewHolder.get(view, R.id.pref_sub_right_text);
        ImageView arrow = (ImageView) ViewHolder.get(view, R.id.pref_sub_arrow);
        CheckBox checkBox = (CheckBox) ViewHolder.get(view, R.id.pref_sub_checkbox);
        ImageView toggle = (ImageView) ViewHolder.get(view, R.id.pref_sub_toggle);

        if (typeface != null) {
            // Applied on every bind, including reused rows.
            Util.applyTypefaceRecursive((ViewGroup) view, typeface);
        }

        subText.setVisibility(View.GONE);
        subLowerText.setVisibility(View.GONE);
        arrow.setVisibility(View.VISIBLE);
        arrow.setBackgroundResource(R.drawable.selector_list_icon);
        checkBox.setVisibility(View.GONE);
        toggle.setVisibility(View.GONE);
        // Cleared before the position check so a reused row never carries the device name into
        // another position.
        contentText.setText("");
        mainText.setText(dataSet[position]);

        // Only the first row shows the right-hand text; with an empty device name it stays visible
        // but blank.
        if (position == 0) {
            contentText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(deviceName)) {
                contentText.setText(deviceName);
            }
        } else {
            contentText.setVisibility(View.GONE);
        }

        return view;
    }

    public void setDataSet(String[] dataSet) {
        this.dataSet = dataSet;
    }

    public void setDeviceName(String deviceName) {
        // The new name appears only when rows are next bound.
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

}
