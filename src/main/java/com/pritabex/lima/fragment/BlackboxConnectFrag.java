/*
 * Shows either a prompt to connect a dashcam or the connected model, with entries for live view,
 * recordings, settings, device info and Wi-Fi settings. onCreateView caches the AmbaConnection
 * singleton and wires every view to onClick. onResume reads the connection state, picks the
 * visible card and enables the buttons. When a dashcam is attached, it also asks the dashcam to
 * switch to main mode behind a full-screen progress. While connected, taps on recordings and
 * settings first switch the device to sub mode and open the next screen from the callback; any
 * connection state change rebuilds the view.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.SelectModelActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.player.vlc.LiveViewVLCPlayer;

public class BlackboxConnectFrag  extends MachLinkFragment implements  View.OnClickListener, AmbaConnectionListener {

    private final static String TAG= "BlackboxConnectFrag";
    private LinearLayout recordListLayout;
    private LinearLayout configLayout;
    private LinearLayout infoLayout;
    private LinearLayout apLayout;
    private RelativeLayout connectLayout;
    private RelativeLayout connectedLayout;
    private TextView connectedModelText;
    private RuntimeEnv runtimeEnv;
    private Button liveButton;
    /**
     * Posts the delayed title-bar listener set in onResume.
     */
    private Handler handler = new Handler();

    /**
     * Set in onCreateView; onResume and onClick dereference it, so they rely on the view having
     * been created first.
     */
    private AmbaConnection ambaConnection = null;
    private boolean isReady = false;

    /**
     * Set while a settings switchToSub request is pending, so repeated taps don't send another;
     * only that request's callback clears it.
     */
    private boolean isSwitchingToSub = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_main_menu_blackbox_connect, container, false);
        runtimeEnv = RuntimeEnv.getInstance(this.mActivity);

        /* 블랙박스 연결 확인 */
        ambaConnection = AmbaConnection.getInstance();
        Enums.AmbaConnectionState connState = ambaConnection.getConnectionState();
        return initViews(view);
    }

    /**
     * The record list is left out, so it stays clickable while disconnected, and onClick then
     * opens it without a mode switch.
     */
    private void setButtonsEnabled(boolean enable){
        liveButton.setEnabled(enable);
        configLayout.setEnabled(enable);
        infoLayout.setEnabled(enable);
        apLayout.setEnabled(enable);
    }

    /* 현재 화면에 표출되는 View 초기화 */
    private View initViews(View view) {

        liveButton = (Button)view.findViewById(R.id.blackbox_live_button);
        recordListLayout= (LinearLayout)view.findViewById(R.id.blackbox_record_list);
        configLayout= (LinearLayout)view.findViewById(R.id.blackbox_config);
        infoLayout= (LinearLayout)view.findViewById(R.id.blackbox_info);
        apLayout= (LinearLayout)view.findViewById(R.id.blackbox_ap);
        connectLayout= (RelativeLayout)view.findViewById(R.id.blackbox_connnect);
        connectedLayout = (RelativeLayout)view.findViewById(R.id.blackbox_client_connected);
        connectedModelText= (TextView)view.findViewById(R.id.connected_client_blackbox_model);

        recordListLayout.setOnClickListener(this);
        configLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        apLayout.setOnClickListener(this);
        liveButton.setOnClickListener(this);
        connectLayout.setOnClickListener(this);
        connectedLayout.setOnClickListener(this);

        // The runtime typeface is applied across the whole inflated view tree.
        Util.applyTypefaceRecursive((ViewGroup) view, runtimeEnv.getTypeface());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on pause; onResume sets it again after a delay.
        mTitlebar.setListener(null);
    }

    /**
     * LiveView 화면 확인
     */
    private void openLiveView() {

        if (ambaConnection != null) {
            // Live view needs RTSP on. The player activity opens, with request code 100, only when
            // the device reports success and the fragment is still attached to an activity.
            ambaConnection.reqRtspOnState(new AmbaResultListener() {
                @Override
                public void onResult(boolean result) {
                    if(result && getActivity() != null)
                        ((MainActivity)getActivity()).openActivity(LiveViewVLCPlayer.class, 100);
                }
            });
        }
    }

    /**
     * 와이파이 해제 확인
     */
    private void showDisconnectDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setTitle(R.string.disconnect_dialog_title);
        dialog.setMainText(R.string.disconnect_message);
        dialog.setButtonText( DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText( DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                // Only the confirm button disconnects; cancel does nothing else.
                if (index == DialogBase.ButtonIndex.BUTTON_2) {
                    // 현재 연결해제
                    AmbaConnection.getInstance().disconnect();
                }
                return true;
            }
        });
        dialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The state decides the visible card and which buttons work. NotConnected shows the
        // connect prompt, ClientConnected with a supported model shows the model card, and
        // Connected hides both cards. Any other state hides the model card and disables the
        // buttons.
        Enums.AmbaConnectionState connState = ambaConnection.getConnectionState();
        // 네트워크 미연결 상태 or 블랙박스 미연결 상태
        if(!connState.equals(Enums.AmbaConnectionState.Connected)) {
            // 블랙박스 연결을 하러 이동
            if(connState.equals(Enums.AmbaConnectionState.NotConnected)) {
                mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN,TitleBarFrag.ButtonType.HIDDEN);
                connectLayout.setVisibility(View.VISIBLE);
                connectedLayout.setVisibility(View.GONE);
                setButtonsEnabled(false);
            // 블랙박스가 클라이언트로 연결됨
            } else if(connState.equals(Enums.AmbaConnectionState.ClientConnected)) {
                boolean isSupportModel = Util.isSupportModel(ambaConnection);
                // An unsupported client model falls through, leaving the layout as it was.
                if(isSupportModel) {
                    mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
                    showFullProgress();
                    // The progress overlay covers the wait and is hidden whatever the result of
                    // the switch.
                    ambaConnection.switchToMain(new AmbaResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            hideFullProgress();
                        }
                    });

                    String modelName = ambaConnection.getModelId().toDisplayName();
                    connectedModelText.setText(modelName);
                    connectLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    setButtonsEnabled(true);
                }
            } else {
                mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
                connectedLayout.setVisibility(View.GONE);
                setButtonsEnabled(false);
            }

        } else { // 현재 네트워크를 확인 한 후에 AMBA 서버가 있으면서 연결 되있다면
            // 블랙박스가 사용자로 접속됨.
            mTitlebar.setButtons(TitleBarFrag.ButtonType.MENU, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);

            // In the Connected state, the title bar gets the menu button set above. The device is
            // switched to main mode under the progress overlay, and neither card is shown.
            showFullProgress();
            ambaConnection.switchToMain(new AmbaResultListener() {
                @Override
                public void onResult(boolean result) {
                    hideFullProgress();
                }
            });

            String modelName = ambaConnection.getModelId().toString();
            connectLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.GONE);
            setButtonsEnabled(true);

        }

        mTitlebar.setTitle(R.string.label_dashcam_tap_title);

        // The title-bar listener, cleared in onPause, returns 300 ms after resume; title-bar taps
        // before then go unhandled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitlebar.setListener(mCommonTitleListener);
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {

        // Taps caught by the duplicate-click check are dropped before any routing.
        if(isWhetherDuplicateClicks())
            return;

        switch ( v.getId()) {
            case R.id.blackbox_live_button:
            {
                // Live view is tried in any state but NotConnected.
                if(ambaConnection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
                    openLiveView();
                }
            }
            break;
            case R.id.blackbox_record_list:
            {
                // With a connection, the device is switched to sub mode and the list opens in the
                // callback whatever the result. Without one, the list opens at once.
                if(ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                        || ambaConnection.getConnectionState() == Enums.AmbaConnectionState.Connected) {
                    ambaConnection.switchToSub(new AmbaResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            mActivity.stackFragment(new MainMenuRecordListFrag());
                        }
                    });
                }
                else {
                    mActivity.stackFragment(new MainMenuRecordListFrag());
                }
            }
            break;
            case R.id.blackbox_client_connected: {
                // Tapping the connected-model card asks before disconnecting.
                showDisconnectDialog();
            } break;
            case R.id.blackbox_config:
            {
                // 설정으로 변경되었을 때 동작하도록
                if ((ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                        || ambaConnection.getConnectionState() == Enums.AmbaConnectionState.Connected) && !isSwitchingToSub) {
                    // The flag blocks further settings taps until the switchToSub callback runs;
                    // if it never runs, the settings row stays blocked.
                    isSwitchingToSub = true;
                    ambaConnection.switchToSub(new AmbaResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            mActivity.stackFragment(new WebSettingFragment());
                            isSwitchingToSub = false;
                        }
                    });
                }
            }
            break;
            case R.id.blackbox_info:
            {
                // Device info, like Wi-Fi settings below, opens only while connected, and no mode
                // switch is sent for either.
                if( ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                        || ambaConnection.getConnectionState() == Enums.AmbaConnectionState.Connected) {
                    mActivity.stackFragment(new BlackboxInfoFrag());
                }
            }
            break;
            case R.id.blackbox_ap:
            {
                if( ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                        || ambaConnection.getConnectionState() == Enums.AmbaConnectionState.Connected) {
                    mActivity.stackFragment(new WifiSettingFrag());
                }
            }
            break;
            case R.id.blackbox_connnect:
            {
                // The model picked decides which connection guide follows.
                Intent intent = new Intent(DashcamApplication.getContext(), SelectModelActivity.class);
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * General notifications are ignored on this screen.
     */
    @Override
    public void onGeneralNotification(Enums.AmbaNotification notice) {

    }

    @Override
    public void onAmbaStateChanged() {
        Log.d(TAG, "AmbaConnectState = " + AmbaConnection.getInstance().getConnectionState());
        // The layout is rebuilt for the new state.
        recreateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The progress overlay shown in onResume is hidden here so it doesn't outlive the
        // fragment.
        hideFullProgress();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setTargetFragment(null, -1);
    }

}
