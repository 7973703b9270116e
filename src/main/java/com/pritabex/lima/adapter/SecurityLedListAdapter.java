/*
 * Renders pop-up rows for LED options: main and sub text, a check mark styled as radio or checkbox
 * or hidden, and an optional frame animation that plays while the row is checked. Items live in
 * the ArrayAdapter's own storage, getView reads them by position, and a view holder caches each
 * row's child views across recycling.
 */
package com.pritabex.lima.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritabex.lima.R;

public class SecurityLedListAdapter extends ArrayAdapter<SecurityLedListAdapter.SecurityLedItem> {
    /**
     * The context
     */
    private Context context;
    /**
     * CheckBox CheckType flag
     */
    private PopupListAdapter.CheckType checkType = PopupListAdapter.CheckType.RADIO;

    public SecurityLedListAdapter(Context context) {
        // Passes resource 0 because getView inflates its own layout instead of using
        // ArrayAdapter's default one.
        super(context, 0);
        this.context = context;
    }

    public PopupListAdapter.CheckType getCheckType() {
        return checkType;
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecurityLedViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.popup_security_led_item, parent, false);

            holder = new SecurityLedViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_popup_item);
            holder.mainText = (TextView) convertView.findViewById(R.id.tv_popup_item_main_text);
            holder.subText = (TextView) convertView.findViewById(R.id.tv_popup_item_sub_text);
            holder.animationImage = (ImageView) convertView.findViewById(R.id.tv_popup_item_animation_image);

            // The checkbox takes neither focus nor taps, so touches reach the row and the list's
            // item click handling; its state comes only from item.isChecked.
            holder.checkBox.setFocusable(false);
            holder.checkBox.setClickable(false);

            convertView.setTag(holder);
        } else {
            holder = (SecurityLedViewHolder) convertView.getTag();
        }

        if (checkType == PopupListAdapter.CheckType.RADIO) {
            holder.checkBox.setBackgroundResource(R.drawable.selector_radio);
        } else if (checkType == PopupListAdapter.CheckType.CHECKBOX) {
            holder.checkBox.setBackgroundResource(R.drawable.selector_checkbox);
        } else if (checkType == PopupListAdapter.CheckType.NONE) {
            holder.checkBox.setVisibility(View.GONE);
        }

        SecurityLedItem item = getItem(position);
        holder.mainText.setText(item.mainText);
        holder.subText.setText(item.subText);
        // isChecked and enabled are inherited from PopupListItem, so the caller sets them on the
        // item before a redraw.
        holder.checkBox.setChecked(item.isChecked);
        holder.checkBox.setEnabled(item.enabled);

        if (item.animationDrawable != null) {
            holder.animationImage.setVisibility(View.VISIBLE);
            holder.animationImage.setBackgroundDrawable(item.animationDrawable);
            // Starts a checked item whose animation is not yet running and keeps a running one
            // going. An unchecked item rewinds to the first frame and stops.
            if (item.isChecked) {
                if (!item.animationDrawable.isRunning()) {
                    item.animationDrawable.start();
                }
            } else {
                item.animationDrawable.selectDrawable(0);
                item.animationDrawable.stop();
            }
        } else {
            holder.animationImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setCheckType(PopupListAdapter.CheckType checkType) {
        this.checkType = checkType;
    }

    private class SecurityLedViewHolder {
        public CheckBox checkBox;
        public TextView mainText;
        public TextView subText;
        public ImageView animationImage;
    }

    /**
     * Adds sub text and an AnimationDrawable to PopupListItem. The drawable is held by the item
     * rather than the view, so its running state carries across redraws and view recycling.
     */
    public static class SecurityLedItem extends PopupListAdapter.PopupListItem {
        public String subText;
        public AnimationDrawable animationDrawable;

        public SecurityLedItem(String mainText, String subText, AnimationDrawable animationDrawable) {
            super(mainText);
            this.subText = subText;
            this.animationDrawable = animationDrawable;
        }
    }
}
