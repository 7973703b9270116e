/*
 * Builds the driving-assistance settings screen: driving guide, vehicle type, lane departure
 * warning and forward collision warning. onCreateView reads each current value from getSetting()
 * to set up its control, and the listeners write each user change back to the same AmbaSetting.
 * The lane departure and forward collision switches also enable or disable their dependent
 * sensitivity and speed controls. ModelFunction decides whether lane departure uses one
 * sensitivity slider or separate left and right sliders, and the stored speed unit chooses between
 * km/h and mph labels.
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
import com.pritabex.lima.model.function.ModelFunction;

/**
 * 운전안정성보조 설정 화면
 */
public class SafeDriveSettingFrag extends TigerConfigSubFragment {
    private CheckPreference safeDriveGuide;
    private CheckPreference laneDepartureNotification;
    private CheckPreference forwardCollisionNotification;
    /**
     * Only the single slider or the left/right pair is visible, chosen in onCreateView by
     * supportsDualLdws.
     */
    private StepSelect laneDepartureSensitivity;
    private StepSelect laneDepartureSensitivityLeft;
    private StepSelect laneDepartureSensitivityRight;
    private StepSelect forwardCollisionSensitivity;
    private RadioSelector vehicleType;
    private RadioSelector laneDepartureSpeed;

    /**
     * Slider positions map to stored values one-to-one (position 1 stores 1); setupSensitivity
     * always converts through sensitivityValues, whichever slider it configures.
     */
    private final int[] sensitivityValues = new int[]{0, 1, 2};
    private final int[] forwardSensitivityValues = new int[]{0, 1, 2};

