/*
 * Shows the nearby Wi-Fi access points in a dialog and connects the phone to the one the user
 * taps, then starts the blackbox client connection once the phone has joined. WiFiAPManager scans
 * and reports back through the IAPActionListener callbacks, which fill WiFiAPListAdapter and
 * switch between the progress bar and the list. Tapping an entry picks one of four paths: start
 * the client link directly, join an open network, ask for a password in an EditTextDialog, or send
 * the user to the system Wi-Fi settings. Scanning is paused while the password dialog is open and
 * resumed when it is cancelled or the join fails.
 */
package com.pritabex.lima.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.GuideLineActivity;
import com.pritabex.lima.adapter.WiFiAPListAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.apmanager.AccessPoint;
import com.pritabex.lima.apmanager.WiFiAPManager;
import com.pritabex.lima.apmanager.listener.IAPActionListener;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.WifiUtil;

import java.util.ArrayList;

public class WifiListDialog extends DialogFragment implements AdapterView.OnItemClickListener, IAPActionListener, DialogInterface.OnCancelListener {

    private ListView listView;
    private ProgressBar progressBar;
    private WiFiAPListAdapter adapter;
    private WiFiAPManager apManager;
    /**
     * Holds the password dialog currently shown, if any, so scan callbacks and onDestroy can
     * relabel or dismiss it.
     */
    public EditTextDialog mEditTextDialog = null;

    /**
     * Makes a WIFI_AUTH_FAILED report rewrite the password dialog only once; it is cleared again
     * when the user submits a new password.
     */
    private boolean authFailed = false;

