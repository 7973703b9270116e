/*
 * Hosts the app's main screen: a title bar, a three-button bottom menu that swaps the root
 * fragment in one container, a file-list action bar that forwards taps to whichever fragment
 * registered itself, and a help overlay. It binds DeviceDataInfoService and makes every background
 * firmware check wait on a latch that the service connection releases. A firmware-update broadcast
 * starts a chain (safe-data version, firmware version, then Wi-Fi password). Each outcome becomes
 * a popup code in popupQueue, and processPopupQueue shows these one at a time, with currentDialog
 * marking the popup on screen. Connection changes arrive through onAmbaStateChanged and onResume,
 * which reset the menu and reject unsupported models.
 */
package com.pritabex.lima.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.protocol.Enums.AmbaConnectionState;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.RuntimeEnv.DisabledPopup;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase.ButtonIndex;
import com.pritabex.lima.common.dialog.DialogBase.DialogListener;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.common.dialog.ProgressDialog.ProgressType;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.firmware.FirmwareManager.DownloadListener;
import com.pritabex.lima.firmware.FirmwareManager.DownloadResult;
import com.pritabex.lima.firmware.Upgrader;
import com.pritabex.lima.fragment.BetaTestSettingFrag;
import com.pritabex.lima.fragment.DrivingShocksFrag;
import com.pritabex.lima.fragment.FirmwareDownloadFrag;
import com.pritabex.lima.fragment.GeoFenceAddFrag;
import com.pritabex.lima.fragment.HotspotInfoFrag;
import com.pritabex.lima.fragment.HotspotSettingFrag;
import com.pritabex.lima.fragment.MachLinkFragment;
import com.pritabex.lima.fragment.MainMenuLiveFrag;
import com.pritabex.lima.fragment.ManageAccountFrag;
import com.pritabex.lima.fragment.ManualDownloadFrag;
import com.pritabex.lima.fragment.MapSettingFrag;
import com.pritabex.lima.fragment.ParkingShocksFrag;
import com.pritabex.lima.fragment.RecordListFrag;
import com.pritabex.lima.fragment.SOSFrag;
import com.pritabex.lima.fragment.TitleBarFrag;
import com.pritabex.lima.fragment.TitleBarFrag.ButtonType;
import com.pritabex.lima.fragment.WebSettingFragment;
import com.pritabex.lima.fragment.WifiSettingFrag;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.entry.ConnectionHistoryEntry;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.entry.PushEntryBase;
import com.pritabex.lima.network.entry.PushFirmwareEntry;
import com.pritabex.lima.receiver.NetworkReceiver;
import com.pritabex.lima.service.DeviceDataInfoService;
import com.pritabex.lima.util.DownloadProgressDialogUtility;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Registers itself as click listener for the three bottom-menu buttons, as back-stack listener in
 * switchToFragment, and as cancel listener for the shared progress dialog; the last two callbacks
 * do nothing.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, FragmentManager.OnBackStackChangedListener, DialogInterface.OnCancelListener {
    private static final String TAG = "MainActivity";
    /**
     * Every menu and stacked fragment is placed in this one container, so getTopFragment reads
     * whatever was committed here last.
     */
    private static final int MAIN_FRAGMENT_ID = R.id.frag_main;

    /**
     * These values double as indices into menuButtons and as the value runtimeEnv stores as the
     * latest menu, so they must stay 0..2.
     */
    public static final int MAIN_MENU_CONNECT = 0;
    public static final int MAIN_MENU_SETTING = 1;
    public static final int MAIN_MENU_LIVE = 2;

    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them and
     * records what onResume should do next.
     */
    public static final int REQUEST_CODE_LIVE       = 100;
    public static final int REQUEST_EXTERNAL_PLAYER_CONNECTED = 101;
    public static final int REQUEST_EXTERNAL_PLAYER_NOT_CONNECTED = 102;
    public static final int REQUEST_CODE_NOTIFICATION   = 103;
    public static final int REQUEST_CODE_LOGIN          = 104;

    /**
     * SHORT_DELAY_MS is the window in which a second back press exits; LONG_DELAY_MS is not read
     * anywhere in this class.
     */
    private static final int SHORT_DELAY_MS             = 2000;
    private static final int LONG_DELAY_MS              = 5000;

    /**
     * Message ids handled by uiHandler; MSG_SHOW_PROGRESS and MSG_DISMISS_PROGRESS are declared
     * further down as instance constants but go to the same handler.
     */
    private static final int MSG_BACK_PRESSED           = 2;
    private static final int MSG_EXIT_TIMEOUT           = 3;
    private static final int MSG_CAMERA_NOT_RESPONDING  = 4;
    private static final int CONSTANT_6                 = 6;

    /**
     * Static, so it is shared by all instances and reachable from the static changeDeviceName; it
     * stays null unless set from elsewhere, and every reader checks for that.
     */
    private static ArrayList<BlackboxListEntry> blackboxList = null;


    /**
     * Values for pendingResultCode: onActivityResult sets them, onResume acts on them once and
     * then resets the field to 0.
     */
    private final int PENDING_NONE = 10;
    private final int PENDING_FIRMWARE_DOWNLOAD = 11;
    private final int RESULT_CODE_12 = 12;
    private final int PENDING_MANAGE_ACCOUNT = 13;
    private final int RESULT_CODE_14 = 14;
    private final int MSG_SHOW_PROGRESS = 20;
    private final int MSG_DISMISS_PROGRESS = 21;

    /**
     * Popup codes stored under the key "message" in popupQueue bundles; processPopupQueue maps
     * each one to a case index from 0 to 7, in declaration order.
     */
    private final String POPUP_CODE_01 = "01";
    private final String POPUP_CODE_02 = "02";
    private final String POPUP_CODE_03 = "03";
    private final String POPUP_CODE_04 = "04";
    private final String POPUP_CODE_05 = "05";
    private final String POPUP_CODE_06 = "06";
    private final String POPUP_CODE_07 = "07";
    private final String POPUP_CODE_09 = "09";


    private RelativeLayout mainArea;
    private LinearLayout bottomMenu;
    private TitleBarFrag titleBarFrag;
    /**
     * Indexed by MAIN_MENU_CONNECT, MAIN_MENU_SETTING and MAIN_MENU_LIVE; setMenuButtonStatus
     * selects exactly one entry, or none for an index outside 0..2.
     */
    private LinearLayout[] menuButtons = new LinearLayout[3];
    private ImageView settingImage;

    /**
     * FIFO of pending popups; only the head is ever shown, and addPopupToQueue refuses a code that
     * is already queued, so each code appears at most once.
     */
    private ArrayList<Bundle> popupQueue = new ArrayList<Bundle>();
    /**
     * Non-null while one of this class's queued popups is on screen; the show methods return early
     * when it is set, so two queued popups never overlap.
     */
    private MessageDialog currentDialog = null;

    /**
     * Loaded from ConnectionHistoryManager before the cloud-registration popup; its first entry
     * names the camera the popup is about, and the popup's buttons remove that entry.
     */
    private ArrayList<ConnectionHistoryEntry> connectionHistory;

    private DatabaseManager databaseManager;
    private FirmwareUpdateReceiver firmwareUpdateReceiver;
    private NetworkReceiver networkReceiver;
    private AmbaConnection ambaConnection;

    /**
     * -1 means no menu chosen yet, so the first switchMainMenu call in onCreate never takes the
     * "already on this menu" early return.
     */
    private int currentMenu = -1;
    /**
     * Armed by the first back press and cleared by MSG_EXIT_TIMEOUT after SHORT_DELAY_MS; a second
     * press while it is set finishes the activity.
     */
    private boolean exitPending = false;
    private boolean progressBlocked = false;
    private RuntimeEnv runtimeEnv;

    /**
     * Used by trimDatabaseHistory and deleteOldRecords to cap stored notifications so that one
     * more insert brings the count back to this limit.
     */
    private final int MAX_HISTORY_COUNT = 50; //DB Max 

    /**
     * Last confirmation and download dialogs shown, kept so dismissDialogs can close them when the
     * camera disconnects.
     */
    private MessageDialog confirmDialog;
    private ProgressDialog progressDialog;

    private boolean popupShowing = false;

    /**
     * Set when the safe-data version check finds a newer file, so that a successful download leads
     * to the safe-driving upgrade prompt instead of the normal firmware-version check.
     */
    private boolean safeDataVersionMatched = false;

    private boolean unusedFlag = false;

    //HELP LAYER
    private RelativeLayout helpLayout;

    /**
     * Set in onActivityResult, which the platform calls before onResume, and consumed and reset to
     * 0 in onResume.
     */
    private int pendingResultCode = 0;

    //File List Menu
    private LinearLayout fileListTopMenu;
    private LinearLayout fileListBottomMenu;
    private LinearLayout playMenu, downloadMenu, deleteMenu;
    /**
     * The fragment that currently owns the file-list bars; clicks are dropped while it is null.
     */
    private FileListMenuSelection fileListMenuSelection;

    /**
     * Callbacks for the file-list bars: done from the top bar; play, download and delete from the
     * bottom bar.
     */
    public interface FileListMenuSelection {
        void onClickedDoneButton();
        void onClickedPlayButton();
        void onClickedDownloadButton();
        void onClickedDeleteButton();
    }

    /**
     * Updates the cached nickname of every blackbox entry with a matching uuid; empty arguments or
     * an empty or null list leave it unchanged.
     */
    public static void changeDeviceName(String uuid, String nickname) {
        if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(nickname)) {
            return;
        }
        if(blackboxList != null && blackboxList.size() > 0) {
            for (BlackboxListEntry blackbox : blackboxList) {
                if(uuid.equals(blackbox.getValue("uuid"))) {
                    // The nickname is stored as the Base64 text of its bytes in the platform
                    // default charset, not as plain text.
                    blackbox.setValue("nickname", new String(Base64.encode(nickname.getBytes(), Base64.DEFAULT)));
                }
            }
        }
    }


    //Popup Queue
    private void addPopupToQueue(String code_msg) {
        Logger.d(TAG, "addPopupQueue() : message = " + code_msg);

        // Linear scan for an entry with the same code; with at most eight distinct codes the queue
        // stays tiny.
        int index;
        boolean exist = false;
        Bundle m;
        for (index = 0; index < popupQueue.size(); index++) {
            if (TextUtils.equals(popupQueue.get(index).getString("message"), code_msg)) {
                exist = true;
                break;
            }
        }

        // Queueing a code twice would show the same popup twice in a row, so a duplicate is only
        // logged.
        if (!exist) {
            m = new Bundle();
            m.putString("message", code_msg);
            popupQueue.add(m);
            Logger.d(TAG, "addPopupQueue() : Current Size = " + popupQueue.size());
        } else {
            Logger.d(TAG, "addPopupQueue() : already exist = " + code_msg);
        }
    }

    /**
     * Run before a firmware push entry is inserted: at 50 or more stored notifications the surplus
     * is deleted first.
     */
    private void trimDatabaseHistory() {
        ArrayList<HashMap<String, String>> rows = databaseManager.requestDataBase(RequestTypeDb.readNotification, null);
        // A null result from the database is treated like an empty one, so nothing is deleted.
        if (rows != null && rows.size() >= MAX_HISTORY_COUNT) {
            deleteOldRecords(rows);
        }
    }

    /**
     * True when the static blackbox list already holds this uuid; used to skip offering cloud
     * registration for a camera that is already listed.
     */
    private boolean hasBlackboxWithUuid(String uuid) {
        if (blackboxList != null && blackboxList.size() > 0) {
            for (BlackboxListEntry blackbox : blackboxList) {
                if (blackbox.getValue("uuid").equals(uuid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called when the camera disconnects or onResume finds no connection, so prompts about a
     * camera that is gone do not stay open.
     */
    private void dismissDialogs() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Also clears any upgrade popup that FirmwareManager itself is showing, which this class
        // does not track.
        FirmwareManager.getInstance().cleanupUpgraderPopup();
    }

    /**
     * Asks to upgrade the connected camera when the downloaded firmware is newer than its own;
     * whether it asked.
     */
    public boolean checkConnectedFirmwareVersion() {
        Logger.d("FirmwareUpdate","compareFirmwareVersion");

        // Reads the shared connection instance, not the field, so it works the same when called
        // before onCreate has run.
        AmbaConnection ambaConnection = AmbaConnection.getInstance();

        AmbaConnectionState connectionState  = ambaConnection.getConnectionState();
        // Only a Connected or ClientConnected camera can be upgraded; in any other state the
        // method returns false without prompting.
        if(connectionState.equals(AmbaConnectionState.Connected)	||
                connectionState.equals(AmbaConnectionState.ClientConnected)) {

            // Works on a copy of the settings, so later changes on the connection do not affect
            // the comparison halfway through.
            AmbaSetting setting =  ambaConnection.getSetting().getCopy();
            Logger.d("FirmwareUpdate","Connected");
            if (setting == null) {
                return false;
            }
            String blackboxVersion = setting.get_version();

            // replace removes every "v", so "v1.2.3" becomes "1.2.3" before it is compared with
            // the downloaded version.
            if(blackboxVersion.contains("v")) {
                blackboxVersion = blackboxVersion.replace("v","");
            }
            String modelId = ambaConnection.getModelId().toString();
            int localId	   = setting.get_local_id();

            FirmwareManager firmwareManager = FirmwareManager.getInstance();
            String downloadVersion = firmwareManager.getFirmwareDownloadVersion(modelId, localId);

            // The downloaded version is looked up by model id and local id; when the comparison
            // holds, the stored file path for the same pair is handed to askUpgrade.
            if (Util.compareToFirmwareVersion(blackboxVersion, downloadVersion)) {
                String firmwarePath = firmwareManager.getFirmwareDownloadFile(modelId, localId);
                firmwareManager.askUpgrade(this, false, firmwarePath);
                return true;
            }
        }
        return false;
    }

    /**
     * Registered in onCreate for three actions and unregistered in onDestroy; onReceive runs on
     * the main thread, so it can touch the popup queue directly.
     */
    private class FirmwareUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG,action);
            if (TextUtils.equals(action, "com.pritabex.lima.ACTION_FIRMWARE_UPDATE")) {
                // A popup already on screen means a check is in progress or waiting for the user,
                // so a repeated broadcast does not start a second check chain.
                if (currentDialog != null) {
                    return;
                }
                // This gate applies before the safe-data step as well, so a model without
                // firmware-update support skips the whole chain.
                if (!ModelFunction.get().supportFirmwareUpdate()) {
                    return;
                }
                // Entry point of the update chain: safe data first, then firmware, then the Wi-Fi
                // password check.
                checkSafeDataUpdate();
            } else if (TextUtils.equals(action, "com.pritabex.lima.ACTION_ACCEPT_TERMS")) {
                // A camera was connected but not registered: offer the cloud registration.
                addPopupToQueue(POPUP_CODE_09);
                processPopupQueue();
            } else if (TextUtils.equals(action, "com.main.broadcast.PUSH_DIALOG")
                    && TextUtils.equals(intent.getStringExtra(LoginActivity.INTENT_SEND_BROADCAST), LoginActivity.INTENT_PUSH_ALARM_DIALOG)) {
                // Signed in: the push alarms the user asked for are shown.
                openActivity(NotificationActivity.class, REQUEST_CODE_NOTIFICATION);
            }
        }
    }


    /**
     * Models without safe-data support go straight to the firmware check; otherwise the work runs
     * on a new thread because it blocks on the service latch.
     */
    private void checkSafeDataUpdate() {
        if (!ModelFunction.get().supportSafeDataUpdate()) {
            checkFirmwareUpdate();
            return;
        }

        // The thread is needed because await blocks until onServiceConnected has counted the latch
        // down, and that callback runs on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Returns at once once the service has connected; the latch is never reset, so
                    // later checks do not wait again.
                    deviceReadyLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // The return in finally runs on every path, so the thread stops whenever the
                    // service is not bound, for example after onServiceDisconnected has set it to
                    // null.
                    if (deviceDataService == null)
                        return;
                }

                // When runtimeEnv asks for a settings reset, the reset runs first and
                // requestSafeVersion waits for its callback, so the version query sees the reset
                // camera.
                if (runtimeEnv.getResetSetupIfNeed()) {
                    AmbaConnection.getInstance().resetSetting(result -> onResetSettingDone(result));
                } else {
                    requestSafeVersion();
                }


            }

            // The flag is cleared whatever the reset result, so the reset is attempted only once,
            // and the version query runs even when the reset fails.
            private void onResetSettingDone(boolean res) {
                runtimeEnv.setResetSetupIfNeed(false);
                requestSafeVersion();
            }
        }).start();

    }

    /**
     * FirmwareManager queries through the bound service and reports back to
     * onSafeDataVersionResult with a match flag and a result map.
     */
    private void requestSafeVersion() {
        FirmwareManager.getInstance().requestSafeVersion(deviceDataService, (matched, result) -> onSafeDataVersionResult(matched, result));
    }

    /**
     * Either downloads the safe-driving data or falls through to the firmware check; when the
     * version is not available it returns without calling the firmware check.
     */
    private void onSafeDataVersionResult(boolean available, HashMap result) {

        if (!available)
            return;

        // Set before the file version is checked and cleared again below if the check fails, so it
        // stays true only on the path that starts the safe-driving download.
        safeDataVersionMatched = true;



        String fileVersion = (String)result.get("FileVer");

        Logger.d(TAG, "safe data version : " + (fileVersion != null ? fileVersion : "null"));

        // An empty "FileVer" or a failed comparison means no newer safe data, so the chain moves
        // on to firmware; otherwise showDownloadResult will see the flag set.
        if (TextUtils.isEmpty(fileVersion) || FirmwareManager.getInstance().compareToVersion(fileVersion) == false) {
            safeDataVersionMatched = false;
            checkFirmwareUpdate();
        } else {
            downloadSafeDrivingFirmware();
        }


    }

    /**
     * Models without firmware-update support go straight to the Wi-Fi password check; otherwise
     * the check runs on a new thread behind the service latch, like checkSafeDataUpdate.
     */
    private void checkFirmwareUpdate() {
        if (ModelFunction.get().supportFirmwareUpdate() == false) {
            checkWifiPassword();
            return;
        }

        // The body mirrors checkSafeDataUpdate: wait on the latch, then stop if the service is not
        // bound.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    deviceReadyLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (deviceDataService == null)
                        return;
                }


                // Only ClientConnected goes on; any other state closes a download progress dialog
                // that may be showing and ends the chain without the Wi-Fi check.
                AmbaConnectionState state =  ambaConnection.getConnectionState();

                if (state != AmbaConnectionState.ClientConnected) {
                    DownloadProgressDialogUtility.dismissDownloadProgressDialog();
                    return;
                }


                Handler handler = new Handler(Looper.getMainLooper());

                Logger.d(TAG, "requestFirmwareVersion() : current Connection state is " + state);
                FirmwareManager firmwareManager = FirmwareManager.getInstance();

                // The settings copy is taken before the network request and captured by the
                // callback, which reads the camera version and local id from it.
                AmbaSetting setting = ambaConnection.getSetting().getCopy();

                // The main-looper handler is passed along with the model, local id and service;
                // the Runnable runs once the remote version is known.
                firmwareManager.requestRecentVersion(handler, ambaConnection.getModelId(), setting.get_local_id(), deviceDataService, new Runnable() {
                    @Override
                    public void run() {
                        String remoteVersion = firmwareManager.getRemoteVersion(ambaConnection.getModelId());
                        String blackboxVersion = setting.get_version();
                        if (blackboxVersion.contains("v")) {
                            blackboxVersion = blackboxVersion.replace("v", "");
                        }

                        // Checked again because the camera can disconnect while the remote version
                        // is requested; a stale result must not queue a popup.
                        AmbaConnectionState state =  ambaConnection.getConnectionState();
                        if (state != AmbaConnectionState.ClientConnected) {
                            DownloadProgressDialogUtility.dismissDownloadProgressDialog();
                            return;
                        }

                        String modelId = ambaConnection.getModelId().toString();
                        int localId = setting.get_local_id();
                        String downloadVersion = firmwareManager.getFirmwareDownloadVersion(modelId, localId);

                        Logger.d(TAG,"local version :" + blackboxVersion);
                        Logger.d(TAG,"remote version :" + remoteVersion);
                        Logger.d(TAG,"downloadVersion version :" + downloadVersion);

                        // First case: a non-empty remote version that passes the comparison
                        // against the camera version, with no download recorded or a download that
                        // also compares below the remote. It records a notification and queues
                        // code 04, which shows showSignificantPopup.
                        if (TextUtils.isEmpty(remoteVersion) == false && Util.compareToFirmwareVersion(blackboxVersion, remoteVersion) == true
                                && (TextUtils.isEmpty(downloadVersion) || Util.compareToFirmwareVersion(downloadVersion, remoteVersion))) {
                            trimDatabaseHistory();
                            addFirmwarePushEntry(modelId, remoteVersion, null);
                            addPopupToQueue(POPUP_CODE_04);
                            processPopupQueue();
                            return;
                        }

                        // Second case: the remote check did not pass but a stored download passes
                        // the comparison against the camera version, so code 03 asks to upgrade
                        // from that file through askFirmwareUpgrade.
                        if (TextUtils.isEmpty(downloadVersion) == false && Util.compareToFirmwareVersion(blackboxVersion, downloadVersion) == true) {
                            addPopupToQueue(POPUP_CODE_03);
                            processPopupQueue();
                            return;
                        }

                        // No update case applies, so the chain ends with the Wi-Fi password check.
                        checkWifiPassword();
                    }
                });
            }
        }).start();
    }


    /**
     * Finds this process's name by matching its pid against the running processes; returns null
     * when the context is null or no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null)
            return null;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            if (process.pid == android.os.Process.myPid())
                return process.processName;
        }

        return null;
    }

    /**
     * Must run after setContentView, because every lookup here reads views and the title-bar
     * fragment from activity_main.
     */
    private void initViews() {
        this.mainArea = (RelativeLayout)this.findViewById(R.id.main_area);
        this.bottomMenu = (LinearLayout)this.findViewById(R.id.bottom_menu);

        this.settingImage = (ImageView)this.findViewById(R.id.main_layout_menu_button_setting_image);

        //TitleBar
        this.titleBarFrag = (TitleBarFrag) this.getSupportFragmentManager().findFragmentById(R.id.frag_titlebar);
        // All three title-bar buttons start hidden; fragments reconfigure them through
        // getTitlebar.
        this.titleBarFrag.setButtons(ButtonType.HIDDEN, ButtonType.HIDDEN, ButtonType.HIDDEN);
        //Menu
        this.menuButtons[MAIN_MENU_CONNECT] = (LinearLayout)this.findViewById(R.id.main_layout_menu_button_record_list);
        this.menuButtons[MAIN_MENU_SETTING] = (LinearLayout)this.findViewById(R.id.main_layout_menu_button_setting);
        this.menuButtons[MAIN_MENU_LIVE] = (LinearLayout)this.findViewById(R.id.main_layout_menu_button_live);
        // The activity's onClick tells the three buttons apart by identity against menuButtons.
        for (LinearLayout l : menuButtons) {
        	l.setOnClickListener(this);
        }



        //line menu
        this.fileListTopMenu = (LinearLayout) this.findViewById(R.id.file_list_top_menu);
        this.fileListTopMenu.setOnClickListener(fileListClickListener);
        this.fileListBottomMenu = (LinearLayout) this.findViewById(R.id.file_list_bottom_menu);

        this.playMenu = (LinearLayout) this.findViewById(R.id.file_list_menu_play);
        this.playMenu.setOnClickListener(fileListClickListener);
        this.downloadMenu = (LinearLayout) this.findViewById(R.id.file_list_menu_download);
        this.downloadMenu.setOnClickListener(fileListClickListener);
        this.deleteMenu = (LinearLayout) this.findViewById(R.id.file_list_menu_delete);
        this.deleteMenu.setOnClickListener(fileListClickListener);


        helpLayout = (RelativeLayout) this.findViewById(R.id.help_rl);

        // Applies the runtime typeface to every view under the decor view, which covers the bottom
        // menu and the file-list bars.
        ViewGroup vg = (ViewGroup) this.getWindow().getDecorView().getRootView();
        this.applyTypefaceRecursive(vg);
    }

    /**
     * Forwards each file-list control to the registered FileListMenuSelection, matched by view
     * identity; taps are ignored while none is registered.
     */
    private View.OnClickListener fileListClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == fileListTopMenu) {
                if (fileListMenuSelection != null) {
                    fileListMenuSelection.onClickedDoneButton();
                }
            } else if (v == playMenu) {
                if (fileListMenuSelection != null) {
                    fileListMenuSelection.onClickedPlayButton();
                }
            } else if (v == downloadMenu) {
                if (fileListMenuSelection != null) {
                    fileListMenuSelection.onClickedDownloadButton();
                }
            } else if (v == deleteMenu) {
                if (fileListMenuSelection != null) {
                    fileListMenuSelection.onClickedDeleteButton();
                }
            }
        }
    };
    
    /**
     * Created in onCreate before bindService, so the connection callback always has a latch to
     * count down; the check threads wait on it.
     */
    CountDownLatch deviceReadyLatch;
    private IDeviceDataInfoService deviceDataService = null;
    /**
     * The binder is wrapped as an IDeviceDataInfoService proxy, and the latch is released only on
     * the first connect; a disconnect nulls the field, which the check threads test after waiting.
     */
    ServiceConnection deviceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            deviceDataService = IDeviceDataInfoService.Stub.asInterface(binder);
            deviceReadyLatch.countDown();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceDataService = null;
        }
    };

    /**
     * Built during construction on the main thread, so all its messages are handled there;
     * showFullProgress and hideFullProgress use it to reach the UI from callbacks on other
     * threads.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage (@NonNull Message msg) {
            switch (msg.what) {
                // Two-press exit. First press: toast and arm MSG_EXIT_TIMEOUT for 2000 ms. Second
                // press within that window: cancel the timeout, finish and drop the camera
                // connection. After the window, the next press starts over.
                case MSG_BACK_PRESSED:
                    if (!exitPending) {
                        exitPending = true;
                        Util.showToast(MainActivity.this, getString(R.string.common_finish));
                        uiHandler.sendEmptyMessageDelayed(MSG_EXIT_TIMEOUT, SHORT_DELAY_MS);
                    } else {
                        uiHandler.removeMessages(MSG_EXIT_TIMEOUT);
                        MainActivity.this.finish();
                        AmbaConnection.getInstance().disconnect();
                    }
                    break;
                // Closes the exit window opened by the first back press.
                case MSG_EXIT_TIMEOUT:
                    exitPending = false;
                    break;
                // The dialog's only action closes the activity; pending copies of this message are
                // removed first, so no second dialog appears.
                case MSG_CAMERA_NOT_RESPONDING:
                    MessageDialog.makeConfirmDialog(MainActivity.this,
                            R.string.app_name,
                            R.string.msg_blackbox_not_response,
                            new DialogListener() {
                                @Override
                                public boolean onButtonClicked(Dialog parent, ButtonIndex idx) {
                                    uiHandler.removeMessages(MSG_CAMERA_NOT_RESPONDING);
                                    finish();
                                    return true;
                                }
                            }).show();
                    break;
                // ProgressDialogUtility receives this activity as the cancel listener, whose
                // onCancel does nothing.
                case MSG_SHOW_PROGRESS:
                    ProgressDialogUtility.showProgressDialog(MainActivity.this, MainActivity.this);
                    break;
                case MSG_DISMISS_PROGRESS:
                    ProgressDialogUtility.dismissProgressDialog();
                    break;
            }
            return false;
        }
    });

    /**
     * The action is set to the AIDL interface name; BIND_AUTO_CREATE starts the service if it is
     * not running, and onServiceConnected then releases the latch.
     */
    private void bindDeviceDataService() {
        Intent intent = new Intent(this, DeviceDataInfoService.class);
        intent.setAction(IDeviceDataInfoService.class.getName());
        this.bindService(intent, deviceServiceConnection, BIND_AUTO_CREATE);
    }


    /**
     * Walks down from the last row and deletes every row at index 49 or higher by its "_id". With
     * exactly 50 rows only index 49 is deleted, leaving 49, so the insert that follows brings the
     * count back to 50.
     */
    private void deleteOldRecords(ArrayList<HashMap<String, String>> rows) {
        // Keep the newest entries, delete everything past index MAX_HISTORY_COUNT - 2
        for (int index = rows.size() - 1; index > (MAX_HISTORY_COUNT - 2); index--) {
            String cursorID = rows.get(index).get("_id");
            databaseManager.requestDataBase(RequestTypeDb.deleteNotification, cursorID);
        }
    }

    /**
     * Lets a visible WebSettingFragment handle back itself; a null entry in the fragment list ends
     * the search with false.
     */
    public boolean getVisibleFragment(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment == null)
                return false;
            Logger.d("JROH"," "+fragment.getClass().getSimpleName());
            // Matched by simple class name and visibility, then fetched again by id before calling
            // its back handler; true tells onBackPressed that back was handled.
            if(fragment.getClass().getSimpleName().equals(WebSettingFragment.class.getSimpleName()) && fragment.isVisible()){
                WebSettingFragment webSettingFragment = (WebSettingFragment) getSupportFragmentManager().findFragmentById(fragment.getId());
                webSettingFragment.onWebSettingBackPressed();
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for firmware files under the local save directory, in a folder named after the model
     * id; the answer is false whenever that directory is missing.
     */
    private boolean isFirmwareFileExists(String path) {
        Enums.AmbaModel modelId = ambaConnection.getModelId();
        String dir = AmbaFile.getLocalSaveDirectory();

        File baseDir = new File(dir);
        if (!baseDir.exists()) {
            Logger.d(TAG, "isExistFile() : not exist dir");
            return false;
        }

        // With no path, any ".zip" whose two characters starting five before ".zip" are "01"
        // counts: for "AB01xyz.zip", ".zip" starts at index 7, so substring(2, 4) yields "01".
        if (TextUtils.isEmpty(path)) {
            File modelDir = new File(dir + modelId);
            if (!modelDir.exists()) {
                Logger.d(TAG, "isExistFile() : not exist dir");
                return false;
            }

            // listFiles can return null when the folder cannot be read; this loop expects an
            // array.
            File firmFile[] = modelDir.listFiles();
            for (int i = 0; i < firmFile.length; i++) {
                String fileName = firmFile[i].getName();
                if(fileName.contains(".zip")) {
                    int end = fileName.indexOf(".zip");
                    String bin = fileName.substring(end);
                    String ver = fileName.substring(end-5, end-3);
                    if(TextUtils.equals(ver, "01")) {
                        return true;
                    }
                }
            }
            return false;
        }

        // With a path, only its file name is used; it must contain the lower-case model id, and a
        // file of that name must exist in the model folder.
        File remoteFile = new File(path);
        File localFile = null;
        if (remoteFile.getName().contains(modelId.toString().toLowerCase())) {
            localFile = new File(dir + modelId);
        }

        if (localFile != null && localFile.exists()) {
            String chkPath = localFile + "/" + remoteFile.getName();
            File file = new File(chkPath);
            if (file.exists()) {
                return true;
            }
            Logger.d(TAG, "isExistFile() : not exist dir");
            return false;
        } else {
            Logger.d(TAG, "isExistFile() : not exist dir");
            return false;
        }
    }


    /**
     * Starts the target for a result; the second argument is the request code that
     * onActivityResult compares against.
     */
    public void openActivity(Class<?> target, int resultCode) {
        Intent intent = new Intent(this, target);
        this.startActivityForResult(intent, resultCode);
    }
///////////////////////////////////////////////////////////////////////////////////////////
//	LifeCycle
///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // applyWebViewDataSuffix must run before anything in this process creates a WebView, which
        // is why it comes first.
        super.onCreate(savedInstanceState);
        Logger.d(TAG, "onCreate()");

        this.applyWebViewDataSuffix();

        // The latch is created before binding, because binding may call onServiceConnected, which
        // counts the latch down.
        deviceReadyLatch = new CountDownLatch(1);
        bindDeviceDataService();

        this.ambaConnection = AmbaConnection.getInstance();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_main);

        // The three actions are handled by FirmwareUpdateReceiver: update check, terms acceptance
        // and push dialog.
        IntentFilter intentFilter = new IntentFilter();
        this.firmwareUpdateReceiver = new FirmwareUpdateReceiver();
        intentFilter.addAction("com.pritabex.lima.ACTION_FIRMWARE_UPDATE");
        intentFilter.addAction("com.pritabex.lima.ACTION_ACCEPT_TERMS");
        intentFilter.addAction("com.main.broadcast.PUSH_DIALOG");
        this.registerReceiver(this.firmwareUpdateReceiver, intentFilter);

        this.databaseManager = DatabaseManager.getSingleton(this);

        // NetworkReceiver receives connectivity and Wi-Fi state changes for as long as this
        // activity lives.
        IntentFilter networkChangedIntent = new IntentFilter();
        networkChangedIntent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangedIntent.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        this.networkReceiver = new NetworkReceiver();
        this.registerReceiver(this.networkReceiver, networkChangedIntent);

        // A NullPointerException from RuntimeEnv finishes the activity; the fast-connection popup
        // is re-enabled on every launch.
        try {
            this.runtimeEnv = RuntimeEnv.getInstance(this);
            this.runtimeEnv.setPopupDisable(DisabledPopup.FAST_CONNECTION, false);
        } catch (NullPointerException e) {
            this.finish();
        }

        // The returned state is not used here.
        ambaConnection.getConnectionState();

        this.initViews();

        switchMainMenu(MAIN_MENU_CONNECT, false);
        setMenuButtonStatus(MAIN_MENU_CONNECT);

        String mediaPath = getIntent().getStringExtra("call");

        // The restriction popup is queued unless the user turned it off. Either way, queue
        // processing waits 200 ms, so codes added later in onCreate (such as 09 below) are already
        // queued when it runs.
        if (runtimeEnv.isPopupDisabled(DisabledPopup.ADAS_AND_RECORDING) == false) {
            addPopupToQueue(POPUP_CODE_01);
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run(){
                    processPopupQueue();
                }
            }, 200);
        } else {
            this.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run(){
                    processPopupQueue();
                }
            }, 200);
        }
        // The call a push tap or the launcher hands on
        if (LauncherActivity.INTENT_ACCEPT_TERMS.equals(mediaPath)) {
            // Only queued here; the delayed processPopupQueue call above shows it once it reaches
            // the head.
            addPopupToQueue(POPUP_CODE_09);
        } else if (LauncherActivity.INTENT_HOTSPOT_CONFIG.equals(mediaPath)) {
            stackFragment(new HotspotSettingFrag());
        } else if (LauncherActivity.INTENT_NOTIFICATION.equals(mediaPath)) {
            openActivity(NotificationActivity.class, REQUEST_CODE_NOTIFICATION);
        } else if (LauncherActivity.INTENT_NOTIFICATION_VIDEO.equals(mediaPath)) {
            // The push type picks the record screen: the parking-shock and SOS types map to their
            // own file types, and anything else opens driving shocks.
            String type = getIntent().getStringExtra(LauncherActivity.INTENT_REMOTE_VIDEO_TYPE);
            openRecordList(getIntent().getStringExtra("uuid"), getIntent().getStringExtra(LauncherActivity.INTENT_REMOTE_VIDEO_BB_NICK_NAME),
                    getIntent().getStringExtra(LauncherActivity.INTENT_REMOTE_VIDEO_NAME),
                    PushEntryBase.TYPE_PARKING_SHOCK_VIDEO.equals(type) ? AmbaFile.Type.ParkingShock
                            : PushEntryBase.TYPE_SOS_VIDEO.equals(type) ? AmbaFile.Type.SOS : AmbaFile.Type.DrivingShock);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so that no dialog is left attached to a destroyed
        // window.
        ProgressDialogUtility.dismissProgressDialog();
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        super.onDestroy();
        // The receivers were registered in onCreate; the null checks cover an activity that
        // finished before registering them.
        if(firmwareUpdateReceiver != null) {
            this.unregisterReceiver(firmwareUpdateReceiver);
        }
        if(networkReceiver != null) {
            this.unregisterReceiver(networkReceiver);
        }

        // Unbinds only while the service is connected; after onServiceDisconnected has nulled the
        // field, no unbind is attempted.
        if (deviceDataService != null) {
            unbindService(deviceServiceConnection);
        }
    }


    /**
     * Most results only set pendingResultCode, because fragment transactions are done in onResume;
     * video results open the record list at once.
     */
    @Override
    protected void onActivityResult(int reqCode, int result, Intent intent) {
        Logger.v(TAG, "onActivityResult: reqCode=" + reqCode + " result=" + result);
        if (reqCode == REQUEST_CODE_LIVE) {
            Logger.v(TAG, "Result from Live: " + result);
        }
        // The external player's result skips the other branches and super.onActivityResult.
        if(reqCode == REQUEST_EXTERNAL_PLAYER_CONNECTED) {
            return;
        }
        // Signed in from the cloud tab: the account's devices are shown.
        if (reqCode == REQUEST_CODE_LOGIN && result == LoginActivity.RESULT_CODE_LOGIN_SUCCESS) {
            pendingResultCode = PENDING_MANAGE_ACCOUNT;
        }
        // The notification screen reports what the user picked: nothing, a firmware download, or a
        // shock, parking or SOS video to open; video results without an intent are ignored.
        if (reqCode == REQUEST_CODE_NOTIFICATION) {
            if (result == NotificationActivity.RESULT_CODE_NONE) {
                pendingResultCode = PENDING_NONE;
            } else if (result == NotificationActivity.RESULT_CODE_FIRMWARE) {
                pendingResultCode = PENDING_FIRMWARE_DOWNLOAD;
            } else if (result == NotificationActivity.RESULT_CODE_SHOCK_VIDEO) {
                if (intent != null) {
                    openRecordList(intent.getStringExtra("uuid"), intent.getStringExtra("nickname"),
                            intent.getStringExtra("videoName"), AmbaFile.Type.DrivingShock);
                }
            } else if (result == NotificationActivity.RESULT_CODE_PARKING_SHOCK_VIDEO) {
                if (intent != null) {
                    openRecordList(intent.getStringExtra("uuid"), intent.getStringExtra("nickname"),
                            intent.getStringExtra("videoName"), AmbaFile.Type.ParkingShock);
                }
            } else if (result == NotificationActivity.RESULT_CODE_SOS_VIDEO && intent != null) {
                openRecordList(intent.getStringExtra("uuid"), intent.getStringExtra("nickname"),
                        intent.getStringExtra("videoName"), AmbaFile.Type.SOS);
            }
        }
        // Other request codes fall through to the base class unchanged.
        super.onActivityResult(reqCode, result, intent);
    }


    /**
     * Gives the popup queue priority: a pending result is acted on only when the queue is empty,
     * and is discarded otherwise because the field is reset below either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Processing resumes only when no popup is on screen, so returning from another activity
        // does not stack a second dialog.
        if(!popupQueue.isEmpty()) {
            if (currentDialog == null) {
                processPopupQueue();
            }
        }else {

            // A firmware-download result opens the settings menu with the download screen stacked
            // on it, so back returns to settings.
            if(this.pendingResultCode == PENDING_FIRMWARE_DOWNLOAD) {
                setMenuButtonStatus(MAIN_MENU_SETTING);
                switchMainMenu(MAIN_MENU_SETTING, true);
                Fragment frag = new FirmwareDownloadFrag();
                stackFragment(frag);
            } else if(this.pendingResultCode == PENDING_MANAGE_ACCOUNT) {
                setMenuButtonStatus(MAIN_MENU_SETTING);
                switchMainMenu(MAIN_MENU_SETTING, true);
                Fragment frag = new ManageAccountFrag();
                Bundle args = new Bundle();
                args.putString("menu_type", "menu_device_control");
                frag.setArguments(args);
                stackFragment(frag);
            } else {
                // With nothing pending, the menu saved in runtimeEnv is restored, and only when it
                // differs from the one on screen.
                int latestMenu = this.runtimeEnv.getLatestMenu();
                if (this.currentMenu != latestMenu) {
                    this.currentMenu = latestMenu;
                    // Update menu button status
                    this.setMenuButtonStatus(latestMenu);
                    // Update main frame
                    this.switchMainMenu(this.currentMenu, true);
                }
            }
            
        }
        // Clearing here means a result is acted on at most once, on the resume right after it
        // arrives.
        pendingResultCode = 0;
        setHelpLayoutVisibility(View.GONE);

		// The overlay is hidden on every resume and shown again only for Connecting when no model
		// is remembered and the guide was never closed.
		AmbaConnectionState state = ambaConnection.getConnectionState();
		switch (state) {
			case NotConnected:
				this.dismissDialogs();
				ProgressDialogUtility.dismissProgressDialog();
				break;
			case Connecting :
                // The close button records in runtimeEnv that the guide was shown, so it does not
                // appear on later resumes.
                if (ConnectionHistoryManager.getInstance(this).getLatestModel() == null && !this.runtimeEnv.isHelpGuideDisplay()) {
                //check if help guide was displayed before
                this.setHelpLayoutVisibility(View.VISIBLE);

                ImageView close = (ImageView) this.findViewById(R.id.help_close);
                View.OnClickListener closeListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setHelpLayoutVisibility(View.GONE);
                        runtimeEnv.setHelpGuideDisplay(true);
                    }
                };
                close.setOnClickListener(closeListener);
                }
				break;
			case ClientConnected:
                // An unsupported model is disconnected at once and the user gets popup 05; the
                // early return ends onResume there.
                if(!Util.isSupportModel(ambaConnection)) {
                    ambaConnection.disconnect();
                    addPopupToQueue(POPUP_CODE_05);
                    processPopupQueue();
                    return;
                }
				break;
			default :
				break;
		}
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "MAINACTIVITY PAUSED");
        super.onPause();
    }

    /**
     * With an empty back stack, or the exit window open, back goes to the two-press exit;
     * otherwise the top screen gets a chance to handle it.
     */
    @Override
    public void onBackPressed() {
        Logger.d(TAG, "onBackPressed()");
        if(exitPending || this.getSupportFragmentManager().getBackStackEntryCount() <= 0) {
            uiHandler.sendEmptyMessage(MSG_BACK_PRESSED);
        } else {
            // getVisibleFragment already handled back inside a visible WebSettingFragment.
            if(getVisibleFragment()) {
                Logger.d(TAG, "is fragment WebSettingFragment");
            } else if (getTopFragment() instanceof GeoFenceAddFrag || getTopFragment() instanceof HotspotInfoFrag) {
                // These screens decide for themselves what back does.
                getTopFragment().onBackPressed();
            }else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Rebuilds the menu after a connection change and hides the full-screen progress at the end,
     * though the early returns skip that last step.
     */
    @Override
    public void onAmbaStateChanged() {
        Enum<?> state = ambaConnection.getConnectionState();
        Logger.d(TAG, "onAmbaStateChanged() = " + state.toString());

        if(state == Enums.AmbaConnectionState.NotConnected) {
            connectionHistory = ConnectionHistoryManager.getInstance(this).getConnectionHistoryList();
            this.dismissDialogs();

            // On disconnect in settings: a ManualDownloadFrag stays, a BetaTestSettingFrag falls
            // back to APPINFO_LABEL, and any other screen resets to the settings root.
            if (currentMenu == MAIN_MENU_SETTING) {
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof ManualDownloadFrag) {
                        return;
                    }
                    if (fragment instanceof BetaTestSettingFrag) {
                        switchToFragment(MachLinkFragment.APPINFO_LABEL);
                        return;
                    }
                }
                switchToFragment(MachLinkFragment.MAIN_MENU_SETTING);

                setMenuButtonStatus(MAIN_MENU_SETTING);
                return;
            } else {
                // Outside settings, a disconnect always returns to the connect menu.
                switchMainMenu(MAIN_MENU_CONNECT, false);
                setMenuButtonStatus(MAIN_MENU_CONNECT);
            }
        } else if(state == AmbaConnectionState.ClientConnected) {
            // The same unsupported-model check as in onResume, since a connection can complete
            // while the activity is already resumed.
            if(!Util.isSupportModel(ambaConnection)) {
                ambaConnection.disconnect();
                addPopupToQueue(POPUP_CODE_05);
                processPopupQueue();
                return;
            }
            // An open live view stays on screen; any other screen is replaced by the connect menu.
            MachLinkFragment fragment = this.getTopFragment();
            if (fragment != null && fragment instanceof MainMenuLiveFrag) {
                // live view already shown, keep it
            } else {
                switchMainMenu(MAIN_MENU_CONNECT, false);
                setMenuButtonStatus(MAIN_MENU_CONNECT);
            }
        }

        this.hideFullProgress();
    }

    /**
     * Keeps ModelFunction in step with the detected model; the update checks and popups read model
     * capabilities through ModelFunction.get().
     */
    @Override
    public void onGeneralNotification(Enums.AmbaNotification notification) {
        if (notification == Enums.AmbaNotification.ModelDetected) {
            ModelFunction.setModel(AmbaConnection.getInstance().getModelId());
        }
    }

    /**
     * The delete control is always visible; play and download are shown or hidden per call. The
     * typeface is reapplied to both first.
     */
    public void configureMenu(boolean play, boolean download) {
        applyTypefaceRecursive(this.playMenu);
        applyTypefaceRecursive(this.downloadMenu);

        this.playMenu.setVisibility(play ? View.VISIBLE : View.GONE);
        this.downloadMenu.setVisibility(download ? View.VISIBLE : View.GONE);
    }

    public void applyTypefaceRecursive(ViewGroup container) {
        Util.applyTypefaceRecursive(container, this.runtimeEnv.getTypeface());
    }

    /**
     * Enables or disables all three bottom actions at once; the top done bar is not affected.
     */
    public void enableFileListMenu(boolean enable) {
        this.playMenu.setEnabled(enable);
        this.downloadMenu.setEnabled(enable);
        this.deleteMenu.setEnabled(enable);
    }

    public void setFileListMenuSelection(FileListMenuSelection menuSelection) {
        this.fileListMenuSelection = menuSelection;
    }

    public void showFileListMenu(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        this.fileListTopMenu.setVisibility(visibility);
        this.fileListBottomMenu.setVisibility(visibility);
    }
