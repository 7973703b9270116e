/*
 * Capability flags for the M1 model. Recording is narrowed to continuous manual mode: continuous
 * incident, parking motion and parking incident recording and safe-data update are all turned off.
 * Dual LDWS, speed stamp, super night vision, parking video, communication type and time-lapse
 * parking are on, and M3Function has exactly the same flags.
 */
package com.pritabex.lima.model.function;

public class M1Function extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    /**
     * Pairs with the three recording overrides below, which switch off the other modes the base
     * class enables.
     */
    @Override public boolean supportsOnlyContinuousManual() { return true; }

    @Override public boolean supportContinuousIncidentRecording() { return false; }

    @Override public boolean supportParkingMotionRecording() { return false; }

    @Override public boolean supportParkingIncidentRecording() { return false; }

    @Override public boolean supportSafeDataUpdate() { return false; }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    @Override
    public boolean supportsTimeLapseParkingMode() {
        return true;
    }
}
