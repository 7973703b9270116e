/*
 * Fixed capability answers for one camera model. Each override returns a constant that callers
 * read through the ModelFunction type, and any query not overridden falls back to ModelFunction.
 */
package com.pritabex.lima.model.function;

public class BLACK_M1GFunction extends ModelFunction {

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

    /**
     * This true answer goes with the false answers below for parking motion, parking incident and
     * continuous incident recording, so continuous manual is the only recording query this class
     * answers true.
     */
    @Override
    public boolean supportsOnlyContinuousManual() {
        return true;
    }

    @Override
    public boolean supportParkingMotionRecording() {
        return false;
    }

    @Override
    public boolean supportParkingIncidentRecording() {
        return false;
    }

    @Override
    public boolean supportContinuousIncidentRecording() {
        return false;
    }

    @Override
    public boolean supportSafeDataUpdate() {
        return false;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
