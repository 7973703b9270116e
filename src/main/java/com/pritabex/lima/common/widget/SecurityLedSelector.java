/*
 * The same label-and-choice row as RadioSelector, except that each option carries a sub text and
 * an AnimationDrawable and the choice is made in a SecurityLedListDialog. A tap rebuilds that
 * dialog from the items with the current value checked. The submitted text is matched to an item,
 * and only a changed value updates the sub label and calls the RadioSelector.OnValueChanged
 * listener. setIntValue sets the value from code without notifying.
 */
package com.pritabex.lima.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.SecurityLedListAdapter;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.ListDialog;
import com.pritabex.lima.common.dialog.SecurityLedListDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class SecurityLedSelector extends RelativeLayout {

    public static class LedItemInfo {
        public String displayText;
        public String displaySubText;
        public int intValue;
        public boolean enabled = true;
        /**
         * Handed to each dialog row as it is built; this class does not start or stop it.
         */
        public AnimationDrawable animationDrawable;

        public LedItemInfo(String displayText, String displaySubText, int intValue, AnimationDrawable animationDrawable) {
            this.displayText = displayText;
            this.displaySubText = displaySubText;
            this.intValue = intValue;
            this.animationDrawable = animationDrawable;
        }
    }

    private Context context;
    private TextView mainText;
    private TextView subText;
    private String text;
    /**
     * Defaults to 0, so until setIntValue is called an item valued 0 shows checked.
     */
    private int intValue;
    /**
     * Shares RadioSelector's callback type, so one listener can serve both selectors.
     */
    private RadioSelector.OnValueChanged changeListener = null;
    private ArrayList<LedItemInfo> items = new ArrayList<>();
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.updateUIEvent();
            // Built anew on each tap, so items added or disabled since the last tap appear in
            // their current state.
            SecurityLedListDialog dlg = new SecurityLedListDialog(context);

            dlg.setTitle(text);
            for(LedItemInfo info : items) {
                SecurityLedListAdapter.SecurityLedItem item = new SecurityLedListAdapter.SecurityLedItem(info.displayText, info.displaySubText, info.animationDrawable);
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
            LedItemInfo info = null;
            Iterator<LedItemInfo> iter = items.iterator();
            // The first item whose display text equals the submitted text wins. info is reset on
            // each miss, so when nothing matches it ends up null and nothing changes.
            while(iter.hasNext()) {
                info = iter.next();
                if (info.displayText.equals(results[0]))
                    break;
                info = null;
            }

            if (info != null && info.intValue != intValue) {
                intValue = info.intValue;
                // Only the main display text goes into the sub label; displaySubText is passed
                // only to the dialog rows.
                subText.setText(info.displayText);
                if (changeListener != null)
                    changeListener.onIntValueChanged(info.intValue);
            }
        }
    };

    private String findDisplayText(int intValue)
    {
        Iterator<LedItemInfo> iter = items.iterator();
        while(iter.hasNext()) {
            LedItemInfo info = iter.next();
            if (info.intValue == intValue) {
                return info.displayText;
            }
        }
        // No matching item leaves the sub label blank.
        return "";
    }

    public SecurityLedSelector(Context context, AttributeSet attrs) {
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

    /**
     * Items appear in the dialog in the order they were added.
     */
    public void addItem(LedItemInfo info) {
        items.add(info);
    }

    public int getIntValue() { return intValue; }

    public LedItemInfo getItemByIntValue(int intValue)
    {
        Iterator<LedItemInfo> iter = items.iterator();
        while(iter.hasNext()) {
            LedItemInfo info = iter.next();
            if (info.intValue == intValue) {
                return info;
            }
        }
        return null;
    }

    public void setChangeListener(RadioSelector.OnValueChanged listener) {
        changeListener = listener;
    }

    /**
     * Unknown values are ignored. A disabled item stays selected if it is the current value.
     */
    public void setEnable(int intValue, boolean enabled)
    {
        LedItemInfo info = getItemByIntValue(intValue);
        if (info != null) {
            info.enabled = enabled;
        }
    }

    public void setIntValue(int intValue)
    {
        // The value is stored even without a matching item, and no listener is notified.
        this.intValue = intValue;
        subText.setText(findDisplayText(intValue));
    }
}
