/*
 * Lists parking-shock recordings fetched from the server (recordMode "02") for the blackbox uuid
 * passed in the arguments, marks each one already present in the local save directory as
 * downloaded, and can auto-play a recording named in the arguments once the list arrives. A
 * registered broadcast receiver reloads the list on push messages of type "04". Deleting removes
 * only the local downloaded copies, one file per posted step on the list view's queue, with
 * progress reported to the caller's listener. Every network failure path hides the progress view
 * and shows one dialog whose confirm button closes the fragment.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.adapter.RecListWifiAdapter;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaFileListener;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.RecordListEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.DeleteRecordListWorker;
import com.pritabex.lima.network.worker.RecordListWorker;
import com.pritabex.lima.player.vlc.VlcPlayer;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ParkingShocksFrag extends RecordListFrag
        implements IContentListListener
 {
    private final String logTag = ParkingShocksFrag.class.getSimpleName();
    /**
     * Read from the "uuid" argument in onCreate; it is both handed to setBlackboxUUID and sent as
     * the uuid parameter of every list request.
     */
    private String uuid;
    /**
     * Set once from the "fileName" argument; it is cleared only after a successful auto-play, so a
     * later reload retries the search if no match was found.
     */
    private String pendingFileName;
    private boolean pendingPlay = false;
    private int pendingIndex = -1;
    /**
     * Created on the thread that constructs the fragment and passed along with each list request.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced on every successful list response and read again by the auto-play search.
     */
    private ArrayList<RecordListEntry> recordList;

    @Override
    protected RecListWifiAdapter getRecListAdapter() {
        return new RecListWifiAdapter(getActivity());
    }

    @Override
    protected void changeTitleButtons() {
        mTitlebar.setButtons(TitleBarFrag.ButtonType.CANCEL, TitleBarFrag.ButtonType.COPY,
                TitleBarFrag.ButtonType.TRASH);
    }

    /**
     * The first menu entry is export when export is true and download otherwise; delete is always
     * added second.
     */
    @Override
    protected void fillListItems(Boolean export) {
        PopupListAdapter.PopupListItem listItem;
        if (export == true) {
            listItem = new PopupListAdapter.PopupListItem(mListLabelExport);
        } else {
            listItem = new PopupListAdapter.PopupListItem(mListLabelDownload);
        }
        mItemMenuDialog.addListItem(listItem);
        listItem = new PopupListAdapter.PopupListItem(mListLabelDelete);
        mItemMenuDialog.addListItem(listItem);
    }

    /**
     * Copies the selection so later changes to the caller's list do not affect the run; assigning
     * deleteContext replaces any delete already in progress.
     */
    @Override
    protected void doDeleteFiles(AmbaFileListener listener, ArrayList<AmbaFile> selectedFiles) {
        DeleteContext context = new DeleteContext();
        context.listener = listener;
        context.files = new ArrayList<>(selectedFiles);
        context.index = 0;
        deleteContext = context;
        deleteNextFile5();
    }

    private class DeleteContext {
        AmbaFileListener listener;
        ArrayList<AmbaFile> files;
        int index;
    }

    /**
     * Null means no delete is running; both cancel and completion set it to null, and the next
     * posted step then returns early.
     */
    private ParkingShocksFrag.DeleteContext deleteContext;

    /**
     * Posting to the list view runs each step on the UI thread, one step per message-queue pass,
     * so the UI stays responsive between files.
     */
    private void postToListView(Runnable runnable) {
        mListView.post(runnable);
    }

    /**
     * Processes the file at context.index; it deletes only the local copy at getLocalFilename, and
     * the remote recording is not touched here.
     */
    private void deleteNextFile5() {

        DeleteContext context = deleteContext;
        if (context == null) {
            Logger.v(logTag, "deleteContext is null on deleteNextFile()");
            return;
        }
        ArrayList<AmbaFile> files = context.files;
        if (files == null) {
            Logger.v(logTag, "deleteContext.files is null on deleteNextFile()");
            return;
        }
        final int total = files.size();
        final int currentIndex = context.index;
        // Guards against an index that has already run past the list, for example after an empty
        // selection.
        if (total <= currentIndex) {
            Logger.v(logTag, "deleteContext.files.size() = "
                    + total + " while deleteContext.index = " + currentIndex);
            return;
        }
        final AmbaFile currentFile = context.files.get(currentIndex);
        Logger.v(logTag, "Deleting file: " + currentFile);

        String path = currentFile.getLocalFilename();
        File downlodFile = new File(path);
        // The boolean result of delete is ignored, so a missing local file still counts as
        // processed.
        downlodFile.delete();

        final int index = currentIndex + 1;
        final AmbaFileListener listener = deleteContext.listener;
        // Example with 2 files: the listener receives (f0, 0, 2), then (f1, 1, 2), then (f1, 2,
        // 2); the final call, where index equals total, marks completion.
        if (listener != null) {
            postToListView(new Runnable() {
                @Override
                public void run() {
                    listener.onFileProgress(currentFile, currentIndex, total);
                }
            });
        }
        // Storing the next index and posting the next call, rather than recursing directly, lets a
        // cancel that arrives in between stop the chain.
        if (index < total) {
            deleteContext.index = index;
            postToListView(new Runnable() {
                @Override public void run() {
                    deleteNextFile5();
                }
            });
        } else {
            if (listener != null) {
                postToListView(new Runnable() {
                    @Override public void run() {
                        listener.onFileProgress(currentFile, total, total);
                    }
                });
            }
            deleteContext = null;
        }
    }

    /**
     * Progress runnables already posted still reach the listener, but any posted step sees the
     * null context and stops.
     */
    @Override
    protected void doCancelDeletingFiles() {
        Logger.w(logTag, "Canceling Deleting Files");
        deleteContext = null;

    }

    @Override
    protected AmbaFile.Type getStorageType() {
        return AmbaFile.Type.ParkingShock;
    }

    @Override
    protected String getFilePrefix() {
        return "REC";
    }

    @Override
    protected String getRemoteRootPath() {
        return "/tmp/fuse_d";
    }

    @Override
    protected TitleBarFrag.ButtonType getTitleLeftButtonType() {
        return TitleBarFrag.ButtonType.BACK;
    }

    @Override
    protected int getTitleResId() {
        return R.string.str_parking_shock_video;
    }

    /**
     * Arguments are optional; the receiver registered here is unregistered in onDestroy only if an
     * activity is present at that point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uuid = getArguments().getString("uuid");
            pendingFileName = getArguments().getString("fileName");
            setBlackboxUUID(uuid);
        }

        pushReceiver = new ParkingShocksFrag.PushReceiver();
        if (getActivity() != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.pritabex.lima.ACTION_PUSH");
            getActivity().registerReceiver(pushReceiver, intentFilter);
        }
    }

    /**
     * Progress shown here is hidden by onListCompleted or by one of the failure callbacks;
     * select-all is reset because the list is about to be replaced.
     */
    @Override
    protected void requestList() {
        Logger.v(logTag, "requestList()");
        showFullProgress();

        requestRecordList(uuid);

        mAllSelectCheckBox.setChecked(false);

        updateUpperButtons();
    }

    /**
     * The URL comes from a format string filled with the server URL, and the body is JSON holding
     * uuid and recordMode "02"; this fragment receives the worker callbacks.
     */
    private void requestRecordList(String uuid) {
        String requestUrl = String.format(
                getResources().getString(R.string.request_record_recordList),
                RequestHelper.getServerUrl());

        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("recordMode", "02");
        String requestBody = JsonUtil.mapToJsonString(params);

        RequestHelper.requestSgw("record.recordlist", requestUrl, requestBody, this,
                null, handler);
    }

    /**
     * Dispatches on the worker type: list results, delete results, and anything else passed to the
     * superclass.
     */
    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest req) {
        if (worker instanceof RecordListWorker) {
            if (recordList != null && recordList.size() > 0) {
                recordList.clear();
            }
            recordList = ((RecordListWorker) worker).getBodyInfo();

            ArrayList<HeaderEntry> headerEntryList  = ((RecordListWorker) worker).getHeaderInfo();
            // Only the first header entry's resultCd is checked, and "000" is the only value
            // treated as success.
            String code = headerEntryList.get(0).getValue("resultCd");
            if (TextUtils.equals(code, "000")) {
                if (recordList != null && recordList.size() > 0) {
                    File localFile;
                    String path;
                    ArrayList<AmbaFile> files = new ArrayList<>();
                    int index = 0;
                    // Local indexes are 1-based: the first record gets index 1 and the third gets
                    // index 3.
                    for (int i = 0; i < recordList.size(); i++) {
                        AmbaFile file = AmbaFile.getServerFile(recordList.get(i));

                        path = AmbaFile.getLocalSaveDirectory()
                                + recordList.get(i).getValue("recordFileName");
                        localFile = new File(path);

                        index++;
                        file.index = index;
                        // downloaded is true exactly when a file with the record's recordFileName
                        // exists in the local save directory.
                        file.downloaded = localFile.exists() ? true : false;
                        files.add(file);

                        Logger.d(logTag, "get local path = " + localFile
                                + "\nindex = " + file.index
                                + "\nisDownloaded = " + file.downloaded);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    // The full sorted list is kept in mTotalList, and the adapter shows only the
                    // subset for the current tab.
                    mTotalList = mListAdapter.sortList(files);
                    mListAdapter.setFiles(getList(getCurrentTab()));
                    mListAdapter.notifyDataSetChanged(true);

                    // Play the file named in the arguments, if it is in the list
                    if (pendingFileName != null && !pendingFileName.isEmpty()) {
                        for (int i = 0; i < recordList.size(); i++) {
                            if (TextUtils.equals(
                                    recordList.get(i).getValue("recordFileName"), pendingFileName)) {
                                pendingPlay = true;
                                pendingIndex = i;
                                break;
                            }
                        }
                        if (pendingPlay && pendingIndex != -1) {
                            Intent intent = new Intent(mActivity, VlcPlayer.class);
                            intent.putExtra("videoPath", recordList.get(pendingIndex).getValue("recordDownUrl"));
                            intent.putExtra("videoName", recordList.get(pendingIndex).getValue("recordFileName"));
                            intent.putExtra("remoteParamCheck", true);
                            // File names containing PAK, MOT or TIM also get the low_frame_rate
                            // extra set to "low".
                            if (pendingFileName.contains("PAK")
                                    || pendingFileName.contains("MOT")
                                    || pendingFileName.contains("TIM")) {
                                intent.putExtra("low_frame_rate", "low");
                            }
                            startActivity(intent);

                            // The pending state is reset so that later reloads, such as those
                            // triggered by a push, do not start playback again.
                            pendingPlay = false;
                            pendingIndex = -1;
                            pendingFileName = null;
                        } else {
                            // When there is no match, a list-empty toast is shown and
                            // pendingFileName stays set for the next reload.
                            Util.showToast(DashcamApplication.getContext(),
                                    DashcamApplication.getContext().getResources()
                                            .getString(R.string.common_rec_list_empty));
                        }
                    }
                } else {
                    // For an empty result, the list is hidden, the stored list is cleared, and the
                    // empty view is shown; no auto-play toast appears in this branch.
                    mListView.setVisibility(View.GONE);
                    if (mTotalList != null && !mTotalList.isEmpty()) {
                        mTotalList.clear();
                    }
                    mListAdapter.setFiles(getList(getCurrentTab()));
                    mListAdapter.notifyDataSetChanged(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                updateUpperButtons();
            } else {
                showConnectionFailDialog();
            }
            hideFullProgress();
        } else if (worker instanceof DeleteRecordListWorker) {
            // A successful delete shows a toast and reloads the list, and that reload shows its
            // own progress; a failed delete shows a network-error toast with the result code
            // appended.
            ArrayList<HeaderEntry> headerEntryList  = ((DeleteRecordListWorker) worker).getHeaderInfo();
            String code = headerEntryList.get(0).getValue("resultCd");
            if (TextUtils.equals(code, "000")) {
                String deletedInfoString = getResources().getString(R.string.format_complete_delete);
                Util.showToast(mActivity,
                        deletedInfoString);

                requestList();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + code + "]");
            }
            hideFullProgress();
        } else {
            super.onListCompleted(worker, req);
        }
    }

    /**
     * This failure callback, like the four below it, hides progress and offers the same
     * leave-the-screen dialog.
     */
    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest req) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest req) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest req) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest req) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest req) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    /**
     * Only the confirm button is visible; pressing it pops this fragment and dismisses the dialog,
     * and returning true for every button reports the click as handled.
     */
    private void showConnectionFailDialog() {
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.information);
        dialog.setMainText(R.string.str_server_connection_fail_maintext_dialog_popup);
        dialog.setSubCenterText(R.string.str_server_connection_fail_subtext_dialog_popup);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex which) {
                if (which == DialogBase.ButtonIndex.BUTTON_1) {
                    mActivity.getSupportFragmentManager().popBackStack();
                    dialog.cancel();
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Any push broadcast of type "04" reloads the list, whatever screen state the list is in.
     */
    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(logTag, action);

            if (TextUtils.equals(action, "com.pritabex.lima.ACTION_PUSH")) {
                String type = intent.getStringExtra("type");

                if (TextUtils.equals(type, "04")) {
                    requestList();
                }
            }
        }
    }

    private PushReceiver pushReceiver;

    /**
     * If no activity existed during onCreate, the receiver was never registered, and this check
     * only guards against the current activity being null.
     */
    @Override
    public void onDestroy() {
        if (pushReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(pushReceiver);
        }

        super.onDestroy();
    }

     @Override
     public View onCreateView(LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {

        // The parking-shock info view is inserted at position 1 of rec_layout, directly after its
        // first child, and its text picks up the app typeface recursively.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView != null) {
            LinearLayout baseLayout = (LinearLayout) rootView.findViewById(R.id.rec_layout);

            View infoView = mActivity.getLayoutInflater().inflate(R.layout.view_parkingshock_info, null);
            ViewGroup parent = (ViewGroup) infoView;
            Util.applyTypefaceRecursive(parent, mEnv.getTypeface());

            baseLayout.addView(infoView, 1);

        }

        return rootView;
    }
}
