/*
 * Holds typed references to the views of the frag_server_config_info layout so a screen can show
 * one JSON result without looking views up by id. Four Guideline anchors position the content, and
 * the TextViews mostly form label and value pairs, where the title* views are the labels and the
 * tv* views are the values. Callers get an instance from one of the static inflate or bind
 * methods. These all pass the fixed layout id to ViewDataBinding, using DataBindingUtil's default
 * component when none is given. They then hand the JSON to setResult, which a concrete subclass
 * implements; getResult reads the stored JSON back.
 */
package com.pritabex.lima.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.pritabex.lima.R;

import org.json.JSONObject;

public abstract class FragServerConfigInfoBinding extends ViewDataBinding {
  /**
   * Guideline is a ConstraintLayout helper that is never drawn, so these four fields are only
   * alignment anchors for the other views and hold no data.
   */
  @NonNull
  public final Guideline baseGuideline;

  @NonNull
  public final Guideline depth1Guideline;

  @NonNull
  public final Guideline depth2Guideline;

  @NonNull
  public final Guideline depth3Guideline;

  /**
   * Label views begin here; several of them have no tv* partner, such as titleAuthstring,
   * titleFcws, titleImpact, titleIssolLevel1, titleIssolLevel2, titleLdws, titleServerConfig,
   * titleServerInstruction and titleUfcws, so a loop that pairs views by name would break.
   */
  @NonNull
  public final TextView titleApn;

  @NonNull
  public final TextView titleAuthGuide;

  @NonNull
  public final TextView titleAuthRepeat;

  @NonNull
  public final TextView titleAuthTimeout;

  @NonNull
  public final TextView titleAuthstatusRetry;

  @NonNull
  public final TextView titleAuthstatusWait;

  @NonNull
  public final TextView titleAuthstring;

  @NonNull
  public final TextView titleAuthstringAccesskeyid;

  @NonNull
  public final TextView titleAuthstringRegion;

  @NonNull
  public final TextView titleAuthstringSecretaccesskey;

  @NonNull
  public final TextView titleFaceAuthRetry;

  @NonNull
  public final TextView titleFacepicdir;

  @NonNull
  public final TextView titleFcws;

  @NonNull
  public final TextView titleFcwsSensitivity;

  @NonNull
  public final TextView titleFotaUrl;

  @NonNull
  public final TextView titleFwupdate;

  /**
   * The value view for this label is tvFaceHostname, not tvHostname; titleFacepicdir and
   * titleMp4dir likewise pair with tvFaceFacepicdir and tvFaceMp4dir.
   */
  @NonNull
  public final TextView titleHostname;

  @NonNull
  public final TextView titleIfbox;

  @NonNull
  public final TextView titleImpact;

  @NonNull
  public final TextView titleImpactAlgSel;

  @NonNull
  public final TextView titleImpactSolLevel1SpeedCoefficient;

  @NonNull
  public final TextView titleImpactSolLevel2SpeedCoefficient;

  @NonNull
  public final TextView titleInService;

  @NonNull
  public final TextView titleIssolLevel1;

  @NonNull
  public final TextView titleIssolLevel2;

  @NonNull
  public final TextView titleL2videoUpload;

  @NonNull
  public final TextView titleLdws;

  @NonNull
  public final TextView titleLdwsSensitivity;

  /**
   * The value view for this label is named tvDwsSpeed, without the leading L.
   */
  @NonNull
  public final TextView titleLdwsSpeed;

  @NonNull
  public final TextView titleManualRec;

  @NonNull
  public final TextView titleMemoryCardFormat;

  @NonNull
  public final TextView titleMp4dir;

  @NonNull
  public final TextView titlePeriodicSec;

  @NonNull
  public final TextView titleServerConfig;

  @NonNull
  public final TextView titleServerConfigVersion;

  @NonNull
  public final TextView titleServerInstruction;

  @NonNull
  public final TextView titleServerUrl;

  /**
   * This label and the other titleSol* labels pair with tvImpactSol* value views, which carry an
   * extra Impact in their names.
   */
  @NonNull
  public final TextView titleSolLevel1AccZero;

  @NonNull
  public final TextView titleSolLevel1SpeedExponent;

  @NonNull
  public final TextView titleSolLevel2AccZero;

  @NonNull
  public final TextView titleSolLevel2SpeedExponent;

  @NonNull
  public final TextView titleSosRec;

  @NonNull
  public final TextView titleSuperNightVision;

  @NonNull
  public final TextView titleUfcws;

  @NonNull
  public final TextView titleUfcwsSensitivity;

  @NonNull
  public final TextView titleUserAuth;

  @NonNull
  public final TextView titleVoiceRec;

  /**
   * Value views begin here; there are fewer tv* fields than title* fields, so the two groups do
   * not line up one to one.
   */
  @NonNull
  public final TextView tvApn;

