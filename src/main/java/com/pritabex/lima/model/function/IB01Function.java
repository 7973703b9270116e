/*
 * Capability flags for the IB01 model. Speed unit, time zone, parking and the safe-driving and
 * record menus are off, partition info comes from the IB01 singleton, and the settings screens are
 * the IB01 fragments. It matches IB01AuFunction except that speed stamp stays off and the
 * safe-drive guide is placed in system settings.
 */
package com.pritabex.lima.model.function;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.fragment.MemoryPartitionInfo;
import com.pritabex.lima.fragment.MemoryPartitionInfoIB01;
import com.pritabex.lima.fragment.tiger.CameraSettingFrag_ib01;
import com.pritabex.lima.fragment.tiger.SystemSettingFrag_ib01;

public class IB01Function extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return false; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportsSpeedUnit() { return false; }

    @Override public boolean supportsTimeZone() { return false; }

    @Override public boolean supportsParking() { return false; }

    @Override public boolean showsSettingMenuSafeDriving() { return false; }

    @Override public boolean showsSettingMenuRecord() { return false; }

    /**
     * Both IB01 variants return the same IB01 warning string resource instead of the base message.
     */
    @Override public int getInitialWarningMessageId() { return R.string.msg_adas_rec_warning_message_ib01; }

    @Override public MemoryPartitionInfo getPartitionInfo() { return MemoryPartitionInfoIB01.getInstance(); }

    /**
     * Overrides the base default of false; IB01AuFunction keeps false, so this flag separates the
     * two variants.
     */
    @Override public boolean safeDriveGuideInSystemSetting() { return true; }

    @Override public Fragment createSystemSettingFrag() {
        return new SystemSettingFrag_ib01();
    }

    @Override public Fragment createCameraSettingFrag() {
        return new CameraSettingFrag_ib01();
    }

    @Override public boolean supportsLedAlwaysOn() { return true; }
}
