/*
 * Compound step slider that inflates a layout holding a title, a subtitle, min/center/max labels,
 * up to eight tick marks, a SeekBar and plus/minus buttons. Every progress change flows into the
 * SeekBar callback, whether it comes from dragging, from the buttons or from setProgress. That
 * callback shows the matching step string in the subtitle and forwards the value to the registered
 * listener. Callers should call setStepCount before setStepString, and setCenterTextVisible before
 * setStepString as well, because the center label is only filled from the current step count and
 * visibility.
 */
package com.pritabex.lima.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;

public class StepSelect extends LinearLayout {

    public interface OnProgressChanged {
        public void onProgressChanged(int progress);
    }
    private OnProgressChanged progressListener = null;

    private TextView mainText, subText, minText, maxText, centerText;
    /**
     * Fixed pool of tick marks, so layoutMarkings can show at most eight steps; a larger step
     * count would index past this array.
     */
    private ImageView markings[] = new ImageView[8];
    private SeekBar seekBar;
    private Button plusButton, minusButton;

    private String title = "";
    private String[] stepStrings;
    /**
     * The button clamp and the center-label check use this default of 3 until setStepCount is
     * called, while the SeekBar keeps whatever max its layout gives it.
     */
    private int stepCount = 3;

    public StepSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.view_step_selector, this);

        mainText = (TextView) findViewById(R.id.mainText);
        subText = (TextView) findViewById(R.id.subText);
        minText = (TextView) findViewById(R.id.step_min_text);
        centerText = (TextView) findViewById(R.id.step_center_text);
        maxText = (TextView) findViewById(R.id.step_max_text);

        seekBar = (SeekBar) findViewById(R.id.seek_step);
        markings[0] = (ImageView) findViewById(R.id.step_marking_1);
        markings[1] = (ImageView) findViewById(R.id.step_marking_2);
        markings[2] = (ImageView) findViewById(R.id.step_marking_3);
        markings[3] = (ImageView) findViewById(R.id.step_marking_4);
        markings[4] = (ImageView) findViewById(R.id.step_marking_5);
        markings[5] = (ImageView) findViewById(R.id.step_marking_6);
        markings[6] = (ImageView) findViewById(R.id.step_marking_7);
        markings[7] = (ImageView) findViewById(R.id.step_marking_8);

        plusButton = (Button) findViewById(R.id.btn_plus);
        minusButton = (Button) findViewById(R.id.btn_minus);

        // Index 0 of the MainSubTextView styleable is read as the title; it is null when the
        // attribute is absent, so the title then falls back to an empty string.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.MainSubTextView);
        title = attrsArray.getString(0);
        if (title != null) {
            mainText.setText(title);
        } else {
            title = "";
        }
        // The TypedArray must be recycled after reading; it is not touched again.
        attrsArray.recycle();

        plusButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The guard covers two cases: stepStrings is still null before setStepString, or
                // it has fewer entries than the SeekBar has positions.
                if(stepStrings != null && progress < stepStrings.length) {
                    subText.setText(stepStrings[progress]);
                }

                // fromUser is ignored, so programmatic setProgress calls notify the listener just
                // like drags and button presses.
                if(progressListener != null) {
                    progressListener.onProgressChanged(progress);
                }
                Util.updateUIEvent();
            }
        });

        // 가로 480px 화면에서는 스텝 영역의 layout_width를 334로 고정
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Only an exact 480 px screen width triggers this; the step area, the mark area and the
        // SeekBar all get the same fixed width so the marks line up over the bar.
        if (metrics.widthPixels == 480) {
            View v_step_layout = findViewById(R.id.step_layout);
            ViewGroup.LayoutParams v_step_layout_layoutParams = v_step_layout.getLayoutParams();
            v_step_layout_layoutParams.width = 334;
            v_step_layout.setLayoutParams(v_step_layout_layoutParams);

            View v_step_mark_layout = findViewById(R.id.step_mark_layout);
            ViewGroup.LayoutParams v_step_mark_layout_layoutParams = v_step_mark_layout.getLayoutParams();
            v_step_mark_layout_layoutParams.width = 334;
            v_step_mark_layout.setLayoutParams(v_step_mark_layout_layoutParams);

            ViewGroup.LayoutParams seek_step_layoutParams = seekBar.getLayoutParams();
            seek_step_layoutParams.width = 334;
            seekBar.setLayoutParams(seek_step_layoutParams);
        }
    }

    /**
     * Spaces the visible marks evenly across the SeekBar's layout width, inset 14 dp on each side,
     * and hides the rest. It needs that width to be a fixed pixel value and a step count of at
     * least 2, or the gap would be computed from a negative width or divided by zero.
     */
    private void layoutMarkings() {
        final float density = getResources().getDisplayMetrics().density;
        int marginStart = (int)(14 * density);
        ViewGroup.LayoutParams params = seekBar.getLayoutParams();
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams)markings[0].getLayoutParams();
        // Example at density 1.5 with a 334 px bar, 10 px marks and 3 steps: marginStart is 21,
        // and space is (334 - 42 - 30) / 2 = 131, so the marks land at 21, 162 and 303.
        int space = (params.width - 2 * marginStart - mParams.width * stepCount) / (stepCount - 1);

        int idx;
        for(idx = 0; idx < stepCount; idx++) {
            mParams = (FrameLayout.LayoutParams)markings[idx].getLayoutParams();
            mParams.leftMargin = marginStart;
            markings[idx].setLayoutParams(mParams);
            markings[idx].setVisibility(View.VISIBLE);

            // Each mark is placed one mark width plus one gap to the right of the previous one.
            marginStart += (mParams.width + space);
        }
        for(; idx < markings.length; idx++)
            markings[idx].setVisibility(View.GONE);
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public void setCenterTextVisible(boolean bVisible) {
        centerText.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the interactive children and the two main texts follow the enabled state; the min,
     * center and max labels keep their look.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        seekBar.setEnabled(enable);
        plusButton.setEnabled(enable);
        minusButton.setEnabled(enable);
        mainText.setEnabled(enable);
        subText.setEnabled(enable);
    }

    public void setListener(OnProgressChanged listener) {
        progressListener = listener;
    }

    /**
     * SeekBar fires no change callback when set to its current value, so in that case the subtitle
     * is refreshed directly and the listener is not called. A different value goes through the
     * SeekBar, whose callback updates the subtitle and the listener.
     */
    public void setProgress(int progress) {
        if(progress == seekBar.getProgress()) {
            if(stepStrings != null && progress < stepStrings.length) {
                subText.setText(stepStrings[progress]);
            }
        } else {
            seekBar.setProgress(progress);
        }
    }

    /**
     * N steps map to progress 0..N-1; for example, 5 steps give max 4. Changing the max may itself
     * clamp the progress and fire the change callback.
     */
    public void setStepCount(int counts) {
        stepCount = counts;
        seekBar.setMax(counts - 1);

        layoutMarkings();
    }

    /**
     * The array must be non-null and non-empty, since its first and last entries fill the min and
     * max labels.
     */
    public void setStepString(String[] stepStrings) {
        this.stepStrings = stepStrings;
        minText.setText(stepStrings[0]);
        maxText.setText(this.stepStrings[this.stepStrings.length - 1]);
        // The center label is filled only for an odd step count, from index (length - 1) / 2; a
        // length of 5 uses entry 2.
        if(centerText.getVisibility() == View.VISIBLE && this.stepCount % 2 == 1) {
            centerText.setText(this.stepStrings[(this.stepStrings.length - 1) / 2]);
        }
    }

    /**
     * Moves one step at a time and clamps to 0..stepCount-1. Pressing plus at step 2 of 3 yields
     * 3, which is clamped back to 2, so setProgress only refreshes the subtitle.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.updateUIEvent();
            int progress = seekBar.getProgress();
            if (view.getId() == R.id.btn_plus) {
                progress++;
            } else if (view.getId() == R.id.btn_minus) {
                progress--;
            }

            if (progress < 0) {
                progress = 0;
            } else if (progress > stepCount - 1) {
                progress = stepCount - 1;
            }

            setProgress(progress);
        }
    };
}
