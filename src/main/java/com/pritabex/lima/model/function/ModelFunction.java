/*
 * Holds the per-model capability flags that screens query, plus the factory that maps an
 * Enums.AmbaModel to its subclass. The base class gives a default for every flag, and each model
 * subclass overrides only what differs. setModel stores one instance in a static field that get()
 * hands to every caller. setModel should therefore run once the connected model is known; a call
 * to get() before that installs Enums.DEFAULT_MODEL instead.
 */
package com.pritabex.lima.model.function;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.fragment.MemoryPartitionInfo;
import com.pritabex.lima.fragment.MemoryPartitionInfoNormal;
import com.pritabex.lima.fragment.tiger.CameraSettingFrag;
import com.pritabex.lima.fragment.tiger.SystemSettingFrag;
import com.pritabex.lima.util.Logger;

/**
 * The base class holds no instance state; each flag method returns a constant, except where a
 * subclass computes one, as FA200Function.supportRTSP does.
 */
public class ModelFunction {

    private static final String LOG_TAG = "ModelFunction";

    /**
     * Shared by every caller of get(); setModel replaces it as a whole, since the class has no
     * instance fields to change.
     */
    private static ModelFunction currentFunction;

    public static ModelFunction get() {
        // Lazy fallback to the default model's flags; because getModelFunction returns an object
        // on every branch, get() never returns null.
        if (currentFunction == null) {
            setModel(Enums.DEFAULT_MODEL);
        }
        return currentFunction;
    }

    /**
     * Builds a new instance without touching currentFunction.
     */
    public static ModelFunction getModelFunction(Enums.AmbaModel ambaModel){
        // Every branch of the switch assigns this, so the initial null never reaches the return.
        ModelFunction foundModelFunction = null;
        // Switching on a null ambaModel throws NullPointerException, so callers must pass an
        // actual enum constant.
        switch (ambaModel) {
            case F750: foundModelFunction = new F750Function(); break;
            case F770: foundModelFunction = new F770Function(); break;
            case X350: foundModelFunction = new X350Function(); break;
            case IB01: foundModelFunction = new IB01Function(); break;
            case IB01_AU: foundModelFunction = new IB01AuFunction(); break;
            case F800: foundModelFunction = new F800Function(); break;
            case F800PRO: foundModelFunction = new F800PROFunction(); break;
            case F200: foundModelFunction = new F200Function(); break;
            case F3000: foundModelFunction = new F3000Function(); break;
            case FA200: foundModelFunction = new FA200Function(); break;
            case DVR_F800PRO: foundModelFunction = new DVR_F800PROFunction(); break;
            case DVR_F200: foundModelFunction = new DVR_F200Function(); break;
            case Q800PRO: foundModelFunction = new Q800PROFunction(); break;
            case QA100: foundModelFunction = new QA100Function(); break;
            case DC_H1_FG: foundModelFunction = new DC_H1_FGFunction(); break;
            case DC_M1_FG: foundModelFunction = new DC_M1_FGFunction(); break;
            case BLACK_M1G: foundModelFunction = new BLACK_M1GFunction(); break;
            case U1000: foundModelFunction = new U1000Function(); break;
            case T700:  foundModelFunction = new T700Function(); break;
            case QUANTUM_4K: foundModelFunction = new QUANTUM_4KFunction(); break;
            case EM1: foundModelFunction = new EM1Function(); break;
            case M1: foundModelFunction = new M1Function(); break;
            case M3: foundModelFunction = new M3Function(); break;
            case DR_SFT2: foundModelFunction = new DR_SFT2Function(); break;
            case T700QT5ESI: foundModelFunction = new T700QT5ESIFunction(); break;
            case STEALTH: foundModelFunction = new STEALTHFunction(); break;
            case DVR_C310: foundModelFunction = new DVR_C310Function(); break;
            case DVR_C320: foundModelFunction = new DVR_C320Function(); break;
            case DVR_C440: foundModelFunction = new DVR_C440Function(); break;
            case BLADE:  foundModelFunction = new BLADEFunction(); break;
            case F790: foundModelFunction = new F790Function(); break;
            case F200PRO: foundModelFunction = new F200PROFunction(); break;
            case T700QT5JSM: foundModelFunction = new T700QT5JSMFunction(); break;
            case DR1_F: foundModelFunction = new DR1_FFunction(); break;
            case DR2_F: foundModelFunction = new DR2_FFunction(); break;
            case T1000:  foundModelFunction = new T1000Function(); break;
            case DR_S2_VW:  foundModelFunction = new DR_S2_VWFunction(); break;
            case DR_S5_VW:  foundModelFunction = new DR_S5_VWFunction(); break;
            case DR_S3_VW:  foundModelFunction = new DR_S3_VWFunction(); break;
            case DR_SJP4:  foundModelFunction = new DRSJP4Function(); break;
            case DR_SFT4:  foundModelFunction = new DRSFT4Function(); break;
            case DR_SAR4:  foundModelFunction = new DRSAR4Function(); break;
            case DR_SAB4:  foundModelFunction = new DRSAB4Function(); break;
            case DR_SPG4:  foundModelFunction = new DRSPG4Function(); break;
            case DR_SCT4:  foundModelFunction = new DRSCT4Function(); break;
            case DR_SDS4:  foundModelFunction = new DRSDS4Function(); break;
            case PDR800FR:  foundModelFunction = new PDR800FRFunction(); break;
            case DRS_BY1 : foundModelFunction = new DRS_BY1Function(); break;
            // Enum constants without a case get UnknownModelFunction and an error log rather than
            // an exception.
            default:
                foundModelFunction = new UnknownModelFunction();
                Logger.e(LOG_TAG, "Error. Model " + ambaModel + " is not supported");
                break;
        }
        return foundModelFunction;
    }

