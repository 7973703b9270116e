/*
 * Fixed capability answers for one camera model, overriding ModelFunction. BLADEFunction and
 * DVR_C320Function return the same set, so a change here leaves those classes as they are.
 */
package com.pritabex.lima.model.function;

public class F790Function extends ModelFunction {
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

    /**
     * Answered separately from supportsLiveGuidelines; both return true here.
     */
    @Override
    public boolean supportsLiveGuidelinesOnRearCamera() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    /**
     * True here, while supportFirmwareUpdate is left to ModelFunction.
     */
    @Override
    public boolean supportFirmwareExtention() {
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }

}
