/*
 * Declares the feature set of one camera model by overriding ModelFunction's yes/no queries, each
 * with a fixed answer, so code holding a ModelFunction can branch on features without checking the
 * model name. Nothing is computed or stored, so every instance answers alike. Any query not
 * overridden here gets whatever ModelFunction returns.
 */
package com.pritabex.lima.model.function;

public class T700Function extends ModelFunction {

    @Override public boolean supportsSpeedStamp() { return true; }
    @Override public boolean supportsSuperNightVision() { return true; }
    @Override public boolean supportsDualLdws() { return true; }
    @Override public boolean supportsLiveGuidelines() { return true; }
    @Override public boolean supportsTimeLapseParkingMode() { return true; }
    /**
     * This query is phrased in the negative, so true here marks the feature as absent; keep that
     * in mind when copying lines between models.
     */
    @Override public boolean unsupportsMobileApMode() { return true; }
    @Override public boolean supportsLowPower() { return true; }
    @Override public boolean unableVersionCheckforSetPhoneId() { return true; }
    @Override public boolean supportFirmwareUpdate() { return true; }
    @Override public boolean supportsRemoteStreaming() { return true; }
    @Override public boolean supportSafeDataUpdate() { return true; }
    @Override public boolean supportFirmwareExtention() { return true; }
    @Override public boolean supportsSOSFunction() { return true; }
    @Override public boolean supportSOSRecording() { return true; }
    /**
     * These three return false explicitly, so big-shock options and the micom version stay off for
     * this model whatever ModelFunction answers.
     */
    @Override public boolean supportsDrivingBigShock() { return false; }
    @Override public boolean supportsParkingBigShock() { return false; }
    @Override public boolean supportsMicomVersion() { return false; }
    @Override public boolean supportsCommunicationtype() { return true; }
    @Override public boolean showsParkingVideoRatherThanParkingMotion() { return true; }
}
