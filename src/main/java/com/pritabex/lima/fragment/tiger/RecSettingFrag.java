/*
 * Builds the recording settings screen for a dashcam and writes each change straight into the
 * AmbaSetting returned by getSetting(). onCreateView finds every control, fills it with labels and
 * the current stored value, and attaches a listener that turns the control position back into a
 * device value through the value tables held in fields. Parking mode is the hub: applyParkingMode
 * stores the mode and enables or disables the dependent parking controls. It runs from the parking
 * listeners and once more at the end of setup, so enabled states match the stored mode.
 * ModelFunction flags decide which controls appear, for example time-lapse parking support.
 */
package com.pritabex.lima.fragment.tiger;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.widget.CheckPreference;
import com.pritabex.lima.common.widget.RadioSelector;
import com.pritabex.lima.common.widget.StepSelect;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

/**
 * 녹화설정관련 설정화면
 */
public class RecSettingFrag extends TigerConfigSubFragment {

    private static final String TAG = "RecSettingFrag";

    /**
     * Bound in onCreateView; the listeners below dereference these controls, so they rely on
     * onCreateView having run.
     */
    private StepSelect frontBright;
    private StepSelect driveSensitivity;
    private CheckPreference parkingModeCheck;
    private StepSelect parkingShockSensitivity;
    private CheckPreference motionDetectionUse;
    private CheckPreference nightVisionUse;
    private StepSelect motionDetectSensitivity;
    private RadioSelector recStopTimer;
    private StepSelect recStopVoltage12;
    private StepSelect recStopVoltage24;
    /**
     * Set false at the start of onCreateView and true only after every control is configured;
     * motionUseListener checks it so that setup does not write a motion sensitivity to the
     * setting.
     */
    private boolean initialized;
    private RadioSelector parkingModeSelector;

    /**
     * Tables that map a slider position (array index) to the value stored in the setting;
     * Util.getIndexByValue maps the other way when the screen opens. Position 0 stores 1 and
     * position 4 stores 5 for the shock sliders; motion sensitivity positions 0, 1, 2 store 1, 3,
     * 5.
     */
    private int[] accelerationSensorValues = new int[]{1, 2, 3, 4, 5};
    private int[] motionSensitivityValues = new int[]{1, 3, 5};
    /**
     * The voltage and brightness tables map each position to itself; the labels set in
     * onCreateView give the meaning, e.g. 12V position 4 is labelled 12V and stores 4.
     */
    private int[] batteryVoltage12Values = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private int[] batteryVoltage24Values = new int[]{0, 1, 2, 3, 4, 5, 6, 7};
    private int[] brightnessValues = new int[]{0, 1, 2};
    private int[] reversedIndexValues = new int[]{2, 1, 0};

