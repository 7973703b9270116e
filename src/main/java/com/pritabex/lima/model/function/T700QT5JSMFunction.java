/*
 * Fixed feature answers for a variant close to T700QT5ESIFunction. The firmware and safe-data
 * update queries are set to false instead of true, and the parking incident and motion recording
 * queries are also forced off.
 */
package com.pritabex.lima.model.function;

public class T700QT5JSMFunction extends ModelFunction {
    @Override public boolean supportsSpeedStamp() { return true; }
    @Override public boolean supportsSuperNightVision() { return true; }
    @Override public boolean supportsDualLdws() { return true; }
    @Override public boolean supportsLiveGuidelines() { return true; }
    @Override public boolean supportsTimeLapseParkingMode() { return true; }
    @Override public boolean unsupportsMobileApMode() { return true; }
    /**
     * These four return false explicitly; editing one to true would expose an update or parking
     * recording path that this variant is set to hide.
     */
    @Override public boolean supportSafeDataUpdate() { return false; }
    @Override public boolean supportFirmwareUpdate() { return false; }
    @Override public boolean supportParkingIncidentRecording() { return false; }
    @Override public boolean supportParkingMotionRecording() { return false; }
    @Override public boolean supportsSOSFunction() { return true; }
    @Override public boolean supportFirmwareExtention() { return true; }
    @Override public boolean supportSOSRecording() { return true; }
    @Override public boolean supportsMicomVersion() { return false; }
    @Override public boolean supportsCommunicationtype() { return true; }
    @Override public boolean showsParkingVideoRatherThanParkingMotion() { return true; }
}
