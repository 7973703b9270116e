/*
 * Shows each string as a row of the shared preference-item layout, with only the main text and a
 * right arrow visible. Rows are recycled, so getView resets every optional widget on each call.
 */
package com.pritabex.lima.fragment;

import android.content.Context;
import android.graphics.Typeface;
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

import java.util.ArrayList;

/**
 * Description: 클라우드 동영상 리스트 어댑터
 */
public class CloudVideoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Typeface typeface = null;
    private ArrayList<String> items;

    CloudVideoListAdapter(ArrayList<String> items) {
        Context context = DashcamApplication.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = RuntimeEnv.getInstance(context).getTypeface();
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row has id 0; rows are told apart by position only.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view skips inflation, but the visibility resets below still run, so widgets
        // shown elsewhere in a reused row are hidden again.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_pref, parent, false);
        }

        // The app typeface is applied on every bind when RuntimeEnv provides one; with null, the
        // layout's own fonts stay.
        if (null != typeface) {
            Util.applyTypefaceRecursive((ViewGroup) view, typeface);
        }

        TextView mainText = (TextView) ViewHolder.get(view, R.id.pref_main_text);
        TextView subText = (TextView) ViewHolder.get(view, R.id.pref_sub_text);
        TextView lowerText = (TextView) ViewHolder.get(view, R.id.pref_lower_text);
        TextView subRightText = (TextView) ViewHolder.get(view, R.id.pref_sub_right_text);
        ImageView subArrow = (ImageView) ViewHolder.get(view, R.id.pref_sub_arrow);
        CheckBox subCheck = (CheckBox) ViewHolder.get(view, R.id.pref_sub_checkbox);
        ImageView subToggle = (ImageView) ViewHolder.get(view, R.id.pref_sub_toggle);


        subText.setVisibility(View.GONE);
        lowerText.setVisibility(View.GONE);
        subRightText.setVisibility(View.GONE);
        subCheck.setVisibility(View.GONE);
        subToggle.setVisibility(View.GONE);

        // The arrow is the only side widget left visible, with the list icon selector as its
        // background.
        subArrow.setVisibility(View.VISIBLE);
        subArrow.setBackgroundResource(R.drawable.selector_list_icon);

        mainText.setText(items.get(position));

        return view;
    }
}
