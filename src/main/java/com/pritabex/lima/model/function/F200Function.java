/*
 * Capability answers for one camera model, overriding ModelFunction. All are constants except
 * supportRTSP, which on each call reads the firmware version from the AmbaConnection singleton's
 * current setting and checks it against a fixed threshold through Util.
 */
package com.pritabex.lima.model.function;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;

public class F200Function extends ModelFunction {

    @Override
    public boolean supportsSuperNightVision() {
        return true;
    }

    @Override
    public boolean supportsSpeedStamp() {
        return true;
    }

    @Override
    public boolean supportsDualLdws() {
        return true;
    }

    @Override
    public boolean supportsLiveGuidelines() {
        return true;
    }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    @Override
    public boolean supportsOnlyParkingMotion() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportRTSP() {
        AmbaSetting setting = AmbaConnection.getInstance().getSetting();

        // With no current setting there is no version to compare, so RTSP is reported unsupported.
        if (setting == null)
            return false;
        else {
            String version = setting.get_version();

            // The firmware version may carry a leading "v"
            if (version.contains("v")) {
                // replace drops every 'v' in the string, not just a leading one; for example
                // "v1.01.05" becomes "1.01.05".
                version = version.replace("v", "");
            }
            // The threshold goes first and the device version second, and the boolean from
            // Util.compareToFirmwareVersion is returned as is.
            return Util.compareToFirmwareVersion("1.01.04", version);
        }
    }

    @Override
    public boolean unsupportsMobileApMode() {
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
