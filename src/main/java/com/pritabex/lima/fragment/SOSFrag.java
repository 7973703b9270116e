/*
 * Shows the server's list of recordings for one device, requested by uuid with a fixed recordMode,
 * on top of the record-list screen inherited from RecordListFrag. requestList starts the request,
 * and onListCompleted turns the parsed entries into AmbaFile rows, marking each row whose file
 * already exists in the local save directory. When the fragment was opened with a fileName
 * argument, onListCompleted also opens the player for that entry once. A broadcast receiver
 * registered in onCreate and removed in onDestroy reloads the list on push type "05".
 * doDeleteFiles removes local copies one file per step, each step posted to the list view's UI
 * queue.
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
import android.widget.TextView;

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

public class SOSFrag extends RecordListFrag implements IContentListListener {
    private final String tag = SOSFrag.class.getSimpleName();
    private ArrayList<RecordListEntry> recordList;
    private String blackboxUuid;
    /**
     * Set from the "fileName" argument and cleared after that file has been handed to the player,
     * so the player opens only on the first list load that contains it.
     */
    private String pendingFileName;

    private PushReceiver pushReceiver;
    /**
     * playPending and pendingIndex carry the result of the search for pendingFileName to the play
     * step that follows it; both are reset to false and -1 once the player starts.
     */
    private boolean playPending = false;
    private int pendingIndex = -1;

    /**
     * Passed to RequestHelper with each list request, so the listener callbacks below are
     * delivered through this handler.
     */
    private final Handler handler = new Handler();

    /**
     * Holds the progress of the current delete run; null when no run is active or after a cancel.
     */
    private DeleteContext deleteContext;

    @Override
    protected String getFilePrefix() {
        return "REC";
    }

    @Override
    protected String getRemoteRootPath() {
        return "/tmp/fuse_d";
    }

    @Override
    protected AmbaFile.Type getStorageType() {
        return AmbaFile.Type.SOS;
    }

    @Override
    protected TitleBarFrag.ButtonType getTitleLeftButtonType() {
        return TitleBarFrag.ButtonType.BACK;
    }

    @Override
    protected int getTitleResId() {
        return R.string.menu_sos_video;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uuid selects which device's recordings are requested and is also passed to the parent
        // through setBlackboxUUID; without arguments blackboxUuid stays null.
        if (getArguments() != null) 
        {
            blackboxUuid = getArguments().getString("uuid");
            pendingFileName = getArguments().getString("fileName");

            setBlackboxUUID(blackboxUuid);
        }

        pushReceiver = new PushReceiver();

        // Registered only when attached to an activity; onDestroy runs the matching unregister
        // under the same check.
        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pritabex.lima.ACTION_PUSH");
            getActivity().registerReceiver(pushReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            LinearLayout layout = rootView.findViewById(R.id.rec_layout);
            View view = mActivity.getLayoutInflater().inflate(R.layout.view_parkingshock_info, null);
            Util.applyTypefaceRecursive((ViewGroup)view, mEnv.getTypeface());
            TextView sosInfoText = view.findViewById(R.id.video_info_text);
            sosInfoText.setText(getString(R.string.str_sos_info));
            layout.addView(view, 1);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (pushReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(pushReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // Handles only the two worker types this fragment knows about; any other worker goes to
        // RecordListFrag's handler.
        if (worker instanceof RecordListWorker) {
            // The old list is emptied before recordList is replaced by the newly parsed body.
            if (recordList != null && recordList.size() > 0) {
                recordList.clear();
            }

            RecordListWorker recWorker = (RecordListWorker) worker;
            //파싱된 객체 리스트
            recordList = recWorker.getBodyInfo();
            String resultCd = recWorker.getHeaderInfo().get(0).getValue("resultCd");

            // Only resultCd "000" builds the list; any other code shows the connection-failure
            // dialog, whose confirm button leaves the screen.
            if (TextUtils.equals(resultCd, "000")) {
                if (recordList != null && recordList.size() > 0) {
                    ArrayList<AmbaFile> files = new ArrayList<>();
                    int index = 0;
                    for (int i = 0;  i < recordList.size(); i++) {
                        AmbaFile file = AmbaFile.getServerFile(recordList.get(i));
                        String filePath = AmbaFile.getLocalSaveDirectory() + recordList.get(i).getValue("recordFileName");
                        File localFile = new File(filePath);
                        // index is incremented before it is assigned, so the rows are numbered
                        // from 1; for three entries they get 1, 2 and 3.
                        index++;
                        file.index = index;
                        // A row counts as downloaded when a file with the entry's recordFileName
                        // exists in the local save directory.
                        file.downloaded = localFile.exists();
                        files.add(file);
                        Logger.d(tag, "get local path = " + localFile + "\nindex = " + file.index + "\nisDownloaded = " + file.downloaded);
                    }

                    mListView.setVisibility(View.VISIBLE);
                    // The sorted rows are stored in mTotalList, and the adapter shows only the
                    // part that getList returns for the current tab.
                    mTotalList = mListAdapter.sortList(files);
                    mListAdapter.setFiles(getList(getCurrentTab()));
                    mListAdapter.notifyDataSetChanged(true);

                    if (pendingFileName != null && !pendingFileName.isEmpty()) {
                        // 재생할 비디오 찾기
                        for (int i = 0; i < recordList.size(); i++) {
                            // The search runs over recordList in server order, not over the sorted
                            // rows, so pendingIndex indexes recordList.
                            if (TextUtils.equals(recordList.get(i).getValue("recordFileName"), pendingFileName)) {
                                playPending = true;
                                pendingIndex = i;
                                break;
                            }
                        }

                        // 비디오 재생
                        if (playPending && pendingIndex != -1) {
                            // The player streams from the entry's recordDownUrl instead of a local
                            // path.
                            Intent intent;
                            intent = new Intent(mActivity, VlcPlayer.class);
                            intent.putExtra("videoPath", recordList.get(pendingIndex).getValue("recordDownUrl"));
                            intent.putExtra("videoName", recordList.get(pendingIndex).getValue("recordFileName"));
                            intent.putExtra("remoteParamCheck", true);
                            // File names containing "PAK", "MOT" or "TIM" also get the extra
                            // "low_frame_rate" = "low".
                            if (pendingFileName.contains("PAK") || pendingFileName.contains("MOT") || pendingFileName.contains("TIM")) {
                                intent.putExtra("low_frame_rate", "low");
                            }
                            startActivity(intent);

                            playPending = false;
                            pendingIndex = -1;
                            pendingFileName = null;
                        } else {
                            // When a fileName was requested but no entry matches it, only this
                            // toast is shown and pendingFileName is kept, so a later reload that
                            // contains the file will still play it.
                            Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.common_rec_list_empty));
                        }
                    }
                } else {
                    // With "000" and no entries, the list is hidden, the stored rows are cleared
                    // and the empty view is shown.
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
            DeleteRecordListWorker delWorker = (DeleteRecordListWorker) worker;
            String resultCd = delWorker.getHeaderInfo().get(0).getValue("resultCd");
            // On a successful delete the list is requested again; on failure a toast shows the
            // result code.
            if (TextUtils.equals(resultCd, "000")) {
                String format = getResources().getString(R.string.format_complete_delete);
                Util.showToast(mActivity, format);

                // 초기화
                requestList();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd + "]");
            }
            hideFullProgress();
        } else {
            super.onListCompleted(worker, request);
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // Every failure callback hides the progress and shows the same dialog, whose confirm
        // button pops this fragment off the back stack.
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    protected void requestList()
    {
        Logger.v(tag, "requestList()");

        // The progress shown here is hidden in onListCompleted or in one of the failure callbacks.
        showFullProgress();
        requestRecordList(blackboxUuid);

        // Select-all is unchecked because the reload replaces the rows it applied to.
        mAllSelectCheckBox.setChecked(false);
        updateUpperButtons();
    }

    @Override
    protected RecListWifiAdapter getRecListAdapter() {
        return new RecListWifiAdapter(getActivity());
    }

    @Override
    protected void fillListItems(Boolean isDownloaded) {
        PopupListAdapter.PopupListItem listItem;
        // Each row's menu offers either export (file already downloaded) or download, and then
        // delete.
        if (isDownloaded) {
            listItem = new PopupListAdapter.PopupListItem(mListLabelExport);
        } else {
            listItem = new PopupListAdapter.PopupListItem(mListLabelDownload);
        }
        mItemMenuDialog.addListItem(listItem);

        PopupListAdapter.PopupListItem deleteItem = new PopupListAdapter.PopupListItem(mListLabelDelete);
        mItemMenuDialog.addListItem(deleteItem);
    }

    @Override
    protected void changeTitleButtons() {
        mTitlebar.setButtons(TitleBarFrag.ButtonType.CANCEL, TitleBarFrag.ButtonType.COPY, TitleBarFrag.ButtonType.TRASH);
    }

    private void requestRecordList(String uuid) {

        String url = String.format(getResources().getString(R.string.request_record_recordList), RequestHelper.getServerUrl());
        HashMap<String, String> bodyMap = new HashMap<>();
        bodyMap.put("uuid", uuid);
        // The request body has the device uuid and the fixed recordMode "03"; the URL is built
        // from the request_record_recordList format and the server URL.
        bodyMap.put("recordMode", "03");

        RequestHelper.requestSgw("record.recordlist", url, JsonUtil.mapToJsonString(bodyMap), this, null, handler);

    }

    private void showConnectionFailDialog() {
        MessageDialog failDialog = new MessageDialog(mActivity);
        failDialog.setTitle(R.string.information);
        failDialog.setMainText(R.string.str_server_connection_fail_maintext_dialog_popup);
        failDialog.setSubCenterText(R.string.str_server_connection_fail_subtext_dialog_popup);
        failDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        failDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        failDialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {
                if (DialogBase.ButtonIndex.BUTTON_1 == buttonIndex) {
                    mActivity.getSupportFragmentManager().popBackStack();
                    dialog.cancel();
                }
                return true;
            }
        });

        failDialog.show();
    }

    @Override
    protected void doDeleteFiles(AmbaFileListener listener, ArrayList<AmbaFile> files) {
        // The list is copied into the context, so changes the caller later makes to its own list
        // do not change this run.
        DeleteContext context = new DeleteContext();
        context.listener = listener;
        context.files = new ArrayList<>(files);
        context.index = 0;
        deleteContext = context;
        deleteNextFile();
    }

    @Override
    protected void doCancelDeletingFiles() {
        Logger.w(tag, "Canceling Deleting Files");
        // Clearing the context makes the next posted deleteNextFile call return at its null check,
        // which stops the run after the file being processed.
        deleteContext = null;
    }

    /**
     * Each call deletes one local file, reports progress and, if more files remain, posts the next
     * call to the UI queue instead of looping. With 3 files the listener gets (file0,0,3),
     * (file1,1,3), (file2,2,3) and then (file2,3,3) as the completion signal, after which the
     * context is cleared.
     */
    private void deleteNextFile() {
        if (deleteContext == null) {
            Logger.v(tag, "deleteContext is null on deleteNextFile()");
            return;
        }

        if (deleteContext.files == null) {
            Logger.v(tag, "deleteContext.files is null on deleteNextFile()");
            return;
        }

        final int size = deleteContext.files.size();
        final int index = deleteContext.index;
        // Guards against an empty list or an index that is already past the end; the run then
        // stops without any callback.
        if (size <= index) {
            Logger.v(tag, "deleteContext.files.size() = " + size + " while deleteContext.index = " + index);
            return;
        }

        final AmbaFile file = deleteContext.files.get(index);
        final AmbaFileListener fileListener = deleteContext.listener;

        Logger.v(tag, "Deleting file: " + file);

        // Only the local copy named by getLocalFilename is removed, and the result of delete() is
        // not checked.
        String filePath = file.getLocalFilename();
        File localFile = new File(filePath);
        localFile.delete();

        final int nextIndex = index + 1;
        if (fileListener != null) {
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    fileListener.onFileProgress(file, index, size);
                }
            });
        }

        if (nextIndex < size) {
            // The index is advanced before the next call is posted, so that call reads the file
            // that follows.
            deleteContext.index = nextIndex;
            postOnUi(new Runnable() {
                @Override
                public void run() {
                    deleteNextFile();
                }
            });
        } else {

            if (fileListener != null) {
                postOnUi(new Runnable() {
                    @Override
                    public void run() {
                        fileListener.onFileProgress(file, size, size);
                    }
                });
            }

            // Clearing the context ends the run; a new doDeleteFiles call starts from index 0.
            deleteContext = null;
        }

    }

    private void postOnUi(Runnable r) {
        // Uses mListView's post, so every callback and next step runs on the UI thread after the
        // current step returns.
        mListView.post(r);
    }

    private class DeleteContext {
        AmbaFileListener listener;
        ArrayList<AmbaFile> files;
        int index;
    }

    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(tag, action);

            if (TextUtils.equals(action, "com.pritabex.lima.ACTION_PUSH")) {
                // Only push broadcasts whose "type" extra is "05" trigger a reload.
                if (TextUtils.equals(intent.getStringExtra("type"), "05")) {
                    requestList();
                }
            }
        }
    }
}
