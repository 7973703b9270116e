/*
 * Fixed capability answers for one camera model, overriding ModelFunction. DR_S2_VWFunction and
 * DR_SFT2Function return the same set.
 */
package com.pritabex.lima.model.function;

public class F800Function extends ModelFunction {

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

    /**
     * The single false answer; the other six overrides return true, and every query not listed
     * falls back to ModelFunction.
     */
    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
