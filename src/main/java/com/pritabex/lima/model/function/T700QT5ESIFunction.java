/*
 * Fixed feature answers for another camera variant, overriding ModelFunction queries with
 * constants. Unlike T700Function it leaves supportsLowPower, unableVersionCheckforSetPhoneId,
 * supportsRemoteStreaming and the two big-shock queries alone, so those answers come from
 * ModelFunction.
 */
package com.pritabex.lima.model.function;

public class T700QT5ESIFunction extends ModelFunction {
    @Override public boolean supportsSpeedStamp() { return true; }
    @Override public boolean supportsSuperNightVision() { return true; }
    @Override public boolean supportsDualLdws() { return true; }
    @Override public boolean supportsLiveGuidelines() { return true; }
    @Override public boolean supportsTimeLapseParkingMode() { return true; }
    @Override public boolean unsupportsMobileApMode() { return true; }
    @Override public boolean supportSafeDataUpdate() { return true; }
    @Override public boolean supportFirmwareUpdate() { return true; }
    @Override public boolean supportsSOSFunction() { return true; }
    @Override public boolean supportFirmwareExtention() { return true; }
    @Override public boolean supportSOSRecording() { return true; }
    /**
     * Returned as false explicitly, so no version row is offered regardless of the ModelFunction
     * answer.
     */
    @Override public boolean supportsMicomVersion() { return false; }
    @Override public boolean supportsCommunicationtype() { return true; }
    @Override public boolean showsParkingVideoRatherThanParkingMotion() { return true; }
}
