/*
 * Feature answers for one model, mostly turning guideline, LED and menu queries off and moving
 * brightness and safe-drive options into other settings screens.
 */
package com.pritabex.lima.model.function;

import com.pritabex.lima.fragment.MemoryPartitionInfo;
import com.pritabex.lima.fragment.MemoryPartitionInfoX350;

public class X350Function extends ModelFunction {
    @Override public boolean supportsLiveGuidelines() { return false; }
    @Override public boolean supportsSecurityLEDModes() { return false; }
    @Override public boolean supportsTimeSync() { return true; }
    @Override public boolean frontBrightIsInRecordSetting() { return true; }
    @Override public boolean safeDriveGuideInSystemSetting() { return true; }
    @Override public boolean showsSettingMenuSafeDriving() { return false; }
    @Override public boolean showsSettingMenuCamera() { return false; }

    /**
     * Hands back whatever MemoryPartitionInfoX350.getInstance() gives, replacing the ModelFunction
     * answer with this model's own partition layout.
     */
    @Override public MemoryPartitionInfo getPartitionInfo() {
        return MemoryPartitionInfoX350.getInstance();
    }
}
