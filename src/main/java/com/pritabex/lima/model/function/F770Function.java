/*
 * Fixed capability answers for one camera model: five queries return true. Live guidelines and
 * Micom version are not overridden, so ModelFunction answers those.
 */
package com.pritabex.lima.model.function;

public class F770Function extends ModelFunction {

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
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }
}
