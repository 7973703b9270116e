/*
 * Fixed capability answers for one camera model, overriding ModelFunction. It answers true for
 * both live-guideline queries, remote streaming, low power and communication type, and false only
 * for parking big shock and Micom version.
 */
package com.pritabex.lima.model.function;

public class DR_S5_VWFunction extends ModelFunction {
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
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsLowPower() {
        return true;
    }

    @Override
    public boolean supportsRemoteStreaming() {
        return true;
    }

    @Override
    public boolean unableVersionCheckforSetPhoneId() {
        return true;
    }

    /**
     * The rear-camera guidelines answer is separate from supportsLiveGuidelines above; both return
     * true.
     */
    @Override
    public boolean supportsLiveGuidelinesOnRearCamera() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    /**
     * Reported false, as DVR_C440Function also does. That class additionally reports false for
     * supportsDrivingBigShock, which is not overridden here.
     */
    @Override
    public boolean supportsParkingBigShock() {
        return false;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