    public static void setModel(Enums.AmbaModel ambaModel) {
        // The same models as getModelFunction, unmapped ones falling back to UnknownModelFunction.
        currentFunction = getModelFunction(ambaModel);
    }

    /**
     * Each default below applies unless a subclass overrides it; for example, IB01Function returns
     * false here while F800PROFunction repeats true.
     */
    public boolean supportsLiveGuidelines() { return true; }

    public boolean supportsLiveGuidelinesOnRearCamera() { return false; }

    /**
     * Defaults to true, but F800PRO, FA200, IB01, IB01_AU, M1, M3, PDR800FR, Q800PRO, QA100,
     * QUANTUM_4K, STEALTH and T1000 all override it to false.
     */
    public boolean supportsMicomVersion() { return true; }

    public boolean supportsSpeedUnit() { return true; }

    public boolean supportsTimeZone() { return true; }

    public boolean supportsParking() { return true; }

    /**
     * FA200Function replaces this constant with a firmware-version check, so for that model the
     * answer depends on the loaded settings.
     */
    public boolean supportRTSP() { return true; }

    public boolean showsSettingMenuSafeDriving() { return true; }

    public boolean showsSettingMenuRecord() { return true; }

    public boolean showsSettingMenuCamera() { return true; }

    public boolean supportFirmwareExtention() {
        return false;
    }

    public boolean supportSOSRecording(){
        return false;
    }

    public boolean supportsSOSFunction(){
        return false;
    }

    public boolean supportFirmwareUpdate() { return true; }

    /**
     * M1Function and M3Function set this true and, alongside it, turn off continuous incident,
     * parking motion and parking incident recording.
     */
    public boolean supportsOnlyContinuousManual() { return false; }

    public boolean supportsOnlyParkingMotion() { return false; }

    public boolean supportContinuousIncidentRecording() { return true; }

    public boolean supportParkingMotionRecording() { return true; }

    public boolean supportParkingIncidentRecording() { return true; }

    public boolean supportSafeDataUpdate() { return true; }

    /**
     * Off by default; most model classes here switch dual LDWS, speed stamp and super night vision
     * on together.
     */
    public boolean supportsDualLdws() { return false; }

    public boolean supportsSpeedStamp() { return false; }

    public boolean supportsSecurityLEDModes() {
        return true;
    }

    /**
     * IB01Function turns this on; IB01AuFunction restates false.
     */
    public boolean safeDriveGuideInSystemSetting() { return false; }

    /**
     * Both IB01 models return MemoryPartitionInfoIB01.getInstance() instead.
     */
    public MemoryPartitionInfo getPartitionInfo() { return MemoryPartitionInfoNormal.getInstance(); }

    /**
     * Builds a new fragment on every call; the IB01 models return their own fragment classes.
     */
    public Fragment createSystemSettingFrag() {
        return new SystemSettingFrag();
    }

    public Fragment createCameraSettingFrag() {
        return new CameraSettingFrag();
    }

    public boolean supportsSuperNightVision() { return false; }

    /**
     * Default false; Q800PRO, QA100 and QUANTUM_4K return true.
     */
    public boolean unableVersionCheckforSetPhoneId() { return false; }

    /**
     * Returns an Android string resource id, not text, so callers resolve it through resources;
     * the IB01 models return their own id.
     */
    public int getInitialWarningMessageId() { return R.string.msg_adas_rec_warning_message; }

    public boolean supportsRemoteStreaming() { return false; }

    public boolean frontBrightIsInRecordSetting() { return false; }

    /**
     * Default false; every model subclass here except the two IB01 variants returns true.
     */
    public boolean showsParkingVideoRatherThanParkingMotion() {
        return false;
    }

    public boolean supportsLowPower() {
        return false;
    }

    public boolean supportsLedAlwaysOn() {
        return false;
    }

    public boolean supportsCommunicationtype() {
        return false;
    }

    public boolean supportsTimeLapseParkingMode() {
        return false;
    }

    /**
     * True is returned by FA200Function and T1000Function; every other class here keeps false.
     */
    public boolean unsupportsMobileApMode() {
        return false;
    }
    public boolean supportsTimeSync(){return false;}

    /**
     * 빅쇼크 기능 지원 여부
     */
    public boolean supportsDrivingBigShock() {return true;}
    /**
     * Driving and parking big shock are separate flags, so a model can turn off one alone; Q800PRO
     * and QA100 turn off only the parking one.
     */
    public boolean supportsParkingBigShock() {return true;}
}