  @NonNull
  public final TextView tvAuthGuide;

  @NonNull
  public final TextView tvAuthRepeat;

  @NonNull
  public final TextView tvAuthTimeout;

  @NonNull
  public final TextView tvAuthstatusRetry;

  @NonNull
  public final TextView tvAuthstatusWait;

  @NonNull
  public final TextView tvAuthstringAccesskeyid;

  @NonNull
  public final TextView tvAuthstringRegion;

  @NonNull
  public final TextView tvAuthstringSecretaccesskey;

  /**
   * Partner of titleLdwsSpeed despite the shorter name; search for both spellings when renaming.
   */
  @NonNull
  public final TextView tvDwsSpeed;

  @NonNull
  public final TextView tvFaceAuthRetry;

  /**
   * Partner of titleFacepicdir; the Face prefix appears only on the value side of this pair.
   */
  @NonNull
  public final TextView tvFaceFacepicdir;

  @NonNull
  public final TextView tvFaceHostname;

  @NonNull
  public final TextView tvFaceMp4dir;

  @NonNull
  public final TextView tvFcwsSensitivity;

  @NonNull
  public final TextView tvFotaUrl;

  @NonNull
  public final TextView tvFwupdate;

  @NonNull
  public final TextView tvIfbox;

  @NonNull
  public final TextView tvImpactAlgSel;

  /**
   * Partner of titleSolLevel1AccZero; the other tvImpactSolLevel* fields follow the same naming
   * gap.
   */
  @NonNull
  public final TextView tvImpactSolLevel1AccZero;

  @NonNull
  public final TextView tvImpactSolLevel1SpeedCoefficient;

  @NonNull
  public final TextView tvImpactSolLevel1SpeedExponent;

  @NonNull
  public final TextView tvImpactSolLevel2AccZero;

  @NonNull
  public final TextView tvImpactSolLevel2SpeedCoefficient;

  @NonNull
  public final TextView tvImpactSolLevel2SpeedExponent;

  @NonNull
  public final TextView tvInService;

  @NonNull
  public final TextView tvL2videoUpload;

  @NonNull
  public final TextView tvLdwsSensitivity;

  @NonNull
  public final TextView tvManualRec;

  @NonNull
  public final TextView tvMemoryCardFormat;

  @NonNull
  public final TextView tvPeriodicSec;

  @NonNull
  public final TextView tvServerConfigVersion;

  @NonNull
  public final TextView tvServerUrl;

  @NonNull
  public final TextView tvSosRec;

  @NonNull
  public final TextView tvSuperNightVision;

  @NonNull
  public final TextView tvUfcwsSensitivity;

  @NonNull
  public final TextView tvUserAuth;

  @NonNull
  public final TextView tvVoiceRec;

  @Bindable
  protected JSONObject mResult;

