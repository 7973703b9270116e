/*
 * Adapts PopupListItem entries to rows of a popup list, each a label with checked and enabled
 * flags. Each row shows a radio, a checkbox or no indicator, following one check type set for the
 * whole adapter. Items live in ArrayAdapter's own list, and rows are reused with a holder kept in
 * the view tag. The indicator can't be focused or clicked, so taps go to the list row. A row's
 * checked state changes only through its item's isChecked flag.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

/**
 * Popup 에 사용하는 Radio Button Adapter
 */
public class PopupListAdapter extends ArrayAdapter<PopupListAdapter.PopupListItem> {
    private Context context;
    private Typeface typeface;
    /**
     * Radio style is the default until setCheckType is called.
     */
    private CheckType checkType = CheckType.RADIO;

    public PopupListAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        this.context = context;
        typeface = RuntimeEnv.getInstance(context).getTypeface();
    }

    /**
     * The fields are public and mutable and are read again on every bind, so changes show after
     * the list redraws.
     */
    public static class PopupListItem {
        public String mainText;
        public boolean isChecked = false;
        public boolean enabled = true;

        public PopupListItem(String mainText) {
            this.mainText = mainText;
        }
    }

    private class PopupViewHolder {
        // Layout Holder variable
        public TextView titleText;
        public CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final PopupViewHolder holder;

        // Get View Instance
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.popup_list_item, parent, false);

            holder = new PopupViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.tv_popup_item_text);
            holder.checkBox = (CheckBox) view.findViewById(R.id.chk_popup_item);
            // CheckBox 가 Clickable 하면 list item click 이 동작하지 않으므로 처리함.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);

            view.setTag(holder);
        } else {
            holder = (PopupViewHolder) view.getTag();
        }

        // The typeface is applied on every bind, including reused rows.
        if (typeface != null)
            Util.applyTypefaceRecursive((ViewGroup) view, typeface);

        // The check type is read on each bind, so a change takes effect as rows are next drawn;
        // NONE hides the indicator entirely.
        if (checkType == CheckType.RADIO) {
            holder.checkBox.setBackgroundResource(R.drawable.selector_radio);
        } else if (checkType == CheckType.CHECKBOX) {
            holder.checkBox.setBackgroundResource(R.drawable.selector_checkbox);
        } else if (checkType == CheckType.NONE) {
            holder.checkBox.setVisibility(View.GONE);
        }

        final PopupListAdapter.PopupListItem adapterPopupListItem = getItem(position);

        holder.titleText.setText(adapterPopupListItem.mainText);
        holder.checkBox.setChecked(adapterPopupListItem.isChecked);
        holder.checkBox.setEnabled(adapterPopupListItem.enabled);
        // Only when no indicator is shown is a disabled item's whole row disabled; with an
        // indicator, the disabled state shows on the indicator alone.
        if (checkType == CheckType.NONE && !adapterPopupListItem.enabled)
            view.setEnabled(adapterPopupListItem.enabled);
        return view;
    }

    /**
     * Applies to rows bound after this call.
     */
    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
    }

    public CheckType getCheckType() {
        return this.checkType;
    }

    public enum CheckType {
        NONE,
        CHECKBOX,
        RADIO
    }
}
