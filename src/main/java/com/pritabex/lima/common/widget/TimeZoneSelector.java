/*
 * Clickable row that shows a title and a UTC offset string such as "+ 09:30". Tapping it opens
 * TimeZoneDialog, prefilled with the current value when there is one. A submitted string becomes
 * the new value, and parseOffset turns it into signed minutes for the change listener.
 * setValue(int) writes the same sign-space-HH:MM format that parseOffset reads, so the two must
 * stay in step.
 */
package com.pritabex.lima.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.TimeZoneDialog;
import com.pritabex.lima.util.Logger;

public class TimeZoneSelector extends RelativeLayout {

    public interface OnTimeZoneValueChanged {
        void onValueChanged(int offsetInMin);
    }
    private OnTimeZoneValueChanged changeListener = null;

    private TextView mainText, subText;
    private Context context;

    private String title;
    /**
     * Offset text in the form sign, space, HH:MM; it stays null until a value is set or submitted.
     */
    private String value;

    public TimeZoneSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        View.inflate(context, R.layout.view_main_sub_text, this);

        mainText = (TextView) findViewById(R.id.tv_main_text);
        subText = (TextView) findViewById(R.id.tv_sub_text);
        setClickable(true);

        setOnClickListener(clickListener);

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.MainSubTextView);
        title = attrsArray.getString(0);
        if(title != null) {
            mainText.setText(title);
        } else {
            title = "";
        }
        attrsArray.recycle();
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Util.updateUIEvent();

            TimeZoneDialog dialog = null;
            // The colon is turned into a space before the text reaches the dialog, so "+ 09:30" is
            // passed as "+ 09 30"; a null or empty value opens the dialog with its defaults
            // instead.
            if(value != null && !value.isEmpty()) {
                String valStr = value.replace(":", " ");
                dialog = new TimeZoneDialog(context, valStr);
            } else {
                dialog = new TimeZoneDialog(context);
            }

            dialog.setTitle(title);
            dialog.setListener(dialogListener);
            dialog.show();
        }
    };

    private TimeZoneDialog.TimeZoneDialogListener dialogListener = new TimeZoneDialog.TimeZoneDialogListener() {
        @Override
        public void onSubmit(String val) {
            // A null submission is ignored; any other new string replaces the value, updates the
            // subtitle and is reported in minutes.
            if(val != null && val != value) {
                value = val;
                subText.setText(value);

                if(changeListener != null) {
                    changeListener.onValueChanged(parseOffset(value));
                }
            }
        }
    };

    /**
     * Splits on spaces after replacing the colon: "- 05:30" becomes ["-", "05", "30"], giving 5 *
     * 60 + 30 = 330 and then -330. Anything that does not split into exactly three tokens yields
     * 0, and so do non-numeric hours or minutes after the error is logged.
     */
    private int parseOffset(String valStr) {
        if(valStr == null || valStr.isEmpty())
            return 0;

        String regex = valStr.replace(":", " ");
        String[] val = regex.split(" ");
        if(val.length != 3)
            return 0;

        int offset = 0;
        try {
            offset = Integer.valueOf(val[1]) * 60 + Integer.valueOf(val[2]);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("TimeZoneSelector", e.getLocalizedMessage());
            offset = 0;
        }

        // Only a literal "-" first token makes the offset negative; any other sign token is
        // treated as positive.
        if(val[0].equals("-"))
            offset *= -1;
        return offset;
    }

    public int getIntValue() {
        return parseOffset(value);
    }

    public String getValue() {
        return value;
    }

    public void setChangeListener(OnTimeZoneValueChanged listener) {
        changeListener = listener;
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        mainText.setEnabled(enable);
        subText.setEnabled(enable);
    }

    /**
     * Formats signed minutes as sign, space, two-digit hours, colon and two-digit minutes; -330
     * becomes "- 05:30". The change listener is not called.
     */
    public void setValue(int intVal) {
        String valStr;
        String h, m;
        String sign;

        if(intVal < 0) {
            intVal *= -1;
            sign = "-";
        } else {
            sign = "+";
        }

        int hours = intVal / 60;
        if(hours < 10) {
            h = "0";
            h = String.valueOf(h + hours);
        } else {
            h = String.valueOf(hours);
        }

        int mins = intVal % 60;
        if(mins < 10) {
            m = "0";
            m = String.valueOf(m + mins);
        } else {
            m = String.valueOf(mins);
        }

        valStr = sign + " " + h + ":" + m;
        value = valStr;

        subText.setText(valStr);
    }

    /**
     * The string is stored as given with no format check, so getIntValue returns 0 for text that
     * parseOffset cannot read.
     */
    public void setValue(String valStr) {
        value = valStr;
        subText.setText(valStr);
    }
}
