/*
 * Fills read-only TextViews from a parsed server configuration JSONObject, using static data
 * binding adapters that each serve one custom layout attribute. Data binding calls an adapter with
 * the view and the bound object whenever that object changes. The adapter walks a fixed key path,
 * gets every key name from string resources through the view's context, and writes the leaf value
 * as text. Adapters with a hard-coded fallback write it first, so a null object or a failed lookup
 * leaves the fallback showing; the others return or swallow the error and keep whatever text the
 * view already had. No state is shared between calls.
 */
package com.pritabex.lima.scene.serverconfig.ui;

import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.pritabex.lima.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static adapter methods and no fields; data binding finds them through the annotation,
 * so layouts never need an instance.
 */
public class ServerConfigInfoFragBindingAdapter {

    /**
     * Reads the key named by R.string.server_config_apn inside the server_config section. There is
     * no fallback, so when the object is null or the key is absent the view keeps its previous
     * text and is not cleared.
     */
    @BindingAdapter("server_config_apn")
    public static void setServerConfigApn(TextView tv, JSONObject object) {
        // A null object is normal before data arrives; returning here skips the lookup, so nothing
        // is written.
        if (object == null) return;
        try {
            // getJSONObject throws JSONException when the section is absent or is not an object,
            // and getString throws when the leaf key is absent. Either one jumps to the catch
            // before setText runs. On Android, org.json's getString turns numeric or boolean
            // values into their text form.
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_apn));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            // Errors are only logged. Binding carries on, and the TextView keeps what it showed
            // before this call.
            e.printStackTrace();
        }
    }

    /**
     * Fallback pattern: the view shows "off" unless server_config holds the auth guide key.
     */
    @BindingAdapter("server_config_auth_guide")
    public static void setServerConfigAuthGuide(TextView tv, JSONObject object) {
        // Written before the null check so that a null object, or a rebind after an earlier value,
        // still resets the view to the fallback and does not leave stale text.
        String value = "off";
        tv.setText(value);
        if (object == null) return;
        try {
            // value is reassigned only to feed the setText below. If the lookup throws, the
            // fallback already on screen stays.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_auth_guide));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the auth guide adapter: "off" stays until server_config carries the auth repeat
     * key.
     */
    @BindingAdapter("server_config_auth_repeat")
    public static void setServerConfigAuthRepeat(TextView tv, JSONObject object) {
        String value = "off";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_auth_repeat));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback "2" is a string because it goes straight into setText. A numeric JSON value
     * read through getString also arrives as text, so both cases display the same way.
     */
    @BindingAdapter("server_config_authstatus_retry")
    public static void setServerConfigAuthStatusRetry(TextView tv, JSONObject object) {
        // Shown immediately, and it is still on screen if the retry key is missing or has the
        // wrong section type.
        String value = "2";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_authstatus_retry));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback flow as the adapters above, with "10" shown until the authstatus wait value is
     * found.
     */
    @BindingAdapter("server_config_authstatus_wait")
    public static void setServerConfigAuthStatusWait(TextView tv, JSONObject object) {
        String value = "10";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_authstatus_wait));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks two levels under server_config: the authstring section, then its access key id entry.
     * If either level is missing, the lookup throws and the old text stays, because this adapter
     * has no fallback.
     */
    @BindingAdapter("server_config_authstring_accesskeyid")
    public static void setServerConfigAuthStringAccessKeyId(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            // The authstring value must be a JSON object. A plain string stored there makes
            // getJSONObject throw before the leaf is read.
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_authstring))
                    .getString(tv.getContext().getString(R.string.server_config_accesskeyid));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path as the access key id adapter, but reads the secret access key entry and shows it
     * exactly as stored.
     */
    @BindingAdapter("server_config_authstring_secretaccesskey")
    public static void setServerConfigAuthStringSecretAccessKey(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_authstring))
                    .getString(tv.getContext().getString(R.string.server_config_secretaccesskey));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Layouts bind through the attribute string, so the Java method name plays no part in which
     * key is read. Here the leaf is the region resource key inside the authstring section.
     */
    @BindingAdapter("server_config_authstring_region")
    public static void setServerConfigAuthStringSecretRegion(TextView tv,
                                                             JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_authstring))
                    .getString(tv.getContext().getString(R.string.server_config_region));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback "20" is replaced only when server_config carries the auth timeout key.
     */
    @BindingAdapter("server_config_auth_timeout")
    public static void setServerConfigAuthTimeout(TextView tv, JSONObject object) {
        String value = "20";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_auth_timeout));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "3" until the face auth retry key is found in server_config.
     */
    @BindingAdapter("server_config_face_auth_retry")
    public static void setServerConfigFaceAuthRetry(TextView tv, JSONObject object) {
        String value = "3";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_face_auth_retry));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback: a missing facepicdir key leaves whatever text the view had from an earlier
     * binding.
     */
    @BindingAdapter("server_config_facepicdir")
    public static void setServerConfigFacePicDir(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_facepicdir));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * fcws sensitivity sits one level deeper, inside the fcws section of server_config. The ufcws
     * and ldws adapters use the same sensitivity leaf key resource.
     */
    @BindingAdapter("server_config_fcws_sensitivity")
    public static void setServerConfigFcwsSensitivity(TextView tv, JSONObject object) {
        String value = "mid";
        tv.setText(value);
        if (object == null) return;
        try {
            // If the fcws section is present but has no sensitivity key, getString throws and
            // "mid" stays.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_fcws))
                    .getString(tv.getContext().getString(R.string.server_config_sensitivity));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; the fota url is shown only when present under server_config.
     */
    @BindingAdapter("server_config_fota_url")
    public static void setServerConfigFotaUrl(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_fota_url));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; a null object or a missing hostname key leaves earlier text unchanged.
     */
    @BindingAdapter("server_config_hostname")
    public static void setServerConfigHostName(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_hostname));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "disable" until server_config provides the ifbox value.
     */
    @BindingAdapter("server_config_ifbox")
    public static void setServerConfigIfbox(TextView tv, JSONObject object) {
        String value = "disable";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_ifbox));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads alg_sel from the impact section. The same impact section is also the root of the
     * four-level ssol lookups below.
     */
    @BindingAdapter("server_config_impact_alg_sel")
    public static void setServerConfigImpactAlgSel(TextView tv, JSONObject object) {
        String value = "ssol";
        tv.setText(value);
        if (object == null) return;
        try {
            // A missing impact section and a missing alg_sel key have the same result: the "ssol"
            // fallback stays on screen.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getString(tv.getContext().getString(R.string.server_config_alg_sel));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chains three getJSONObject calls (server_config, impact, ssol_level1) and then reads
     * acc_zero. For example, with keys spelled as their resources give them,
     * server_config.impact.ssol_level1.acc_zero = 0.4 shows "0.4". If ssol_level1 is missing, the
     * chain stops at that step and "0.3" stays.
     */
    @BindingAdapter("server_config_impact_ssol_level1_speed_acc_zero")
    public static void setServerConfigImpactSsolLevel1SpeedAccZero(TextView tv,
                                                                   JSONObject object) {
        String value = "0.3";
        tv.setText(value);
        if (object == null) return;
        try {
            // Each step needs the one before it, so a failure at any depth goes to the same catch
            // and keeps the fallback.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level1))
                    .getString(tv.getContext().getString(R.string.server_config_acc_zero));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same ssol_level1 path as the acc_zero adapter and differs only in the leaf key.
     * Renaming that section's resource therefore changes all three level1 adapters together.
     */
    @BindingAdapter("server_config_impact_ssol_level1_speed_coefficient")
    public static void setServerConfigImpactSsolLevel1SpeedCoefficient(TextView tv,
                                                                       JSONObject object) {
        String value = "0.005";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level1))
                    .getString(tv.getContext().getString(R.string.server_config_speed_coefficient));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The attribute repeats "speed"; the leaf key read is the speed_exponent resource, with "1" as
     * the fallback.
     */
    @BindingAdapter("server_config_impact_ssol_level1_speed_speed_exponent")
    public static void setServerConfigImpactSsolLevel1SpeedSpeedExponent(TextView tv,
                                                                         JSONObject object) {
        String value = "1";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level1))
                    .getString(tv.getContext().getString(R.string.server_config_speed_exponent));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The level2 adapters repeat the level1 paths with the ssol_level2 section key. Among them
     * only the acc_zero fallback differs from level1: "0.5" here against "0.3".
     */
    @BindingAdapter("server_config_impact_ssol_level2_speed_acc_zero")
    public static void setServerConfigImpactSsolLevel2SpeedAccZero(TextView tv,
                                                                   JSONObject object) {
        String value = "0.5";
        tv.setText(value);
        if (object == null) return;
        try {
            // Only the middle key differs from the level1 version; impact and acc_zero are the
            // same resources.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level2))
                    .getString(tv.getContext().getString(R.string.server_config_acc_zero));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Level2 speed coefficient, with the same "0.005" fallback as level1.
     */
    @BindingAdapter("server_config_impact_ssol_level2_speed_coefficient")
    public static void setServerConfigImpactSsolLevel2SpeedCoefficient(TextView tv,
                                                                       JSONObject object) {
        String value = "0.005";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level2))
                    .getString(tv.getContext().getString(R.string.server_config_speed_coefficient));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Level2 speed exponent, with the same "1" fallback as level1.
     */
    @BindingAdapter("server_config_impact_ssol_level2_speed_speed_exponent")
    public static void setServerConfigImpactSsolLevel2SpeedSpeedExponent(TextView tv,
                                                                         JSONObject object) {
        String value = "1";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_impact))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ssol_level2))
                    .getString(tv.getContext().getString(R.string.server_config_speed_exponent));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; the in service value appears only when server_config has it.
     */
    @BindingAdapter("server_config_in_service")
    public static void setServerConfigInService(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_in_service));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; the l2video upload value appears only when present.
     */
    @BindingAdapter("server_config_l2video_upload")
    public static void setServerConfigL2videoUpload(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_l2video_upload));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only adapter that reads an array. The ldws section's sensitivity value must be a
     * JSONArray, and its items are joined with commas into one line.
     */
    @BindingAdapter("server_config_ldws_sensitivity")
    public static void setServerConfigLdwsSensitivity(TextView tv, JSONObject object) {
        // The fallback shows two items in the same comma-joined form that the array produces.
        String value = "mid,mid";
        tv.setText(value);
        if (object == null) return;
        try {
            // getJSONArray throws if the value is a single string and not an array, so a lone
            // sensitivity string leaves "mid,mid" showing.
            JSONArray sensitivity = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ldws))
                    .getJSONArray(tv.getContext()
                            .getString(R.string.server_config_sensitivity));

            // Appends each item followed by a comma, then trims the final comma. Example:
            // ["low","high"] builds "low,high," and then becomes "low,high".
            StringBuilder str = new StringBuilder();
            for (int i = 0; i < sensitivity.length(); i++) {
                // getString(i) turns each item into text. If an item cannot be read, the exception
                // drops the partial string and the fallback stays.
                str.append(sensitivity.getString(i)).append(",");
            }
            // drop the trailing separator
            if (str.length() > 0) {
                // The guard matters because an empty array leaves the builder empty, and
                // deleteCharAt(-1) would throw StringIndexOutOfBoundsException, which the catch
                // does not cover.
                str.deleteCharAt(str.length() - 1);
            }
            // For an empty array this writes an empty string, replacing the "mid,mid" fallback
            // with blank text.
            tv.setText(str.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a single string from the same ldws section, unlike the sensitivity adapter's array.
     */
    @BindingAdapter("server_config_ldws_speed")
    public static void setServerConfigLdwsSpeed(TextView tv, JSONObject object) {
        String value = "80";
        tv.setText(value);
        if (object == null) return;
        try {
            // The ldws section must be an object, as in the sensitivity adapter, or "80" stays.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ldws))
                    .getString(tv.getContext().getString(R.string.server_config_speed));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the manual_rec attribute and key; shows "disable" until server_config supplies a
     * value.
     */
    @BindingAdapter("server_config_manual_rec")
    public static void setServerConfigManualSec(TextView tv, JSONObject object) {
        String value = "disable";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_manual_rec));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; the mp4dir value appears only when present.
     */
    @BindingAdapter("server_config_mp4dir")
    public static void setServerConfigMp4dir(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_mp4dir));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback "30" is replaced when server_config has the periodic_sec key.
     */
    @BindingAdapter("server_config_periodic_sec")
    public static void setServerConfigPeriodicSec(TextView tv, JSONObject object) {
        String value = "30";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_periodic_sec));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * No fallback; the server url is shown only when present under server_config.
     */
    @BindingAdapter("server_config_server_url")
    public static void setServerConfigServerUrl(TextView tv, JSONObject object) {
        if (object == null) return;
        try {
            String value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_server_url));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the sos_rec attribute and key; shows "disable" by default.
     */
    @BindingAdapter("server_config_sos_rec")
    public static void setServerConfigSosSec(TextView tv, JSONObject object) {
        String value = "disable";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_sos_rec));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "off" until server_config supplies the super night vision value.
     */
    @BindingAdapter("server_config_super_night_vision")
    public static void setServerConfigSuperNightVision(TextView tv, JSONObject object) {
        String value = "off";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_super_night_vision));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads sensitivity from the ufcws section, using the same leaf key resource as fcws, with the
     * same "mid" fallback.
     */
    @BindingAdapter("server_config_ufcws_sensitivity")
    public static void setServerConfigUfcwsSensitivity(TextView tv, JSONObject object) {
        String value = "mid";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getJSONObject(tv.getContext().getString(R.string.server_config_ufcws))
                    .getString(tv.getContext().getString(R.string.server_config_sensitivity));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "smartphone" until server_config supplies the user auth value.
     */
    @BindingAdapter("server_config_user_auth")
    public static void setServerConfigUserAuth(TextView tv, JSONObject object) {
        String value = "smartphone";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_user_auth));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The only adapter that reads from the top level of the object and not from server_config, so
     * an object with no server_config section can still show its version.
     */
    @BindingAdapter("server_config_version")
    public static void setServerConfigVersion(TextView tv, JSONObject object) {
        String value = "0.0.0";
        tv.setText(value);
        if (object == null) return;
        try {
            // A single getString on the bound object; only a missing version key leads to the
            // catch.
            value = object.getString(tv.getContext()
                    .getString(R.string.server_config_version));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows "off" until server_config supplies the voice rec value.
     */
    @BindingAdapter("server_config_voice_rec")
    public static void setServerConfigVoiceRec(TextView tv, JSONObject object) {
        String value = "off";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config))
                    .getString(tv.getContext().getString(R.string.server_config_voice_rec));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from a separate top-level section named by R.string.server_config_server_instruction,
     * not from server_config. Only this adapter and the memory card one use that section.
     */
    @BindingAdapter("server_instruction_fwupdate")
    public static void setServerInstructionFwupdate(TextView tv, JSONObject object) {
        String value = "no";
        tv.setText(value);
        if (object == null) return;
        try {
            // If the instruction section is missing, the "no" fallback stays, whatever
            // server_config contains.
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config_server_instruction))
                    .getString(tv.getContext().getString(R.string.server_config_fwupdate));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same instruction section as the firmware update adapter, with the memory card format leaf
     * and "no" as the fallback.
     */
    @BindingAdapter("server_instruction_memory_card_format")
    public static void setServerInstructionMemoryCardFormat(TextView tv, JSONObject object) {
        String value = "no";
        tv.setText(value);
        if (object == null) return;
        try {
            value = object.getJSONObject(tv.getContext()
                    .getString(R.string.server_config_server_instruction))
                    .getString(tv.getContext().getString(R.string.server_config_memory_card_format));
            tv.setText(value);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }
}
