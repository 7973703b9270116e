/*
 * Camera settings screen that shows the stored front and rear resolution, front and rear
 * brightness and wide dynamic range from getSetting(), and writes each user change straight back
 * through the matching listener. onCreateView fills the widgets from the stored values and wires
 * the listeners. The front resolution listener also limits the rear selector, allowing rear value
 * 3 only while front is not 2. A drive-sensitivity control is found in the layout and handed to
 * setSensitivityControl, which subclasses override; here it is hidden.
 */
package com.pritabex.lima.fragment.tiger;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.widget.CheckPreference;
import com.pritabex.lima.common.widget.RadioSelector;
import com.pritabex.lima.common.widget.StepSelect;
import com.pritabex.lima.util.Logger;

public class CameraSettingFrag extends TigerConfigSubFragment {
    private static final String TAG = "CameraSettingFrag";

    private RadioSelector frontResolutionSelector;
    private RadioSelector rearResolutionSelector;
    private StepSelect frontBrightnessSelect;
    private StepSelect rearBrightnessSelect;
    private CheckPreference wideDrPreference;
    /**
     * Protected so a subclass's setSensitivityControl can configure it. It is assigned near the
     * end of onCreateView, just before that hook is called.
     */
    protected StepSelect mDriveSensitivity;

    /**
     * Maps a brightness step index to the stored value: step 0 stores 0, step 1 stores 1 and step
     * 2 stores 2. Step indexes must stay within this array, so both step counts are taken from its
     * length.
     */
    private int[] brightnessValues = { 0, 1, 2 };

    private RadioSelector.OnValueChanged frontResolutionListener = new RadioSelector.OnValueChanged() {

        @Override
        public void onIntValueChanged(int value) {
            // Front value 2 disables rear item 3, and a rear selector already at 3 is moved to 2
            // and stored, so rear cannot stay at 3 while front is 2. Any other front value enables
            // rear item 3 again.
            AmbaSetting setting = getSetting();
            setting.set_front_resolution(value);
            if(value == 2) {
                rearResolutionSelector.setEnable(3, false);
                if(rearResolutionSelector.getIntValue() == 3) {
                    rearResolutionSelector.setIntValue(2);
                    setting.set_rear_resolution(2);
                }
            }
            else {
                rearResolutionSelector.setEnable(3, true);
            }
        }
    };

    private RadioSelector.OnValueChanged rearResolutionListener = new RadioSelector.OnValueChanged() {

        @Override
        public void onIntValueChanged(int value) {
            getSetting().set_rear_resolution(value);
        }
    };

    private StepSelect.OnProgressChanged frontBrightnessListener = new StepSelect.OnProgressChanged() {

        @Override
        public void onProgressChanged(int value) {
            Logger.v(TAG, "frontBrightChanged: " + value + "/" + brightnessValues[value]);
            Logger.v(TAG, "mBrightnessValues[0]: " + brightnessValues[0]);
            Logger.v(TAG, "mBrightnessValues[1]: " + brightnessValues[1]);
            Logger.v(TAG, "mBrightnessValues[2]: " + brightnessValues[2]);
            getSetting().set_front_brightness(brightnessValues[value]);
        }
    };

    private StepSelect.OnProgressChanged rearBrightnessListener = new StepSelect.OnProgressChanged() {

        @Override
        public void onProgressChanged(int value) {
            getSetting().set_rear_brightness(brightnessValues[value]);
        }
    };

    private CompoundButton.OnCheckedChangeListener wdrListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored as 1 when checked and 0 when unchecked; onCreateView reads it back by
            // comparing with 1.
            getSetting().set_wdr(isChecked ? 1 : 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitlebar.setTitle(R.string.pref_name_camera_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_setting_tiger_camera, container, false);

        frontResolutionSelector = (RadioSelector) v.findViewById(R.id.setting_fr_res);
        rearResolutionSelector = (RadioSelector) v.findViewById(R.id.setting_rr_res);
        frontBrightnessSelect = (StepSelect) v.findViewById(R.id.setting_fr_bright);
        rearBrightnessSelect = (StepSelect) v.findViewById(R.id.setting_rr_bright);
        wideDrPreference = (CheckPreference) v.findViewById(R.id.setting_wide_dr);

        AmbaSetting setting = getSetting();
        Resources res = getResources();
        String str_fhd = res.getString(R.string.common_fhd);
        String str_hd = res.getString(R.string.common_hd);
        String str_brighter = res.getString(R.string.common_bright);
        String str_normal_bright = res.getString(R.string.common_bright_normal);
        String str_darker = res.getString(R.string.common_dark);

        // Each item pairs a label with the stored value it stands for, here 3 and 2. The current
        // value is set before the change listener is attached, so filling the selector writes
        // nothing to the setting.
        frontResolutionSelector.addItem(new RadioSelector.ItemInfo(str_fhd, 3));
        frontResolutionSelector.addItem(new RadioSelector.ItemInfo(str_hd, 2));
        frontResolutionSelector.setIntValue(setting.get_front_resolution());
        frontResolutionSelector.setChangeListener(frontResolutionListener);

        rearResolutionSelector.addItem(new RadioSelector.ItemInfo(str_fhd, 3));
        rearResolutionSelector.addItem(new RadioSelector.ItemInfo(str_hd, 2));
        rearResolutionSelector.setIntValue(setting.get_rear_resolution());
        rearResolutionSelector.setChangeListener(rearResolutionListener);

        frontBrightnessSelect.setStepCount(brightnessValues.length);
        frontBrightnessSelect.setCenterTextVisible(true);
        frontBrightnessSelect.setStepString(new String[] { str_darker, str_normal_bright, str_brighter });
        frontBrightnessSelect.setListener(frontBrightnessListener);
        // The stored value is turned back into a step index with Util.getIndexByValue over the
        // same array the listener uses.
        frontBrightnessSelect.setProgress(Util.getIndexByValue(brightnessValues, setting.get_front_brightness()));

        rearBrightnessSelect.setStepCount(brightnessValues.length);
        rearBrightnessSelect.setCenterTextVisible(true);
        rearBrightnessSelect.setStepString(new String[] { str_darker, str_normal_bright, str_brighter });
        rearBrightnessSelect.setListener(rearBrightnessListener);
        rearBrightnessSelect.setProgress(Util.getIndexByValue(brightnessValues, setting.get_rear_brightness()));

        wideDrPreference.setChangeListener(wdrListener);
        // Any stored value other than 1 shows as unchecked.
        wideDrPreference.setChecked((setting.get_wdr() == 1));

        // Applies the frontResolutionListener rule at load time, because that listener was not
        // attached when the initial front value was set.
        if(setting.get_front_resolution() == 2) {
            rearResolutionSelector.setEnable(3, false);
        }

        // A zero from get_hd_resolution hides both resolution selectors, though their listeners
        // stay attached.
        if(setting.get_hd_resolution() == 0) {
            frontResolutionSelector.setVisibility(View.GONE);
            rearResolutionSelector.setVisibility(View.GONE);
        }

        mActivity.applyTypefaceRecursive((ViewGroup)v);

        // Configured by the overridable hook only after the typeface pass over the layout.
        mDriveSensitivity = (StepSelect) v.findViewById(R.id.setting_drive_sensitivity);
        setSensitivityControl();

        return v;
    }

    /**
     * Hook for the drive-sensitivity control; this version hides it.
     */
    protected void setSensitivityControl() {
        mDriveSensitivity.setVisibility(View.GONE);
    }
}
