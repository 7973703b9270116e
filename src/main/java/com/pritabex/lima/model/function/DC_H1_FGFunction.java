/*
 * Fixed capability answers for one camera model, overriding ModelFunction. DVR_F800PROFunction
 * returns the same set, and DR2_FFunction and DRS_BY1Function match it except for
 * unableVersionCheckforSetPhoneId.
 */
package com.pritabex.lima.model.function;

public class DC_H1_FGFunction extends ModelFunction {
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
    public boolean supportsLowPower() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    /**
     * Returns true, which is the one answer separating this profile from DR2_FFunction and
     * DRS_BY1Function.
     */
    @Override
    public boolean unableVersionCheckforSetPhoneId() {
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