///////////////////////////////////////////////////////////////////////////////////////////
//	OnClickListener
///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // Any view other than the three buttons gives -1, which deselects every button and leaves
        // the fragment unchanged, since switchMainMenu has no case for -1.
        int menu = -1;
        if (v == menuButtons[MAIN_MENU_CONNECT]) {
            menu = MAIN_MENU_CONNECT;
        } else if (v == menuButtons[MAIN_MENU_SETTING]) {
            menu = MAIN_MENU_SETTING;
        } else if (v == menuButtons[MAIN_MENU_LIVE]) {
            menu = MAIN_MENU_LIVE;
        }

        // Selection is updated before the switch; tapping the menu already shown changes nothing,
        // because switchMainMenu returns early.
        this.setMenuButtonStatus(menu);
        this.switchMainMenu(menu, false);

    }

///////////////////////////////////////////////////////////////////////////////////////////
//	OnDialogListener
///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onCancel(DialogInterface dialog) {
    }

///////////////////////////////////////////////////////////////////////////////////////////
//	FragmentManager.OnBackStackChangedListener 
///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackStackChanged() {}

///////////////////////////////////////////////////////////////////////////////////////////
//	public
///////////////////////////////////////////////////////////////////////////////////////////
    public void stackFragment(Fragment frag) {
        // The help overlay is hidden whenever a screen is pushed, so it cannot cover the new
        // fragment.
        this.setHelpLayoutVisibility(View.GONE);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_left_info, R.animator.slide_left_out_info);
        // Unlike switchToFragment, this replace is added to the back stack, so back restores the
        // previous fragment.
        ft.replace(MAIN_FRAGMENT_ID, frag);
        ft.addToBackStack(null);
        // commitAllowingStateLoss lets this run from delayed runnables and onResume paths without
        // an exception after state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Builds the fragment for the id through MachLinkFragment.createFragment; an id with no
     * fragment is logged in hex and nothing changes.
     */
    public void switchToFragment(int frag_id) {
        MachLinkFragment frag = MachLinkFragment.createFragment(frag_id);
        if (frag != null) {
            switchToFragment(frag);
        } else {
            Logger.e(TAG, String.format("No fragment defined to %02X", frag_id));
        }
    }

    public void switchToFragment(Fragment frag) {
        //	REMOVE BACK STACK
    	FragmentManager fm = getSupportFragmentManager();    
    	
    	// One pop is requested per back-stack entry, so the new root fragment does not sit on top
    	// of an old stack.
    	for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
    	    fm.popBackStack();
    	}
        //	ADD TOP FRAGMENT
    	fm.addOnBackStackChangedListener(this);
        Logger.v(TAG, "Switching to framework: " + frag);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // No addToBackStack here: back with an empty stack leads to the two-press exit, not to the
        // previous menu.
        ft.replace(MAIN_FRAGMENT_ID, frag);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commitAllowingStateLoss();
    }

    /**
     * Skips the switch when the requested menu is already current, unless forceRefresh is set;
     * onResume and the pending-result paths force it.
     */
    private void switchMainMenu(int idx, boolean forceRefresh) {
        if (!forceRefresh) {
            if (this.currentMenu == idx) {
                return ;
            }
        }
        // The menu is stored in runtimeEnv as well, so onResume can restore it after the activity
        // comes back.
        this.currentMenu = idx;

        switch (idx) {
        case MAIN_MENU_CONNECT:
                runtimeEnv.setLatestMenu(MAIN_MENU_CONNECT);
                // Update main frame
                this.switchToFragment(MachLinkFragment.BLACKBOX_CONNECT_LABEL);
                break;
        case MAIN_MENU_SETTING:
                runtimeEnv.setLatestMenu(MAIN_MENU_SETTING);
                // Update main frame
                this.switchToFragment(MachLinkFragment.MAIN_MENU_SETTING);
                break;
        case MAIN_MENU_LIVE:
                runtimeEnv.setLatestMenu(MAIN_MENU_LIVE);
                this.switchToFragment(MachLinkFragment.MAIN_MENU_LIVE);
                break;
        default:
                break;
        }


    }

    /**
     * Exactly the button at idx is selected; with idx -1 every button is deselected.
     */
    public void setMenuButtonStatus(int idx) {
        for (int i = 0; i < this.menuButtons.length; ++i) {
            LinearLayout button = this.menuButtons[i];
            if (i == idx) {
                button.setSelected(true);
            } else {
                button.setSelected(false);
            }
        }
    }

    public void setHelpLayoutVisibility(int visibility)
    {
        this.helpLayout.setVisibility(visibility);
    }

    public TitleBarFrag getTitlebar() { return titleBarFrag; }

    /**
     * A fragment that is not a MachLinkFragment makes the cast throw, and the catch turns that
     * into null; an empty container also gives null.
     */
    public MachLinkFragment getTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        try {
            MachLinkFragment frag = (MachLinkFragment)fm.findFragmentById(MAIN_FRAGMENT_ID);
            return frag;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shown for code 01; it becomes currentDialog and removes its code from the queue head right
     * after show.
     */
    protected void showRestrictionPopup() {
        ModelFunction model = ModelFunction.get();
        currentDialog = new MessageDialog(this);
        currentDialog.setTitle(R.string.msg_adas_rec_warning_title);
        currentDialog.setMainText(model.getInitialWarningMessageId());
        currentDialog.setSubLeftText(R.string.msg_adas_rec_subtext);
        currentDialog.setSubLeftTextSize(getResources().getDimensionPixelSize(R.dimen.y36));
        currentDialog.setSubLeftTextLineSpacing(getResources().getDimensionPixelSize(R.dimen.y3));
        currentDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
        currentDialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        // The check box stores "do not show again" whichever button is pressed, so onCreate stops
        // queueing code 01.
        currentDialog.setUseCheck(true);
        currentDialog.setCheckLabel(R.string.common_popup_not_show_again);
        currentDialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
                if (((MessageDialog)dialog).isChecked()) {
                    runtimeEnv.setPopupDisable(DisabledPopup.ADAS_AND_RECORDING, true);
                }
                if (index == ButtonIndex.BUTTON_1) {
                    AmbaConnectionState state = ambaConnection.getConnectionState();
                    // Without a connected camera there is nothing to update, so code 07 is queued
                    // to move the queue on.
                    if (!(state.equals(AmbaConnectionState.ClientConnected) ||
                            state.equals(AmbaConnectionState.Connected))) {
                        currentDialog = null;
                        addPopupToQueue(POPUP_CODE_07);
                        processPopupQueue();
                    } else {
                        // The 500 ms delay lets this dialog close before the update chain starts.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkSafeDataUpdate();
                            }
                        }, 500);
                    }

                    dialog.cancel();
                }
                currentDialog = null;
                return true;
            }
        });
        currentDialog.show();

        // Remove popup from queue
        if(!popupQueue.isEmpty()) {
            popupQueue.remove(0);
        }
    }


    /**
     * On API 28 and up, two processes of one app may not share a WebView data directory, so a
     * process other than the main one gets its process name as suffix.
     */
    private void applyWebViewDataSuffix() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            String currentProcessName = this.getCurrentProcessName(this);
            if (!this.getPackageName().equals(currentProcessName)) {
                WebView.setDataDirectorySuffix(currentProcessName);
            }
        }
    }

    /**
     * Last step of the update chain; with no parent dialog, nothing is cancelled when a password
     * popup gets queued.
     */
    private void checkWifiPassword() {

        updateWifiInfo(null);
    }


    /**
     * Shows the full-screen progress while the camera's Wi-Fi info is fetched; the result callback
     * hides it.
     */
    private void updateWifiInfo(Dialog parentDialog) {
        showFullProgress();
        // An empty cached password queues code 02, which opens the password-change prompt, and
        // closes the calling dialog if there is one.
        AmbaConnection.getInstance().updateWifiInfo(new AmbaResultListener() {
            @Override
            public void onResult(boolean success) {
                hideFullProgress();
                // A failed request (the camera rebooting after an update) leaves no Wi-Fi status to read.
                if (success && TextUtils.isEmpty(ambaConnection.getCachedWifiStatus().password)) {
                    addPopupToQueue(POPUP_CODE_02);
                    processPopupQueue();
                    if (parentDialog != null)
                        parentDialog.cancel();
                }
            }
        });
    }

