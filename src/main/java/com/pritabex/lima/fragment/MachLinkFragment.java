/*
 * Base class for the screens hosted in MainActivity. onCreate caches the MainActivity and its
 * shared title bar, so subclasses must call super.onCreate before they use mActivity or mTitlebar.
 * Between onResume and onPause each screen is registered as a listener on the AmbaConnection
 * singleton; the default handlers only log, and subclasses override them and call super. The class
 * also provides a createFragment factory from the int constants at the bottom to screen instances,
 * and a shared title-bar listener. It adds progress-overlay helpers, a one-second duplicate-click
 * guard and a help-guide flag that is set on the first pause.
 */
package com.pritabex.lima.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.SelectBlackboxActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.util.Logger;

public abstract class MachLinkFragment extends Fragment implements AmbaConnectionListener {

    /**
     * The title bar belongs to the activity and is shared, so each screen sets its own buttons and
     * listener when it starts or resumes.
     */
    protected TitleBarFrag mTitlebar;
    private RuntimeEnv runtimeEnv;
    /**
     * Time of the last accepted click in uptime milliseconds; it starts at 0.
     */
    private long lastClickTime;
    private final long duplicateClickInterval = 1000;

    /**
     * Pops the top back-stack entry whatever it is; a null activity or a thrown exception leaves
     * the stack unchanged.
     */
    public void goBackToMainCloudTab() {
        FragmentActivity lc = mActivity;
        if (lc == null) return;
        try {
            lc.getSupportFragmentManager().popBackStack();
        }
        catch (Exception e) {}
    }