    /**
     * Runs after each list refresh with the entry the adapter reports as connecting; nothing
     * happens unless that entry is non-null and now connected.
     */
    private void onAccessPointConnected(AccessPoint accessPoint) {
        if (accessPoint != null) {
            if (accessPoint.isConnected()) {
                adapter.notifyDataSetChanged();

                // The blackbox link is started from here only when the host is GuideLineActivity
                // and the client is not already connected, so repeated refreshes do not restart
                // it.
                if (getActivity() instanceof GuideLineActivity && AmbaConnection.getInstance().getConnectionState() != Enums.AmbaConnectionState.ClientConnected) {
                    ((GuideLineActivity)getActivity()).blackboxApConnect();
                }

            }
        }
    }
    /**
     * Starts the client link only when the state is none of ClientConnected, ClientConnecting and
     * Connecting, so a connection already in progress is never interrupted.
     */
    private void connectBlackbox() {
        AmbaConnection ambaConnection = AmbaConnection.getInstance();

        if (ambaConnection.getConnectionState() != Enums.AmbaConnectionState.ClientConnected) {
            if (ambaConnection.getConnectionState() != Enums.AmbaConnectionState.ClientConnecting) {
                if (ambaConnection.getConnectionState() != Enums.AmbaConnectionState.Connecting) {
                    // The state is reset before connectClient is called.
                    ambaConnection.setNotConnectState();
                    ambaConnection.connectClient(getContext());
                }
            }
        }
    }
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // don't display title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.wifi_list, container, false);
        listView = root.findViewById(R.id.wifi_list_listview);
        adapter = new WiFiAPListAdapter(DashcamApplication.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        progressBar = root.findViewById(R.id.wifi_list_empty_progressbar);

        // The listener must be registered before forceScan below, because scan results arrive only
        // through the callbacks on this dialog.
        apManager = new WiFiAPManager(DashcamApplication.getContext());
        apManager.setAPActionListener(this);

        // Applies the app typeface to every view in the inflated layout.
        Util.applyTypefaceRecursive((ViewGroup) root, RuntimeEnv.getInstance(DashcamApplication.getContext()).getTypeface());

        // do wifi scanning
        apManager.forceScan(true);

        return root;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The password dialog is shown apart from this fragment, so it has to be dismissed here or
        // it would stay on screen after the list is gone.
        if (mEditTextDialog != null && mEditTextDialog.isShowing()) {
            mEditTextDialog.dismiss();
        }

        // Scanning is paused and the manager dropped so no further callbacks reach the views that
        // are being destroyed.
        if (apManager != null) {
            apManager.pauseScan();
            apManager = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // header count
        int headerCount = listView.getHeaderViewsCount();

        // Adapter positions exclude list headers, so the header count is subtracted; with one
        // header, tapping position 1 selects adapter item 0.
        AccessPoint accessPoint = (AccessPoint) adapter.getItem(position - headerCount);
        Logger.d("WifiListDialog", "get wifi security = " + accessPoint.getSecurity());

        WifiManager wifiManager = (WifiManager) DashcamApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // 와이파이 연결시 "" 붙는 것 제거
        String ssid = "";
        if(wifiInfo != null){
            ssid = wifiInfo.getSSID();
            // The platform reports the SSID of the current network wrapped in double quotes, for
            // example "\"Cam\"", which becomes "Cam" so it can be compared with the access point's
            // SSID.
            if(ssid.startsWith("\"") && ssid.endsWith("\"")){
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }else{
            // With no connection info there is nothing to compare against, so the tap is ignored.
            return;
        }

        // The phone is already on the tapped blackbox network, so no Wi-Fi join is needed; the
        // entry is marked as connecting and the client link is started at once.
        if (com.pritabex.lima.util.Util.isBlackboxApConnected() && TextUtils.equals(accessPoint.getSsid(), ssid)) {
            adapter.setAccessPointInConnecting(accessPoint);
            adapter.notifyDataSetChanged();
            connectBlackbox();
            return;
        }

        // 사용자가 선택한 AP가 암호화되지 않은 AP 일 경우에는 비밀번호 입력 없이 바로 자동연결
        if (accessPoint.getSecurity() == 0) {
            // A security value of 0 is handled as an open network, joined with an empty password;
            // if connect returns false, control falls through to the settings dialog.
            boolean res = accessPoint.connect(getActivity(), "", true);
            if (res) {
                adapter.setAccessPointInConnecting(accessPoint);
                adapter.notifyDataSetChanged();
                return;
            }
        } else {

            Logger.d("WifiListDialog", "My App UID = " + android.os.Process.myUid());

            // When this check returns false a password is asked for here; when it returns true the
            // user is sent to the system Wi-Fi settings instead.
            boolean isAddedByUser = WifiUtil.isWiFiAddedFromAnotherApp(getActivity(), accessPoint.getSsid());

            // 사용자가 선택한 SSID가 암호화된 AP 일때
            if (!isAddedByUser) {
                // 암호 입력 다이얼로그 표시, showEditDialog
                apManager.pauseScan();
                // Scanning stays paused until the user cancels or the join fails, so list
                // refreshes do not run while the password is typed.
                showEditDialog(accessPoint);
                return;
            }
        }

        showWifiSettingDialog(accessPoint.getSsid());
    }

    @Override
    public void onUpdatedAccessPointInfo(WifiInfo wifiInfo, NetworkInfo networkInfo) {

        adapter.updateData(wifiInfo, networkInfo);

        // When no entry is reported as connecting, any pending progress spinner and password
        // dialog are closed.
        AccessPoint connectedAccessPoint = adapter.getAccessPointInConnecting(true);
        if (connectedAccessPoint != null) {
            onAccessPointConnected(connectedAccessPoint);
        } else {
            ProgressDialogUtility.dismissProgressDialog();
            if (mEditTextDialog != null && mEditTextDialog.isShowing()) {
                mEditTextDialog.dismiss();
            }
        }
    }

    @Override
    public void onUpdatedAccessPoints(int status, ArrayList<AccessPoint> accessPoints) {

        // Case 2, case 3 and the default return early; only case 1 and WIFI_AUTH_FAILED go on to
        // dismiss the progress dialog after the switch.
        switch (status) {
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // Every branch recreates the adapter if it is missing before it passes in the new
                // list.
                if (adapter == null) {
                    adapter = new WiFiAPListAdapter(DashcamApplication.getContext());
                    listView.setAdapter(adapter);
                }
                adapter.setData(accessPoints);
                break;
            case 2: // WIFI_STATE_ENABLING
                Log.d("aram","WIFI_STATE_ENABLING");
                if(adapter == null){
                    adapter = new WiFiAPListAdapter(DashcamApplication.getContext());
                    listView.setAdapter(adapter);
                }
                adapter.setData(accessPoints);
                return;
            case 3:
                // A non-empty list replaces the progress bar, and the refreshed data is checked at
                // once for an entry that has finished connecting.
                if (accessPoints != null && accessPoints.size() != 0) {
                    progressBar.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (adapter == null) {
                        adapter = new WiFiAPListAdapter(DashcamApplication.getContext());
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(accessPoints);

                    AccessPoint connectedAccessPoint = adapter.getAccessPointInConnecting(true);
                    onAccessPointConnected(connectedAccessPoint);

                } else {
                    if (adapter == null) {
                        adapter = new WiFiAPListAdapter(DashcamApplication.getContext(
                        ));
                        listView.setAdapter(adapter);
                    }
                    adapter.setData(accessPoints);

                    // An empty or null result keeps the progress bar visible and the list hidden,
                    // so the user sees a spinner rather than an empty list.
                    progressBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                return;
            case WiFiAPManager.WIFI_AUTH_FAILED:
                Log.e("Debug", "WIFI_AUTH_FAILED");

                ProgressDialogUtility.dismissProgressDialog();
                // Only the first failure report rewrites the password dialog with the failure
                // message and clears the typed text.
                if(!authFailed){
                    if (mEditTextDialog != null && mEditTextDialog.isShowing()) {
                        mEditTextDialog.setMainText(getResources().getString(R.string.str_wifi_connection_password_failed_));
                        mEditTextDialog.setEditTextString("");
                    }
                    authFailed = true;
                }
                break;
            default:
                return;
        }

        // Only cases 1 and WIFI_AUTH_FAILED reach this point.
        ProgressDialogUtility.dismissProgressDialog();
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        // check if added
        if (manager.findFragmentByTag(tag) == null) {
            try {
                super.show(manager, tag);
            } catch (IllegalStateException ignored) { }
        }
    }

    public void showEditDialog(final AccessPoint accessPoint) {
        // 다이얼로그 초기화
        if(mEditTextDialog != null){
            mEditTextDialog = null;
        }
        // Each call builds a fresh dialog and drops any earlier one.
        mEditTextDialog = new EditTextDialog(getActivity());

        mEditTextDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        mEditTextDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.str_popup_wifi_connect);
        mEditTextDialog.setTitle(accessPoint.getSsid());
        mEditTextDialog.setShowCheckBox();
        mEditTextDialog.setMainText(getResources().getString(R.string.event_password_input));

        //입력창 text listener
        mEditTextDialog.setTextWathcerListener();
        mEditTextDialog.setCheckBox(true);
        // The connect button starts disabled while the input is empty.
        if(TextUtils.isEmpty(mEditTextDialog.getEditTextString())){
            mEditTextDialog.mButton2.setEnabled(false);
        }

        // click listener
        mEditTextDialog.setListener(new DialogBase.DialogListener() {

            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {

                if (buttonIndex == DialogBase.ButtonIndex.BUTTON_2) {
                    // when ok button is clicked

                    // get password and check
                    String password = ((EditTextDialog) dialog).getEditTextString();
                    // An empty password shows a hint and leaves the dialog open.
                    if (password == null || password.isEmpty()) {
                        Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getString(R.string.event_password_input));
                        return false;
                    }

                    ProgressDialogUtility.showProgressDialog(getContext(), WifiListDialog.this);

                    // connect with ap
                    boolean res = accessPoint.connect(getActivity(), password, false);
                    if (res) {
                        adapter.setAccessPointInConnecting(accessPoint);
                        adapter.notifyDataSetChanged();

                        // wifi 목록 가져오기 위한 스캔 명령어
                        apManager.forceScan(false);
                    } else {
                        ProgressDialogUtility.dismissProgressDialog();

                        String remove_ssid = accessPoint.getSsid();
                        // A null SSID is replaced with an empty string before it is passed to the
                        // settings dialog.
                        if(TextUtils.isEmpty(remove_ssid)){
                            remove_ssid = "";
                        }

                        // 비밀번호로 WiFi 연결 시도 실패 화면 보여주기
                        showWifiSettingDialog(remove_ssid);
                        apManager.resumeScan();
                    }
                } else if (buttonIndex == DialogBase.ButtonIndex.BUTTON_1) {
                    // 취소 후 wifi 스캔 재개
                    apManager.resumeScan();
                    if (mEditTextDialog != null && mEditTextDialog.isShowing()) {
                        mEditTextDialog.dismiss();
                        mEditTextDialog = null;
                    }

                    return true;
                }
                // Reached only after a connect attempt, which allows the next authentication
                // failure to update the dialog again.
                authFailed = false;

                return false;
            }
        });

        mEditTextDialog.show();
    }

    /**
     * WiFi 설정 화면에서 네트워크를 삭제하도록 안내하는 다이얼로그 표시.
     */
    protected void showWifiSettingDialog(String removeSSID) {

        MessageDialog wifiDialog = new MessageDialog(getActivity());
        wifiDialog.setTitle(R.string.str_wifi_connection);
        wifiDialog.setMainText(R.string.str_wifi_setting_error);

        String str = getResources().getString(R.string.str_wifi_setting_network_remove);

        // The colored span starts one character before the SSID in the formatted text and ends one
        // after it; with the SSID "Cam" at index 8, start is 7 and end is 7 + 3 + 2 = 12.
        int start = String.format(str, removeSSID).indexOf(removeSSID) - 1;
        int end = start + removeSSID.length() + 1 + 1;

        wifiDialog.setSubCenterColoredText(String.format(str, removeSSID), start, end);
        wifiDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        wifiDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
        wifiDialog.setCanceledOnTouchOutside(false);
        wifiDialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {
                // Confirm opens the system Wi-Fi settings screen so the user can act on that
                // network there; both buttons return true.
                if (buttonIndex == DialogBase.ButtonIndex.BUTTON_2) {
                    // goto setting activity
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    return true;
                } else if (buttonIndex == DialogBase.ButtonIndex.BUTTON_1) {

                }
                return true;
            }
        });

        wifiDialog.show();
    }

}