///////////////////////////////////////////////////////////////////////////////////////////
//	HIDE PROGRESS DIALOG
///////////////////////////////////////////////////////////////////////////////////////////
	public void showFullProgress() {
		// Goes through uiHandler, so callers on background threads still get the dialog on the
		// main thread; it is skipped while progressBlocked is set.
		if (!this.progressBlocked) { uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS); }
	}

	public void hideFullProgress() {
		uiHandler.sendEmptyMessage(MSG_DISMISS_PROGRESS);
	}



    /**
     * Builds a firmware notification row for the notification list: the first argument becomes
     * both title and blackbox_model, the second firmware_version, and the row is flagged as new.
     */
    private void addFirmwarePushEntry(String device_mac, String nickname, String videoName) {
        EntryBase data = new PushFirmwareEntry();
        data.setValue("type", "00");
        data.setValue("title", device_mac);
        data.setValue("message", getString(R.string.notification_firmware_title));
        // The yyyyMMddHHmmss stamp is 14 digits in local time, so sorting the strings sorts the
        // rows by time.
        SimpleDateFormat fm = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateString = fm.format(Calendar.getInstance().getTime());
        data.setValue("dateTime", dateString);
        data.setValue("blackbox_model", device_mac);
        data.setValue("firmware_version", nickname);
        data.setValue("is_new", "Y");
        databaseManager.requestDataBase(RequestTypeDb.insertNotification, data);
    }

    /**
     * All three strings are required; if any is empty, nothing opens.
     */
    private void openRecordList(String uuid, String nickname, String videoName, final AmbaFile.Type type) {
        if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(videoName)) {
            return;
        }
        
        // The map screen for the device is stacked first, so back from the record screen returns
        // to it.
        Fragment frag = new MapSettingFrag();
        Bundle args = new Bundle();
        args.putString("uuid",uuid);
        args.putString("nickname", nickname);
        frag.setArguments(args);
        
        stackFragment(frag);
        // After a one-second delay the record screen for the file type is stacked on top; the type
        // selects the fragment class, and any other type does nothing.
        this.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fragment frag;
                Bundle args = new Bundle();
                args.putString("uuid",uuid);
                args.putString("fileName",videoName);
                if (AmbaFile.Type.DrivingShock.equals(type)) {
                    frag = new DrivingShocksFrag();
                } else if (AmbaFile.Type.ParkingShock.equals(type)) {
                    frag = new ParkingShocksFrag();
                } else if (AmbaFile.Type.SOS.equals(type)) {
                    frag = new SOSFrag();
                } else {
                    return;
                }

                frag.setArguments(args);

                ((RecordListFrag)frag).setType(type);

                // The record fragment receives the uuid and file name as arguments and its file
                // type through setType before it is pushed.
                stackFragment(frag);
            }
        }, 1000);
    }
    
    /**
     * Deletes the history entry for the uuid held in runtimeEnv.
     */
    private void removeConnectionHistory() {
    	ConnectionHistoryManager ch = ConnectionHistoryManager.getInstance(DashcamApplication.getContext());
		ch.deleteConnectionHistory(this.runtimeEnv.getUUID());
    }

    /**
     * Shows a cancellable progress dialog and starts the download for the connected model.
     * Cancelling from the button or by back stops both FirmwareManager's transfer and the
     * service's.
     */
    private void startFirmwareDownload() {
		final FirmwareManager firmwareManager = FirmwareManager.getInstance();

		final ProgressDialog dialog = new ProgressDialog(this);

		dialog.setTitle(R.string.common_download);
		dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
		dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setProgressTextVisible(true);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);


        // One runnable serves both cancel paths, so button and back cancel the same way.
        final Runnable runnable = new Runnable() {
			@Override
			public void run() {

				if (firmwareManager != null) {
                    firmwareManager.cancelDownloading();
                }

				if (deviceDataService != null) {
					try {
						deviceDataService.cancelFirmwareDownload();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				Logger.v(TAG, "ProgressDialog.onCancel");
				runnable.run();
			}
		});

		dialog.setListener(new DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dlg, ButtonIndex index) {
				if (index == ButtonIndex.BUTTON_1) {
					Logger.v(TAG, "ProgressDialog.onButtonClick cancel");
					runnable.run();
				}
				return true;
			}
		});
		dialog.setMainText(R.string.firmware_downloading);
		dialog.setProgressType(ProgressType.PROGRESS);
		dialog.show();

		// Stored so dismissDialogs can close it on disconnect.
		this.progressDialog = dialog;

		firmwareManager.startDownload(new Handler(), this, ambaConnection.getModelId(), null, deviceDataService, new DownloadListener() {
			@Override
			public void onProgress(final int downloadByte, final int totalByte) {
				try {
					// The bar counts bytes and the text shows whole KB: for 1,536,000 of 3,072,000
					// bytes it reads "1500KB" and "/3000KB".
					int downKb = downloadByte/1024;
					int totalKb = totalByte/1024;

					ProgressBar progress = dialog.getPercentProgress();
					progress.setMax(totalByte);
					progress.setProgress(downloadByte);
					dialog.setProgressText(downKb+"KB", "/"+totalKb+"KB");
				} catch (Exception e) { Logger.w(TAG, Log.getStackTraceString(e)); }
			}

			@Override
			public void onResult(DownloadResult downResult, String filename) {

				// The dialog closes before the result is shown, so the result dialog does not open
				// behind it.
				dialog.dismiss();
				showDownloadResult(downResult);
			}

			@Override
			public void onNextDownloadReady(FirmwareManager firmware, int currentWhiteListSeq) {
				// Each download step hands over to the next one, so a multi-part download goes on
				// without user input.
				firmware.startNextDownload();
			}
		});
    }
    
    /**
     * Downloads the safe-driving data with no visible progress; progress is only logged, and the
     * result goes to showDownloadResult, which sees safeDataVersionMatched set.
     */
    private void downloadSafeDrivingFirmware() {
		FirmwareManager.getInstance().startDownload(new Handler(Looper.getMainLooper()), MainActivity.this, Enums.AmbaModel.Safe, null, deviceDataService, new DownloadListener() {
			@Override
			public void onProgress(int downloadByte, int totalByte) {
				int downKb = downloadByte/1024;
				int totalKb = totalByte/1024;

				Logger.d(TAG, "downKb: " + downKb + "totalKb: " + totalKb);
			}

			@Override
			public void onResult(DownloadResult downResult, String filename) {
				showDownloadResult(downResult);
			}

			@Override
			public void onNextDownloadReady(FirmwareManager firmware, int currentWhiteListSeq) {
				firmware.startNextDownload();
			}
		});
    }

    private void askSafeDrivingUpgrade() {
        FirmwareManager firmwareManager = FirmwareManager.getInstance();
        // Offers the safe-driving upgrade from the stored file; on completion the chain continues
        // with the firmware check, unless the activity is finishing.
        firmwareManager.askUpgrade(this, true, true, firmwareManager.getSafeDrivingDownloadFile(), new Upgrader.SafeDrivingCompletion() {
            @Override
            public void onComplete(boolean success) {
                if (!MainActivity.this.isFinishing()) {
                    checkFirmwareUpdate();
                }
            }
        });
    }
    
    /**
     * Shows only the head of the queue; each popup removes its own code and the later ones wait
     * for processing to be started again. Codes 07 and 09 may advance the queue right away.
     */
    private void processPopupQueue() {

        if (popupQueue.isEmpty()) {
            // Nothing left to process.

        } else {
            // Retrieve the first message code in the arraylist
            String code = popupQueue.get(0).getString("message");
            if (code == null) {
                return;
            }

            // A code outside the list keeps -1, matches no case, and stays at the head, so it is
            // never shown.
            int popupCode = -1;

            switch (code) {
                case POPUP_CODE_01:
                    popupCode = 0;
                    break;
                case POPUP_CODE_02:
                    popupCode = 1;
                    break;
                case POPUP_CODE_03:
                    popupCode = 2;
                    break;
                case POPUP_CODE_04:
                    popupCode = 3;
                    break;
                case POPUP_CODE_05:
                    popupCode = 4;
                    break;
                case POPUP_CODE_06:
                    popupCode = 5;
                    break;
                case POPUP_CODE_07:
                    popupCode = 6;
                    break;
                case POPUP_CODE_09:
                    popupCode = 7;
                    break;
            }

            switch (popupCode) {
                case 0:
                    showRestrictionPopup();
                    break;
                case 1:
                    showPasswordChangeDialog();
                    break;
                case 2:
                case 3:
                	// Code 03 asks to upgrade from the downloaded file (askFirmwareUpgrade); code
                	// 04 offers to download a newer remote version (showSignificantPopup). Both
                	// run on the UI thread because the firmware check reaches here from its
                	// callback.
                	final Runnable r = new Runnable() {
	        			@Override
        				public void run() {
        					MainActivity.this.askFirmwareUpgrade();
        				}
	        		};

        			if (popupCode == 2) {
                        runOnUiThread(r);
        			} else if (popupCode == 3) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSignificantPopup();
                            }
                        });
        			}

                    break;
                case 4:
                    showNotSupportModelDialog();
                    break;
                case 5:
                    // Code 06 opens the registration-complete screen with the model name and drops
                    // its queue entry.
                    Intent intent = new Intent(this, BlackboxRegiCompleteActivity.class);
                    intent.putExtra("device_name", AmbaConnection.getInstance().getModelName());
                    this.startActivity(intent);
                    if(!popupQueue.isEmpty()) {
                        popupQueue.remove(0);
                    }
                    break;
                case 6:
                    // Code 07 shows nothing: it is dropped and the next code is processed at once.
                    if(!popupQueue.isEmpty()) {
                        popupQueue.remove(0);
                        processPopupQueue();
                    }
                    break;
                case 7:
                    // The history is reloaded first, so the dialog offers the most recent
                    // connection.
                    connectionHistory = ConnectionHistoryManager.getInstance(this).getConnectionHistoryList();
                    showCloudRegistrationDialog();
                    // Nothing to offer: the entry leaves the queue (a dialog shown removes its own)
                    // and the queue goes on to the next.
                    if (currentDialog == null && !popupQueue.isEmpty()) {
                        popupQueue.remove(0);
                        processPopupQueue();
                    }
                    break;
            }
        }
    }
    
    /**
     * Runs for code 03 and repeats checkConnectedFirmwareVersion's comparison. Confirming the
     * upgrade or finding nothing newer both lead on to the Wi-Fi password check; without a
     * connection the chain stops here.
     */
    private void askFirmwareUpgrade() {
		AmbaConnectionState connectionState  = ambaConnection.getConnectionState();
		if(connectionState.equals(AmbaConnectionState.Connected)	||
				   connectionState.equals(AmbaConnectionState.ClientConnected)) {
			AmbaSetting setting =  ambaConnection.getSetting().getCopy();
			Logger.d("FirmwareUpdate","Connected");
	
			String blackboxVersion = setting.get_version();
	
			if(blackboxVersion.contains("v")) {
				blackboxVersion = blackboxVersion.replace("v","");
			}
			
			String modelId = ambaConnection.getModelId().toString();
			int localId	   = setting.get_local_id();
			
			FirmwareManager firmwareManager = FirmwareManager.getInstance();
			String downloadVersion = firmwareManager.getFirmwareDownloadVersion(modelId, localId);
			
			if (Util.compareToFirmwareVersion(blackboxVersion, downloadVersion)== true) {
				Logger.d("FirmwareUpdate","askUpgrade");
				firmwareManager.askUpgrade(this, false, firmwareManager.getFirmwareDownloadFile(modelId, localId), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.this.checkWifiPassword();
					}
				});
			} else {
				checkWifiPassword();
			}
		}	
		// The queue head is dropped whether or not a dialog was opened.
		if(!popupQueue.isEmpty()) {
		 	popupQueue.remove(0);
		}
		popupShowing = false;
	}
    
    private void showSignificantPopup() {
    	// Returns without removing its code while another popup is up, so code 04 stays at the
    	// head for the next processing run.
    	if (currentDialog != null) return;
    	
        currentDialog = new MessageDialog(this);
        currentDialog.setTitle(R.string.menu_notification);
        currentDialog.setMainText(R.string.str_siginificant_dailog_popup_1);
        currentDialog.setSubCenterText(R.string.str_siginificant_dialog_popup_2);
        currentDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
        currentDialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
        currentDialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog parent, ButtonIndex index) {
                // Confirm moves to the size confirmation and download; cancel goes on to the Wi-Fi
                // check, passing this dialog so it closes when a password popup is queued.
                if (index == ButtonIndex.BUTTON_2) {
                    parent.dismiss();
                    showFirmwareDownloadConfirm();
                } else if (index == ButtonIndex.BUTTON_1) {
                    updateWifiInfo(parent);
                }
                currentDialog = null;
                return true;
            }
        });
        currentDialog.show();
        // Also stored as confirmDialog, so a disconnect closes it.
        confirmDialog = currentDialog;
        
    	if (!popupQueue.isEmpty()) {
    		popupQueue.remove(0);
    	}
    }
    
    /**
     * Asks before downloading, showing the file size; with no known size or URL it skips to the
     * Wi-Fi password check.
     */
    private void showFirmwareDownloadConfirm() {	
    	Enums.AmbaModel modelId = ambaConnection.getModelId();
    	int size = FirmwareManager.getInstance().getSize(modelId);
    	String fileUrl = FirmwareManager.getInstance().getFirmwareUrl(modelId);
    	
    	if (size == 0 || fileUrl == null) {
    		this.checkWifiPassword();
    		return;
    	}
    	
    	String fileSize="";
        if (size == 0) {
            fileSize ="";
        } else if (size >= 1024 && size < 1024 * 1024 * 1024) {
            // Sizes from 1024 up to below 1024^3 are shown in whole KB: 2,097,152 becomes
            // "2048KB".
            fileSize = "" + size / 1024 + "KB";
        } else {
            fileSize = "" + size + "KB";
        }
    	
    	final String sizeText = fileSize;
    	
    	// Built on the UI thread, since this can be reached from the firmware check's callback; it
    	// also closes the shared progress dialog.
    	this.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
		    	FirmwareManager firmwareManager = FirmwareManager.getInstance();
		        Resources rsrc = getResources();
		        String mainMessage = String.format(rsrc.getString(R.string.confirm_firmware_download_fmt), sizeText);
		        String subMessage  = rsrc.getString(R.string.note_firmware_download);
		
		        MessageDialog dialog = new MessageDialog(MainActivity.this);
		        dialog.setTitle(R.string.btn_confirm);
		        dialog.setMainText(mainMessage);
		        dialog.setSubCenterText(subMessage);
		        dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
		        dialog.setButtonText(ButtonIndex.BUTTON_2, R.string.common_download);
                dialog.setListener(new DialogListener() {
                    @Override
                    public boolean onButtonClicked(Dialog parent, ButtonIndex index) {
                        if (index == ButtonIndex.BUTTON_2) {
                            startFirmwareDownload();
                        }
                        return true;
                    }
                });

                dialog.show();
                confirmDialog = dialog;
                ProgressDialogUtility.dismissProgressDialog();
    		}
    	});
    }
    
    /**
     * A successful download either starts the safe-driving upgrade or checks whether the connected
     * camera should be upgraded; any failure is shown in a dialog whose message depends on the
     * result.
     */
    private void showDownloadResult(DownloadResult downloadResult) {
    	final DownloadResult source = downloadResult;

		Resources rsrc = getResources();
		int messageId = R.string.firmeare_download_failed_general;
		int subMessageId = 0;
		String mainMessage = "";
		String subMessage = null;


        // Unlisted results keep the general failure message and no sub-message.
        switch (downloadResult) {
		case NoError:
            // Clearing the flag after use means the next successful download takes the firmware
            // path.
            if (safeDataVersionMatched == true) {
                askSafeDrivingUpgrade();
                safeDataVersionMatched = false;
                return;
            }
			Util.showToast(this, getResources().getString(R.string.msg_complete_download));
			checkConnectedFirmwareVersion();
			return;
		case NoSpaceAvailable:
			messageId = R.string.firmeare_download_failed_nospace;
			subMessageId = R.string.firmeare_download_failed_nospace_sub_msg;
			break;
		case Network:
			messageId = R.string.firmeare_download_failed_network;
			break;
        case FileAlreadyExists:
        	messageId = R.string.firmeare_download_file_exists;
            subMessageId = R.string.connection_with_the_device_is_required_in_order_to_upgrade_with_the_latest_firmware;
        	break;
		default:
			break;
		}

		mainMessage = rsrc.getString(messageId);
		if(subMessageId != 0) {
			subMessage =  rsrc.getString(subMessageId);
		}
		
        MessageDialog dialog = new MessageDialog(this);
	    	dialog.setTitle(R.string.firmware_download);
	    	dialog.setMainText(mainMessage);
	    	dialog.setSubCenterText(subMessage);
	
        dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);

        dialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog parent, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_1) {
                	// When the file already existed, confirming checks the connected camera's
                	// version, so an existing download can still be offered for upgrade.
                	if (source == DownloadResult.FileAlreadyExists) {
                    	checkConnectedFirmwareVersion();
                	}
                    parent.dismiss();
                }
                return true;
            }
        });
        dialog.show();
        confirmDialog = dialog;
		
    }
    /**
     * Shown for code 02; it is skipped while another popup is up or when no camera is connected.
     */
    private void showPasswordChangeDialog() {
    	if (currentDialog != null) return;
    	
    	AmbaConnectionState state = ambaConnection.getConnectionState();
		
        if (state.equals(AmbaConnectionState.NotConnected)) {
            return;
        }
        
    	this.currentDialog = new MessageDialog(this);
    	this.currentDialog.setTitle(R.string.str_request_change_of_password_title);
    	this.currentDialog.setMainText(R.string.str_request_change_of_password_1);
    	this.currentDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
    	this.currentDialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
    	this.currentDialog.setListener(new DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
				if (index == ButtonIndex.BUTTON_1) {
                    // Confirm goes to the connect menu and pushes the Wi-Fi settings screen on
                    // top, so back returns to the connect menu.
                    switchMainMenu(MAIN_MENU_CONNECT, false);
                    setMenuButtonStatus(MAIN_MENU_CONNECT);
                    Fragment frag = new WifiSettingFrag();
                    stackFragment(frag);
                    currentDialog = null;
	    			dialog.cancel();
	    			return true;
	    		}
				currentDialog = null;
				
				if (!popupQueue.isEmpty()) { popupQueue.remove(0); }
				
				return true;
			}
		});
    	this.currentDialog.show();
    	
		if (!popupQueue.isEmpty()) { popupQueue.remove(0); }
    }
    /**
     * For code 09: offers cloud registration for the most recent camera; without history, or for a
     * camera already listed or without cloud support, no dialog opens and processPopupQueue drops
     * the code.
     */
    private void showCloudRegistrationDialog() {
    	if (currentDialog != null) return;

        if (connectionHistory == null || connectionHistory.isEmpty()) { return; }

        final String modelName = connectionHistory.get(0).getValue("model_name");
        final String modelUuid = connectionHistory.get(0).getValue("model_uuid");

        // An already listed camera, like an unsupported model below, deletes the history entry for
        // runtimeEnv's uuid instead of asking.
        if (hasBlackboxWithUuid(modelUuid)) {
            removeConnectionHistory();
            return;
        }

       	if (!Util.isSupportCloudFunctionModel(this, modelName)) {
            removeConnectionHistory();
       		return;
       	}

    	this.currentDialog = new MessageDialog(MainActivity.this);
    	this.currentDialog.setTitle(R.string.information);
    	String updateMsg = String.format(this.getString(R.string.dialog_terms_registration_confirm), modelName);
    	this.currentDialog.setMainText(updateMsg);
    	this.currentDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.button_regist_cancel);
    	this.currentDialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
    	this.currentDialog.setListener(new DialogListener() {
    		@Override
			public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
				// Declining removes the camera from history, so it is not offered again, and
				// queues code 07 so the queue continues.
				if (index == ButtonIndex.BUTTON_1) {
					if (!connectionHistory.isEmpty()) {
						connectionHistory.remove(0);
					}

					ConnectionHistoryManager.getInstance(MainActivity.this).deleteConnectionHistory(modelUuid);
					
					dialog.dismiss();

					currentDialog = null;
					
    				addPopupToQueue(POPUP_CODE_07);
    				processPopupQueue();
	    		} else if (index == ButtonIndex.BUTTON_2) {
	    			// Accepting only drops the in-memory history entry here.
	    			if (!connectionHistory.isEmpty()) {
	    				connectionHistory.remove(0);
	    			}
				}
	    		
	    		currentDialog = null;
	    		
	        	if (!popupQueue.isEmpty()) 
	        		popupQueue.remove(0);
				
				return true;
			}
		});
    	this.currentDialog.show();
    	
    	if(!popupQueue.isEmpty()) { popupQueue.remove(0); }
    }
    /**
     * Shown for code 05 after an unsupported model was disconnected; it closes on confirm and is
     * skipped while another popup is up.
     */
    public void showNotSupportModelDialog() {
    	if (currentDialog != null) return;
    	
    	currentDialog = new MessageDialog(this);
    	currentDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
    	currentDialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
    	currentDialog.setTitle(R.string.information);
		currentDialog.setMainText(R.string.str_unsupported_model);
		currentDialog.setListener(new DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
				if (index == ButtonIndex.BUTTON_1) {
					dialog.dismiss();
				}
				currentDialog = null;
				
				if (!popupQueue.isEmpty()) { popupQueue.remove(0); }
				
				return true;
			}
			
		});
		currentDialog.show();
		
		if (!popupQueue.isEmpty()) { popupQueue.remove(0); }
    }
}
