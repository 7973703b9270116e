/*
 * A settings row inflated from view_check_pref, with a main label, an optional sub label and a
 * check box. A tap anywhere on the row flips the box, and callers read or set its state and watch
 * for changes through the box's own change listener.
 */
package com.pritabex.lima.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;

public class CheckPreference extends RelativeLayout {
    private Context context;
    private TextView mainText;
    private TextView subText;
    private CheckBox checkBox;
    private String mainTextValue;
    /**
     * Flipping through setChecked fires any listener given via setChangeListener, so a row tap
     * reaches that listener just as a direct click on the box would. Util.updateUIEvent runs after
     * the flip.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBox.setChecked(!checkBox.isChecked());
            Util.updateUIEvent();
        }
    };

    public CheckPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_check_pref, this, true);
        mainText = (TextView)findViewById(R.id.tv_main_text);
        subText = (TextView)findViewById(R.id.tv_sub_text);
        checkBox = (CheckBox)findViewById(R.id.chk_pref);

        setClickable(true);
        setOnClickListener(clickListener);

        TypedArray ar = context.obtainStyledAttributes(attrs, R.styleable.MainSubTextView);
        // Index 0 is the first attribute of the MainSubTextView styleable. When the XML leaves it
        // out, the label keeps the layout's text and the field becomes an empty string, never
        // null.
        mainTextValue = ar.getString(0);
        if (mainTextValue != null)
            mainText.setText(mainTextValue);
        else
            mainTextValue = "";
        ar.recycle();
        // The selected state is what lets a TextView set to marquee scroll text that does not fit.
        mainText.setSelected(true);
    }

    public boolean isChecked()
    {
        return checkBox.isChecked();
    }

    public void setChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setChecked(boolean checked)
    {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
        mainText.setEnabled(enabled);
        subText.setEnabled(enabled);
    }

    public void setSubText(String sub)
    {
        // The sub label becomes visible only once text is set here, and nothing in this class
        // hides it again.
        subText.setVisibility(View.VISIBLE);
        subText.setText(sub);
        subText.setSelected(true);
    }
}
