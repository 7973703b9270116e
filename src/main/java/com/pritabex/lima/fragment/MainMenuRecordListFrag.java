/*
 * Shows the menu of recording folders for a dashcam and opens a list screen for the folder the
 * user picks. onResume rebuilds the rows through buildMenuItems each time the page comes back. The
 * device folders appear only while isConnected() holds, and some of them depend on what
 * ModelFunction reports for the model; Downloads is added in every case. onStart sets up a title
 * bar whose back button pops the back stack. A tap maps the row's menu id to an AmbaFile type and
 * stacks a RecordListFrag or one of its subclasses, while onAmbaStateChanged recreates the view
 * once the link drops.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;

public class MainMenuRecordListFrag extends PrefBaseFrag {

    private static final String tag = "MainMenuRecordListFrag";

    /**
     * Menu ids are given to PrefListItem.newArrow when rows are built and are switched on in
     * onItemSelected, so each id there must match one used here.
     */
    private static final int MENU_CONTINUOUS = 1;   //연속 녹화

    private static final int MENU_CONTINUOUS_ALT = 1;   //연속 녹화
    private static final int MENU_EVENT = 2;    //행거리 이벤트 녹화
    private static final int MENU_MOTION = 3;   //모션 감지 이벤트 녹화
    private static final int MENU_PARK = 4;     //주차중 감지 이벤트 녹화
    private static final int MENU_MANUAL = 5;   //수동 녹화
    private static final int MENU_DOWNLOADS = 6;//다운로드
    private static final int MENU_SOS = 7;      //충돌시 녹화 폴더

    private AmbaConnection connection;
    private PrefListItem continuousItem;    //연속 녹화
    private PrefListItem eventItem;         //행거리 이벤트 녹화
    private PrefListItem motionItem;        //모션 감지 이벤트 녹화
    private PrefListItem parkItem;          //주차중 감지 이벤트 녹화
    private PrefListItem manualItem;        //수동 녹화
    private PrefListItem sosItem;           //충돌시 녹화 폴더
    private PrefListItem downloadsItem;     //다운로드

    /**
     * Only BACK is handled: it pops the top back stack entry, and does nothing while mActivity is
     * null.
     */
    private TitleBarFrag.TitlebarListener titlebarListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType buttonType) {
            switch(buttonType) {
                case BACK:
                    if(mActivity != null) {
                        FragmentManager manager = mActivity.getSupportFragmentManager();
                        manager.popBackStack();
                    }
                    break;
            }
        }
    };

    /**
     * Clears the adapter first so that repeated onResume calls don't stack duplicate rows. When
     * connected, the order is continuous, then event if the model supports continuous incident
     * recording, then manual, then SOS if supported; downloads comes last. With no device
     * connected, downloads is the only row.
     */
    private void buildMenuItems() {
        mListAdapter.clear();

        if(isConnected()) {
            final ModelFunction model = ModelFunction.get();

            // 연속 녹화
            continuousItem = PrefListItem.newArrow(MENU_CONTINUOUS, getResources().getString(R.string.common_continuous));
            continuousItem.setEnabled(true);
            mListAdapter.add(continuousItem);

            if(model.supportContinuousIncidentRecording()) {
                // 행거리 이벤트 녹화
                eventItem = PrefListItem.newArrow(MENU_EVENT, getResources().getString(R.string.common_cont_event));
                eventItem.setEnabled(true);
                mListAdapter.add(eventItem);

            }

            // 수동 녹화
            manualItem = PrefListItem.newArrow(MENU_MANUAL, getResources().getString(R.string.common_manual_rec));
            manualItem.setEnabled(true);
            mListAdapter.add(manualItem);

            // The connection is used here only for the SOS row's label: a model name equal to
            // "DVR-C440" gets the manual-option string, and any other name gets the SOS string.
            connection = AmbaConnection.getInstance();
            if(model.supportSOSRecording()) {
                //충돌시 녹화 폴더
                sosItem = PrefListItem.newArrow(MENU_SOS, connection.getModelName().equals("DVR-C440") ? getResources().getString(R.string.common_manual_option) : getResources().getString(R.string.common_manual_sos));
                sosItem.setEnabled(true);
                mListAdapter.add(sosItem);
            }
        }

        // 다운로드
        downloadsItem = PrefListItem.newArrow(MENU_DOWNLOADS, getResources().getString(R.string.common_downloads));
        // Added outside the connection check, so this row is present whether or not a device is
        // connected.
        mListAdapter.add(downloadsItem);
    }

    /**
     * Left empty on this page; the rows come from buildMenuItems, called in onResume.
     */
    @Override
    protected void setListItems() {

    }

    @Override
    public void onAmbaStateChanged() {
        // On disconnect the view is recreated, which runs the lifecycle again and rebuilds the menu
        // without the device entries.
        if(AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.NotConnected) {
            recreateView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each id creates a new fragment whose setType picks the AmbaFile folder to list. Manual and
     * downloads use their own subclasses, and the downloads type is set through a DownloadsFrag
     * cast. An id with no case leaves fragment null, and nothing is stacked.
     */
    @Override
    protected void onItemSelected(int menuId) {
        Logger.d(tag, "onItemSelected("+menuId+")");

        RecordListFrag fragment = null;
        switch(menuId) {
            case MENU_CONTINUOUS:
                fragment = new RecordListFrag();
                fragment.setType(AmbaFile.Type.Contiuous);
                break;
            case MENU_EVENT:
                fragment = new RecordListFrag();
                fragment.setType(AmbaFile.Type.Event);
                break;
            case MENU_MOTION:
                fragment = new RecordListFrag();
                fragment.setType(AmbaFile.Type.Motion);
                break;
            case MENU_PARK:
                fragment = new RecordListFrag();
                fragment.setType(AmbaFile.Type.Park);
                break;
            case MENU_MANUAL:
                fragment = new ManualRecFrag();
                fragment.setType(AmbaFile.Type.Manual);
                break;
            case MENU_DOWNLOADS:
                fragment = new DownloadsFrag();
                ((DownloadsFrag)fragment).setType(AmbaFile.Type.Download);
                break;
            case MENU_SOS:
                fragment = new RecordListFrag();
                fragment.setType(AmbaFile.Type.SosRec);
                break;

            default:
                break;
        }

        if(fragment != null) {
            mActivity.stackFragment(fragment);
        }
    }

    /**
     * Rebuilding on every resume means that returning from a folder, or coming back after a
     * reconnect, shows rows for the current connection and model.
     */
    @Override
    public void onResume() {
        super.onResume();

        mSetting = null;
        buildMenuItems();
    }

    /**
     * The title bar is set up in onStart on this page, and it uses this page's own
     * titlebarListener rather than the shared listener.
     */
    @Override
    public void onStart() {
        super.onStart();

        mTitlebar.setTitle(R.string.menu_label_reclist);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(titlebarListener);
    }
}
