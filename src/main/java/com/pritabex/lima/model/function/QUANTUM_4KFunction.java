/*
 * Capability flags for the QUANTUM_4K model. It carries the same set as Q800PROFunction and
 * QA100Function, including remote streaming, low power and the phone-id version-check flag, but
 * leaves both big shock flags at the base true.
 */
package com.pritabex.lima.model.function;

public class QUANTUM_4KFunction extends ModelFunction {

    @Override public boolean supportsLiveGuidelines() { return true; }

    @Override public boolean supportsMicomVersion() { return false; }

    @Override public boolean supportsDualLdws() { return true; }

    @Override public boolean supportsSpeedStamp() { return true; }

    @Override public boolean supportsSuperNightVision() { return true; }

    @Override
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return true;
    }

    @Override
    public boolean supportsCommunicationtype() {
        return true;
    }

    @Override
    public boolean unableVersionCheckforSetPhoneId() {
        return true;
    }

    /**
     * Remote streaming is off in the base class; this model enables it.
     */
    @Override
    public boolean supportsRemoteStreaming() {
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
