/*
 * Walks the user through a paged guide that links the phone to a dashcam, with the pages and
 * connection behaviour chosen by the call-type extra that onCreate reads. Swiping is disabled, so
 * the page moves only when code calls setCurrentItem: from the next button, the page listener,
 * onResume and the AmbaConnection state callback, all of which share the currentPage counter. On
 * page 1 the phone joins the dashcam's access point and a client connection is started; in the
 * hotspot flow the phone's saved hotspot name and password are then sent to the dashcam before the
 * guide moves on. When the dashcam reports the expected state on the current page,
 * onAmbaStateChanged calls requestApInfoAndSetup, which registers this phone's ID when needed,
 * broadcasts the terms-accept action and closes the activity. On the hotspot pages onResume polls
 * every two seconds until the phone hotspot is on, and onPause and onDestroy cancel that polling.
 */
package com.pritabex.lima.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.GuideLineAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.CustomViewPager;
import com.pritabex.lima.common.FixedSpeedScroller;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.WifiListDialog;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.CircleIndicator;
import com.pritabex.lima.util.LocationUtility;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and, through onCancel, dialog cancellation; connection changes
 * arrive through onAmbaStateChanged, which overrides the BaseActivity method.
 */
public class GuideLineActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    private final String TAG = GuideLineActivity.class.getSimpleName();

    /**
     * Extra key for the flow type. Its value is compared against the INTENT_CALL_* constants
     * below, and a missing value leaves callType null, so onCreate does no per-flow setup.
     */
    public static final String INTENT_CALL_TYPE = "intent_call_type";
    /**
     * Extra key for a model name; isSameModel compares it with the connected dashcam's model id.
     */
    public static final String INTENT_CALL_MODEL_NAME = "intent_call_model_name";
    /**
     * The five constants from here are the call-type values. onCreate branches on each of them,
     * and the connect, hotspot and finish paths elsewhere test callType against them.
     */
    public static final String INTENT_CALL_WIFI = "intent_call_wifi";
    public static final String INTENT_CALL_HOTSPOT = "intent_call_hotspot";
    public static final String INTENT_CALL_HOTSPOT_CONNECTED = "intent_call_hotspot_connected";
    public static final String INTENT_CALL_OTHER_WIFI = "intent_call_other_wifi";
    public static final String INTENT_CALL_REGIST_WIFI = "intent_call_regist_wifi";
    /**
     * Extra key for a string array of dashcam UUIDs; it is read only in the REGIST_WIFI flow and
     * searched by containsEntryData.
     */
    public static final String INTENT_CALL_ENTRY_DATA = "intent_call_entry_data";

    /**
     * First page index used by the Wi-Fi flows in onCreate and by the next-button page logic.
     */
    private final int initialPage = 0;
    /**
     * Polling interval for searchHandler: each message 0 that finds the hotspot still off re-posts
     * itself after 2000 ms.
     */
    private final long searchDelayMillis = 2000;

    private ViewPager viewPager;
    private AmbaConnection ambaConnection = null;
    private GuideLineAdapter adapter;
    private WifiListDialog wifiListDialog = null;
    private String callType = "";
    private String modelName = "";
    private CircleIndicator indicator;
    private RuntimeEnv runtimeEnv = null;
    private RelativeLayout exitButton;
    private LinearLayout nextButton;
    private MessageDialog wifiConfigPopup = null;
    private MessageDialog otherDevicePopup = null;
    private String[] entryData;

    /**
     * Mirrors the pager's selected page. onPageSelected and the next button resync it from the
     * pager; the other advance paths pre-increment it and pass the new value to setCurrentItem, so
     * both stay equal.
     */
    private int currentPage = 0;

    /**
     * Polls the phone hotspot state with message 0. Each tick either reports that the hotspot is
     * on and stops, or schedules the next tick, so polling continues until the hotspot is on or
     * onPause/onDestroy removes the message.
     */
    private final Handler searchHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.d(TAG, "handleMessage receive...");
                    // Once the access point is on, the toast is shown and pending ticks are
                    // removed, which ends the loop.
                    if (Util.isApOn(DashcamApplication.getContext())) {
                        Logger.d("KCCHO", "[KCCHO] search request~~~~~~");
                        com.pritabex.lima.common.Util.showToast(GuideLineActivity.this, getString(R.string.hotspot_on_noti));
                        searchHandler.removeMessages(0);
                    } else {
                        Logger.d("KCCHO", "[KCCHO] message send........");
                        // Hotspot still off: check again after searchDelayMillis.
                        Message sendMsg = searchHandler.obtainMessage(0);
                        searchHandler.sendMessageDelayed(sendMsg, searchDelayMillis);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Reacts to page moves made by code; this listener is where leaving page 0 starts the
     * access-point join step.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:
                    //nothing, 아무일도 하지 않음
                    break;
                case 1:
                    //dragging, viewpager가 스크롤 중
                    break;
                case 2:
                    //settling, 손을 놓은 후 선택한 page에 의해 정착되는 중
                    if (currentPage == 1) {
                        if (Util.isBlackboxApConnected()) {
                            if (TextUtils.equals(callType, INTENT_CALL_OTHER_WIFI)) {
                                ambaConnection.setNotConnectState();
                                // OTHER_WIFI and REGIST_WIFI connect to this fixed address; the
                                // other flows use the connectClient overload without an address.
                                ambaConnection.connectClient(GuideLineActivity.this, "192.168.225.10");
                                // In OTHER_WIFI the guide closes right after starting the
                                // connection; REGIST_WIFI stays open so onAmbaStateChanged can
                                // continue on page 1.
                                finish();
                                overridePendingTransition(0, R.animator.slide_down_info);
                            } else if (TextUtils.equals(callType, INTENT_CALL_REGIST_WIFI)) {
                                ambaConnection.setNotConnectState();
                                ambaConnection.connectClient(GuideLineActivity.this, "192.168.225.10");
                            } else {
                                ambaConnection.setNotConnectState();
                                ambaConnection.connectClient(GuideLineActivity.this);
                            }
                        }
                    }
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Synced first so the checks below and later state callbacks see the new page.
            currentPage = position;

            if (currentPage == 1) {
                // Page 1 is advanced by the connection flow or by the next-button logic, so the
                // next button is hidden here.
                nextButton.setVisibility(View.GONE);
                com.pritabex.lima.common.Util.setWifiEnable(GuideLineActivity.this, true);          // wifi가 꺼져있으면 다시 wifi를 켜준다.
                // The Wi-Fi list is shown only when isPlacementInfoOn reports true; otherwise the
                // user is sent to location settings instead.
                if (LocationUtility.isPlacementInfoOn() == false) {
                    showLocationSettingsDialog();
                } else {
                    // The scanned networks, to join the dashcam's AP from here.
                    wifiListDialog = new WifiListDialog();
                    wifiListDialog.show(getSupportFragmentManager(), TAG);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //페이지 스크롤 (애니메이션) 동작.
        }
    };

    /**
     * One-button notice. Confirm dismisses it and opens the system location settings; cancelling
     * only dismisses it.
     */
    private void showLocationSettingsDialog() {
        MessageDialog dialog = new MessageDialog(GuideLineActivity.this);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setTitle(R.string.information);
        dialog.setMainText(getResources().getString(R.string.dialog_gps_body));
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialogBase, DialogBase.ButtonIndex which) {
                if (which == DialogBase.ButtonIndex.BUTTON_1) {
                    dialogBase.dismiss();
                    // If the location settings screen cannot be started, the accessibility
                    // settings screen is opened instead.
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        startActivity(intent);
                    }
                }
                return true;
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Two-button notice shown when the dashcam model cannot use the phone hotspot but the flow is
     * HOTSPOT. It cannot be dismissed by touching outside, so the user must pick a button.
     */
    private void showUnsupportedHotspotDialog() {
        MessageDialog dialog = new MessageDialog(GuideLineActivity.this);
        dialog.setTitle(R.string.common_notice);
        dialog.setMainText(R.string.str_unsupported_hotspot_model);
        dialog.setSubCenterText(R.string.str_maintain_wifi_connection);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialogBase, DialogBase.ButtonIndex which) {
                switch (which) {
                    // Cancel disconnects the dashcam and then falls through to the same
                    // dismiss-and-close steps as Confirm; Confirm keeps the connection.
                    case BUTTON_1:
                        ambaConnection.disconnect();
                    case BUTTON_2:
                        dialogBase.dismiss();
                        finish();
                        overridePendingTransition(0, R.animator.slide_down_info);
                        break;
                }
                return true;
            }
        });
        dialog.show();
    }


    /**
     * Swaps ViewPager's private scroller field "mScroller" for a FixedSpeedScroller so page transitions
     * use a fixed speed. If the field name does not match the ViewPager build, the exception is
     * only logged and the default scroller stays.
     */
    private void initFixedSpeedScroller() {
        try {
            Field mScroller = null;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            // Needs viewPager to be set, so onCreate calls this method after the adapter is
            // attached.
            mScroller.set(viewPager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search of the UUIDs passed in with REGIST_WIFI. For example, entryData {"A","B"} with
     * "B" returns true; a null or empty array returns false without searching.
     */
    private boolean containsEntryData(String bbxUUID) {
        if (entryData != null && entryData.length > 0) {
            for (String data : entryData) {
                if (data.equals(bbxUUID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when the connected dashcam's model id text equals the modelName extra. A null
     * or empty extra is compared as "", so it matches only a model id that is also empty.
     */
    private boolean isSameModel() {
        String currentConnectedModid = ambaConnection.getModelId().toString();
        String modelId = "";
        if (!TextUtils.isEmpty(modelName)) {
            modelId = modelName;
        }

        if (TextUtils.equals(currentConnectedModid, modelId)) {
            return true;
        }
        return false;
    }

    /**
     * Splits the stored hotspot info on '|'. For example, "ssidA|pw1" gives {"ssidA","pw1"}; an
     * empty or null value gives null. Callers go on only when exactly two parts come back.
     */
    private String[] getHotspotInfoArray() {
        String[] hotspot = null;

        String hotspotInfo = Util.getHotspotInfo(GuideLineActivity.this);

        if (!TextUtils.isEmpty(hotspotInfo)) {
            hotspot = hotspotInfo.split("\\|");
        }

        return hotspot;
    }

    /**
     * Final step of the guide: reads the dashcam's AP info, sends this phone's ID back when the
     * rules below call for it, then broadcasts the terms-accept action and closes.
     */
    private void requestApInfoAndSetup() {
        final ModelFunction modelFunction = ModelFunction.get();
        // Models without communication-type support skip the exchange and close at once, without
        // the broadcast.
        if (!modelFunction.supportsCommunicationtype()) {
            finish();
            overridePendingTransition(0, R.animator.slide_down_info);
            return;
        }
        // This local variable shadows the field, so the callback below uses this instance.
        AmbaConnection ambaConnection = AmbaConnection.getInstance();

        ambaConnection.BlakcboxApInfo(new AmbaResultJsonListener() {
            @Override
            public void onResult(boolean success, JSONObject json) {
                // The result can arrive after the activity has started finishing; in that case
                // nothing is done, including the broadcast.
                if (!isFinishing()) {
                    try {
                        String ssid = "";
                        String password = "";
                        String index = "";
                        String phoneId = "";
                        // 값을 읽지 못하면 이후 값은 읽지 않는다.
                        try {
                            ssid = json.getString("SSID");
                            password = json.getString("PASSWORD");
                            index = json.getString("INDEX");
                            phoneId = json.getString("PHONE_ID");

                            String uuid = runtimeEnv.getDeviceUUID();
                            // On models that support communication type but not mobile AP mode,
                            // the condition below holds for any phoneId value, so setPhoneId is
                            // always sent.
                            if (modelFunction.supportsCommunicationtype() && modelFunction.unsupportsMobileApMode()) {
                                if (TextUtils.isEmpty(phoneId) || !TextUtils.isEmpty(phoneId)) {
                                    ambaConnection.setPhoneId(null, index, ssid, password, uuid);
                                }
                            } else {
                                // On other models the ID is sent only when the dashcam holds no
                                // phone ID or a different one. For example, phoneId "" means send,
                                // and phoneId equal to this device's UUID means skip.
                                if (TextUtils.isEmpty(phoneId) || (!TextUtils.isEmpty(phoneId) && !phoneId.equals(uuid))) {
                                    ambaConnection.setPhoneId(null, index, ssid, password, uuid);
                                }
                            }
                        } catch (JSONException e) {
                            // If reading stopped before INDEX and PHONE_ID were read, both are
                            // still empty and nothing is sent. Otherwise the same send rules run
                            // with whatever values were read before the failure.
                            if (TextUtils.isEmpty(index) && TextUtils.isEmpty(phoneId)) {
                                Logger.d(TAG, "phoneid, index isEmpty");
                            } else {
                                String uuid = runtimeEnv.getDeviceUUID();
                                if (modelFunction.supportsCommunicationtype() && modelFunction.unsupportsMobileApMode()) {
                                    if (TextUtils.isEmpty(phoneId) || !TextUtils.isEmpty(phoneId)) {
                                        ambaConnection.setPhoneId(null, index, ssid, password, uuid);
                                    }
                                } else {
                                    if (TextUtils.isEmpty(phoneId) || (!TextUtils.isEmpty(phoneId) && !phoneId.equals(uuid))) {
                                        ambaConnection.setPhoneId(null, index, ssid, password, uuid);
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // Any other throwable propagates, but only after the finally block has
                        // run.
                        throw e;
                    } finally {
                        // Runs on every non-finishing result, whether or not the JSON was
                        // complete: the accept broadcast is sent and the guide closes with the
                        // slide-down animation.
                        sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                        finish();
                        overridePendingTransition(0, R.animator.slide_down_info);
                    }
                }
            }
        });
    }


    /**
     * Deletes the stored connection history whose key is the current dashcam UUID from RuntimeEnv.
     */
    private void removeConnectionHistory() {
        ConnectionHistoryManager manager = ConnectionHistoryManager.getInstance(DashcamApplication.getContext());
        manager.deleteConnectionHistory(runtimeEnv.getUUID());
    }

    /**
     * Run on every onResume, so returning from the Wi-Fi settings screen drives the next step. It
     * does nothing unless the phone is on the dashcam's access point.
     */
    public void blackboxApConnect() {
        if (Util.isBlackboxApConnected()) {
            Enums.AmbaConnectionState state = ambaConnection.getConnectionState();
            Log.d("aram", "state : " + state);
            // Advances only when the client connection is up and the pager is on page 1; any other
            // state falls to the reconnect branch below.
            if (state.equals(Enums.AmbaConnectionState.ClientConnected) && viewPager.getCurrentItem() == 1) {
                if (!com.pritabex.lima.common.Util.isSupportModel(ambaConnection)) {
                    ambaConnection.disconnect();
                    finish();
                }
                // Mobile-AP-incapable models cannot go on with the hotspot flow; the dialog
                // decides whether to disconnect.
                if (ModelFunction.get().unsupportsMobileApMode() && TextUtils.equals(callType, INTENT_CALL_HOTSPOT)) {
                    showUnsupportedHotspotDialog();
                    return;
                }

                // The access-point list is no longer needed once connected.
                if(wifiListDialog != null && wifiListDialog.isVisible()) {
                    wifiListDialog.dismiss();
                    wifiListDialog = null;
                }

                if (callType.equals(INTENT_CALL_HOTSPOT)) {
                    ProgressDialogUtility.showProgressDialog(GuideLineActivity.this, GuideLineActivity.this);

                    // The hotspot name and password are sent only when the adapter has exactly
                    // three pages; otherwise the guide just advances.
                    if (adapter.getCount() == 3) {
                        final String[] hotspot = getHotspotInfoArray();
                        // With no saved hotspot info, or with a split that does not give two
                        // parts, no request is sent.
                        if (hotspot != null && hotspot.length == 2) {
                            // Credentials with characters that checkContainSpecialCharacters
                            // rejects are not sent. The guide still advances, and a toast warns
                            // about commas.
                            if (Util.checkContainSpecialCharacters(hotspot)) {
                                ProgressDialogUtility.dismissProgressDialog();
                                viewPager.setCurrentItem((++currentPage), true);
                                com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_do_not_contain_comma));
                                return;
                            } else {
                                // Hotspot setup is chained: addHotspot, then infoHotspot in its
                                // callback. The page advances only after the second callback,
                                // whatever its result.
                                ambaConnection.addHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                    @Override
                                    public void onResult(boolean ret) {
                                        ambaConnection.infoHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                            @Override
                                            public void onResult(boolean ret) {
                                                ProgressDialogUtility.dismissProgressDialog();
                                                viewPager.setCurrentItem((++currentPage), true);
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    } else {
                        ProgressDialogUtility.dismissProgressDialog();
                        viewPager.setCurrentItem((++currentPage), true);
                    }
                } else {
                    finish();
                    overridePendingTransition(0, R.animator.slide_down_info);
                }
            } else {
                // A new attempt is started only when no connection exists and none is in progress,
                // so repeated onResume calls do not restart one.
                if (ambaConnection.getConnectionState() != Enums.AmbaConnectionState.ClientConnecting
                        && ambaConnection.getConnectionState() != Enums.AmbaConnectionState.ClientConnected
                        && ambaConnection.getConnectionState() != Enums.AmbaConnectionState.Connecting) {

                    if (callType.equals(INTENT_CALL_OTHER_WIFI) || callType.equals(INTENT_CALL_REGIST_WIFI)) {
                        ambaConnection.setNotConnectState();
                        ambaConnection.connectClient(GuideLineActivity.this, "192.168.225.10");
                    } else {
                        ambaConnection.setNotConnectState();
                        ambaConnection.connectClient(GuideLineActivity.this);
                    }
                }
            }
        }
    }


    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        Enums.AmbaConnectionState state = ambaConnection.getConnectionState();
        switch (currentPage) {

            case 0:
                // Page 0, fully connected: a matching model name shows the other-device popup and
                // stops. A different model falls through to the final setup.
                if (state.equals(Enums.AmbaConnectionState.Connected)) {
                    if (isSameModel()) {
                        showOtherDevicePopup();
                        return;
                    }
                } else if(state.equals(Enums.AmbaConnectionState.ClientConnected)) {
                    // An unsupported model is disconnected and the guide closes without setup.
                    if (!com.pritabex.lima.common.Util.isSupportModel(ambaConnection)) {
                        ambaConnection.disconnect();
                        finish();
                        return;
                    } else {
                        // Supported client connection on page 0: REGIST_WIFI goes on to setup.
                        // OTHER_WIFI does the same when communication type is supported, and
                        // otherwise sends the accept broadcast and closes. Other flows wait.
                        if (callType.equals(INTENT_CALL_REGIST_WIFI)) {
                            break;
                        } else if(callType.equals(INTENT_CALL_OTHER_WIFI)) {
                            ModelFunction modelFunction = ModelFunction.get();
                            if (!modelFunction.supportsCommunicationtype()) {
                                sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                                finish();
                                overridePendingTransition(0, R.animator.slide_down_info);
                                return;
                            } else {
                                break;
                            }
                        } else {
                            return;
                        }
                    }
                } else if(state.equals(Enums.AmbaConnectionState.NotConnected) && callType.equals(INTENT_CALL_REGIST_WIFI)) {
                    sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                    finish();
                    overridePendingTransition(0, R.animator.slide_down_info);
                    return;
                } else {
                    return;
                }
                break;

            case 1:
                // Page 1 acts only on a client connection; every inner branch returns except
                // OTHER_WIFI, which breaks to the final setup.
                if (state.equals(Enums.AmbaConnectionState.ClientConnected)) {
                    if (!com.pritabex.lima.common.Util.isSupportModel(ambaConnection)) {
                        ambaConnection.disconnect();
                        finish();
                        return;
                    } else {
                        if(wifiListDialog != null && wifiListDialog.isVisible()) {
                            wifiListDialog.dismiss();
                            wifiListDialog = null;
                        }
                        ModelFunction modelFunction = ModelFunction.get();
                        if (callType.equals(INTENT_CALL_REGIST_WIFI)) {
                            ProgressDialogUtility.dismissProgressDialog();
                            // REGIST_WIFI rejects a dashcam whose UUID is already in the entry
                            // list: its history is removed, a toast is shown and the guide closes.
                            boolean isExist = containsEntryData(runtimeEnv.getUUID());
                            if (isExist) {
                                removeConnectionHistory();
                                com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_is_already_registered_device));
                                finish();
                                overridePendingTransition(0, R.animator.slide_down_info);
                                return;
                            }

                            viewPager.setCurrentItem((++currentPage), true);
                            return;
                        } else if (modelFunction.unsupportsMobileApMode() && TextUtils.equals(callType, INTENT_CALL_HOTSPOT)) {
                            showUnsupportedHotspotDialog();
                            return;
                        } else if (callType.equals(INTENT_CALL_HOTSPOT)) {
                            // Same hotspot handoff as in blackboxApConnect and the next button:
                            // send the credentials on a three-page adapter, then advance.
                            ProgressDialogUtility.showProgressDialog(GuideLineActivity.this, GuideLineActivity.this);

                            if (adapter.getCount() == 3) {
                                final String[] hotspot = getHotspotInfoArray();
                                if (hotspot != null && hotspot.length == 2) {
                                    if (Util.checkContainSpecialCharacters(hotspot)) {
                                        ProgressDialogUtility.dismissProgressDialog();
                                        viewPager.setCurrentItem((++currentPage), true);
                                        com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_do_not_contain_comma));
                                        return;
                                    } else {
                                        ambaConnection.addHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                            @Override
                                            public void onResult(boolean ret) {
                                                ambaConnection.infoHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                                    @Override
                                                    public void onResult(boolean ret) {
                                                        ProgressDialogUtility.dismissProgressDialog();
                                                        viewPager.setCurrentItem((++currentPage), true);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            } else {
                                ProgressDialogUtility.dismissProgressDialog();
                                viewPager.setCurrentItem((++currentPage), true);
                            }
                            return;
                        } else if (callType.equals(INTENT_CALL_OTHER_WIFI)) {
                            break;
                        } else {
                            // Flows not handled above close once the client connection is up on
                            // page 1.
                            finish();
                            overridePendingTransition(0, R.animator.slide_down_info);
                            return;
                        }
                    }
                } else {
                    return;
                }
            case 2:
                // Page 2 goes on to setup only for a three-page adapter in the Connected state,
                // after closing the progress dialog that onResume showed.
                if ((adapter.getCount() == 3 || currentPage == 3) && state.equals(Enums.AmbaConnectionState.Connected)) {
                    ProgressDialogUtility.dismissProgressDialog();
                } else {
                    return;
                }
                break;

            case 3:
                // Page 3, which HOTSPOT_CONNECTED opens on, waits for the Connected state before
                // setup.
                if (!state.equals(Enums.AmbaConnectionState.Connected)) {
                    return;
                }
                break;

            default:
                return;
        }
        // Reached only through a break above: reads the dashcam AP info and finishes the guide.
        requestApInfoAndSetup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Builds the pager and buttons, then sets the first page, indicator and any immediate
        // connection from the call-type extra.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_line);

        com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup) this.getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

        viewPager = (ViewPager) findViewById(R.id.guide_line_viewpager);
        // CustomViewPager has swiping turned off, so the pager moves only through setCurrentItem;
        // the layout view must be a CustomViewPager for that cast.
        viewPager.addOnPageChangeListener(pageChangeListener);
        ((CustomViewPager) viewPager).setSwipeEnabled(false);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);
        nextButton = (LinearLayout) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);

        ambaConnection = AmbaConnection.getInstance();
        runtimeEnv = RuntimeEnv.getInstance(this);
        Intent i = getIntent();
        if (i != null) {
            // A missing extra leaves callType null. The adapter still gets it, but the per-flow
            // branch below is skipped.
            callType = i.getStringExtra(INTENT_CALL_TYPE);
            modelName = i.getStringExtra(INTENT_CALL_MODEL_NAME);

            // The adapter is given the call type and this activity as its click listener, so its
            // page buttons arrive in onClick. Its page count selects the three-page behaviour used
            // elsewhere.
            adapter = new GuideLineAdapter(this, callType, this);
            indicator = (CircleIndicator) findViewById(R.id.guide_line_viewpager_indicator);
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager, getResources().getDimensionPixelSize(R.dimen.y18), getResources().getDimensionPixelSize(R.dimen.y24));

            if (callType != null) {
                if (callType.equals(INTENT_CALL_HOTSPOT)) {
                    // The Wi-Fi configuration notice appears unless the user has ticked "do not
                    // show again" in showWifiConfigNotiPopup.
                    if (runtimeEnv.isPopupDisabled(RuntimeEnv.DisabledPopup.WIFI_CONFIG_NOTI) == false) {
                        showWifiConfigNotiPopup();
                    }
                } else if (callType.equals(INTENT_CALL_WIFI)) {
                    if (runtimeEnv.isPopupDisabled(RuntimeEnv.DisabledPopup.WIFI_CONFIG_NOTI) == false) {
                        showWifiConfigNotiPopup();
                    }
                    viewPager.setCurrentItem(initialPage);
                    // The Wi-Fi flows remove indicator entry 2, then reselect the initial page so
                    // the remaining dots show the correct position.
                    indicator.removeIndicator(2);
                    indicator.onPageSelected(initialPage);
                    // If the phone is already on the dashcam's access point, the WIFI flow starts
                    // the client connection and closes at once.
                    if (Util.isBlackboxApConnected()) {
                        ambaConnection.setNotConnectState();
                        ambaConnection.connectClient(GuideLineActivity.this);
                        finish();
                        overridePendingTransition(0, R.animator.slide_down_info);
                    }
                } else if (callType.equals(INTENT_CALL_HOTSPOT_CONNECTED)) {
                    // HOTSPOT_CONNECTED opens directly on page 3 and hides the dots;
                    // onAmbaStateChanged case 3 then waits for a connection.
                    viewPager.setCurrentItem(3);
                    indicator.setVisibility(View.INVISIBLE);
                }else if(callType.equals(INTENT_CALL_OTHER_WIFI)) {
                    if(runtimeEnv.isPopupDisabled(RuntimeEnv.DisabledPopup.WIFI_CONFIG_NOTI) == false) {
                        showWifiConfigNotiPopup();
                    }
                    viewPager.setCurrentItem(initialPage);
                    indicator.removeIndicator(2);
                    indicator.onPageSelected(initialPage);
                    if (Util.isBlackboxApConnected()) {
                        ambaConnection.setNotConnectState();
                        ambaConnection.connectClient(GuideLineActivity.this, "192.168.225.10");
                        // OTHER_WIFI requests AP info right after starting the connection, so a
                        // callback that arrives before the activity finishes completes the
                        // registration.
                        requestApInfoAndSetup();
                        overridePendingTransition(0, R.animator.slide_down_info);
                    }
                }else if(callType.equals(INTENT_CALL_REGIST_WIFI)) {
                    // Only this flow reads the UUID list that containsEntryData checks on page 1.
                    entryData = i.getStringArrayExtra(INTENT_CALL_ENTRY_DATA);
                    if(runtimeEnv.isPopupDisabled(RuntimeEnv.DisabledPopup.WIFI_CONFIG_NOTI) == false) {
                        showWifiConfigNotiPopup();
                    }
                    viewPager.setCurrentItem(initialPage);
                    indicator.removeIndicator(2);
                    indicator.onPageSelected(initialPage);
                    if (Util.isBlackboxApConnected()) {
                        ambaConnection.setNotConnectState();
                        ambaConnection.connectClient(GuideLineActivity.this,"192.168.225.10");
                    }
                }
            }
        }

        initFixedSpeedScroller();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity is torn down.
        ProgressDialogUtility.dismissProgressDialog();
        super.onDestroy();

        if (wifiConfigPopup != null && wifiConfigPopup.isShowing()) {
            wifiConfigPopup.dismiss();
            wifiConfigPopup = null;
        }

        if (otherDevicePopup != null && otherDevicePopup.isShowing()) {
            otherDevicePopup.dismiss();
            otherDevicePopup = null;
        }

        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        // Removes a pending poll so the handler does not run against a destroyed activity.
        searchHandler.removeMessages(0);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Polling runs only while the activity is in the foreground; onResume restarts it.
        searchHandler.removeMessages(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The hotspot pages: page 2 of a three-page adapter, or page 3. If the hotspot is already
        // on, a progress dialog waits for the connection that onAmbaStateChanged reports;
        // otherwise polling starts.
        if ((currentPage == 2 && adapter.getCount() == 3) || currentPage == 3) {
            if (Util.isApOn(this)) {
                Logger.d("KCCHO", "[KCCHO] onResume search request~~~~~");
                com.pritabex.lima.common.Util.showToast(this, getString(R.string.hotspot_on_noti));
                ProgressDialogUtility.showProgressDialog(this, this);
            } else {
                Logger.d("KCCHO", "[KCCHO] onResume handlerMessage send....");
                Message sendMsg = searchHandler.obtainMessage(0);
                searchHandler.sendMessageDelayed(sendMsg, searchDelayMillis);
            }
        }

        // Runs last, so the access-point join is checked after every return to the foreground.
        blackboxApConnect();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The default handling finishes the activity; the slide-down exit animation matches the
        // other exits.
        overridePendingTransition(0, R.animator.slide_down_info);
    }

    @Override
    public void onClick(View v) {
        // Handles the activity's own buttons and the adapter's page buttons. The cases that break
        // reach the finish at the end; those that return keep the guide open.
        switch (v.getId()) {
            // The exit button breaks straight to the finish at the bottom.
            case R.id.btn_exit:
                break;
            case R.id.next_btn:
                Enums.AmbaConnectionState state = ambaConnection.getConnectionState();
                if (viewPager == null) {
                    return;
                }
                // Resynced from the pager before the page switch, since the pre-increment paths
                // also change the counter.
                currentPage = viewPager.getCurrentItem();
                switch (currentPage) {
                    case 0:
                        //wifi 설정 페이지.
                        viewPager.setCurrentItem((++currentPage), true);
                        return;
                    case 1:
                        //블랙박스 연결
                        if (!Util.isBlackboxApConnected()) {
                            com.pritabex.lima.common.Util.showToast(this, getResources().getString(R.string.blackbox_ap_reconnect));
                            return;
                        }

                        if (state.equals(Enums.AmbaConnectionState.ClientConnected)) {
                            ModelFunction modelFunction = ModelFunction.get();
                            if (modelFunction.unsupportsMobileApMode() && TextUtils.equals(callType, INTENT_CALL_HOTSPOT)) {
                                showUnsupportedHotspotDialog();
                                return;
                            }
                            // The connected case follows the same hotspot handoff as
                            // onAmbaStateChanged. Here a rejected credential shows the toast and
                            // does not advance.
                            if (adapter.getCount() == 3) {
                                ProgressDialogUtility.showProgressDialog(GuideLineActivity.this, GuideLineActivity.this);
                                final String[] hotspot = getHotspotInfoArray();
                                if (hotspot != null && hotspot.length == 2) {
                                    if (Util.checkContainSpecialCharacters(hotspot)) {
                                        ProgressDialogUtility.dismissProgressDialog();
                                        com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_do_not_contain_comma));
                                        return;
                                    } else {
                                        ambaConnection.addHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                            @Override
                                            public void onResult(boolean ret) {
                                                ambaConnection.infoHotspot(hotspot[0], hotspot[1], new AmbaResultListener() {

                                                    @Override
                                                    public void onResult(boolean ret) {
                                                        ProgressDialogUtility.dismissProgressDialog();
                                                        viewPager.setCurrentItem((++currentPage), true);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            } else {
                                viewPager.setCurrentItem((++currentPage), true);
                            }
                            return;
                        } else {
                            // Not connected yet: a new client connection is started. OTHER_WIFI
                            // then breaks to the finish at the bottom, while REGIST_WIFI and other
                            // flows stay open for the state callback.
                            if (TextUtils.equals(callType, INTENT_CALL_OTHER_WIFI)) {
                                ambaConnection.setNotConnectState();
                                ambaConnection.connectClient(GuideLineActivity.this, "192.168.225.10");
                            } else if (TextUtils.equals(callType, INTENT_CALL_REGIST_WIFI)) {
                                ambaConnection.setNotConnectState();
                                ambaConnection.connectClient(GuideLineActivity.this,"192.168.225.10");
                                return;
                            } else {
                                ambaConnection.setNotConnectState();
                                ambaConnection.connectClient(GuideLineActivity.this);
                                return;
                            }
                        }
                        break;
                    default:
                        return;
                }
                break;
            case R.id.guide_line_detail_2_wifi_setting_btn:
                Intent wifiSettings = null;

                // The phone hotspot is switched off first so the phone can join the dashcam's
                // network.
                if (Util.isApOn(this)) {
                    com.pritabex.lima.common.Util.configApState(this, false); //핫스팟 끄기
                }

                // If the hotspot is still on after the attempt, the Wi-Fi settings screen is not
                // opened.
                if (Util.isApOn(this)) { //핫스팟이 켜져 있으면 연결시도 안함.
                    return;
                }
                com.pritabex.lima.common.Util.setWifiEnable(this, true);

                // As on page 1, the location setting is checked before the Wi-Fi settings screen
                // is opened.
                if (LocationUtility.isPlacementInfoOn() == false) {
                    showLocationSettingsDialog();
                    return;
                }
                wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiSettings, 45067);
                return;
            case R.id.guide_line_detail_disconnect_wifi_btn:
                wifiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(wifiSettings, 45067);
                return;
            case R.id.guide_line_detail_4_hotspot_on_btn:
                // Switching the hotspot on is what the onResume poll and toast wait for.
                com.pritabex.lima.common.Util.configApState(this, true); // turns the phone hotspot on
                return;
            default:
                return;
        }

        finish();
        overridePendingTransition(0, R.animator.slide_down_info);
    }


    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Shown on page 0 when a fully connected dashcam matches modelName. The first button closes
     * the guide, and the second only dismisses the dialog.
     */
    protected void showOtherDevicePopup() {
        otherDevicePopup = new MessageDialog(this);
        otherDevicePopup.setTitle(R.string.information);
        otherDevicePopup.setMainText(R.string.str_other_device_connection);
        otherDevicePopup.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.button_regist_cancel);
        otherDevicePopup.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
        otherDevicePopup.setListener(new DialogBase.DialogListener() {

            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                if (index == DialogBase.ButtonIndex.BUTTON_1) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }

                wifiConfigPopup = null;
                return true;
            }
        });

        otherDevicePopup.show();
    }

    protected void showWifiConfigNotiPopup() {
        // The reference is kept so onDestroy can dismiss the dialog; the button handler clears it.
        wifiConfigPopup = new MessageDialog(this);
        wifiConfigPopup.setTitle(R.string.information);
        wifiConfigPopup.setMainText(R.string.str_wifi_config_noti_contents);
        wifiConfigPopup.setSubLeftTextSize(getResources().getDimensionPixelSize(R.dimen.y36));
        wifiConfigPopup.setSubLeftTextLineSpacing(getResources().getDimensionPixelSize(R.dimen.y3));
        wifiConfigPopup.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        wifiConfigPopup.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        wifiConfigPopup.setUseCheck(true);
        wifiConfigPopup.setCheckLabel(R.string.common_popup_not_show_again);
        wifiConfigPopup.setListener(new DialogBase.DialogListener() {

            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                // The "do not show again" box is saved on any button press, so onCreate skips this
                // notice on later visits.
                if (((MessageDialog) (dialog)).isChecked()) {
                    runtimeEnv.setPopupDisable(RuntimeEnv.DisabledPopup.WIFI_CONFIG_NOTI, true);
                }

                // Only the first button is visible, and it cancels the dialog.
                if (index == DialogBase.ButtonIndex.BUTTON_1) {
                    dialog.cancel();
                }

                wifiConfigPopup = null;
                return true;
            }
        });

        wifiConfigPopup.show();
    }
}
