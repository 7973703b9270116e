/*
 * Shows one JSON result in a scrollable screen of TextViews. The constructor looks up 90 views
 * from the inflated layout and hands them to the base binding class. setResult stores the JSON
 * object, sets a dirty bit and asks for a rebind. executeBindings then reads and clears the dirty
 * bits under the instance lock and, if either known bit was set, passes the same JSON object to
 * one static setter in ServerConfigInfoFragBindingAdapter per value view. The title and guideline
 * views are only looked up here, never written to. The dirty-bit field is shared between the
 * calling thread and the rebind pass, which is why every read and write of it is synchronized.
 */
package com.pritabex.lima.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.R;
import com.pritabex.lima.scene.serverconfig.ui.ServerConfigInfoFragBindingAdapter;

/**
 * Concrete binding for the server-config info layout; the view fields it writes to (tvApn and the
 * rest) and mResult come from the FragServerConfigInfoBinding superclass.
 */
public class FragServerConfigInfoBindingImpl extends FragServerConfigInfoBinding {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings has no nested
     * bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps a view id to its slot in the bindings array; it is static, so every instance shares one
     * table, filled once when the class loads.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 39 to 89 are filled from this table by view id, while slots 0 to 38 are the views
        // mapBindings finds by their binding tags; both ranges must stay inside the array size of
        // 90 passed in the constructor.
        sIncludes = null;
        // Only views with no binding expression of their own (guidelines and title labels) are
        // entered here.
        sViewsWithIds = new android.util.SparseIntArray();
        // The four guidelines take slots 39 to 42 and are the first four views passed to the
        // superclass constructor.
        sViewsWithIds.put(R.id.base_guideline, 39);
        sViewsWithIds.put(R.id.depth1_guideline, 40);
        sViewsWithIds.put(R.id.depth2_guideline, 41);
        sViewsWithIds.put(R.id.depth3_guideline, 42);
        sViewsWithIds.put(R.id.title_server_config_version, 43);
        sViewsWithIds.put(R.id.title_server_config, 44);
        sViewsWithIds.put(R.id.title_voice_rec, 45);
        sViewsWithIds.put(R.id.title_super_night_vision, 46);
        sViewsWithIds.put(R.id.title_fcws, 47);
        sViewsWithIds.put(R.id.title_fcws_sensitivity, 48);
        sViewsWithIds.put(R.id.title_ufcws, 49);
        sViewsWithIds.put(R.id.title_ufcws_sensitivity, 50);
        sViewsWithIds.put(R.id.title_ldws, 51);
        sViewsWithIds.put(R.id.title_ldws_sensitivity, 52);
        sViewsWithIds.put(R.id.title_ldws_speed, 53);
        sViewsWithIds.put(R.id.title_user_auth, 54);
        sViewsWithIds.put(R.id.title_impact, 55);
        sViewsWithIds.put(R.id.title_impact_alg_sel, 56);
        sViewsWithIds.put(R.id.title_issol_level1, 57);
        sViewsWithIds.put(R.id.title_impact_sol_level1_speed_coefficient, 58);
        // Slots 43 to 89 are title TextViews; slot 43, for example, holds
        // title_server_config_version and is passed to the superclass but gets no setter call.
        sViewsWithIds.put(R.id.title_sol_level1_acc_zero, 59);
        sViewsWithIds.put(R.id.title_sol_level1_speed_exponent, 60);
        sViewsWithIds.put(R.id.title_issol_level2, 61);
        sViewsWithIds.put(R.id.title_impact_sol_level2_speed_coefficient, 62);
        sViewsWithIds.put(R.id.title_sol_level2_acc_zero, 63);
        sViewsWithIds.put(R.id.title_sol_level2_speed_exponent, 64);
        sViewsWithIds.put(R.id.title_server_url, 65);
        sViewsWithIds.put(R.id.title_fota_url, 66);
        sViewsWithIds.put(R.id.title_periodic_sec, 67);
        sViewsWithIds.put(R.id.title_manual_rec, 68);
        sViewsWithIds.put(R.id.title_sos_rec, 69);
        sViewsWithIds.put(R.id.title_ifbox, 70);
        sViewsWithIds.put(R.id.title_auth_repeat, 71);
        sViewsWithIds.put(R.id.title_auth_guide, 72);
        sViewsWithIds.put(R.id.title_auth_timeout, 73);
        sViewsWithIds.put(R.id.title_face_auth_retry, 74);
        sViewsWithIds.put(R.id.title_mp4dir, 75);
        sViewsWithIds.put(R.id.title_facepicdir, 76);
        sViewsWithIds.put(R.id.title_hostname, 77);
        sViewsWithIds.put(R.id.title_authstring, 78);
        sViewsWithIds.put(R.id.title_authstring_accesskeyid, 79);
        sViewsWithIds.put(R.id.title_authstring_secretaccesskey, 80);
        sViewsWithIds.put(R.id.title_authstring_region, 81);
        sViewsWithIds.put(R.id.title_apn, 82);
        sViewsWithIds.put(R.id.title_l2video_upload, 83);
        sViewsWithIds.put(R.id.title_in_service, 84);
        sViewsWithIds.put(R.id.title_authstatus_wait, 85);
        sViewsWithIds.put(R.id.title_authstatus_retry, 86);
        sViewsWithIds.put(R.id.title_server_instruction, 87);
        sViewsWithIds.put(R.id.title_memory_card_format, 88);
        // Slot 89 is the last one used, which is why the array passed to mapBindings has exactly
        // 90 entries.
        sViewsWithIds.put(R.id.title_fwupdate, 89);
    }
    // views
    @NonNull
    private final androidx.core.widget.NestedScrollView scrollRoot;

    /**
     * Public entry point: walks the inflated root once through mapBindings into a 90-slot array
     * and delegates to the private constructor, so each view is looked up only once.
     */
    public FragServerConfigInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 90 must be at least one more than the highest slot index used (89 for
        // title_fwupdate), or mapBindings would have no slot for that view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 90, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each array slot to its view type, stores the root, clears the lookup tags and
     * schedules the first full bind.
     */
    private FragServerConfigInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields, which agrees with onFieldChange never
        // reporting a change. The argument order follows the superclass constructor rather than
        // slot order; for example, the fifth argument is bindings[82], the title_apn label.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[39]
            , (androidx.constraintlayout.widget.Guideline) bindings[40]
            , (androidx.constraintlayout.widget.Guideline) bindings[41]
            , (androidx.constraintlayout.widget.Guideline) bindings[42]
            , (android.widget.TextView) bindings[82]
            , (android.widget.TextView) bindings[72]
            , (android.widget.TextView) bindings[71]
            , (android.widget.TextView) bindings[73]
            , (android.widget.TextView) bindings[86]
            , (android.widget.TextView) bindings[85]
            , (android.widget.TextView) bindings[78]
            , (android.widget.TextView) bindings[79]
            , (android.widget.TextView) bindings[81]
            , (android.widget.TextView) bindings[80]
            , (android.widget.TextView) bindings[74]
            , (android.widget.TextView) bindings[76]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[66]
            , (android.widget.TextView) bindings[89]
            , (android.widget.TextView) bindings[77]
            , (android.widget.TextView) bindings[70]
            , (android.widget.TextView) bindings[55]
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[58]
            , (android.widget.TextView) bindings[62]
            , (android.widget.TextView) bindings[84]
            , (android.widget.TextView) bindings[57]
            , (android.widget.TextView) bindings[61]
            , (android.widget.TextView) bindings[83]
            , (android.widget.TextView) bindings[51]
            , (android.widget.TextView) bindings[52]
            , (android.widget.TextView) bindings[53]
            , (android.widget.TextView) bindings[68]
            , (android.widget.TextView) bindings[88]
            , (android.widget.TextView) bindings[75]
            , (android.widget.TextView) bindings[67]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[87]
            , (android.widget.TextView) bindings[65]
            , (android.widget.TextView) bindings[59]
            , (android.widget.TextView) bindings[60]
            , (android.widget.TextView) bindings[63]
            , (android.widget.TextView) bindings[64]
            , (android.widget.TextView) bindings[69]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[50]
            , (android.widget.TextView) bindings[54]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[38]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            );
        // Slot 0 is the layout's root NestedScrollView; it is kept here because the superclass
        // does not receive it.
        this.scrollRoot = (androidx.core.widget.NestedScrollView) bindings[0];
        // The bound views were found by their binding tags, so those tags are cleared once each
        // view is stored in a field, leaving the views' tags free for other code.
        this.scrollRoot.setTag(null);
        // The same tag clearing is applied to every value view that executeBindings writes to; the
        // title views were found by id and are not touched here.
        this.tvApn.setTag(null);
        this.tvAuthGuide.setTag(null);
        this.tvAuthRepeat.setTag(null);
        this.tvAuthTimeout.setTag(null);
        this.tvAuthstatusRetry.setTag(null);
        this.tvAuthstatusWait.setTag(null);
        this.tvAuthstringAccesskeyid.setTag(null);
        this.tvAuthstringRegion.setTag(null);
        this.tvAuthstringSecretaccesskey.setTag(null);
        this.tvDwsSpeed.setTag(null);
        this.tvFaceAuthRetry.setTag(null);
        this.tvFaceFacepicdir.setTag(null);
        this.tvFaceHostname.setTag(null);
        this.tvFaceMp4dir.setTag(null);
        this.tvFcwsSensitivity.setTag(null);
        this.tvFotaUrl.setTag(null);
        this.tvFwupdate.setTag(null);
        this.tvIfbox.setTag(null);
        this.tvImpactAlgSel.setTag(null);
        this.tvImpactSolLevel1AccZero.setTag(null);
        this.tvImpactSolLevel1SpeedCoefficient.setTag(null);
        this.tvImpactSolLevel1SpeedExponent.setTag(null);
        this.tvImpactSolLevel2AccZero.setTag(null);
        this.tvImpactSolLevel2SpeedCoefficient.setTag(null);
        this.tvImpactSolLevel2SpeedExponent.setTag(null);
        this.tvInService.setTag(null);
        this.tvL2videoUpload.setTag(null);
        this.tvLdwsSensitivity.setTag(null);
        this.tvManualRec.setTag(null);
        this.tvMemoryCardFormat.setTag(null);
        this.tvPeriodicSec.setTag(null);
        this.tvServerConfigVersion.setTag(null);
        this.tvServerUrl.setTag(null);
        this.tvSosRec.setTag(null);
        this.tvSuperNightVision.setTag(null);
        this.tvUfcwsSensitivity.setTag(null);
        this.tvUserAuth.setTag(null);
        this.tvVoiceRec.setTag(null);
        // Tags the root with this binding so the binding can later be looked up from the root
        // view.
        setRootTag(root);
        // Marks everything dirty so that the first rebind runs every setter even before setResult
        // is called; with no result set, each setter receives null.
        invalidateAll();
    }

    /**
     * Forces a full rebind by setting bit 0x2 (the general invalidate bit); the 0x3 mask in
     * executeBindings includes it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing discards any pending 0x1 bit. That loses nothing,
                // because either bit alone makes executeBindings run every setter. The field's
                // initial all-ones value is overwritten here during construction.
                mDirtyFlags = 0x2L;
        }
        // Asks the base class to schedule a bind pass, which reaches executeBindings; it runs
        // outside the lock so the lock is held only for the flag update.
        requestRebind();
    }

    /**
     * Reports unbound changes while any dirty bit is set; there are no included bindings, so only
     * this instance's flags are checked.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including bits outside the 0x3 mask that executeBindings
            // tests.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Generic setter used by layout inflation and by callers that know only a variable id; returns
     * whether the id belongs to this binding.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is the result variable, the same id that setResult passes to notifyPropertyChanged.
        if (2 == variableId) {
            // The cast accepts null but throws ClassCastException for a non-null value that is not
            // a JSONObject.
            setResult((org.json.JSONObject) variable);
        }
        else {
            // Unknown ids leave this binding unchanged and return false, so the caller can tell
            // the variable was not used.
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Entry point for new data: stores the object, marks bit 0x1, notifies listeners of property 2
     * and schedules a rebind. Changes made inside the same JSONObject afterwards are not noticed;
     * only another call here triggers a new bind.
     */
    @Override
    public void setResult(@Nullable org.json.JSONObject Result) {
        // The reference is stored outside the lock, so executeBindings reads whichever object was
        // set most recently when it runs.
        this.mResult = Result;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll; after construction plus setResult the
            // flags are 0x3, and executeBindings still runs the setters once.
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered for property id 2, matching the id handled in setVariable.
        notifyPropertyChanged(2);
        // Several setResult calls before the bind runs all lead to one executeBindings pass, which
        // sees only the last object.
        super.requestRebind();
    }

    /**
     * There are no observed local fields (the count passed to the superclass is 0), so no field
     * change ever makes the binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Runs during the scheduled bind pass and writes the current result into every value view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags in one locked step means that a setResult arriving during
        // the setter calls sets a fresh bit and gets its own later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Worked case: flags 0x1 after setResult are copied to dirtyFlags and the field
            // becomes 0; hasPendingBindings now returns false until the next change.
            mDirtyFlags = 0;
        }
        // The field is read once into a local, so every setter in this pass receives the same
        // object even if setResult replaces the field meanwhile; a null result is passed to each
        // setter as is.
        org.json.JSONObject mResult = this.mResult;
        // 0x3 covers both the result bit and the invalidate bit, so either one (0x1, 0x2 or both)
        // runs all the setters together; there is no per-view dirty check.
        if ((dirtyFlags & 0x3L) != 0) {
        // Each adapter method receives the target view and the whole JSON object, and picks out
        // whatever value it shows itself.
        ServerConfigInfoFragBindingAdapter.setServerConfigApn(
            this.tvApn,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthGuide(
            this.tvAuthGuide,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthRepeat(
            this.tvAuthRepeat,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthTimeout(
            this.tvAuthTimeout,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthStatusRetry(
            this.tvAuthstatusRetry,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthStatusWait(
            this.tvAuthstatusWait,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthStringAccessKeyId(
            this.tvAuthstringAccesskeyid,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthStringSecretRegion(
            this.tvAuthstringRegion,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigAuthStringSecretAccessKey(
            this.tvAuthstringSecretaccesskey,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigLdwsSpeed(
            this.tvDwsSpeed,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigFaceAuthRetry(
            this.tvFaceAuthRetry,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigFacePicDir(
            this.tvFaceFacepicdir,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigHostName(
            this.tvFaceHostname,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigMp4dir(
            this.tvFaceMp4dir,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigFcwsSensitivity(
            this.tvFcwsSensitivity,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigFotaUrl(
            this.tvFotaUrl,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerInstructionFwupdate(
            this.tvFwupdate,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigIfbox(
            this.tvIfbox,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactAlgSel(
            this.tvImpactAlgSel,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel1SpeedAccZero(
            this.tvImpactSolLevel1AccZero,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel1SpeedCoefficient(
            this.tvImpactSolLevel1SpeedCoefficient,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel1SpeedSpeedExponent(
            this.tvImpactSolLevel1SpeedExponent,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel2SpeedAccZero(
            this.tvImpactSolLevel2AccZero,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel2SpeedCoefficient(
            this.tvImpactSolLevel2SpeedCoefficient,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigImpactSsolLevel2SpeedSpeedExponent(
            this.tvImpactSolLevel2SpeedExponent,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigInService(
            this.tvInService,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigL2videoUpload(
            this.tvL2videoUpload,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigLdwsSensitivity(
            this.tvLdwsSensitivity,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigManualSec(
            this.tvManualRec,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerInstructionMemoryCardFormat(
            this.tvMemoryCardFormat,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigPeriodicSec(
            this.tvPeriodicSec,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigVersion(
            this.tvServerConfigVersion,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigServerUrl(
            this.tvServerUrl,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigSosSec(
            this.tvSosRec,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigSuperNightVision(
            this.tvSuperNightVision,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigUfcwsSensitivity(
            this.tvUfcwsSensitivity,
            mResult);
        ServerConfigInfoFragBindingAdapter.setServerConfigUserAuth(
            this.tvUserAuth,
            mResult);
        // Last setter of the pass; a value view added to the layout needs its own adapter call
        // inside this block, or it keeps whatever text the layout gave it.
        ServerConfigInfoFragBindingAdapter.setServerConfigVoiceRec(
            this.tvVoiceRec,
            mResult);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): result
        flag 1 (0x2L): null
    flag mapping end*/
}
