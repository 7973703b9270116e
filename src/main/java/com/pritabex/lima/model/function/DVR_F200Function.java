/*
 * Fixed capability answers for one camera model, overriding ModelFunction. DC_M1_FGFunction
 * returns the same set, and F200Function matches it except that it computes supportRTSP from the
 * device firmware version.
 */
package com.pritabex.lima.model.function;

public class DVR_F200Function extends ModelFunction {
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

    /**
     * A constant false, so no firmware check is made for this model, unlike in F200Function.
     */
    @Override
    public boolean supportRTSP() {
        return false;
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
