/*
 * Builds the system settings screen from its layout, fills each selector from resource arrays and
 * ModelFunction capability checks, and seeds every control from the working AmbaSetting copy that
 * getSetting() returns. Each listener writes its control's new value into that same copy, which
 * the parent class sends to the device on back or on destroy. Time zone, time sync, speed unit,
 * speed stamp and driving guide controls are hidden when the model lacks them. On resume, models
 * with time sync fetch the GPS status, which switches the time controls on or off.
 * onLanguageChange and setSafeDrivingPreference are empty hooks for subclasses.
 */
package com.pritabex.lima.fragment.tiger;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.common.LanguageSettings;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.widget.CheckPreference;
import com.pritabex.lima.common.widget.RadioSelector;
import com.pritabex.lima.common.widget.SecurityLedSelector;
import com.pritabex.lima.common.widget.StepSelect;
import com.pritabex.lima.common.widget.TimeZoneSelector;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

/**
 * Settings screen for the device's system options. Every control writes into the screen's working
 * copy that getSetting() returns, which TigerConfigSubFragment saves.
 */
public class SystemSettingFrag extends TigerConfigSubFragment {
    /**
     * Each LED preview frame stays on screen this long, so each two-frame animation loops every
     * two seconds.
     */
    private static final int FRAME_DURATION_MS = 1000;

    private static final String TAG = "SystemSettingFrag";

    private RadioSelector languageSelector;

    private StepSelect volumeSelector;

    private SecurityLedSelector securityLedSelector;

    private TimeZoneSelector timeZoneSelector;

    private CheckPreference daylightSavingPreference;

    private Button syncTimeButton;

    private RadioSelector speedUnitSelector;

    /**
     * Loaded in onCreateView; getCurrentLanguageCode maps the stored language number back to a
     * code through this array, so it must be loaded before that method runs.
     */
    protected LanguageSettings.LanguageItem languageItems[];

    private CheckPreference speedStampPreference;

    protected View mTimeSync;
    protected CheckPreference mSafedriveGuide;

    private int initialLanguage;

    /**
     * Step index to volume value: index i gives volume i. The step labels in onCreateView read
     * exactly four entries, so a change in length needs that label list changed too.
     */
    private int volumeValues[] = new int[] {0, 1, 2, 3};

