/*
 * Capability flags for the Q800PRO model. Besides dual LDWS, speed stamp, super night vision,
 * parking video, communication type, low power and time-lapse parking, it turns on remote
 * streaming and the phone-id version-check flag. It disables parking big shock while leaving
 * driving big shock on.
 */
package com.pritabex.lima.model.function;

public class Q800PROFunction extends ModelFunction {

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
     * Only the parking half of big shock is turned off; supportsDrivingBigShock keeps the base
     * value of true.
     */
    @Override
    public boolean supportsParkingBigShock() {
        return false;
    }

}
