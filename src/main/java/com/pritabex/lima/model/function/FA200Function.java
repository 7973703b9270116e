/*
 * Capability flags for the FA200 model. Most flags are constants, but RTSP support is decided at
 * call time from the firmware version in the AmbaConnection singleton's settings, so its answer
 * can change once a connection supplies them. Mobile AP mode is marked unsupported.
 */
package com.pritabex.lima.model.function;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;

public class FA200Function extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportRTSP() {
        AmbaSetting ambaSetting = AmbaConnection.getInstance().getSetting();
        // Before any setting is loaded there is no version to compare, so RTSP is reported as
        // unsupported.
        if (ambaSetting == null) return false;

        String app_version = ambaSetting.get_version();

        /**
         * 버전정보가 두 가지 포맷으로 전달되어, v글자에 대한 예외처리.
         */
        if(app_version.contains("v")){
            // replace drops every lowercase v, so "v1.00.02" and "1.00.02" both reach the
            // comparison as "1.00.02".
            app_version = app_version.replace("v","");
        }

        // The result rests wholly on Util.compareToFirmwareVersion, with the fixed reference
        // "1.00.01" as the first argument and the device version as the second.
        if(Util.compareToFirmwareVersion("1.00.01",app_version)){
            return true;
        }

        return false;
    }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    @Override
    public boolean unsupportsMobileApMode() {
        return true;
    }
}
