/*
 * Launcher screen that sets up logging, file, connection and firmware singletons, offers an app
 * update when the server-reported version differs, and asks for missing permissions. Once
 * permissions hold and no upgrade dialog is showing, onResume calls delayedConnect. That either
 * posts message 0 so the handler runs connectToBlackbox a second later, or goes straight to
 * startMainActivity. After a connect attempt, onAmbaStateChanged reaches startMainActivity, which
 * forwards the launch intent's extras and a call value to MainActivity; on communication-type
 * models it first fetches the device's access point info through requestBlackboxApInfo, whose
 * callback starts MainActivity instead. The backPressed flag and the isFinishing checks stop a
 * launch once the user has left.
 */
package com.pritabex.lima.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.app.ActivityCompat;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.protocol.Enums.AmbaNotification;
import com.pritabex.lima.blackbox.BroadcastDeviceEntry;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase.ButtonIndex;
import com.pritabex.lima.common.dialog.DialogBase.DialogListener;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
    private static final String TAG = "LauncherActivity";

    /**
     * Public extra names and call values; those used here go into the intent sent to MainActivity,
     * with INTENT_KEY_CALL holding a call value such as INTENT_HOTSPOT_CONFIG or
     * INTENT_ACCEPT_TERMS.
     */
    public static final String INTENT_NOTIFICATION = "notification";
    public static final String INTENT_NOTIFICATION_VIDEO = "notification_video";
    public static final String INTENT_REMOTE_VIDEO_URL = "remote_video_url";
    public static final String INTENT_REMOTE_VIDEO_TYPE = "remote_video_type";
    public static final String INTENT_REMOTE_VIDEO_NAME = "remote_video_name";
    public static final String INTENT_REMOTE_VIDEO_BB_NICK_NAME = "remote_video_bb_nick_name";
    public static final String INTENT_DEVICE_REGI = "device_regi";
    public static final String INTENT_SELECT_HOTSPOT = "select_hotspot";
    public static final String INTENT_HOTSPOT_CONFIG = "hotspot_config";
    public static final String INTENT_ACCEPT_TERMS = "accept_terms";
    private final int launchState = 0;

    /**
     * Kept so onResume can hold off connecting while it shows and onDestroy can dismiss it; once
     * created it stays non-null, so every check goes through isShowing.
     */
    private MessageDialog upgradeDialog = null;
    /**
     * Set on back and never cleared here, after which startMainActivity starts nothing, whether it
     * is reached from the handler, a state change or a dialog.
     */
    private boolean backPressed = false;
    public static final String INTENT_KEY_CALL = "call";
    /**
     * Assigned in onCreate; the connection callbacks read it, so they rely on onCreate having run
     * first.
     */
    private RuntimeEnv runtimeEnv = null;


    /**
     * On the device's access point, connectToBlackbox runs one second later through the handler;
     * on any other network no connection is tried and startMainActivity runs at once.
     */
    private void delayedConnect() {
        if (Util.isBlackboxApConnected() == true) {
            Message msg = handler.obtainMessage(0);
            handler.sendMessageDelayed(msg, 1000);
        } else {
            startMainActivity();
        }
    }

    /**
     * Bound to the thread that builds the activity, the main thread. Returning false passes the
     * message on to Handler.handleMessage, which the base class leaves empty.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(  msg.what == 0 ) {
                connectToBlackbox();
            }
            return false;
        }

    });

    /**
     * Reads SSID, PASSWORD, INDEX and PHONE_ID from the device reply and, for communication-type
     * models, registers this phone's device UUID with them through setPhoneId. The finally block
     * then starts MainActivity, so every path that isn't finishing ends in a launch.
     */
    private void requestBlackboxApInfo(final ArrayList<BroadcastDeviceEntry> broadcastLists, final String call) {
        final ModelFunction modelFunction = ModelFunction.get();
        final AmbaConnection ambaConnection = AmbaConnection.getInstance();
        ambaConnection.BlakcboxApInfo(new AmbaResultJsonListener() {

            @Override
            public void onResult(boolean success, JSONObject result) {
                //if launcherActivity isFinishing, stop startMainActivity
                if(!isFinishing()) {
                    String id = "";
                    String pw = "";
                    String index = "";
                    String phoneId = "";
                    // getString throws JSONException on the first absent key, and later keys keep
                    // their empty defaults. For example, if INDEX is missing, id and pw are set
                    // but index and phoneId stay empty, so the catch block takes its early
                    // MainActivity path.
                    try {
                        id = result.getString("SSID");
                        pw = result.getString("PASSWORD");
                        index = result.getString("INDEX");
                        phoneId = result.getString("PHONE_ID");

                        if (modelFunction.supportsCommunicationtype()) {
                            String uuid = runtimeEnv.getDeviceUUID();

                            if (!TextUtils.isEmpty(phoneId) && TextUtils.isEmpty(phoneId))
                                return;

                            // The setPhoneId reply is ignored; the finally block starts
                            // MainActivity without waiting for it.
                            ambaConnection.setPhoneId(new AmbaResultListener() {
                                @Override
                                public void onResult(boolean response) {
                                }
                            }, index, id, pw, uuid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If both INDEX and PHONE_ID came back missing, go straight to
                        // MainActivity with the caller's call value. The finally block still runs
                        // after this return, and starts nothing once the launcher is finishing.
                        if (TextUtils.isEmpty(index) && TextUtils.isEmpty(phoneId)) {
                            Logger.d("ALPHA==================", "phoneid, index = null");
                            Intent it = new Intent(LauncherActivity.this, MainActivity.class);
                            it.putExtra(INTENT_KEY_CALL, call);
                            startActivity(it);
                            finish();

                            return;
                        }

                        // Reached only when PHONE_ID alone was missing, because it is read last;
                        // setPhoneId is still sent with the index, SSID and password that were
                        // read.
                        if (modelFunction.supportsCommunicationtype()) {
                            String uuid = runtimeEnv.getDeviceUUID();

                            if (!TextUtils.isEmpty(phoneId) && TextUtils.isEmpty(phoneId))
                                return;

                            ambaConnection.setPhoneId(new AmbaResultListener() {
                                @Override
                                public void onResult(boolean response) {
                                }
                            }, index, id, pw, uuid);
                        }
                    } finally {
                        // Without a session, send the user to the terms screen; with one, on with
                        // the caller's call value
                        if(!isFinishing()) {
                            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                            intent.putExtra(INTENT_KEY_CALL, TextUtils.isEmpty(runtimeEnv.getSessionId()) ? INTENT_ACCEPT_TERMS : call);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        });
    }

    /**
     * Builds one MessageDialog and stores it in upgradeDialog. For a forced update only the
     * confirm button shows and cancelling finishes the launcher, so the app can't go on. Otherwise
     * Later or cancel resume the connect flow through delayedConnect. Either update button opens
     * the download page and then finishes.
     */
    private void showUpgradeDialog(String message, boolean forceUpdate) {
        DialogListener l = null;
        DialogInterface.OnCancelListener c = null;
        MessageDialog dialog = upgradeDialog = new MessageDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle(R.string.btn_confirm);
        dialog.setMainText(message);
        if (forceUpdate) {
            // Hiding button 1 leaves confirm, which leads only to the update page, as the one
            // choice.
            dialog.getButton(ButtonIndex.BUTTON_1).setVisibility(View.GONE);

            dialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
            l = new DialogListener() {
                @Override
                public boolean onButtonClicked(Dialog dlg, ButtonIndex which) {
                    if (which == ButtonIndex.BUTTON_2) {
                        Intent intent = null;
                        String coutryCode = Util.getCountryCode();
                        Logger.d(TAG, "get coutryCode = " + coutryCode);
                        // Country code cn gets an APK URL from resources instead of the store
                        // page; any other code opens the market details page for this app's own
                        // package name.
                        if (coutryCode.equalsIgnoreCase("cn")) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.updated_china_apk_url)));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        }
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
            };

            c = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    finish();
                }
            };
        } else {
            dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.upgrade_dialog_later);
            dialog.setButtonText(ButtonIndex.BUTTON_2, R.string.upgrade_dialog_update);
            l = new DialogListener() {
                @Override
                public boolean onButtonClicked(Dialog dlg, ButtonIndex which) {
                    if (which == ButtonIndex.BUTTON_1) {
                        delayedConnect();
                    } else if (which == ButtonIndex.BUTTON_2) {
                        Intent intent = null;
                        String coutryCode = Util.getCountryCode();
                        Logger.d(TAG, "get coutryCode = " + coutryCode);
                        if (coutryCode.equalsIgnoreCase("cn")) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(getString(R.string.updated_china_apk_url)));
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        }
                        startActivity(intent);
                        finish();
                    }
                    return true;
                }
            };

            c = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    delayedConnect();
                }
            };
        }

        dialog.setListener(l);
        dialog.setOnCancelListener(c);
        dialog.show();
    }

    /**
     * Skips connecting when already ClientConnected. Otherwise the model id saved in RuntimeEnv
     * picks the connectClient overload: a model without mobile AP mode that supports communication
     * type gets a fixed host address, and any other model, or no saved id, gets the default. The
     * outcome arrives later through onAmbaStateChanged.
     */
    private void connectToBlackbox() {
        AmbaConnection ambaConn = AmbaConnection.getInstance();
        if (ambaConn.getConnectionState() == Enums.AmbaConnectionState.ClientConnected) {
            startMainActivity();
        } else {
            Context context = LauncherActivity.this;
            String n_model = RuntimeEnv.getInstance(context).getModelId();
            ModelFunction modelFunction = null;
            if (!TextUtils.isEmpty(n_model)) {
                modelFunction = ModelFunction.getModelFunction(Enums.parseModel(n_model));
            }

            if (modelFunction != null
                    && modelFunction.unsupportsMobileApMode()
                    && modelFunction.supportsCommunicationtype()) {
                // The state is reset to not-connected before each connect attempt.
                ambaConn.setNotConnectState();
                ambaConn.connectClient(LauncherActivity.this, "192.168.225.10");
            } else {
                ambaConn.setNotConnectState();
                ambaConn.connectClient(LauncherActivity.this);
            }
        }
    }

    @Override
    public void onAmbaStateChanged() {
        // A failed attempt and a successful one both lead on to startMainActivity; any other state
        // waits for the next change.
        Enums.AmbaConnectionState connState = AmbaConnection.getInstance().getConnectionState();
        if (connState == Enums.AmbaConnectionState.NotConnected ||
                connState == Enums.AmbaConnectionState.ClientConnected) {
            startMainActivity();
        }
    }

    @Override
    public void onGeneralNotification(AmbaNotification notification) {
        switch (notification) {
            case StartingConversation:
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super so that a launch already queued by the handler, a timer or a state
        // change finds it set and starts nothing.
        backPressed = true;
        Logger.d(TAG, "BACK PRESSED");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog still showing isn't left attached to a destroyed activity's
        // window.
        if (upgradeDialog != null) {
            if (upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);

        runtimeEnv = RuntimeEnv.getInstance(this);
        // Initialised before the other singletons so their logging goes to the log directory.
        Logger.init(runtimeEnv.getLogDir());

        AmbaFile.init(LauncherActivity.this);
        // make sure the connection singleton exists
        AmbaConnection.getInstance();
        FirmwareManager.getInstance().loadVersions(this);

        String deviceUUID = Settings.Secure.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.d(TAG, "DEVICE ID = "+deviceUUID);
        // ANDROID_ID is stored only when no UUID was saved before, so an existing value is kept
        // across launches.
        if (TextUtils.isEmpty(runtimeEnv.getDeviceUUID())) {
            runtimeEnv.setDeviceUUID(deviceUUID);
        }

        View root = getWindow().getDecorView().getRootView();
        com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup) root, RuntimeEnv.getInstance(this).getTypeface());
        com.pritabex.lima.common.Util.updateUIEvent();

        Logger.v(TAG, "Screen dpi = "+ getResources().getDisplayMetrics().densityDpi);

        try {
            PackageManager manager = this.getPackageManager();
            // Only versionName is read from the returned info.
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
            String versionCode = info.versionName;

            Logger.v(TAG, "System SDK Version = " + Build.VERSION.SDK_INT);
            Logger.v(TAG, "APP version = " + versionCode);
            Logger.v(TAG, "Build Number = LOCAL");
            Logger.v(TAG, "Build Revision = LOCAL");
            Logger.v(TAG, "Build Date = LOCAL");

            // The app version the server last gave (init) against this one: "major" must update.
            String serverVersion = runtimeEnv.getServerAppVersion();
            // An empty server version counts as equal, so no dialog appears. Otherwise "major"
            // forces the update and any other non-equal result offers it as optional.
            String upgrade = TextUtils.isEmpty(serverVersion) ? "equal" : com.pritabex.lima.common.Util.versionAndUpgradeCheck(serverVersion);
            if (!upgrade.equals("equal")) {
                showUpgradeDialog(getString(R.string.msg_newest_version, serverVersion), upgrade.equals("major"));
            }
        } catch (Exception e) {
            // Any failure here skips the upgrade check and the launch carries on.
            e.printStackTrace();
        }

        // Ask for what Util.checkAllPermissionGranted checks; onResume goes on once it holds.
        if (!Util.checkAllPermissionGranted()) {
            // Request code 0 isn't checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, Util.getRequestPermissions().toArray(new String[0]), 0);
        }
    }

    /**
     * The battery-optimisation exemption, the last thing checkAllPermissionGranted checks, is asked
     * after the runtime permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user answered; when the settings screen closes, onResume checks every
        // permission again before connecting.
        if (!Util.isIgnoringBatteryOptimizations()) {
            startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + getPackageName())));
        }
    }

    /**
     * Does nothing after back. When NotConnected, MainActivity starts after a second with the
     * forwarded extras unchanged. When ClientConnected, the call value is hotspot_config. In any
     * other state call stays empty, and that empty value overwrites a forwarded call extra, so a
     * push tap's call "x" arrives as "".
     */
    private void startMainActivity() {

        final Enums.AmbaConnectionState connState = AmbaConnection.getInstance().getConnectionState();

        final ModelFunction modelFunction = ModelFunction.get();
        final Intent intent;
        // A push tap's extras (call, uuid, remote_video_*) go on to MainActivity.
        intent = new Intent(LauncherActivity.this, MainActivity.class).putExtras(getIntent());
        String call = "";

        Logger.d("BRAVO", "[BRAVO] startMainActivity...................");

        if (!backPressed) {
            if (connState == Enums.AmbaConnectionState.NotConnected) {
                if (Util.isMobileConnected() == false
                        && Util.isWifiConnected() == false) {
                }

                // This local Handler hides the field; the launch is posted on the main looper and
                // finish follows startActivity so the launcher leaves the back stack.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                }, 1000);

            } else if (connState == Enums.AmbaConnectionState.ClientConnected) {
                // For communication-type models MainActivity is started by the
                // requestBlackboxApInfo callback with a new intent, so the forwarded push extras
                // don't reach it on that path.
                call = INTENT_HOTSPOT_CONFIG;
                if (modelFunction.supportsCommunicationtype()) {
                    Context context = DashcamApplication.getContext();
                    RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(context);
                    // The device's UUID and model id are read from RuntimeEnv and packed into a
                    // single BroadcastDeviceEntry.
                    final String uuid = runtimeEnv.getUUID();
                    final String modelcode = runtimeEnv.getModelId();

                    final ArrayList<BroadcastDeviceEntry> broadcastLists = new ArrayList<BroadcastDeviceEntry>();
                    final BroadcastDeviceEntry broadcastDeviceEntry = new BroadcastDeviceEntry();
                    broadcastDeviceEntry.setValue(BroadcastDeviceEntry.BLACKBOX_UUID, uuid);
                    broadcastDeviceEntry.setValue(BroadcastDeviceEntry.BLACKBOX_MODEL, modelcode);
                    broadcastLists.add(broadcastDeviceEntry);

                    String strCall = INTENT_HOTSPOT_CONFIG;
                    requestBlackboxApInfo(broadcastLists, strCall);
                } else {
                    intent.putExtra(INTENT_KEY_CALL, call);
                    startActivity(intent);
                    finish();
                }
            } else {
                intent.putExtra(INTENT_KEY_CALL, call);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connecting starts only after every permission has been granted, and not while the
        // upgrade dialog waits for an answer. Because this runs on every resume, each return to
        // the screen starts a new delayed connect.
        if (Util.checkAllPermissionGranted() && (upgradeDialog == null || !upgradeDialog.isShowing())) {
            if (Util.isBlackboxApConnected() == false
                    && Util.isMobileConnected() == false
                    && Util.isWifiConnected() == false) {
            }

            // Reaches delayedConnect however the network checks above turn out.
            delayedConnect();
            return;
        }
    }
}
