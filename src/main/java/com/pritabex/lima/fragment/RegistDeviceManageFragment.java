/*
 * Lists the blackbox devices returned by a server request and opens a name-edit screen for the one
 * tapped. onCreateView starts the request under a full-screen progress and then lets the base
 * class build the list. onListCompleted fills the adapter with one row per entry, and every
 * outcome callback hides the progress. Row ids equal positions in blackboxEntries, and
 * onItemSelected uses them to pass on the device's uuid and decoded nickname.
 */
package com.pritabex.lima.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxListWorker;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

public class RegistDeviceManageFragment extends PrefBaseFrag implements IContentListListener {

    private static final String TAG = "RegistDeviceManageFragment";
    /**
     * Holds only the last row built in onListCompleted.
     */
    private PrefListItem selectedItem;
    /**
     * Entries from the last successful response, in row order; null until then.
     */
    private ArrayList<BlackboxListEntry> blackboxEntries = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The request starts before super.onCreateView creates mListAdapter; rows are added to
        // that adapter in onListCompleted.
        requestBlackboxList();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setListItems() {
    }

    @Override
    protected void onItemSelected(int id) {
        Logger.d(TAG, "onItemSelected(" + id + ")");
        Fragment frag = null;
        frag = new DeviceNameEditFrag();
        Bundle bundle = new Bundle();
        // id is the entry index given to PrefListItem.newArrow, so it selects the tapped entry;
        // the third row has id 2.
        bundle.putString("uuid", blackboxEntries.get(id).getValue("uuid"));
        // The nickname is stored Base64-encoded and is decoded with the platform default charset
        // before being passed on.
        byte[] temp = Base64.decode(blackboxEntries.get(id).getValue("nickname"), Base64.DEFAULT);
        String value = blackboxEntries.get(id).getValue("model");
        String data = new String(temp);
        bundle.putString("nickname", data);
        frag.setArguments(bundle);
        mActivity.stackFragment(frag);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle(R.string.regist_device_manage);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }

    private void requestBlackboxList() {
        this.showFullProgress();
        // The Handler is created on the calling thread and passed along with this fragment as the
        // list listener.
        Handler handler = new Handler();
        RequestHelper.requestSgw(
                "blackbox.list",
                String.format(getResources().getString(R.string.request_blackbox_list), RequestHelper.getServerUrl()),
                null, this, null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // Only BlackboxListWorker results are read; any other worker just ends the progress below.
        if (worker instanceof BlackboxListWorker) {
            BlackboxListWorker w = (BlackboxListWorker) worker;
            String resultCode = w.getHeaderInfo().get(0).getValue("resultCd");
            // Only result code "000" fills the list; any other code is shown in a toast with the
            // code in brackets.
            if (resultCode.equals("000")) {
                ArrayList<BlackboxListEntry> result = w.getBodyInfo();
                blackboxEntries = result;
                if (blackboxEntries != null) {
                    if (blackboxEntries.size() > 0) {
                        for (int i = 0; i < blackboxEntries.size(); i++) {
                            byte[] temp = Base64.decode(blackboxEntries.get(i).getValue("nickname"), Base64.DEFAULT);
                            String value = blackboxEntries.get(i).getValue("model");
                            String data = new String(temp);
                            // The row label is the nickname followed by the model in parentheses,
                            // and its id is the entry index i.
                            selectedItem = PrefListItem.newArrow(i, data + " (" + value + ")");
                            mListAdapter.add(selectedItem);
                        }
                    }
                }
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
        // Runs for every worker type and result code, so the progress overlay is removed after any
        // completed response.
        hideFullProgress();
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // Each failure callback only logs and removes the progress; the list stays as it was and
        // no message is shown.
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
        hideFullProgress();
    }
    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        hideFullProgress();
    }
    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
        hideFullProgress();
    }
    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
        hideFullProgress();
    }
    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
        hideFullProgress();
    }
}
