/*
 * Capability flags for the PDR800FR model: base defaults except that the MICOM version is off and
 * dual LDWS, speed stamp, super night vision, time-lapse parking and parking video are on.
 * Communication type and low power stay at the base false.
 */
package com.pritabex.lima.model.function;

public class PDR800FRFunction extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

}
