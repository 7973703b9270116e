/*
 * Fixed capability answers for one camera model, overriding ModelFunction. BLACK_M1GFunction
 * returns exactly the same set, so the two classes must be changed separately to keep them
 * matching.
 */
package com.pritabex.lima.model.function;

public class EM1Function extends ModelFunction {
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
     * The one true recording answer; parking motion, parking incident and continuous incident
     * recording below all return false.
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
