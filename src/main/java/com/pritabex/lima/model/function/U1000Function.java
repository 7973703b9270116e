/*
 * Fixed feature answers for one more model, overriding ModelFunction queries with constants. It
 * leaves out the mobile AP query and the SOS, firmware and safe-data queries that the T700 classes
 * set, so those come from ModelFunction.
 */
package com.pritabex.lima.model.function;

public class U1000Function extends ModelFunction {
    @Override public boolean supportsSpeedStamp() { return true; }
    @Override public boolean supportsSuperNightVision() { return true; }
    @Override public boolean supportsDualLdws() { return true; }
    @Override public boolean supportsLiveGuidelines() { return true; }
    @Override public boolean supportsTimeLapseParkingMode() { return true; }
    @Override public boolean supportsLowPower() { return true; }
    @Override public boolean unableVersionCheckforSetPhoneId() { return true; }
    @Override public boolean supportsRemoteStreaming() { return true; }
    @Override public boolean supportsMicomVersion() { return false; }
    @Override public boolean supportsCommunicationtype () { return true; }
    @Override public boolean showsParkingVideoRatherThanParkingMotion() { return true; }
}