    /**
     * Stores 1 when checked and 0 when not.
     */
    private CompoundButton.OnCheckedChangeListener drivingGuideListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getSetting().set_enable_driving_guide(isChecked ? 1 : 0);
        }
    };

    /**
     * Stores the selected item's value, which differs from its display position: the first item
     * stores 1 and the second stores 0.
     */
    private RadioSelector.OnValueChanged vehicleTypeListener = new RadioSelector.OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            getSetting().set_adas_car_high(value);
        }
    };

    /**
     * The lane departure switch stores 1 or 0 and enables all three sensitivity sliders and the
     * speed selector together, including any that are hidden.
     */
    private CompoundButton.OnCheckedChangeListener laneDepartureListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getSetting().set_ldws_onoff(isChecked ? 1 : 0);
            laneDepartureNotification.setChecked(isChecked);
            laneDepartureSensitivity.setEnabled(isChecked);
            laneDepartureSensitivityLeft.setEnabled(isChecked);
            laneDepartureSensitivityRight.setEnabled(isChecked);
            laneDepartureSpeed.setEnabled(isChecked);
        }
    };

    /**
     * The left, right and single sliders each write their own setting field through the same value
     * table.
     */
    private StepSelect.OnProgressChanged leftSensitivityListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_ldws_left_depart_Sensitivity(sensitivityValues[progress]);
        }
    };

    private StepSelect.OnProgressChanged rightSensitivityListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_ldws_righ_depart_Sensitivity(sensitivityValues[progress]);
        }
    };

    private StepSelect.OnProgressChanged departSensitivityListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_ldws_depart_Sensitivity(sensitivityValues[progress]);
        }
    };

    /**
     * Speed item values 0 to 3 are stored directly, whichever unit the labels use.
     */
    private RadioSelector.OnValueChanged laneDepartureSpeedListener = new RadioSelector.OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            getSetting().set_ldws_depart_speed(value);
        }
    };

    /**
     * The forward collision switch stores 1 or 0 and enables its sensitivity slider to match.
     */
    private CompoundButton.OnCheckedChangeListener forwardCollisionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AmbaSetting ambaSetting = getSetting();
            int value = isChecked ? 1 : 0;
            ambaSetting.set_fcws_onoff(value);
            forwardCollisionNotification.setChecked(value != 0);
            forwardCollisionSensitivity.setEnabled(value != 0);
        }
    };

    private StepSelect.OnProgressChanged forwardSensitivityListener = new StepSelect.OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            getSetting().set_fcws_frontal_sensitivity(forwardSensitivityValues[progress]);
        }
    };

    /**
     * Shows the slider, sets its enabled state and labels, and moves it to the position for the
     * stored value. It attaches no listener; callers attach one afterwards, so the initial
     * setProgress runs before any listener from this class is in place.
     */
    private void setupSensitivity(StepSelect select,
                                  boolean enabled,
                                  String[] sensitivityText,
                                  int value) {
        select.setVisibility(View.VISIBLE);
        select.setEnabled(enabled);
        // The step count comes from the label array, which should hold as many entries as
        // sensitivityValues (three here) so that every position has a value.
        select.setStepCount(sensitivityText.length);
        select.setCenterTextVisible(true);
        select.setStepString(sensitivityText);
        select.setProgress(Util.getIndexByValue(sensitivityValues, value));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitlebar.setTitle(R.string.pref_name_safedrive_setting);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_setting_tiger_safe_drive, container, false);

        safeDriveGuide = (CheckPreference) view.findViewById(R.id.setting_safedrive_guide);
        vehicleType = (RadioSelector) view.findViewById(R.id.setting_vehicle_type);
        laneDepartureNotification = (CheckPreference) view.findViewById(R.id.setting_lane_departure_notification);
        laneDepartureSensitivity = (StepSelect) view.findViewById(R.id.setting_lane_departure_sensitivity);
        laneDepartureSensitivityLeft = (StepSelect) view.findViewById(R.id.setting_lane_departure_sensitivity_left);
        laneDepartureSensitivityRight = (StepSelect) view.findViewById(R.id.setting_lane_departure_sensitivity_right);
        laneDepartureSpeed = (RadioSelector) view.findViewById(R.id.setting_lane_departure_speed);
        forwardCollisionNotification = (CheckPreference) view.findViewById(R.id.setting_forward_collision_notification);
        forwardCollisionSensitivity = (StepSelect) view.findViewById(R.id.setting_forward_collision_sensitivity);

        AmbaSetting ambaSetting = getSetting();
        ModelFunction function = ModelFunction.get();
        Resources res = getResources();
        // These label arrays are indexed directly below, so vehicle type needs at least three
        // entries and each speed array at least four.
        String[] laneDepartureSpeedTextKph = res.getStringArray(R.array.common_lane_departure_speed_array_kph);
        String[] laneDepartureSpeedTextMph = res.getStringArray(R.array.common_lane_departure_speed_array_mph);
        String[] vehicleTypeText = res.getStringArray(R.array.common_vehicle_type);

        String insensitive = res.getString(R.string.common_insensitive);
        String normal = res.getString(R.string.common_sens_normal);
        String sensitive = res.getString(R.string.common_sensitive);
        String[] sensitivityText = new String[]{insensitive, normal, sensitive};

        safeDriveGuide.setChangeListener(drivingGuideListener);
        // Only a stored 1 shows as checked.
        safeDriveGuide.setChecked(ambaSetting.get_enable_driving_guide() == 1);

        // Display order is text[0], text[1], text[2], but the stored values are 1, 0, 2, so
        // choosing the second item stores 0.
        vehicleType.addItem(new RadioSelector.ItemInfo(vehicleTypeText[0], 1));
        vehicleType.addItem(new RadioSelector.ItemInfo(vehicleTypeText[1], 0));
        vehicleType.addItem(new RadioSelector.ItemInfo(vehicleTypeText[2], 2));
        vehicleType.setIntValue(ambaSetting.get_adas_car_high());
        vehicleType.setChangeListener(vehicleTypeListener);

        laneDepartureNotification.setChangeListener(laneDepartureListener);
        // Lane departure counts as on only when the stored flag is exactly 1; the same flag sets
        // the initial enabled state of the sliders and the speed selector.
        final boolean isAwaredLdws = ambaSetting.get_ldws_onoff() == 1;
        laneDepartureNotification.setChecked(isAwaredLdws);

        StepSelect targetSelect;
        StepSelect.OnProgressChanged targetListener;
        // Dual models hide the single slider and configure left and right; other models hide the
        // pair. targetSelect and targetListener let one shared line attach the listener to
        // whichever slider remains.
        if (function.supportsDualLdws()) {
            laneDepartureSensitivity.setVisibility(View.GONE);
            setupSensitivity(laneDepartureSensitivityLeft,
                    isAwaredLdws,
                    sensitivityText,
                    ambaSetting.get_ldws_left_depart_Sensitivity());
            setupSensitivity(laneDepartureSensitivityRight,
                    isAwaredLdws,
                    sensitivityText,
                    ambaSetting.get_ldws_righ_depart_Sensitivity());
            laneDepartureSensitivityLeft.setListener(leftSensitivityListener);
            targetSelect = laneDepartureSensitivityRight;
            targetListener = rightSensitivityListener;
        } else {
            laneDepartureSensitivityLeft.setVisibility(View.GONE);
            laneDepartureSensitivityRight.setVisibility(View.GONE);
            setupSensitivity(laneDepartureSensitivity,
                    isAwaredLdws,
                    sensitivityText,
                    ambaSetting.get_ldws_depart_Sensitivity());
            targetSelect = laneDepartureSensitivity;
            targetListener = departSensitivityListener;
        }
        targetSelect.setListener(targetListener);
        laneDepartureSpeed.setEnabled(isAwaredLdws);
        // Speed unit format 1 swaps in the mph labels; the stored values 0 to 3 are the same for
        // both units.
        if(ambaSetting.get_speed_unit_format() == 1) {
            laneDepartureSpeedTextKph = laneDepartureSpeedTextMph;
        }
        laneDepartureSpeed.addItem(new RadioSelector.ItemInfo(laneDepartureSpeedTextKph[0], 0));
        laneDepartureSpeed.addItem(new RadioSelector.ItemInfo(laneDepartureSpeedTextKph[1], 1));
        laneDepartureSpeed.addItem(new RadioSelector.ItemInfo(laneDepartureSpeedTextKph[2], 2));
        laneDepartureSpeed.addItem(new RadioSelector.ItemInfo(laneDepartureSpeedTextKph[3], 3));
        laneDepartureSpeed.setIntValue(ambaSetting.get_ldws_depart_speed());
        laneDepartureSpeed.setChangeListener(laneDepartureSpeedListener);

        forwardCollisionNotification.setChangeListener(forwardCollisionListener);
        // Step count 3 matches forwardSensitivityValues and the three labels.
        forwardCollisionSensitivity.setStepCount(3);
        forwardCollisionSensitivity.setCenterTextVisible(true);
        forwardCollisionSensitivity.setStepString(sensitivityText);
        forwardCollisionSensitivity.setListener(forwardSensitivityListener);
        // Only a stored 1 turns forward collision on; any other value shows it off with the slider
        // disabled.
        if (ambaSetting.get_fcws_onoff() == 1) {
            forwardCollisionNotification.setChecked(true);
            forwardCollisionSensitivity.setEnabled(true);
        } else {
            forwardCollisionNotification.setChecked(false);
            forwardCollisionSensitivity.setEnabled(false);
        }
        // The position is set after the listener is attached and is converted through
        // forwardSensitivityValues.
        forwardCollisionSensitivity.setProgress(
                Util.getIndexByValue(forwardSensitivityValues, ambaSetting.get_fcws_frontal_sensitivity()));

        mActivity.applyTypefaceRecursive((ViewGroup) view);
        return view;
    }
}
