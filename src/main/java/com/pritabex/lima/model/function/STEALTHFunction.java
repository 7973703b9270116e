/*
 * Capability flags for the STEALTH model: firmware extension on, MICOM version off, and dual LDWS,
 * speed stamp, super night vision, parking video and time-lapse parking on. Communication type and
 * low power stay at the base false.
 */
package com.pritabex.lima.model.function;

public class STEALTHFunction extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    /**
     * The base class returns false for firmware extension.
     */
    @Override public boolean supportFirmwareExtention() {
        return true;
    }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }

}
