/*
 * Capability flags for the IB01_AU model. It turns off speed unit, time zone, parking and the
 * safe-driving and record setting menus. It uses the IB01 partition layout and the IB01 settings
 * fragments, and turns LED-always-on on. Against IB01Function it differs only in enabling speed
 * stamp and keeping the safe-drive guide out of system settings.
 */
package com.pritabex.lima.model.function;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.fragment.MemoryPartitionInfo;
import com.pritabex.lima.fragment.MemoryPartitionInfoIB01;
import com.pritabex.lima.fragment.tiger.CameraSettingFrag_ib01;
import com.pritabex.lima.fragment.tiger.SystemSettingFrag_ib01;

public class IB01AuFunction extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return false; }

    @Override public boolean supportsMicomVersion() { return false; }

    /**
     * Speed stamp is on here, but IB01Function leaves it at the base default of false.
     */
    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSpeedUnit() { return false; }

    @Override public boolean supportsTimeZone() { return false; }

    @Override public boolean supportsParking() { return false; }

    @Override public boolean showsSettingMenuSafeDriving() { return false; }

    @Override public boolean showsSettingMenuRecord() { return false; }

    @Override public int getInitialWarningMessageId() { return R.string.msg_adas_rec_warning_message_ib01; }

    @Override public MemoryPartitionInfo getPartitionInfo() { return MemoryPartitionInfoIB01.getInstance(); }

    /**
     * Same value as the base default; IB01Function returns true here, so this is one of the two
     * places where the IB01 variants split.
     */
    @Override public boolean safeDriveGuideInSystemSetting() { return false; }

    /**
     * Each call builds a new fragment, so callers get a fresh instance every time.
     */
    @Override public Fragment createSystemSettingFrag() {
        return new SystemSettingFrag_ib01();
    }

    @Override public Fragment createCameraSettingFrag() {
        return new CameraSettingFrag_ib01();
    }

    @Override public boolean supportsLedAlwaysOn() { return true; }
}
