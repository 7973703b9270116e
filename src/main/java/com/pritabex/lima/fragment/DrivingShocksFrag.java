/*
 * Shows the driving-shock recordings that the server holds for one device and lets the user play,
 * download or delete them. The device uuid and an optional file name come from the fragment
 * arguments in onCreate. requestList sends a record list request whose reply arrives in
 * onListCompleted, or in one of the failure callbacks, which show a dialog that leaves the screen.
 * Reply entries become AmbaFile rows marked as downloaded when a local copy exists, and a file
 * whose name matches the requested one is opened at once in VlcPlayer. Deleting removes local
 * copies one file per posted step, and a push broadcast of type "03" reloads the list.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrivingShocksFrag extends RecordListFrag implements IContentListListener {

    private static final String TAG = "DrivingShocksFrag";
    /**
     * Read from the "uuid" argument in onCreate and sent as the "uuid" field of every record list
     * request.
     */
    private String recordUuid;
    /**
     * Comes from the "fileName" argument; it is set to null only after the player has been started
     * for it, so a reload that lacks the file keeps trying.
     */
    private String targetFileName;
    /**
     * Body entries of the latest record list reply, in server order; playPendingIndex indexes this
     * list, not the sorted adapter list.
     */
    private ArrayList<RecordListEntry> recordEntries;
    private boolean playPending = false;
    private int playPendingIndex = -1;

    /**
     * State of one delete run: the files to delete, who is told of progress, and the index of the
     * next file; the field holding it is null when no run is active or after a cancel.
     */
    private class DeleteContext {
        ArrayList<AmbaFile> files;
        AmbaFileListener listener;
        int index;
    }

    private DeleteContext deleteContext;
    /**
     * Passed to RequestHelper.requestSgw with each request.
     */
    private final Handler handler = new Handler();
    private PushReceiver pushReceiver;

    @Override
    protected void changeTitleButtons() {
        mTitlebar.setButtons(TitleBarFrag.ButtonType.CANCEL, TitleBarFrag.ButtonType.COPY, TitleBarFrag.ButtonType.TRASH);
    }

    @Override
    protected void doCancelDeletingFiles() {
        Logger.w(TAG, "Canceling Deleting Files");
        // The step already queued by deleteNextFile then finds a null context and only logs, so
        // files not yet reached are kept.
        deleteContext = null;
    }

    /**
     * Deletes the local copy of the file at the current index, reports (file, index, count) and
     * posts itself for the next index. For three files the listener gets (f0,0,3), (f1,1,3),
     * (f2,2,3) and then (f2,3,3), which marks the end, and the context is cleared.
     */
    private void deleteNextFile() {
        String logString = null;
        if (null == deleteContext) {
            logString = "deleteContext is null on deleteNextFile()";
        } else if (null == deleteContext.files) {
            logString = "deleteContext.files is null on deleteNextFile()";
        } else {
            final int count = deleteContext.files.size();
            final int index = deleteContext.index;
            if (count > index) {
                final int nextIndex = index + 1;
                final AmbaFile file = deleteContext.files.get(index);
                logString = "Deleting file: " + file;
                Logger.v(TAG, logString);
                final String localPath = file.getLocalFilename();
                final File f = new File(localPath);
                // The result of delete is not checked, so progress is reported even when no local
                // copy existed.
                f.delete();

                final AmbaFileListener listener = deleteContext.listener;
                if (null != listener) {
                    runOnListView(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFileProgress(file, index, count);
                        }
                    });
                }
                // Posting each step instead of looping lets the UI update between files and lets a
                // cancel take effect before the next deletion.
                if (nextIndex < count) {
                    deleteContext.index = nextIndex;
                    // Continue with the next file on the list view's queue
                    runOnListView(new Runnable() {
                        @Override
                        public void run() {
                            deleteNextFile();
                        }
                    });
                } else {
                    if (null != listener) {
                        runOnListView(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFileProgress(file, count, count);
                            }
                        });
                    }
                    deleteContext = null;
                }
                return;
            }
            // Reached when index is not below count, for example an empty file list (count 0,
            // index 0); nothing is deleted and the listener is never called.
            logString = "deleteContext.files.size() = " + count + " while deleteContext.index = " + index;
        }

        Logger.v(TAG, logString);
    }

    /**
     * Queues the work on the list view's message queue, so listener callbacks and each delete step
     * run on the UI thread.
     */
    private void runOnListView(Runnable r) {
        mListView.post(r);
    }

    @Override
    protected AmbaFile.Type getStorageType() {
        return AmbaFile.Type.DrivingShock;
    }

    @Override
    protected String getFilePrefix() {
        Logger.e(TAG, "Should not be called");
        return "REC";
    }

    @Override
    protected String getRemoteRootPath() {
        Logger.e(TAG, "Should not be called");
        return "/tmp/fuse_d";
    }

    @Override
    protected void requestList() {
        Logger.v(TAG, "requestList()");
        showFullProgress();
        requestRecordList(recordUuid);
        mAllSelectCheckBox.setChecked(false);
        updateUpperButtons();
    }

    @Override
    protected void doDeleteFiles(AmbaFileListener listener, ArrayList<AmbaFile> files) {
        deleteContext = new DeleteContext();
        deleteContext.listener = listener;
        // A copy is kept so that changes to the caller's list cannot shift indexes while steps are
        // still queued.
        deleteContext.files = new ArrayList<AmbaFile>(files);
        deleteContext.index = 0;
        deleteNextFile();
    }

    @Override
    protected TitleBarFrag.ButtonType getTitleLeftButtonType() {
        Logger.e(TAG, "Should not be called");
        return TitleBarFrag.ButtonType.BACK;
    }

    @Override
    protected int getTitleResId() {
        return R.string.str_driving_shock_video;
    }

    @Override
    protected void fillListItems(Boolean showExport) {
        PopupListAdapter.PopupListItem item;
        if (showExport) {
            item = new PopupListAdapter.PopupListItem(mListLabelExport);
        } else {
            item = new PopupListAdapter.PopupListItem(mListLabelDownload);
        }
        mItemMenuDialog.addListItem(item);
        item = new PopupListAdapter.PopupListItem(mListLabelDelete);
        mItemMenuDialog.addListItem(item);
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    private void showConnectionFailDialog() {
        MessageDialog errDialog = new MessageDialog(mActivity);
        errDialog.setTitle(R.string.information);
        errDialog.setMainText(R.string.str_server_connection_fail_maintext_dialog_popup);
        errDialog.setSubCenterText(R.string.str_server_connection_fail_subtext_dialog_popup);
        errDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        errDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        errDialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                if (index == DialogBase.ButtonIndex.BUTTON_1) {
                    mActivity.getSupportFragmentManager().popBackStack();
                    dialog.cancel();
                }
                return true;
            }
        });
        errDialog.show();
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        hideFullProgress();
        showConnectionFailDialog();
    }

    private void requestDeleteRecords() {
        String requestUrl = String.format(getResources().getString(R.string.request_record_delete_recordList),
                RequestHelper.getServerUrl());

        HashMap<String, String> reqBody = new HashMap<String, String>();
        JSONArray jArr = new JSONArray();
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("recordIdList", "10");
            jArr.put(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqBody.put("recordIdList", jArr.toString());
        RequestHelper.requestSgw("record.deleterecordlist", requestUrl, JsonUtil.mapToJsonString(reqBody),
                this, null, handler);
    }

    @Override
    public void onConnection() {
        Logger.v(TAG, "Doing nothing on onConnection()");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set; "fileName" may be absent, which leaves targetFileName null
        // and skips autoplay.
        recordUuid = getArguments().getString("uuid");
        targetFileName = getArguments().getString("fileName");
        setBlackboxUUID(recordUuid);
        IntentFilter filter = new IntentFilter();
        pushReceiver = new PushReceiver();
        filter.addAction("com.pritabex.lima.ACTION_PUSH");
        // Registered on the activity, so onDestroy must unregister the same instance.
        getActivity().registerReceiver(pushReceiver, filter);
    }

    @Override
    public void onDestroy() {
        if (null != pushReceiver) {
            getActivity().unregisterReceiver(pushReceiver);
        }
        super.onDestroy();
    }

    /**
     * Sends the list request for the given uuid with recordMode "01"; this fragment is the
     * listener, so the reply comes back through onListCompleted.
     */
    private void requestRecordList(String uuid) {

        String format = getResources().getString(R.string.request_record_recordList);
        String requestUrl = String.format(format, RequestHelper.getServerUrl());
        HashMap<String, String> reqBody = new HashMap<String, String>();
        reqBody.put("uuid", uuid);
        reqBody.put("recordMode", "01");
        RequestHelper.requestSgw("record.recordlist", requestUrl, JsonUtil.mapToJsonString(reqBody), this,
                null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        if (worker instanceof RecordListWorker) {

            if (recordEntries != null && recordEntries.size() > 0) {
                recordEntries.clear();
            }

            RecordListWorker recordListWorker = (RecordListWorker) worker;
            recordEntries = recordListWorker.getBodyInfo();

            // Only the first header entry is read, and resultCd "000" counts as success; any other
            // code shows the connection failure dialog.
            HeaderEntry headerEntry = recordListWorker.getHeaderInfo().get(0);
            String resultCd = headerEntry.getValue("resultCd");
            if (TextUtils.equals(resultCd, "000")) {
                // An empty reply hides the list, clears mTotalList and gives the adapter the
                // now-empty tab list before showing the empty view.
                if (recordEntries == null || recordEntries.size() <= 0) {
                    mListView.setVisibility(View.GONE);
                    if (mTotalList != null && !mTotalList.isEmpty()) {
                        mTotalList.clear();
                    }
                    mListAdapter.setFiles(getList(getCurrentTab()));
                    mListAdapter.notifyDataSetChanged(false);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    ArrayList<AmbaFile> list = new ArrayList<AmbaFile>();
                    // count gives each file a 1-based position in server order before sorting, so
                    // the third entry gets index 3.
                    for (int i = 0, count = 0; i < recordEntries.size(); i++) {
                        AmbaFile file = AmbaFile.getServerFile(recordEntries.get(i));
                        String localPath = AmbaFile.getLocalSaveDirectory() + recordEntries.get(i).getValue("recordFileName");
                        File targetFile = new File(localPath);
                        count += 1;
                        file.index = count;
                        // A file counts as downloaded when a file named by its recordFileName
                        // exists in the local save directory.
                        file.downloaded = targetFile.exists();
                        list.add(file);
                        Logger.d("DEV", "get local path = " + targetFile + "\nindex = " + file.index + "\nisDownloaded = "
                                + file.downloaded);
                    }
                    mListView.setVisibility(View.VISIBLE);
                    // The sorted list becomes mTotalList, and the adapter is given only the subset
                    // for the current tab.
                    mTotalList = mListAdapter.sortList(list);
                    mListAdapter.setFiles(getList(getCurrentTab()));
                    mListAdapter.notifyDataSetChanged(true);
                    if (null != targetFileName && !targetFileName.isEmpty()) {
                    	// Only the first entry whose recordFileName equals targetFileName is
                    	// chosen.
                    	for (int i = 0; i < recordEntries.size(); i++) {
                    		if(TextUtils.equals(recordEntries.get(i).getValue("recordFileName"), targetFileName)) {
                    			playPending = true;
                    			playPendingIndex = i;
                    			break;
                    		}
                    	}
                        if (playPending && playPendingIndex != -1) {
                            Intent intent = new Intent(mActivity, VlcPlayer.class);
                            intent.putExtra("videoPath", recordEntries.get(playPendingIndex).getValue("recordDownUrl"));
                            intent.putExtra("videoName", recordEntries.get(playPendingIndex).getValue("recordFileName"));
                            intent.putExtra("remoteParamCheck", true);

                            // Names containing "PAK", "MOT" or "TIM" add the low_frame_rate extra
                            // "low" for the player.
                            if (targetFileName.contains("PAK") || targetFileName.contains("MOT")
                                    || targetFileName.contains("TIM")) {
                                intent.putExtra("low_frame_rate", "low");
                            }
                            startActivity(intent);
                            // Resetting these fields and nulling targetFileName keeps later
                            // reloads, such as those caused by a push, from reopening the player.
                            playPending = false;
                            playPendingIndex = -1;
                            targetFileName = null;
                        }  else {
                        	  // The requested file is not in the reply; targetFileName stays set,
                        	  // so the next successful reload tries again.
                        	  Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources()
                                      .getString(R.string.common_rec_list_empty));
                        }
                    }
                }

                updateUpperButtons();
            } else {
                showConnectionFailDialog();
            }
            hideFullProgress();
        } else if (worker instanceof DeleteRecordListWorker) {
            DeleteRecordListWorker recordListWorker = (DeleteRecordListWorker) worker;
            HeaderEntry headerEntry = recordListWorker.getHeaderInfo().get(0);
            String resultCd = headerEntry.getValue("resultCd");
            // On success a completion toast is shown and the list is requested again; other codes
            // are shown inside brackets in a network error toast.
            if (TextUtils.equals(resultCd, "000")) {
                String MsgFormat = getResources().getString(R.string.format_complete_delete);
                Util.showToast(mActivity, MsgFormat);
                requestList();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd
                        + "]");
            }
            hideFullProgress();
        } else {
            super.onListCompleted(worker, request);
        }
    }

    @Override
    protected RecListWifiAdapter getRecListAdapter() {
        return new RecListWifiAdapter(getActivity());
    }

    /**
     * Reacts only to the push action with a "type" extra of "03", which reloads the list; other
     * types are ignored.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, action);
            if (TextUtils.equals(action, "com.pritabex.lima.ACTION_PUSH")) {
                if (intent.getStringExtra("type") != null
                        && intent.getStringExtra("type").equals("03")) {
                	requestList();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (null != view) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.rec_layout);
            View infoView = mActivity.getLayoutInflater().inflate(R.layout.view_drivingshock_info, null);
            Util.applyTypefaceRecursive((ViewGroup) infoView, mEnv.getTypeface());
            layout.addView(infoView, 1);
        }
        return view;
    }
}