  /**
   * Each view reaches its field by its position in this argument list, not by name. Two TextView
   * parameters swapped here or at the call site would still compile but would send values to the
   * wrong labels, so the order must match the caller exactly.
   */
  protected FragServerConfigInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline baseGuideline, Guideline depth1Guideline, Guideline depth2Guideline,
      Guideline depth3Guideline, TextView titleApn, TextView titleAuthGuide,
      TextView titleAuthRepeat, TextView titleAuthTimeout, TextView titleAuthstatusRetry,
      TextView titleAuthstatusWait, TextView titleAuthstring, TextView titleAuthstringAccesskeyid,
      TextView titleAuthstringRegion, TextView titleAuthstringSecretaccesskey,
      TextView titleFaceAuthRetry, TextView titleFacepicdir, TextView titleFcws,
      TextView titleFcwsSensitivity, TextView titleFotaUrl, TextView titleFwupdate,
      TextView titleHostname, TextView titleIfbox, TextView titleImpact,
      TextView titleImpactAlgSel, TextView titleImpactSolLevel1SpeedCoefficient,
      TextView titleImpactSolLevel2SpeedCoefficient, TextView titleInService,
      TextView titleIssolLevel1, TextView titleIssolLevel2, TextView titleL2videoUpload,
      TextView titleLdws, TextView titleLdwsSensitivity, TextView titleLdwsSpeed,
      TextView titleManualRec, TextView titleMemoryCardFormat, TextView titleMp4dir,
      TextView titlePeriodicSec, TextView titleServerConfig, TextView titleServerConfigVersion,
      TextView titleServerInstruction, TextView titleServerUrl, TextView titleSolLevel1AccZero,
      TextView titleSolLevel1SpeedExponent, TextView titleSolLevel2AccZero,
      TextView titleSolLevel2SpeedExponent, TextView titleSosRec, TextView titleSuperNightVision,
      TextView titleUfcws, TextView titleUfcwsSensitivity, TextView titleUserAuth,
      TextView titleVoiceRec, TextView tvApn, TextView tvAuthGuide, TextView tvAuthRepeat,
      TextView tvAuthTimeout, TextView tvAuthstatusRetry, TextView tvAuthstatusWait,
      TextView tvAuthstringAccesskeyid, TextView tvAuthstringRegion,
      TextView tvAuthstringSecretaccesskey, TextView tvDwsSpeed, TextView tvFaceAuthRetry,
      TextView tvFaceFacepicdir, TextView tvFaceHostname, TextView tvFaceMp4dir,
      TextView tvFcwsSensitivity, TextView tvFotaUrl, TextView tvFwupdate, TextView tvIfbox,
      TextView tvImpactAlgSel, TextView tvImpactSolLevel1AccZero,
      TextView tvImpactSolLevel1SpeedCoefficient, TextView tvImpactSolLevel1SpeedExponent,
      TextView tvImpactSolLevel2AccZero, TextView tvImpactSolLevel2SpeedCoefficient,
      TextView tvImpactSolLevel2SpeedExponent, TextView tvInService, TextView tvL2videoUpload,
      TextView tvLdwsSensitivity, TextView tvManualRec, TextView tvMemoryCardFormat,
      TextView tvPeriodicSec, TextView tvServerConfigVersion, TextView tvServerUrl,
      TextView tvSosRec, TextView tvSuperNightVision, TextView tvUfcwsSensitivity,
      TextView tvUserAuth, TextView tvVoiceRec) {
    // Java requires this call to come first, and it hands the component, root view and local field
    // count to ViewDataBinding before any field is set.
    super(_bindingComponent, _root, _localFieldCount);
    // Every remaining line copies one argument into its final field; the @NonNull fields rely on
    // the caller passing real views, because nothing here checks for null.
    this.baseGuideline = baseGuideline;
    this.depth1Guideline = depth1Guideline;
    this.depth2Guideline = depth2Guideline;
    this.depth3Guideline = depth3Guideline;
    this.titleApn = titleApn;
    this.titleAuthGuide = titleAuthGuide;
    this.titleAuthRepeat = titleAuthRepeat;
    this.titleAuthTimeout = titleAuthTimeout;
    this.titleAuthstatusRetry = titleAuthstatusRetry;
    this.titleAuthstatusWait = titleAuthstatusWait;
    this.titleAuthstring = titleAuthstring;
    this.titleAuthstringAccesskeyid = titleAuthstringAccesskeyid;
    this.titleAuthstringRegion = titleAuthstringRegion;
    this.titleAuthstringSecretaccesskey = titleAuthstringSecretaccesskey;
    this.titleFaceAuthRetry = titleFaceAuthRetry;
    this.titleFacepicdir = titleFacepicdir;
    this.titleFcws = titleFcws;
    this.titleFcwsSensitivity = titleFcwsSensitivity;
    this.titleFotaUrl = titleFotaUrl;
    this.titleFwupdate = titleFwupdate;
    this.titleHostname = titleHostname;
    this.titleIfbox = titleIfbox;
    this.titleImpact = titleImpact;
    this.titleImpactAlgSel = titleImpactAlgSel;
    this.titleImpactSolLevel1SpeedCoefficient = titleImpactSolLevel1SpeedCoefficient;
    this.titleImpactSolLevel2SpeedCoefficient = titleImpactSolLevel2SpeedCoefficient;
    this.titleInService = titleInService;
    this.titleIssolLevel1 = titleIssolLevel1;
    this.titleIssolLevel2 = titleIssolLevel2;
    this.titleL2videoUpload = titleL2videoUpload;
    this.titleLdws = titleLdws;
    this.titleLdwsSensitivity = titleLdwsSensitivity;
    this.titleLdwsSpeed = titleLdwsSpeed;
    this.titleManualRec = titleManualRec;
    this.titleMemoryCardFormat = titleMemoryCardFormat;
    this.titleMp4dir = titleMp4dir;
    this.titlePeriodicSec = titlePeriodicSec;
    this.titleServerConfig = titleServerConfig;
    this.titleServerConfigVersion = titleServerConfigVersion;
    this.titleServerInstruction = titleServerInstruction;
    this.titleServerUrl = titleServerUrl;
    this.titleSolLevel1AccZero = titleSolLevel1AccZero;
    this.titleSolLevel1SpeedExponent = titleSolLevel1SpeedExponent;
    this.titleSolLevel2AccZero = titleSolLevel2AccZero;
    this.titleSolLevel2SpeedExponent = titleSolLevel2SpeedExponent;
    this.titleSosRec = titleSosRec;
    this.titleSuperNightVision = titleSuperNightVision;
    this.titleUfcws = titleUfcws;
    this.titleUfcwsSensitivity = titleUfcwsSensitivity;
    this.titleUserAuth = titleUserAuth;
    this.titleVoiceRec = titleVoiceRec;
    this.tvApn = tvApn;
    this.tvAuthGuide = tvAuthGuide;
    this.tvAuthRepeat = tvAuthRepeat;
    this.tvAuthTimeout = tvAuthTimeout;
    this.tvAuthstatusRetry = tvAuthstatusRetry;
    this.tvAuthstatusWait = tvAuthstatusWait;
    this.tvAuthstringAccesskeyid = tvAuthstringAccesskeyid;
    this.tvAuthstringRegion = tvAuthstringRegion;
    this.tvAuthstringSecretaccesskey = tvAuthstringSecretaccesskey;
    this.tvDwsSpeed = tvDwsSpeed;
    this.tvFaceAuthRetry = tvFaceAuthRetry;
    this.tvFaceFacepicdir = tvFaceFacepicdir;
    this.tvFaceHostname = tvFaceHostname;
    this.tvFaceMp4dir = tvFaceMp4dir;
    this.tvFcwsSensitivity = tvFcwsSensitivity;
    this.tvFotaUrl = tvFotaUrl;
    this.tvFwupdate = tvFwupdate;
    this.tvIfbox = tvIfbox;
    this.tvImpactAlgSel = tvImpactAlgSel;
    this.tvImpactSolLevel1AccZero = tvImpactSolLevel1AccZero;
    this.tvImpactSolLevel1SpeedCoefficient = tvImpactSolLevel1SpeedCoefficient;
    this.tvImpactSolLevel1SpeedExponent = tvImpactSolLevel1SpeedExponent;
    this.tvImpactSolLevel2AccZero = tvImpactSolLevel2AccZero;
    this.tvImpactSolLevel2SpeedCoefficient = tvImpactSolLevel2SpeedCoefficient;
    this.tvImpactSolLevel2SpeedExponent = tvImpactSolLevel2SpeedExponent;
    this.tvInService = tvInService;
    this.tvL2videoUpload = tvL2videoUpload;
    this.tvLdwsSensitivity = tvLdwsSensitivity;
    this.tvManualRec = tvManualRec;
    this.tvMemoryCardFormat = tvMemoryCardFormat;
    this.tvPeriodicSec = tvPeriodicSec;
    this.tvServerConfigVersion = tvServerConfigVersion;
    this.tvServerUrl = tvServerUrl;
    this.tvSosRec = tvSosRec;
    this.tvSuperNightVision = tvSuperNightVision;
    this.tvUfcwsSensitivity = tvUfcwsSensitivity;
    this.tvUserAuth = tvUserAuth;
    this.tvVoiceRec = tvVoiceRec;
  }

  /**
   * Left to the concrete binding for this layout; the annotation allows null, so an implementation
   * must handle a missing result.
   */
  public abstract void setResult(@Nullable JSONObject result);

  /**
   * Returns whatever was stored last, or null if setResult was never called; it does not copy the
   * JSON, so changes to the returned object also change the stored one.
   */
  @Nullable
  public JSONObject getResult() {
    return mResult;
  }

  /**
   * Routes through the two-argument overload with the default component, which ends in
   * inflateInternal with a null root and attachToRoot false, so the new view gets no layout params
   * from a parent.
   */
  @NonNull
  public static FragServerConfigInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Follows the usual LayoutInflater rules: the root supplies layout params, and attachToRoot true
   * also adds the inflated view to that root. The default component is filled in before
   * delegating.
   */
  @NonNull
  public static FragServerConfigInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate path ends in this method or the next one, and both pass
   * R.layout.frag_server_config_info, so the layout id is fixed no matter which overload the
   * caller uses.
   */
  @Deprecated
  @NonNull
  public static FragServerConfigInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragServerConfigInfoBinding>inflateInternal(inflater, R.layout.frag_server_config_info, root, attachToRoot, component);
  }

  /**
   * The same as the four-argument form with the root fixed to null and attachToRoot false; the
   * inflated view stays detached until the caller adds it to a parent.
   */
  @Deprecated
  @NonNull
  public static FragServerConfigInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragServerConfigInfoBinding>inflateInternal(inflater, R.layout.frag_server_config_info, null, false, component);
  }

  /**
   * For a view tree that was already inflated from this layout elsewhere; it supplies the default
   * component and delegates to the two-argument bind.
   */
  public static FragServerConfigInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The cast assumes ViewDataBinding.bind returns a binding made for
   * R.layout.frag_server_config_info. A view inflated from another layout can yield a binding of
   * another type, and the cast then throws ClassCastException.
   */
  @Deprecated
  public static FragServerConfigInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragServerConfigInfoBinding)bind(component, view, R.layout.frag_server_config_info);
  }
}