    /**
     * Maps a screen constant to a new instance; an id with no case returns null.
     */
    public static MachLinkFragment createFragment(int id) {
        MachLinkFragment page = null;

        switch (id) {
            case MAIN_MENU_LIVE: page = new MainMenuLiveFrag(); break;
            case MAIN_MENU_NOTIFICATION: page = new MainMenuNotificationFrag(); break;
            case MAIN_MENU_SETTING: page = new MainMenuSettingFrag(); break;
            case APPINFO_LABEL: page = new AppInfoFrag(); break;
            case BBXINFO_LABEL: page = new BlackboxInfoFrag(); break;
            case BBXBASIC_LABEL: page = new BlackboxSettingFrag(); break;
            case CLOUD_LABEL: page = new CloudVideoFrag(); break;
            case GPSINFO_LABEL: page = new GpsInfoFrag(); break;
            case MEMMANAGE_LABEL: page = new ManageMemFrag(); break;
            case DUALMANAGE_LABEL: page = new ManageDualsaveFrag(); break;
            case FIRMWARE_LABEL: page = new FirmwareFrag(); break;
            case BLACKBOX_CONNECT_LABEL: page = new BlackboxConnectFrag(); break;
            // Record-list screens share one class, and setType picks the file category before the
            // fragment is attached.
            case VIDEO_MEDIA_CONTIUOUS: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Contiuous);
            } break;
            case VIDEO_MEDIA_MOTION: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Motion);
            } break;
            case VIDEO_MEDIA_PARKING: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Park);
            } break;
            case VIDEO_MEDIA_EMERGENCY: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Event);
            } break;
            case VIDEO_MEDIA_MANUAL: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Manual);
            } break;
            case VIDEO_MEDIA_DOWNLOADS: {
                // The cast requires DownloadsFrag to be a RecordListFrag subtype; otherwise it
                // throws ClassCastException.
                page = new DownloadsFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.Download);
            } break;
            case VIDEO_MEDIA_TIMELAPSE: {
                page = new RecordListFrag();
                ((RecordListFrag)page).setType(AmbaFile.Type.TimeLapse);
            } break;
            case LIVE_BUTTON_MANUAL_REC: page = new ManualRecFrag();
                break;
        }

        return page;
    }

    protected MainActivity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the host is not a MainActivity.
        mActivity = (MainActivity)getActivity();
        mTitlebar = mActivity.getTitlebar();
        try {
            // If this throws NullPointerException, runtimeEnv stays null and onPause skips the
            // help-guide step.
            runtimeEnv = RuntimeEnv.getInstance(getContext());
        }catch (NullPointerException e){}
    }
    protected void hideFullProgress() {
        mActivity.hideFullProgress();
    }
    protected void showFullProgress() {
        mActivity.showFullProgress();
    }
    @Override
    public void onAmbaStateChanged() {
        Logger.v("ContentValues", "onAmbaStateChanged: " + AmbaConnection.getInstance().getConnectionState());
    }
    public void onBackPressed() {
    }

    /**
     * Rebuilds this screen by detaching and re-attaching it, which runs onCreateView and onResume
     * again: one transaction each, as one that holds both is a no-op.
     */
    protected void recreateView() {
        mActivity.getSupportFragmentManager().beginTransaction().detach(this).commitNow();
        mActivity.getSupportFragmentManager().beginTransaction().attach(this).commitNow();
    }

    public void onConnection() {
    } ;
    @Override
    public void onGeneralNotification(Enums.AmbaNotification notification) {
        Logger.v("ContentValues", "Notification not handled: " + notification);
    }
    @Override
    public void onPause() {
        // Deregisters first, so no connection callback arrives while the screen is paused.
        AmbaConnection.getInstance().removeListener(this);
        // The first pause after the flag is off turns it on and hides the help layout; later
        // pauses change nothing.
        if(runtimeEnv != null && !runtimeEnv.isHelpGuideDisplay()){
            runtimeEnv.setHelpGuideDisplay(true);
            mActivity.setHelpLayoutVisibility(View.GONE);
        }
        super.onPause();

    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered after super.onResume, which pairs with the removal in onPause.
        AmbaConnection.getInstance().addListener(this);
    }


    /**
     * BACK pops the stack, MENU opens SelectBlackboxActivity, and ALARM stacks the notification
     * screen through createFragment; other buttons are ignored.
     */
    protected TitleBarFrag.TitlebarListener mCommonTitleListener = new TitleBarFrag.TitlebarListener() {
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
            if (type == TitleBarFrag.ButtonType.BACK) {
                FragmentActivity lc = mActivity;
                if (lc == null) return;
                try {
                    lc.getSupportFragmentManager().popBackStack();
                }catch (Exception e){}
            } else if (type == TitleBarFrag.ButtonType.MENU){
                Intent intent = new Intent(mActivity, SelectBlackboxActivity.class);
                mActivity.startActivity(intent);
            } else if (type == TitleBarFrag.ButtonType.ALARM) {
                mActivity.stackFragment(createFragment(MAIN_MENU_NOTIFICATION));
            }
        }
    };

    /**
     * Returns true for a click within 1000 ms of the last accepted one. Clicks at 5000 and 5800
     * give false then true, and lastClickTime stays 5000; a click at 6001 differs by 1001, so it
     * is accepted and becomes the new reference.
     */
    protected boolean isWhetherDuplicateClicks(){
        boolean b = false;
        long currentTime = SystemClock.uptimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD <= duplicateClickInterval) {
            b =  true;
        }
        else {
            lastClickTime = currentTime;
            b =  false;
        }
        return b;
    }
    /**
     * The values are unique across all groups below, which lets createFragment use one switch for
     * them.
     */
    public static final int MAIN_MENU_LIVE = 20;
    public static final int MAIN_MENU_NOTIFICATION = 22;
    public static final int MAIN_MENU_SETTING = 21;


    // Setting
    static public final int APPINFO_LABEL = 10;
    static public final int BBXINFO_LABEL = 11;
    static public final int GPSINFO_LABEL = 12;
    static public final int BBXBASIC_LABEL = 8;
    static public final int FIRMWARE_LABEL = 16;
    static public final int MEMMANAGE_LABEL = 6;
    static public final int DUALMANAGE_LABEL = 7;
    static public final int CLOUD_LABEL = 18;
    static public final int BLACKBOX_CONNECT_LABEL = 19;

    // Video Media Record List
    static public final int VIDEO_MEDIA_CONTIUOUS = 1;
    static public final int VIDEO_MEDIA_EMERGENCY = 2;
    static public final int VIDEO_MEDIA_MOTION = 3;
    static public final int VIDEO_MEDIA_PARKING = 4;
    static public final int VIDEO_MEDIA_MANUAL = 5;
    static public final int VIDEO_MEDIA_DOWNLOADS = 15;
    static public final int VIDEO_MEDIA_TIMELAPSE = 17;

    // Live
    static public final int LIVE_BUTTON_MANUAL_REC = 13;
}
