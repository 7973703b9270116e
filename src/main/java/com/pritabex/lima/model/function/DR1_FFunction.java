/*
 * Fixed capability answers for one camera model, overriding ModelFunction. Among its recording
 * queries only continuous incident recording answers true.
 */
package com.pritabex.lima.model.function;

public class DR1_FFunction extends ModelFunction {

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
     * Parking motion and parking incident recording both report false, while continuous incident
     * recording below reports true.
     */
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
        return true;
    }

    @Override
    public boolean supportsMicomVersion() {
        return false;
    }
}