    /**
     * Drive shock sensitivity: the slider position indexes accelerationSensorValues, so position 2
     * stores 3.
     */
    private StepSelect.OnProgressChanged accelerationListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_acceleration_sensor(accelerationSensorValues[progress]);
        }
    };

    /**
     * Attached only on models without time-lapse parking, where parking mode is a plain on/off:
     * checked stores mode 1, unchecked stores 0.
     */
    private CompoundButton.OnCheckedChangeListener parkingModeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int value = isChecked ? 1 : 0;
            applyParkingMode(value);
        }
    };

    /**
     * Three-way selector used on time-lapse models, with values 1 (motion detection), 2 (time
     * lapse) and 0 (off).
     */
    private RadioSelector.OnValueChanged parkingModeSelectorListener =
            new RadioSelector.OnValueChanged() {
                @Override
                public void onIntValueChanged(final int value) {
                    // The new mode is stored first; previousMode is kept so that the dialog's
                    // cancel path can restore it.
                    final int previousMode = applyParkingMode(value);
                    // Only motion-detection mode (1) uses the motion sensitivity slider.
                    final boolean motionSensitivityEnabled = value == 1;
                    motionDetectSensitivity.setEnabled(motionSensitivityEnabled);
                    // Turning parking off needs no confirmation.
                    if (value == 0) {
                        return;
                    }
                    // Any other mode asks the user to confirm, with a time-lapse warning for mode
                    // 2 and a motion detection warning for mode 1.
                    final int messageResId;
                    if (value == 2) {
                        messageResId = R.string.parking_mode_warning_time_lapse;
                    } else {
                        messageResId = R.string.parking_mode_warning_motion_detection;
                    }
                    MessageDialog dialog = new MessageDialog(mActivity);
                    dialog.setTitle(R.string.common_use_parking_mode);
                    dialog.setMainText(messageResId);
                    dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
                    dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
                    dialog.setListener(new DialogBase.DialogListener() {
                        @Override
                        public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                            // Cancel (BUTTON_1) rolls both the selector and the stored mode back
                            // to previousMode and resyncs the slider; confirm keeps the already
                            // stored new mode. E.g. switching from 0 to 2 and cancelling stores 0
                            // again and disables the dependent controls.
                            if (button == DialogBase.ButtonIndex.BUTTON_1) {
                                parkingModeSelector.setIntValue(previousMode);
                                applyParkingMode(previousMode);
                                final boolean motionSensitivityEnabled
                                        = previousMode == 1;
                                motionDetectSensitivity.setEnabled(motionSensitivityEnabled);
                            }
                            return true;
                        }
                    });
                    dialog.show();
                }
            };

    /**
     * Brightness positions 0, 1, 2 (labelled dark, normal, bright) store 0, 1, 2; the logging
     * shows each position with its stored value.
     */
    private StepSelect.OnProgressChanged frontBrightListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            Logger.v(TAG, "frontBrightChanged: " + progress + "/" + brightnessValues[progress]);
            Logger.v(TAG, "mBrightnessValues[0]: " + brightnessValues[0]);
            Logger.v(TAG, "mBrightnessValues[1]: " + brightnessValues[1]);
            Logger.v(TAG, "mBrightnessValues[2]: " + brightnessValues[2]);
            getSetting().set_front_brightness(brightnessValues[progress]);
        }
    };

    /**
     * Parking shock sensitivity shares the five-step table and labels with the drive sensitivity
     * slider.
     */
    private StepSelect.OnProgressChanged parkingAccelerationListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_parking_acceleration_sensor(accelerationSensorValues[progress]);
        }
    };

    /**
     * Attached only on models without time-lapse parking, where motion detection has its own
     * switch.
     */
    private CompoundButton.OnCheckedChangeListener motionUseListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignore the check change fired while the view is being set up
            if (!initialized) {
                Logger.v(TAG, "mMotionUse.Changed: Not setting before initialization");
                return;
            }
            AmbaSetting ambaSetting = getSetting();
                // Motion detection is encoded in the sensitivity value itself: on stores the value
                // at the slider's current position (position 1 stores 3), off stores 0.
                // onCreateView reads it back the same way, treating any non-zero sensitivity as
                // on.
                if (isChecked) {
                    motionDetectSensitivity.setEnabled(true);
                    ambaSetting.set_parking_motion_sensitivity(motionSensitivityValues[motionDetectSensitivity.getProgress()]);
                } else {
                    motionDetectSensitivity.setEnabled(false);
                    ambaSetting.set_parking_motion_sensitivity(0);
                }
        }
    };

    private StepSelect.OnProgressChanged motionSensitivityListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            AmbaSetting ambaSetting = getSetting();
            Logger.w(TAG, "Sens:" + motionSensitivityValues[progress]);
            ambaSetting.set_parking_motion_sensitivity(motionSensitivityValues[progress]);
        }
    };

    /**
     * Stores 1 when checked and 0 when not; attached only when the model supports super night
     * vision.
     */
    private CompoundButton.OnCheckedChangeListener nightVisionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int value = isChecked ? 1 : 0;
            getSetting().set_parking_night_vision(value);
        }
    };

    /**
     * Stores the chosen item's value directly, which is the hour count 6, 12, 24 or 48 added in
     * onCreateView.
     */
    private RadioSelector.OnValueChanged recStopTimerListener = new RadioSelector.OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            AmbaSetting ambaSetting = getSetting();
            Logger.v(TAG, "New value for RecStopTimer = " + value);
            ambaSetting.set_parking_time_limit(value);
        }
    };

    /**
     * The cut-off voltage position is stored as-is; e.g. position 0 is labelled 11.6V and stores
     * 0.
     */
    private StepSelect.OnProgressChanged voltage12Listener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_battery_12v_R_off(batteryVoltage12Values[progress]);
        }
    };

    private StepSelect.OnProgressChanged voltage24Listener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_battery_24v_R_off(batteryVoltage24Values[progress]);
        }
    };

    /**
     * Stores the given parking mode and returns the mode stored before it, so callers can undo the
     * change. Each parking-related control is enabled exactly when the new mode is non-zero.
     */
    private int applyParkingMode(int parkingMode) {
        final AmbaSetting setting = getSetting();
        final int previousMode = setting.get_parking_mode_set();
        setting.set_parking_mode_set(parkingMode);

        final boolean enablesOtherOptions = parkingMode != 0;
        parkingShockSensitivity.setEnabled(enablesOtherOptions);
        motionDetectionUse.setEnabled(enablesOtherOptions);
        nightVisionUse.setEnabled(enablesOtherOptions);
        recStopTimer.setEnabled(enablesOtherOptions);
        recStopVoltage12.setEnabled(enablesOtherOptions);
        recStopVoltage24.setEnabled(enablesOtherOptions);

        // On time-lapse models the slider follows mode 1 only; on other models it also needs the
        // motion detection switch checked, so mode 1 with the switch off leaves it disabled.
        final boolean enablesMotionSensitivity;
        if (ModelFunction.get().supportsTimeLapseParkingMode()) {
            enablesMotionSensitivity = parkingMode == 1;
        } else {
            enablesMotionSensitivity = enablesOtherOptions && motionDetectionUse.isChecked();
        }
        motionDetectSensitivity.setEnabled(enablesMotionSensitivity);

        return previousMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitlebar.setTitle(R.string.pref_name_record_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting_tiger_record, container, false);
        Resources res = getResources();

        initialized = false;
        driveSensitivity = (StepSelect) view.findViewById(R.id.setting_drive_sensitivity);
        parkingModeCheck = (CheckPreference) view.findViewById(R.id.setting_use_parkingmode);
        parkingShockSensitivity = (StepSelect) view.findViewById(R.id.setting_parking_shock_sensitivity);
        motionDetectionUse = (CheckPreference) view.findViewById(R.id.setting_use_motion_detection);
        nightVisionUse = (CheckPreference) view.findViewById(R.id.setting_use_night_vision);
        motionDetectSensitivity = (StepSelect) view.findViewById(R.id.setting_motion_detect_sensitivity);
        recStopTimer = (RadioSelector) view.findViewById(R.id.setting_rec_stop_timer);
        recStopVoltage12 = (StepSelect) view.findViewById(R.id.setting_rec_stop_voltage_12);
        recStopVoltage24 = (StepSelect) view.findViewById(R.id.setting_rec_stop_voltage_24);
        frontBright = (StepSelect) view.findViewById(R.id.setting_fr_bright);
        parkingModeSelector = (RadioSelector) view.findViewById(R.id.setting_use_parkingmode_selector);

        // Current device values are read from this one setting object to position every control
        // below.
        AmbaSetting ambaSetting = getSetting();
        ModelFunction function = ModelFunction.get();
        // Brightness appears here only for models that place it in the record settings; otherwise
        // the control is hidden and its listener is not attached.
        if (function.frontBrightIsInRecordSetting()) {
            frontBright.setVisibility(View.VISIBLE);
            String bright = res.getString(R.string.common_bright);
            String normal = res.getString(R.string.common_bright_normal);
            String dark = res.getString(R.string.common_dark);

            frontBright.setStepCount(brightnessValues.length);
            frontBright.setCenterTextVisible(true);
            frontBright.setStepString(new String[]{dark, normal, bright});
            frontBright.setListener(frontBrightListener);
            frontBright.setProgress(Util.getIndexByValue(brightnessValues, ambaSetting.get_front_brightness()));
        } else {
            frontBright.setVisibility(View.GONE);
        }

        String veryInsensitive = res.getString(R.string.common_very_insensitive);
        String insensitive = res.getString(R.string.common_insensitive);
        String normal = res.getString(R.string.common_sens_normal);
        String sensitive = res.getString(R.string.common_sensitive);
        String veySensitive = res.getString(R.string.common_very_sensitive);
        // The same five labels serve both the drive and the parking shock sliders, from very
        // insensitive (stores 1) to very sensitive (stores 5).
        String[] sensitivityTexts = new String[]{veryInsensitive, insensitive, normal, sensitive, veySensitive};
        driveSensitivity.setStepCount(accelerationSensorValues.length);
        driveSensitivity.setCenterTextVisible(true);
        driveSensitivity.setStepString(sensitivityTexts);
        driveSensitivity.setListener(accelerationListener);
        driveSensitivity.setProgress(Util.getIndexByValue(accelerationSensorValues, ambaSetting.get_acceleration_sensor()));

        // Parking mode is read once and drives both the selector or check box setup and the motion
        // sensitivity state below.
        final int parkingModeSet = ambaSetting.get_parking_mode_set();
        if (function.supportsTimeLapseParkingMode()) {
            parkingModeSelector.setVisibility(View.VISIBLE);
            parkingModeCheck.setVisibility(View.GONE);
            String motionDetection
                    = res.getString(R.string.common_use_motion_detection);
            String timeLapse = res.getString(R.string.time_lapse);
            String doNotUse = res.getString(R.string.common_not_use);
            // Items are added in display order motion detection, time lapse, off, each carrying
            // the mode value it stores.
            parkingModeSelector.addItem(new RadioSelector.ItemInfo(motionDetection, 1));
            parkingModeSelector.addItem(new RadioSelector.ItemInfo(timeLapse, 2));
            parkingModeSelector.addItem(new RadioSelector.ItemInfo(doNotUse, 0));
            // The stored value is selected before the change listener is attached.
            parkingModeSelector.setIntValue(parkingModeSet);
            parkingModeSelector.setChangeListener(parkingModeSelectorListener);
        } else {
            parkingModeCheck.setVisibility(View.VISIBLE);
            parkingModeSelector.setVisibility(View.GONE);
            String msg_parkingmode_comment = res.getString(R.string.msg_parkingmode_comment);
            parkingModeCheck.setSubText(msg_parkingmode_comment);
            parkingModeCheck.setChangeListener(parkingModeListener);
            // Only mode 1 shows as checked; any other stored mode shows unchecked.
            parkingModeCheck.setChecked(parkingModeSet == 1);
        }

        parkingShockSensitivity.setStepCount(accelerationSensorValues.length);
        parkingShockSensitivity.setCenterTextVisible(true);
        parkingShockSensitivity.setStepString(sensitivityTexts);
        parkingShockSensitivity.setListener(parkingAccelerationListener);
        parkingShockSensitivity.setProgress(Util.getIndexByValue(accelerationSensorValues, ambaSetting.get_parking_acceleration_sensor()));

        boolean enablesMotionSensitivity;
        motionDetectSensitivity.setStepCount(motionSensitivityValues.length);
        motionDetectSensitivity.setCenterTextVisible(true);
        motionDetectSensitivity.setStepString(new String[]{insensitive, normal, sensitive});
        motionDetectSensitivity.setListener(motionSensitivityListener);

        // Time-lapse models hide the motion detection switch and take the slider state from the
        // mode; other models set the switch from whether the stored sensitivity is non-zero.
        if (function.supportsTimeLapseParkingMode()) {
            motionDetectionUse.setVisibility(View.GONE);
            enablesMotionSensitivity = parkingModeSet == 1;
            Logger.v(TAG, "ParkingMode="+parkingModeSet
                    + " EnablesMotSens="+enablesMotionSensitivity);
        } else {
            motionDetectionUse.setChangeListener(motionUseListener);
            enablesMotionSensitivity = ambaSetting.get_parking_motion_sensitivity() != 0;
            motionDetectionUse.setChecked(enablesMotionSensitivity);
        }
        // When the slider is disabled the stored value is not used and the slider shows 3
        // (position 1, labelled normal); in the switch-based case a disabled slider means the
        // stored value is 0, which has no position in motionSensitivityValues.
        int motionDetectionSensitivity = 3;
        if (enablesMotionSensitivity) {
            Logger.v(TAG, "(before)motionSensitivity=" + motionDetectionSensitivity);
            motionDetectionSensitivity = ambaSetting.get_parking_motion_sensitivity();
        }
        Logger.v(TAG, "motionSensitivity="+motionDetectionSensitivity);
        motionDetectSensitivity.setProgress(Util.getIndexByValue(motionSensitivityValues, motionDetectionSensitivity));
        motionDetectSensitivity.setEnabled(enablesMotionSensitivity);

        // Night vision is shown only where supported, and its check is set before its listener is
        // attached.
        if (function.supportsSuperNightVision()) {
            nightVisionUse.setChecked(ambaSetting.get_parking_night_vision() != 0);
            nightVisionUse.setChangeListener(nightVisionListener);
        } else {
            nightVisionUse.setVisibility(View.GONE);
        }

        // Each timer label is the hour format filled with the item's value, and that value is what
        // recStopTimerListener stores.
        String stopTimerFmt = res.getString(R.string.format_n_hour);
        recStopTimer.addItem(new RadioSelector.ItemInfo(String.format(stopTimerFmt, 6), 6));
        recStopTimer.addItem(new RadioSelector.ItemInfo(String.format(stopTimerFmt, 12), 12));
        recStopTimer.addItem(new RadioSelector.ItemInfo(String.format(stopTimerFmt, 24), 24));
        recStopTimer.addItem(new RadioSelector.ItemInfo(String.format(stopTimerFmt, 48), 48));
        int offTimeLimit = ambaSetting.get_parking_time_limit();
        Logger.v(TAG, "OffTimer="+offTimeLimit);
        recStopTimer.setIntValue(offTimeLimit);
        recStopTimer.setChangeListener(recStopTimerListener);

        recStopVoltage12.setStepCount(batteryVoltage12Values.length);
        recStopVoltage12.setCenterTextVisible(false);
        // Eight labels for the eight positions of batteryVoltage12Values, 0.1V apart from 11.6V to
        // 12.3V.
        recStopVoltage12.setStepString(new String[]{"11.6V", "11.7V", "11.8V", "11.9V", "12V", "12.1V", "12.2V", "12.3V"});
        recStopVoltage12.setListener(voltage12Listener);
        recStopVoltage12.setProgress(Util.getIndexByValue(batteryVoltage12Values, ambaSetting.get_battery_12v_R_off()));

        recStopVoltage24.setStepCount(batteryVoltage24Values.length);
        recStopVoltage24.setCenterTextVisible(false);
        // 24V labels step by 0.2V from 23.2V to 24.6V, one per position of batteryVoltage24Values.
        recStopVoltage24.setStepString(new String[]{"23.2V", "23.4V", "23.6V", "23.8V", "24V", "24.2V", "24.4V", "24.6V"});
        recStopVoltage24.setListener(voltage24Listener);
        recStopVoltage24.setProgress(Util.getIndexByValue(batteryVoltage24Values, ambaSetting.get_battery_24v_R_off()));

        // Re-stores the current mode and sets the enabled state of every parking control. It runs
        // after all controls are configured because applyParkingMode reads
        // motionDetectionUse.isChecked() and enables the sliders directly.
        applyParkingMode(ambaSetting.get_parking_mode_set());
        mActivity.applyTypefaceRecursive((ViewGroup) view);
        // Only from here on does motionUseListener write to the setting.
        initialized = true;
        return view;
    }
}