    private RadioSelector.OnValueChanged languageListener = new RadioSelector
            .OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            Logger.d(TAG, "New value:" + value);
            // This writes to mSetting directly instead of calling getSetting(). It depends on an
            // earlier getSetting() call, which onCreateView always makes.
            mSetting.set_cur_language(value);
            onLanguageChange();
        }
    };

    /**
     * Shows the language stored in the working copy on the selector again, for subclasses to call.
     */
    protected void cancelLanguage() {
        languageSelector.setIntValue(mSetting.get_cur_language());
    }

    private StepSelect.OnProgressChanged volumeListener = new StepSelect
            .OnProgressChanged() {
        @Override
        public void onProgressChanged(int progress) {
            AmbaSetting setting = getSetting();
            int volume = volumeValues[progress];

            // volume is same as voice mode. (0==No voice, others are same.)
            setting.set_audio_ment_volume(volume);
            // Example: step 2 stores volume 2 and voice flag 1; step 0 stores volume 0 and voice
            // flag 0, which turns voice guidance off.
            setting.set_voice_ment(volume > 0 ? 1 : 0);
        }
    };

    private RadioSelector.OnValueChanged securityLedListener = new RadioSelector
            .OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            AmbaSetting setting = getSetting();
            setting.set_security_led_mode(value);
        }
    };

    private TimeZoneSelector.OnTimeZoneValueChanged timeZoneListener = new TimeZoneSelector
            .OnTimeZoneValueChanged() {

        @Override
        public void onValueChanged(int hour) {
            AmbaSetting ambaSettings = getSetting();
            ambaSettings.set_gmt_offset(hour);
        }

    };

    private CompoundButton.OnCheckedChangeListener daylightSavingListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AmbaSetting ambaSettings = getSetting();
            int value = isChecked ? 1 : 0;
            ambaSettings.set_daylight_offset(value);
        }
    };

    private View.OnClickListener syncTimeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The progress view stays up until the device answers; the callback hides it whatever
            // the result.
            showFullProgress();
            AmbaConnection connection = AmbaConnection.getInstance();
            // The offset is read from the connection's setting, not from the working copy, so a
            // time zone changed on this screen but not yet saved is not the one sent.
            connection.syncTime(connection.getSetting().get_gmt_offset(),
                    new AmbaResultListener() {
                        @Override
                        public void onResult(boolean success) {
                            hideFullProgress();
                        }
                    });
        }
    };

    private RadioSelector.OnValueChanged speedUnitListener = new RadioSelector
            .OnValueChanged() {
        @Override
        public void onIntValueChanged(int value) {
            AmbaSetting setting = getSetting();
            setting.set_speed_unit_format(value);
        }
    };

    private CompoundButton.OnCheckedChangeListener speedStampListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AmbaSetting ambaSettings = getSetting();
            int value = isChecked ? 1 : 0;
            ambaSettings.set_speed_stamp(value);
        }
    };

    protected CompoundButton.OnCheckedChangeListener mSafedriveGuideChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
            int use = isChecked ? 1 : 0;
            getSetting().set_enable_driving_guide(use);
        }
    };

    /**
     * Scans languageItems for the working copy's language number and returns its code, falling
     * back to "en" when nothing matches. The loop does not break, so if two items share a value
     * the last one wins. languageItems must already be loaded, or the loop throws
     * NullPointerException.
     */
    protected String getCurrentLanguageCode() {
        int cur_language = getSetting().get_cur_language();

        String lang_code = "en";
        for (LanguageSettings.LanguageItem item : languageItems) {
            if (item.value == cur_language) {
                lang_code = item.code;
            }
        }
        return lang_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate runs first and puts the back button on the same title bar.
        super.onCreate(savedInstanceState);

        if (mTitlebar != null) {
            mTitlebar.setTitle(R.string.pref_name_system_setting);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.frag_setting_tiger_system,
                container, false);

        languageSelector = (RadioSelector) ret
                .findViewById(R.id.setting_device_language);

        volumeSelector = (StepSelect) ret
                .findViewById(R.id.setting_device_volume);

        securityLedSelector = (SecurityLedSelector) ret
                .findViewById(R.id.setting_security_led);

        // In normal use this is the first getSetting() call, which creates the working copy that
        // every listener edits and that languageListener reads through mSetting directly.
        AmbaSetting ambaSettings = getSetting();

        Resources res = getResources();
        ModelFunction modelFunction = ModelFunction.get();

        final String[] security_led_array = res
                .getStringArray(R.array.common_security_led_array);
        final String[] security_led_sub_array = res
                .getStringArray(R.array.common_security_led_sub_array);

        // Items are added in the loaded order, each keyed by its language number, which is the
        // value stored in the setting.
        languageItems = LanguageSettings.loadSystemLanguages(getActivity());
        for (LanguageSettings.LanguageItem languageItem : languageItems) {
            Logger.v(TAG, "Adding Language Item: " + languageItem);
            languageSelector.addItem(new RadioSelector.ItemInfo(languageItem.title, languageItem.value));
        }
        initialLanguage = ambaSettings.get_cur_language();
        languageSelector.setIntValue(ambaSettings.get_cur_language());
        // The listener is attached after the value is set, so any change callback from setIntValue
        // cannot reach languageListener.
        languageSelector.setChangeListener(languageListener);

        volumeSelector.setStepCount(volumeValues.length);
        volumeSelector.setCenterTextVisible(true);
        // Four steps labelled with the volume values, so the labels read 0 to 3.
        volumeSelector.setStepString(new String[]{
                String.valueOf(volumeValues[0]),
                String.valueOf(volumeValues[1]),
                String.valueOf(volumeValues[2]),
                String.valueOf(volumeValues[3]),});
        volumeSelector.setListener(volumeListener);

        // If voice guidance is off, set volume to zero.
        {
            // The voice flag wins over the stored volume. With voice off, the volume in the copy
            // is forced to zero so the slider shows step 0, matching the listener's rule that
            // volume 0 means no voice. This edit can make the copy differ from the connection's
            // setting, so leaving the screen may then send a save.
            if (ambaSettings.get_voice_ment() != 1) {
                ambaSettings.set_audio_ment_volume(0);
            }
        }

        // Turns the stored volume into a step index through volumeValues before it is applied to
        // the slider.
        int volume_index = Util.getIndexByValue(volumeValues,
                ambaSettings.get_audio_ment_volume());
        volumeSelector.setProgress(volume_index);

        // Two looping, two-frame previews of the LED modes; mode2Ani is also reused by the
        // blinking item in the shorter list.
        AnimationDrawable mode1Ani = new AnimationDrawable();
        AnimationDrawable mode2Ani = new AnimationDrawable();

        mode1Ani.setOneShot(false);
        mode2Ani.setOneShot(false);

        mode1Ani.addFrame(getResources().getDrawable(R.drawable.popup_led_mode1_1), FRAME_DURATION_MS);
        mode1Ani.addFrame(getResources().getDrawable(R.drawable.popup_led_mode1_2), FRAME_DURATION_MS);
        mode2Ani.addFrame(getResources().getDrawable(R.drawable.popup_led_mode2_1), FRAME_DURATION_MS);
        mode2Ani.addFrame(getResources().getDrawable(R.drawable.popup_led_mode2_2), FRAME_DURATION_MS);

        // Full list: values 1, 2 and 3, then 4 only when always-on is supported, then 0 last.
        // Labels come from entries 0 to 4 of both arrays, so without always-on, entry 3 is skipped
        // rather than shifted.
        if (modelFunction.supportsSecurityLEDModes()) {
            securityLedSelector.addItem(new SecurityLedSelector.LedItemInfo(
                    security_led_array[0], security_led_sub_array[0], 1,
                    mode1Ani));
            securityLedSelector
                    .addItem(new SecurityLedSelector.LedItemInfo(
                            security_led_array[1], security_led_sub_array[1], 2,
                            mode2Ani));

            securityLedSelector
                    .addItem(new SecurityLedSelector.LedItemInfo(
                            security_led_array[2], security_led_sub_array[2], 3,
                            null));

            if (modelFunction.supportsLedAlwaysOn()) {
                securityLedSelector.addItem(
                        new SecurityLedSelector.LedItemInfo(security_led_array[3], security_led_sub_array[3],
                                4, null));
            }
            securityLedSelector
                    .addItem(new SecurityLedSelector.LedItemInfo(
                            security_led_array[4], security_led_sub_array[4], 0,
                            null));
        } else {
            // Without the mode list there are two items: blinking with value 1 and the mode 2
            // animation, and not-in-use with value 0.
            String blinking = res.getString(R.string.led_blink);
            String notUsing = res.getString(R.string.common_not_use);
            securityLedSelector.addItem(new SecurityLedSelector.LedItemInfo(blinking, "", 1, mode2Ani));
            securityLedSelector.addItem(new SecurityLedSelector.LedItemInfo(notUsing, "", 0, null));
        }
        // Applied after every item is added, so the stored mode can match one of them.
        securityLedSelector.setIntValue(ambaSettings.get_security_led_mode());
        securityLedSelector.setChangeListener(securityLedListener);

        timeZoneSelector = (TimeZoneSelector) ret
                .findViewById(R.id.setting_time_zone);
        daylightSavingPreference = (CheckPreference) ret
                .findViewById(R.id.setting_daylight_saving_time);

        if (modelFunction.supportsTimeZone()) {
            // The listener is attached before the value is set, so setValue may call back and write
            // the same value into the working copy.
            timeZoneSelector.setChangeListener(timeZoneListener);
            timeZoneSelector.setValue(ambaSettings.get_gmt_offset());

            // The check box stores 1 or 0, while any nonzero stored offset is shown as checked.
            daylightSavingPreference.setChangeListener(daylightSavingListener);
            daylightSavingPreference
                    .setChecked(ambaSettings.get_daylight_offset() != 0);
        } else {
            // Only hidden, so both fields stay non-null for setControlsEnabledForGps.
            timeZoneSelector.setVisibility(View.GONE);
            daylightSavingPreference.setVisibility(View.GONE);
        }

        // syncTimeButton is only looked up when time sync is supported; onResume reaches
        // checkGpsConnection, which uses it, only under the same check.
        mTimeSync = ret.findViewById(R.id.setting_sync_time);
        if(modelFunction.supportsTimeSync()) {
            mTimeSync.setVisibility(View.VISIBLE);
            syncTimeButton = (Button) ret
                    .findViewById(R.id.btn_setting_sync_time);
            syncTimeButton.setOnClickListener(syncTimeListener);
        } else {
            mTimeSync.setVisibility(View.GONE);
        }

        speedUnitSelector = (RadioSelector) ret
                .findViewById(R.id.setting_speed_unit);

        if (modelFunction.supportsSpeedUnit()) {
            String[] speed_unit_array = res
                    .getStringArray(R.array.common_speed_unit_array);
            // The two units are stored as 0 and 1, in the order of the resource array.
            speedUnitSelector.addItem(new RadioSelector.ItemInfo(
                    speed_unit_array[0], 0));
            speedUnitSelector.addItem(new RadioSelector.ItemInfo(
                    speed_unit_array[1], 1));

            speedUnitSelector
                    .setIntValue(ambaSettings.get_speed_unit_format());
            speedUnitSelector.setChangeListener(speedUnitListener);
        } else {
            speedUnitSelector.setVisibility(View.GONE);
        }

        speedStampPreference = (CheckPreference) ret
                .findViewById(R.id.setting_speed_stamp);

        // Needs both the model feature and a config structure version at least equal to the
        // base-16 constant; with an older structure the option is hidden.
        if (modelFunction.supportsSpeedStamp()
                && ambaSettings.get_cfg_struct_version() >= Integer.parseInt("10015", 16)) {
            speedStampPreference.setVisibility(View.VISIBLE);
            boolean speedStamp = ambaSettings.get_speed_stamp() != 0;
            speedStampPreference.setChecked(speedStamp);
            speedStampPreference.setChangeListener(speedStampListener);
        } else {
            speedStampPreference.setVisibility(View.GONE);
        }

        mSafedriveGuide = (CheckPreference) ret.findViewById(R.id.setting_safedrive_guide);
        if(modelFunction.safeDriveGuideInSystemSetting()) {
            mSafedriveGuide.setEnabled(true);
            mSafedriveGuide.setChangeListener(mSafedriveGuideChanged);
            mSafedriveGuide.setChecked(ambaSettings.get_enable_driving_guide() == 1 ? true : false);
            // The hook runs after the check box is set up, so a subclass can override its state
            // and value.
            setSafeDrivingPreference();
        } else {
            mSafedriveGuide.setVisibility(View.GONE);
        }

        // Applied last, so it reaches every view set up above, hidden ones included.
        mActivity.applyTypefaceRecursive((ViewGroup) ret);

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        ModelFunction modelFunction = ModelFunction.get();
        if (modelFunction.supportsTimeSync()) {
            // Runs on every resume, so coming back to the screen refreshes the GPS-dependent
            // controls.
            checkGpsConnection();
        }
    }

    /**
     * Shows progress, asks the device for GPS status, then reads the cached status in the
     * callback. The success flag is not checked, so the last cached status is used even when the
     * update fails; when nothing is cached, the controls keep their current state.
     */
    private void checkGpsConnection() {
        final AmbaConnection connection = AmbaConnection.getInstance();
        showFullProgress();
        connection.updateGpsStatus(new AmbaResultListener() {
            @Override
            public void onResult(boolean success) {
                hideFullProgress();
                AmbaRemoteStatus.Gps gpsStatus = connection.getCachedGpsStatus();
                if(gpsStatus == null) {
                    Logger.w(TAG, "No Recent GPS Info");
                    return;
                }
                Logger.v(TAG, "Gps connection=" + gpsStatus.connection);
                // True for any connection state other than Connected.
                boolean disabled = gpsStatus.connection != AmbaRemoteStatus.Gps.Connection.Connected;
                setControlsEnabledForGps(disabled);
            }
        });
    }

    /**
     * With disabled true (GPS not connected) the sync button is enabled and the time zone and
     * daylight controls are disabled; when GPS is connected, each of the three is set the other
     * way.
     */
    private void setControlsEnabledForGps(boolean disabled) {
        syncTimeButton.setEnabled(disabled);
        timeZoneSelector.setEnabled(!disabled);
        daylightSavingPreference.setEnabled(!disabled);
    }

    /**
     * Called after languageListener has written the new language into the working copy; empty
     * here.
     */
    protected void onLanguageChange() {

    }

    /**
     * Called at the end of view setup, only when the driving guide is shown; empty here.
     */
    protected void setSafeDrivingPreference() { }

}
