/*
 * Builds the app-information settings list and handles taps on its rows. setListItems adds rows
 * for the installed version, the latest version, the open-source licence and, when connected, the
 * IF unit, and sends the latest.version request with this fragment as listener. The reply arrives
 * in onListCompleted, which writes the server's version into the latest-version row. The other
 * callbacks only log, or also show a toast for network and parsing failures. onItemSelected routes
 * row taps by item id, and stateFlag counts taps on the current-version row between resumes.
 */
package com.pritabex.lima.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.pritabex.lima.BuildConfig;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.TermsActivity;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.VersionEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.VersionWorker;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFrag;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

public class AppInfoFrag extends PrefBaseFrag implements IContentListListener {
    private final static String TAG= "AppInfoFrag";
    /**
     * Counts taps on the current-version row since the last onResume. Only the tap that brings it
     * to exactly 5 opens the experimental screen, so later taps do nothing until the next resume
     * resets it.
     */
    private int stateFlag = 0;

    // 아이템 식별자
    private final static int ITEM_ID_CURRENT_VERSION = 1;
    /**
     * Row whose sub text onListCompleted fills with the server's latest version.
     */
    private final static int ITEM_ID_VERSION_TEXT = 2;

    public final static int ITEM_ID_EMPTY = 3;
       private final static int ITEM_ID_LICENSE = 4;

    private final static int ITEM_ID_IF_UNIT = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onItemSelected(int itemId) {

        switch (itemId) {
            // Five taps on the current version open the experimental features, in a build that
            // supports them.
            case ITEM_ID_CURRENT_VERSION: {
                if (++stateFlag == 5 && BuildConfig.isExperimentalModeSupported) {
                    mActivity.stackFragment(new BetaTestSettingFrag());
                }
            } break;
            case ITEM_ID_LICENSE: {
                // Opens the terms screen as the licence viewer, titled from resources; the extras
                // are looked up by these literal keys where they are read.
                Intent intent = new Intent(getActivity(), TermsActivity.class);
                intent.putExtra("intent_key_title", getActivity().getString(R.string.open_source_license));
                intent.putExtra("intent_key_url", "");
                startActivity(intent);
            } break;
            case ITEM_ID_IF_UNIT: {
                IFUnitFrag frag = IFUnitFrag.newInstance();
                mActivity.stackFragment(frag);
            } break;
        }

    }

    //===== 네트워크 Call Back
    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d(TAG, "onListCompleted(" + worker + ", " + request + ")");
        // Only VersionWorker replies are handled; a completion from any other worker is ignored.
        if(worker instanceof VersionWorker) {
            VersionWorker versionWorker = (VersionWorker) worker;
            // The result code comes from the first header entry and "000" means success. Any other
            // code goes to the error toast in brackets, and so does a missing one, since
            // TextUtils.equals(null, "000") is false.
            String result = versionWorker.getHeaderInfo().get(0).getValue("resultCd");
            ArrayList<VersionEntry> list = versionWorker.getBodyInfo();
            if(TextUtils.equals(result, "000")) {
                // The first body entry carries the version, e.g. 2.1.0 becomes "V.2.1.0" in the
                // row; notifyDataSetChanged then redraws the list.
                String version = list.get(0).getValue("version");
                PrefListItem item = mListAdapter.getItemById(ITEM_ID_VERSION_TEXT);
                item.mSubText = "V." + version;
                mListAdapter.notifyDataSetChanged();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + result + "]");
            }
        }

    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // A failed list request is only logged, with no toast, unlike the network and parsing
        // callbacks below.
        Logger.d(TAG, "onListFailed(" + worker + ", " + request + ")");
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d(TAG, "onNetworkBlock(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d(TAG, "onNetworkFailed(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d(TAG, "onParsingException(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tap count restarts on every resume, including the return from the experimental
        // screen, so the five taps must fall within one visit.
        stateFlag = 0;

        // ActionBar, title, buttons
        mTitlebar.setTitle(R.string.menu_app_info);
        // Only the back button is shown, and the common title listener handles it.
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d(TAG, "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    protected void setListItems() {
        Activity activity = getActivity();
        Resources res = activity.getResources();

        // 현재 버전
        String version;
        try {
            // The installed package's versionName fills the current-version row; if the lookup
            // fails, the row shows V.0.0.0 instead.
            PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            version = "V." + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, e.getLocalizedMessage());
            version = "V.0.0.0";
        }
        PrefListItem item = PrefListItem.newRightText(ITEM_ID_CURRENT_VERSION,
                res.getString(R.string.common_current_version), version);
        // Rows appear in the order they are added: current version first.
        mListAdapter.add(item);

        // The latest version is filled in when the latest.version reply arrives.
        item = PrefListItem.newRightText(ITEM_ID_VERSION_TEXT, res.getString(R.string.common_latest_version), "");
        mListAdapter.add(item);
        // The URL is the resource format string filled with the server URL. The new Handler binds
        // to the calling thread's looper, and this fragment is passed as the listener that
        // receives the reply.
        RequestHelper.requestSgw("latest.version", String.format(res.getString(R.string.request_latest_version),
                RequestHelper.getServerUrl()), null, this, null, new Handler());

        // 오픈소스 라이선스
        item = PrefListItem.newArrow(ITEM_ID_LICENSE, res.getString(R.string.open_source_license));
        mListAdapter.add(item);

        // The IF unit is a device of the connected dashcam.
        if (isConnected()) {
            // Checked only while the list is built, so the row reflects the connection at that
            // moment.
            item = PrefListItem.newArrow(ITEM_ID_IF_UNIT, res.getString(R.string.title_ifunit_info));
            mListAdapter.add(item);
        }
    }

}
