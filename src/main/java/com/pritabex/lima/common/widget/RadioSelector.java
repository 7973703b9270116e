/*
 * A settings row showing a label and the text of the current option. A tap opens a ListDialog with
 * every added item, the current one checked and disabled ones marked. The submitted text is
 * matched back to an item, and only a changed value updates the sub label and notifies the
 * listener. setIntValue sets the value from code without notifying.
 */
package com.pritabex.lima.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.ListDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class RadioSelector extends RelativeLayout {

    public static interface OnValueChanged {
        void onIntValueChanged(int value);
    }

    public static class ItemInfo {
        public String displayText;
        public int intValue;
        /**
         * Read when the dialog is built, so changes made through setEnable show on the next tap.
         */
        public boolean enabled = true;

        public ItemInfo(String displayText, int intValue) {
            this.displayText = displayText;
            this.intValue = intValue;
        }
    }

    private Context context;
    private TextView mainText;
    private TextView subText;
    private String text;
    /**
     * Defaults to 0, so before setIntValue is called an item whose value is 0 shows checked in the
     * dialog.
     */
    private int intValue;
    private OnValueChanged changeListener = null;
    private ArrayList<ItemInfo> items = new ArrayList<>();
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.updateUIEvent();
            // A fresh dialog is built on each tap, so items and enabled flags changed since the
            // last tap are included.
            ListDialog dlg = new ListDialog(context);
            dlg.setTitle(text);
            for(ItemInfo info : items) {
                PopupListAdapter.PopupListItem item = new PopupListAdapter.PopupListItem(info.displayText);
                item.isChecked = info.intValue == intValue;
                item.enabled = info.enabled;
                dlg.addListItem(item);
            }
            dlg.setListener(dialogListener);
            dlg.show();
        }
    };
    private ListDialog.ListDialogListener dialogListener = new ListDialog.ListDialogListener() {
        @Override
        public void onItemClicked(String selected, Dialog dlg) {

        }

        @Override
        public void onSubmit(String... results) {
            ItemInfo info = null;
            Iterator<ItemInfo> iter = items.iterator();
            // Matching is by display text and the first match wins, so items sharing a text always
            // resolve to the earliest one. info is cleared on each miss, so when nothing matches
            // it ends up null.
            while(iter.hasNext()) {
                info = iter.next();
                if (info.displayText.equals(results[0]))
                    break;
                info = null;
            }

            // Picking the item that is already current changes nothing and fires no callback.
            if (info != null && info.intValue != intValue) {
                intValue = info.intValue;
                subText.setText(info.displayText);
                if (changeListener != null)
                    changeListener.onIntValueChanged(info.intValue);
            }
        }
    };

    private String findDisplayText(int intValue)
    {
        Iterator<ItemInfo> iter = items.iterator();
        while(iter.hasNext()) {
            ItemInfo info = iter.next();
            if (info.intValue == intValue) {
                return info.displayText;
            }
        }
        // An unknown value blanks the sub label.
        return "";
    }

    public RadioSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_main_sub_text, this, true);
        mainText = (TextView)findViewById(R.id.tv_main_text);
        subText = (TextView)findViewById(R.id.tv_sub_text);

        setClickable(true);
        setOnClickListener(clickListener);

        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.MainSubTextView);
        text = ar.getString(0);
        if (text != null)
            mainText.setText(text);
        else
            text = "";
        ar.recycle();
    }

    public void addItem(ItemInfo info) {
        // Items appear in the dialog in the order they were added.
        items.add(info);
    }

    public int getIntValue() { return intValue; }

    public ItemInfo getItemByIntValue(int intValue)
    {
        Iterator<ItemInfo> iter = items.iterator();
        while(iter.hasNext()) {
            ItemInfo info = iter.next();
            if (info.intValue == intValue) {
                return info;
            }
        }
        return null;
    }

    public void setChangeListener(OnValueChanged listener) {
        changeListener = listener;
    }

    /**
     * An unknown value is ignored. The flag only affects the dialog, not the current selection.
     */
    public void setEnable(int intValue, boolean enabled)
    {
        ItemInfo info = getItemByIntValue(intValue);
        if (info != null) {
            info.enabled = enabled;
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        mainText.setEnabled(enabled);
        subText.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIntValue(int intValue)
    {
        // The value is stored even when no item matches it, and the change listener is not called.
        this.intValue = intValue;
        subText.setText(findDisplayText(intValue));
    }
}
