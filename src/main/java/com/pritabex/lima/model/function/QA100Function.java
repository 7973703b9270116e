/*
 * Capability flags for the QA100 model, matching Q800PROFunction flag for flag. Remote streaming,
 * low power, communication type, time-lapse parking and the phone-id version-check flag are on,
 * and the MICOM version is off.
 */
package com.pritabex.lima.model.function;

public class QA100Function extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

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
    public boolean unableVersionCheckforSetPhoneId() {
        return true;
    }

    @Override
    public boolean supportsRemoteStreaming() {
        return true;
    }

    @Override
    public boolean supportsLowPower() {
        return true;
    }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    /**
     * Turns off parking big shock only; driving big shock keeps the base value of true.
     */
    @Override
    public boolean supportsParkingBigShock() {
        return false;
    }
}
