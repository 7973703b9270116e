/*
 * Capability flags for the F800PRO model, read through ModelFunction.get() once setModel picks
 * this class. It keeps the base defaults except that the MICOM version is off and dual LDWS, speed
 * stamp, super night vision, parking video, communication type, low power and time-lapse parking
 * are on.
 */
package com.pritabex.lima.model.function;

public class F800PROFunction extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    /**
     * True here makes the parking entry show parking video instead of parking motion; the base
     * class returns false.
     */
    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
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
}
