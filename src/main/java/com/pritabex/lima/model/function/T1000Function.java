/*
 * Capability flags for the T1000 model. It adds firmware extension, SOS recording and the SOS
 * function to dual LDWS, speed stamp, super night vision, parking video, communication type and
 * time-lapse parking. The MICOM version is off and mobile AP mode is marked unsupported.
 */
package com.pritabex.lima.model.function;

public class T1000Function extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportFirmwareExtention() {
        return true;
    }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }


    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    /**
     * SOS recording and the SOS function are separate flags; this model turns both on from the
     * base false.
     */
    @Override
    public boolean supportSOSRecording(){
        return true;
    }

    @Override
    public boolean supportsSOSFunction(){
        return true;
    }

    /**
     * Returns the same value as the base default, so this flag and supportFirmwareUpdate below
     * stay true for this model even if the base defaults change.
     */
    @Override
    public boolean supportSafeDataUpdate() {
        return true;
    }

    @Override
    public boolean supportFirmwareUpdate(){return true; }

    @Override
    public boolean unsupportsMobileApMode() {
        return true;
    }
}
