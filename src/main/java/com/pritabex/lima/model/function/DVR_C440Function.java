/*
 * Fixed capability answers for one camera model, overriding ModelFunction. Beyond the common image
 * and guideline queries, it answers true for remote streaming, low power, SOS, safe data update,
 * firmware extension and firmware update, and false for Micom version and both big-shock queries.
 */
package com.pritabex.lima.model.function;

public class DVR_C440Function extends ModelFunction {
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
    public boolean supportsRemoteStreaming() {
        return true;
    }

    @Override
    public boolean supportsLowPower() {
        return true;
    }

    /**
     * supportsSOSFunction and supportSOSRecording below are separate queries, and both return true
     * for this model.
     */
    @Override
    public boolean supportsSOSFunction() {
        return true;
    }

    /**
     * True here, whereas BLACK_M1GFunction and EM1Function return false for the same query.
     */
    @Override
    public boolean supportSafeDataUpdate() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean unableVersionCheckforSetPhoneId() {
        return true;
    }

    @Override
    public boolean unsupportsMobileApMode() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    @Override
    public boolean supportSOSRecording() {
        return true;
    }

    @Override
    public boolean supportFirmwareExtention() {
        return true;
    }

    @Override
    public boolean supportFirmwareUpdate() {
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }

    /**
     * The parking and driving big-shock queries both return false; DR_S5_VWFunction overrides only
     * the parking one.
     */
    @Override
    public boolean supportsParkingBigShock() {
        return false;
    }


    @Override
    public boolean supportsDrivingBigShock() {
        return false;
    }
}
