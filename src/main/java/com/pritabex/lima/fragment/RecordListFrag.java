/*
 * Shows a camera's recordings for one storage type in All, Front and Rear tabs, and lets the user
 * play, download, export, inspect and delete them, either one at a time or as a group in edit
 * mode. setType must run before the view is built. After that, requestList fetches the files over
 * the camera connection and sorts them into mTotalList, and getList filters that list by the
 * current tab for the adapter. Single-item actions come from a popup menu and group actions come
 * from the title bar or the activity's file menu; both read mSelectedList, which
 * collectSelectedItems rebuilds. For the shock and SOS types, downloads and deletes go to a server
 * instead: every download first passes a monthly limit check and afterwards reports a count, and
 * onListCompleted chains these calls. Losing the connection closes the dialogs, deletes a partly
 * downloaded file and leaves the screen.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.MainActivity.FileListMenuSelection;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.adapter.PopupListAdapter.PopupListItem;
import com.pritabex.lima.adapter.RecListBaseAdapter;
import com.pritabex.lima.adapter.RecListBaseAdapter.ItemListener;
import com.pritabex.lima.adapter.RecListBaseAdapter.ItemType;
import com.pritabex.lima.adapter.RecListWifiAdapter;
import com.pritabex.lima.adapter.RecListWifiAdapter.EmptyListListener;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaFile.Channel;
import com.pritabex.lima.amba.core.AmbaFile.Type;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage.AmbaResponseBlock;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.amba.protocol.AmbaDownloadListener;
import com.pritabex.lima.amba.protocol.AmbaFileListener;
import com.pritabex.lima.amba.protocol.Enums.AmbaConnectionState;
import com.pritabex.lima.amba.protocol.Enums.AmbaDownloadError;
import com.pritabex.lima.amba.protocol.Enums.AmbaModel;
import com.pritabex.lima.amba.protocol.Enums.AmbaNotification;
import com.pritabex.lima.common.ExportFile;
import com.pritabex.lima.common.MediaScanner;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase.ButtonIndex;
import com.pritabex.lima.common.dialog.DialogBase.DialogListener;
import com.pritabex.lima.common.dialog.ListDialog;
import com.pritabex.lima.common.dialog.ListDialog.ListDialogListener;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.common.dialog.ProgressDialog.ProgressType;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.firmware.FirmwareManager.DownloadListener;
import com.pritabex.lima.firmware.FirmwareManager.DownloadResult;
import com.pritabex.lima.fragment.TitleBarFrag.ButtonType;
import com.pritabex.lima.fragment.TitleBarFrag.TitlebarListener;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.EntryBase;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.CheckRecordPlayWorker;
import com.pritabex.lima.network.worker.CountDownloadRecordWorker;
import com.pritabex.lima.player.vlc.VlcPlayer;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ParcelableObject;
import com.pritabex.lima.web.SimpleWebServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;

/**
 * As a connection listener it closes the screen when the camera drops. As a content-list listener
 * it receives the server's play-check and download-count responses. As a click listener it handles
 * the three tab buttons, which onCreateView registers.
 */
@SuppressWarnings("deprecation")
public class RecordListFrag extends MachLinkFragment
                            implements OnClickListener,
                                        AmbaConnectionListener,
                                        IContentListListener {
    // region Constants
    private static final String TAG = "RecordListFrag";
    public static final String MXPLAYER_PKG_PRO = "com.mxtech.videoplayer.pro";
    public static final String MXPLAYER_PKG_AD = "com.mxtech.videoplayer.ad";
    // endregion // Constants

    // region Tab Types

    private static enum RecordOperation {
        DELETE,
        DOWNLOAD
    }
    /**
     * These tab indices serve both as getList arguments and as the values of mCurrentTab; onClick
     * passes the same numbers as literals 0, 1 and 2.
     */
    private final int    mTabAllIndex       = 0;
    private final int    mTabFrontIndex     = 1;
    private final int    mTabRearIndex      = 2;

    /**
     * Starting outside the tab range means the first setTabSelected(mTabAllIndex) from
     * onCreateView passes the equality check and marks the All button selected.
     */
    private int          mCurrentTab        = -1;  // Invalid value
    private final int    mTabFrontPosition  = 1;
    private final int    mTabRearPosition   = 2;

    /**
     * Holds every file of the storage type, stamped with mStorageType and sorted in the current
     * direction; each tab's list is filtered from it on demand rather than stored.
     */
    protected ArrayList<AmbaFile> mTotalList;

    // endregion // Tab Types

    // region UI Components
    private MessageDialog mMessageDialog   = null;
    private RelativeLayout mListContainer;
    protected View mEmptyView;
    protected ListView mListView;
    protected RecListWifiAdapter mListAdapter;
    protected String mListLabelDelete;
    protected String mListLabelDownload;
    protected String mListLabelExport;
    protected String mListLabelInfo;
    protected String mListLabelCancel;

    private Button                    mTabAllButton;
    private Button                    mTabFrontButton;
    private Button                    mTabRearButton;
    protected RelativeLayout          mAllSelectLayout;
    protected CheckBox                mAllSelectCheckBox;
    protected ProgressDialog mProgressDialog = null;
    protected ListDialog     mItemMenuDialog = null;
    // endregion // UI Components

    // region Member Variables
    protected AmbaFile mSelectedItem;
    /**
     * Rebuilt by collectSelectedItems before every delete, download or export. The progress
     * callbacks remove entries from it as files finish, and a cancel from the progress dialog
     * empties it.
     */
    protected ArrayList<AmbaFile> mSelectedList    = null;
    protected RuntimeEnv mEnv                      = null;
    protected AmbaConnection mAmbaConn;
    protected boolean        mbCanceled               = false;
    /**
     * Set while a camera download is writing a local file, so that a disconnect in
     * onAmbaStateChanged or onResume can cancel the download and delete the partial file.
     * Completion and errors reset it to null.
     */
    protected AmbaFile       mDownloadingFile;
    /**
     * When this is set, onResume cancels the camera download, deletes the local file and clears
     * the streaming server's state.
     */
    protected AmbaFile       mDownloadingPlayFile;
    /**
     * Sent as the uuid of every server request; when it is empty, requestRecordPlayCheck and
     * requestDownloadCount send nothing.
     */
    String mBlackboxUuid;

    private int mTitleResId;
    private AmbaFile.Type    mStorageType;
    /**
     * Set in onPause and cleared on the next resume that takes the paused branch. It also stops
     * onResume from resetting the title bar buttons after the first resume.
     */
    private boolean          mPaused;

    /**
     * True while a multi-file server download is still in progress; onListCompleted reads it to
     * choose between starting the next file and ending the chain.
     */
    boolean mContinuousDownload = false;
    /**
     * The direction that requestList and the sort buttons pass to sortList. Keeping it here means
     * a reload keeps the user's chosen order.
     */
    private boolean mSortAscending = true;
    /**
     * Created on the thread that constructs the fragment. Every server request passes it to
     * RequestHelper, so their responses are delivered through it.
     */
    private Handler mHandler = new Handler();
    // endregion // Member Variables

    // region Constructor
    public RecordListFrag() {
    }
    // endregion // Constructor

    //region UI callbacks
    private ItemListener mItemListener = new ItemListener() {
        @Override
        public void onItemCheckChanged(AmbaFile item, boolean allSelected) {
            // A row checkbox change can complete or break a full selection, so the select-all box
            // and the menu's enabled state follow every change.
            mAllSelectCheckBox.setChecked(allSelected);
            updateUpperButtons();
        }

        @Override
        public void onItemMenuClicked(AmbaFile item) {
            showItemMenu(item);
        }
    };

    //endregion

    //region handle listItemClick
    protected void handleListItemClick(final int position) {
        final ListItem item = mListAdapter.getItem(position);
        // Date group header rows share the adapter with record rows, so a click on a header does
        // nothing.
        if (item.mType != ItemType.RECORD_ITEM) return; // Only record item is clickable

        final AmbaFile clickedFile = item.mItem;
        final boolean isEditMode = mListAdapter.isEditMode();
        // In edit mode a tap only toggles the row's check, and the select-all box and menu buttons
        // are refreshed to match, the same as when a checkbox itself changes.
        if (isEditMode) {
            mListAdapter.toggleItemCheck(item);
            boolean allSelected = mListAdapter.isAllSelect();
            mAllSelectCheckBox.setChecked(allSelected);
            updateUpperButtons();
        } else {
            final ModelFunction mf = ModelFunction.getModelFunction(mAmbaConn.getModelId());
            boolean rtspSupport = mf.supportRTSP();
            // A model that supports RTSP can stream straight from the camera, and a downloaded
            // file plays from local storage. Any other file goes through downloadSingleFile first,
            // which plays it once the download completes.
            if (rtspSupport || clickedFile.downloaded) {
                playRecordAt(position);
            } else {
                downloadSingleFile(clickedFile, position);
            }
        }
    }

    protected boolean isPlayableItem(AmbaFile file) {
        // All items are NOT playable in general
        return false;
    }

    /**
     * Builds the playlist handed to the player. With streaming available it holds every record in
     * the adapter, so the player can move between files; otherwise it holds only the clicked file.
     */
    private void playRecordAt(int position) {
        // Collect all items with Play
        final ListItem item = mListAdapter.getItem(position);
        final AmbaFile clickedFile = item.mItem;
        final ArrayList<ListItem> list = new ArrayList<>();

        // See whether RTSP is supported
        final ModelFunction mf
                = ModelFunction.getModelFunction(mAmbaConn.getModelId());
        // The Download storage type always builds the full playlist, because its files are already
        // local whatever the model supports.
        final boolean rtspSupport = mf.supportRTSP()
                || getStorageType() == Type.Download; // Always RTSP for Download

        // In the single-file case the clicked item is flagged as downloaded, because playback only
        // gets here without streaming after downloadSingleFile has finished or when the file was
        // already downloaded.
        if (rtspSupport) {
            // Add all files to playlist
            list.addAll(RecListBaseAdapter.getItemList());
        } else {
            // Add only the file that has been clicked
            mListAdapter.getItem(position).mItem.downloaded = true;
            list.add(mListAdapter.getItem(position));
        }

        // Remove all date group headers
        for (int i = list.size() - 1; i >= 0; i--) {
            // The loop runs from the end so that each removal shifts only entries already visited.
            // After it, list positions count records only, which is the index VlcPlayer receives.
            if (list.get(i).mType == ItemType.GROUP_HEADER) {
                list.remove(i);
            }
        }

        // The clicked file is found again by name, because removing headers moved it. If nothing
        // matches, playback starts at the first entry.
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).mItem.file, clickedFile.file)) {
                index = i;
                break;
            }
        }

        final boolean isMixList = false;
        launchPlayer(list, index, isMixList);
    }

    /**
     * Packs the playlist and the starting item into an Intent for VlcPlayer. index must be a valid
     * position in list, and its item must carry a file path.
     */
    private void launchPlayer(final ArrayList<ListItem> list,
                              final int index,
                              final boolean isMixList) {

        final AmbaFile item = list.get(index).mItem;
        String fileName = Util.getFilename(item.path);
        // The local path is the save directory plus the last part of the camera path; the shock
        // and SOS branch below uses a server URL instead.
        final String path = getSavePath() + fileName;
        ParcelableObject parcelableObject = new ParcelableObject(list);

        Intent intent = new Intent(getActivity(), VlcPlayer.class);
        intent.putExtra("StorageType", getStorageType().toString());

        // Shock and SOS recordings play from their server URL, recordDownUrl, with
        // remoteParamCheck set. Every other type plays from the local file path.
        if (getStorageType() == Type.DrivingShock
                || getStorageType() == Type.ParkingShock
                || getStorageType() == Type.SOS) {
            intent.putExtra("videoPath", item.recordDownUrl);
            intent.putExtra("remoteParamCheck", true);
        } else {
            intent.putExtra("videoPath", path);
        }

        intent.putExtra("videoName", fileName);
        intent.putExtra("VideoIndex", index);
        intent.putExtra("parcel", parcelableObject);

        // A file name that contains any of these three substrings adds the low_frame_rate extra,
        // so a name such as "x_PAK_y" matches as well as a prefix would.
        if (fileName.contains("PAK") || fileName.contains("MOT") || fileName.contains("TIM")) {
            intent.putExtra("low_frame_rate", "low");
        }


        // These optional flags are added only when true, so the player sees them as absent rather
        // than false.
        if (item.downloaded)
            intent.putExtra("downloadedVideo", true);
        if (isMixList)
            intent.putExtra("isContinuousPlayback", true);

        // The player is started without a request code.
        getActivity().startActivity(intent);
    }
    //endregion

    //region Server Requests

    private void requestRecordPlayCheck(String uuid) {
        // With no uuid no request goes out, so onListCompleted never runs for this check and the
        // server download flow ends silently at this point.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        Resources resources = getResources();
        String url = String.format(resources.getString(R.string.request_check_record_play_get),
                RequestHelper.getServerUrl());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uuid", uuid);


        // The CheckRecordPlayWorker branch of onListCompleted handles the response. It compares
        // the month's usage against the limit and then either starts the download or shows the
        // limit dialog.
        RequestHelper.requestSgw("record.checkRecordPlay", url, JsonUtil.mapToJsonString(parameters),
                this, null, mHandler);
    }

    /**
     * Reports one finished server download. The CountDownloadRecordWorker branch of
     * onListCompleted handles the response and, while mContinuousDownload is true, starts the next
     * file's play check. Both ids are required.
     */
    final void requestDownloadCount(String uuid, String recordId) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(recordId)) {
            return;
        }
        final Resources resources = getResources();
        final String url = String.format(
                resources.getString(R.string.request_count_download_record_get),
                RequestHelper.getServerUrl());
        Map<String, String> parameters = new HashMap<>();
        parameters.put("uuid", uuid);
        parameters.put("recordId", recordId);

        RequestHelper.requestSgw("record.countDownloadRecord", url,
                JsonUtil.mapToJsonString(parameters),
                this, null, mHandler);
    }

    /**
     * These are the recordMode values that deleteSelectedRemote sends, one for each server-backed
     * storage type.
     */
    protected static final String DRIVING_SHOCK_TYPE = "01";
    protected static final String PARKING_SHOCK_TYPE = "02";
    protected static final String SOS_TYPE = "03";

    private void deleteSelectedRemote() {
        showFullProgress();
        collectSelectedItems();
        ArrayList<AmbaFile> selectedList = mSelectedList;
        // Each selected record becomes a map such as {recordId: "R1", recordMode: "01"} for a
        // driving shock file. Storage types other than the three server-backed ones get no
        // recordMode.
        ArrayList<HashMap<String, String>> Ids = new ArrayList<>();
        for (int i = 0; i < selectedList.size(); i++) {
            HashMap<String, String> list = new HashMap<>();
            list.put("recordId", selectedList.get(i).recordId);
            if (getStorageType() == Type.DrivingShock) {
                list.put("recordMode", DRIVING_SHOCK_TYPE);
            } else if (getStorageType() == Type.ParkingShock) {
                list.put("recordMode", PARKING_SHOCK_TYPE);
            } else if (getStorageType() == Type.SOS) {
                list.put("recordMode", SOS_TYPE);
            }
            Ids.add(list);
        }

        requestDeleteRecords(Ids);
    }

    /**
     * The maps go into a JSONArray string, so recordIdList arrives as text such as
     * [{"recordId":"R1","recordMode":"02"}] inside the outer JSON body.
     */
    private void requestDeleteRecords(ArrayList<HashMap<String, String>> Ids) {
        String url;
        Resources resources = getResources();
        url = String.format(resources.getString(R.string.request_record_delete_recordList),
                RequestHelper.getServerUrl());

        Map<String, String> parameters = new HashMap<>();
        parameters.put("recordIdList", new JSONArray(Ids).toString());

        RequestHelper.requestSgw("record.deleterecordlist", url,
                JsonUtil.mapToJsonString(parameters),
                this, null, mHandler);
    }

    //endregion

    private void collectSelectedItems() {
        // Clearing the old list before dropping it also empties any reference a running progress
        // callback still holds to it.
        if (mSelectedList != null) {
            mSelectedList.clear();
            mSelectedList = null;
        }
        // Edit mode uses the adapter's checked rows. Otherwise the single file chosen through the
        // popup menu or a tap, mSelectedItem, becomes a one-element list.
        if (mListAdapter.isEditMode()) {
            mSelectedList = mListAdapter.getCheckedList();
            Logger.d(TAG, "Selected list : " + mSelectedList);
        } else {
            mSelectedList = new ArrayList<>();
            mSelectedList.add(mSelectedItem);
        }
    }
    //endregion

    //region Tab Selection
    private void setTabSelected(final int index) {
        Logger.d(TAG, "setTabSelected(" + index + ")");
        // A repeated tap on the current tab returns before edit mode is cancelled, so the user's
        // checks survive. onClick still reloads the list afterwards.
        if (mCurrentTab == index) {
            return;
        }
        mCurrentTab = index;
        switch (index) {
            case mTabAllIndex:
                mTabAllButton.setSelected(true);
                mTabFrontButton.setSelected(false);
                mTabRearButton.setSelected(false);
                break;
            case mTabFrontIndex:
                mTabAllButton.setSelected(false);
                mTabFrontButton.setSelected(true);
                mTabRearButton.setSelected(false);
                break;
            case mTabRearIndex:
                mTabAllButton.setSelected(false);
                mTabFrontButton.setSelected(false);
                mTabRearButton.setSelected(true);
                break;
        }
        // Switching tabs leaves edit mode, because the checks belonged to rows of the previous
        // tab's list.
        cancelEditMode();
    }

    //endregion

    //region Dialogs
    private void showConfirmDialog(final int titleRes, final String message,
                                   final int buttonRes, final Runnable action) {
        // Generic confirm dialog: button 1 is Cancel, and button 2 carries the action's label and
        // runs the action. It is kept in mMessageDialog so that a disconnect can dismiss it.
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(titleRes);
        dialog.setMainText(message);
        dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(ButtonIndex.BUTTON_2, buttonRes);
        dialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_2) {
                    action.run();
                }
                return true;
            }
        });
        mMessageDialog = dialog;
        dialog.show();
    }

    /**
     * Handles the outcome of a server download made through FirmwareManager. On success it rescans
     * media, refreshes the list and reports the count for mSelectedItem. Any failure shows an
     * information dialog whose confirm button pops the back stack.
     */
    final void handleFirmwareDownloadResult(DownloadResult res) {
        final Resources r = mActivity.getResources();
        String text = null;
        String subCenterText = null;
        switch (res) {
            case NoError:
                // The save directory is scanned once after the whole batch, so the new files
                // appear in the device's media.
                MediaScanner.scanFile(getSavePath()); // Scan directory
                if (isAdded()) {
                    updateUpperButtons();
                    Context context = DashcamApplication.getContext();
                    String msg = context.getString(R.string.str_driving_shock_down_success);
                    Util.showToast(context, msg);
                    requestList();
                    // onResult sets mSelectedItem to the last file before calling this, so the
                    // count reported here is for that file. The try block keeps a null item from
                    // escaping.
                    try {
                        requestDownloadCount(mBlackboxUuid, mSelectedItem.recordId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.w(TAG, "Fragment is not added. Just finishing.");
                }
                return;
            // These two failures each set a main message and a sub message; the network and
            // general failures show only a main message.
            case FileAlreadyExists:
                text = r.getString(R.string.firmeare_download_file_exists);
                subCenterText = r.getString(R.string.connection_with_the_device_is_required_in_order_to_upgrade_with_the_latest_firmware);
                break;
            case NoSpaceAvailable:
                text = r.getString(R.string.firmeare_download_failed_nospace);
                subCenterText = r.getString(R.string.firmeare_download_failed_nospace_sub_msg);
                break;
            // There is no break here, so control falls into default, where the network text is
            // kept because it is no longer null.
            case Network:
                text = r.getString(R.string.str_format_download_fail);
            default:
                if (text == null) {
                    text = r.getString(R.string.firmeare_download_failed_general);
                }
                break;
        }

        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.information);
        dialog.setMainText(text);
        dialog.setSubCenterText(subCenterText);
        dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_1) {
                    mActivity.getSupportFragmentManager().popBackStack();
                    dialog.dismiss();
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * The dialog shown when a download broke off because the connection was lost. Confirming it
     * pops the back stack, since the list can't be reloaded without the camera.
     */
    private void showDownloadFailDialog() {
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.common_download);
        dialog.setMainText(getResources().getString(R.string.format_download_fail));
        dialog.getButton(ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        dialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
        dialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_2) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
                return true;
            }
        });
        dialog.show();
    }

    private void showVideoInfoDialog(
            AmbaFile file,
            AmbaFile.FileInfo info) {
        String fs = "";
        // Integer division chooses the unit. 1500 bytes gives 1500/1024 = 1, so it shows "1500
        // Bytes". 5,000,000 bytes is 4882.8 KB, and that divided by 1024 is 4.77, so it shows "5
        // MB". Sizes from 1024 to 2047 bytes still show as Bytes.
        if ((info.size / (long) 1024) > 1) {
            fs = String.format("%.0f KB", (float) info.size / (float) 1024);
            if (((float) info.size / (float) 1024) / (float) 1024 > 1) {
                fs = String.format("%.0f MB", (((float) info.size / (float) 1024)
                        / (float) 1024));
            }
        } else {
            fs = String.format("%d Bytes", info.size);
        }
        int stringResId = file.type.getStringResourceId();
        Resources resources = mActivity.getResources();
        String type = resources.getString(stringResId);

        String alternatedString;
        // For one specific model name, the SOS type label is replaced with the manual-option
        // string; setType makes the same substitution for the SosRec title.
        if (type.startsWith("SOS")) {
            if (mAmbaConn.getModelName().equals("DVR-C440")) {
                alternatedString = resources.getString(R.string.common_manual_option);
                type = alternatedString;
            }
        }

        int duration = info.duration;
        String ds = "0:00:00";
        // The duration is in seconds and is split into hours, minutes and seconds: 3725 gives
        // 01:02:05. Zero or a negative value keeps 0:00:00.
        if (duration > 0) {
            ds = String.format("%02d:%02d:%02d",
                    duration / 3600,
                    duration / 60 % 60,
                    duration % 60
            );
        }
        // An empty name from the camera falls back to the list's file name. info.filename must not
        // be null.
        String filename = info.filename;
        if (filename.isEmpty()) {
            filename = file.file;
        }

        // The text is one value per line in a fixed order: date, name, type, size, duration,
        // resolution.
        String contents = new StringBuffer()
                .append(info.date).append("\n")
                .append(filename).append("\n")
                .append(type).append("\n")
                .append(fs).append("\n")
                .append(ds).append("\n")
                .append(info.resolution)
                .toString();

        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.common_video_info);
        dialog.setSubLeftText(contents);
        dialog.setSubLeftTextLineSpacing(getResources().getDimensionPixelSize(R.dimen.y18));

        dialog.getButton(ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        dialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
        mMessageDialog = dialog;
        dialog.show();
    }

    /**
     * Opens the per-file popup menu and records the item as mSelectedItem, so the actions chosen
     * from it work on that single file through collectSelectedItems outside edit mode.
     */
    private void showItemMenu(AmbaFile item) {
        mItemMenuDialog = new ListDialog(mActivity);
        mItemMenuDialog.setCheckType(PopupListAdapter.CheckType.NONE);

        mItemMenuDialog.getButton(ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        mItemMenuDialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        mSelectedItem = item;

        // A file already downloaded offers Export in the slot where Download would be.
        fillListItems(item.downloaded);
        mItemMenuDialog.setListener(
                new ListDialogListener() {
                    @Override
                    public void onItemClicked(String name, Dialog dialog) {
                        final AmbaConnectionState connState = mAmbaConn.getConnectionState();
                        if (name != null) {
                            // Actions are matched by their label text. Shock and SOS items send
                            // download and delete requests to the server, and every other type
                            // asks the camera.
                            if (name.equals(mListLabelDownload)) {
                                if (RecordListFrag.this.getStorageType() == Type.DrivingShock
                                || RecordListFrag.this.getStorageType() == Type.ParkingShock
                                || RecordListFrag.this.getStorageType() == Type.SOS) {
                                    requestRecordPlayCheck(mBlackboxUuid);
                                } else {
                                    downloadSelectedFiles(1);
                                }
                            } else if (name.equals(mListLabelExport)) {
                                exportSelectedFiles();
                            } else if (name.equals(mListLabelInfo)) {
                                requestVideoInfo();
                            } else if (name.equals(mListLabelDelete)) {
                                if (RecordListFrag.this.getStorageType() == Type.DrivingShock
                                || RecordListFrag.this.getStorageType() == Type.ParkingShock
                                || RecordListFrag.this.getStorageType() == Type.SOS) {
                                    deleteSelectedRemote();
                                } else {
                                    deleteSelectedFiles();
                                }
                            } else if (name.equals(mListLabelCancel)) {
                                dialog.dismiss();
                            }
                        }
                        // Every choice closes the menu after its action has been started.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onSubmit(String... selected) {
                    }
                });
        mItemMenuDialog.show();
    }

    /**
     * Tells the user that the month's server download limit was reached; count fills the sub text,
     * and onListCompleted passes the limit value.
     */
    private void showMonthLimitDialog(int count) {
        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.information);
        dialog.setMainText(R.string.str_usage_limit_month);
        dialog.setSubCenterText(
                String.format(
                    getString(R.string.str_cloud_video_down_month), count));
        dialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(
                    Dialog dialog, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_1) {
                    dialog.cancel();
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * done and total are byte counts. The bar's maximum is reset on every call, so it follows each
     * file's size. The text shows whole kilobytes: 5000 of 10240 bytes reads "4KB" and "/10KB".
     */
    final void updateDownloadProgress(int done, int total) {
        if (mProgressDialog == null) {
            Logger.w(TAG, "ProgressDialog is null on updateDownlaodProgress ("
                    + done + "/" + total + ")");
            return;
        }
        try {
            // Exceptions are logged instead of thrown, because this runs from download callbacks
            // where a failed UI update must not stop the transfer.
            int doneKb = done / 1024;
            int totalKb = total / 1024;
            ProgressBar pb = mProgressDialog.getPercentProgress();
            pb.setMax(total);
            pb.setProgress(done);
            mProgressDialog.setProgressText(doneKb + "KB", "/" + totalKb + "KB");
        } catch (Exception e) {
            Logger.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    protected static final int MSG_SHOW_MEDIAINFO           = 1;
    protected static final int MSG_UPDATE_DELETE_PROGRESS   = 2;
    protected static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 3;
    protected static final int MSG_SHOW_TOAST               = 4;
    protected static final int MSG_SHOW_FREESPACE_ERROR     = 5;
    protected static final int MSG_PROG_DLG_SUBTEXT_UPDATE  = 6;
    protected static final int MSG_ALLSELECT_CHECK          = 7;
    protected static final int MSG_PROGRESS_TEXT_UPDATE     = 8;

    /**
     * n is a zero-based file index, shown as n + 1. For n = 0 and total = 3, the format gives a
     * message numbered 1 of 3 and the counter "1" and "/3".
     */
    final void updateFileProgress(int n, int total, int resId, boolean showCount) {
        String text;
        if (mProgressDialog == null) {
            Logger.w(TAG, "ProgressDialog is null on updateFileProgress ("
                    + n + "/" + total + ")");
            return;
        }
        try {
            // This resource is used as it is, with no numbers; downloadSingleFile uses it because
            // there is only one file.
            if (resId == R.string.str_progress_download_new) {
                text = getResources().getString(R.string.str_progress_download_new);
            } else {
                text = String.format(getResources().getString(resId),
                        n + 1, total);
            }
            mProgressDialog.setMainText(text);
            final String s1;
            final String s2;
            // Without a count the texts are emptied and the bar is reset to 0 instead of set to n.
            if (showCount) {
                s1 = String.valueOf(n + 1);
                s2 = String.format("/%d", total);
            } else {
                s1 = "";
                s2 = "";
                n = 0;
            }
            mProgressDialog.getPercentProgress().setProgress(n);
            mProgressDialog.setProgressText(s1, s2);
        } catch (Exception e) {
            Logger.w(TAG, android.util.Log.getStackTraceString(e));
        }
    }

    private boolean needsFirmwareUpdate() {
        // Only F200 is checked against a minimum firmware version
        if (mAmbaConn.getModelId() != AmbaModel.F200) {
            return false;
        }
        AmbaSetting s = mAmbaConn.getSetting();
        if (s == null) {
            return false;
        }
        String fwVer = s.get_version();
        if (fwVer.contains("v")) {
            fwVer = fwVer.replace("v", "");
        }
        return !Util.compareToFirmwareVersion("1.01.04", fwVer);
    }

    /**
     * Deletes camera files. A file recorded at the same instant on the other channel is added to
     * the deletion as well, so the front and rear halves of a recording go together. A confirm
     * dialog and then a progress dialog follow.
     */
    private void deleteSelectedFiles() {
        collectSelectedItems();
        if (mSelectedList.size() > 0) {
            boolean isExistInAll = false;
            ArrayList<AmbaFile> allList = null;
            allList = getList(mTabAllIndex);
            final ArrayList<AmbaFile> fileList
                    = new ArrayList<>();
            for (int i = 0; i < mSelectedList.size(); i++) {
                AmbaFile af = mSelectedList.get(i);
                boolean otherChannel = true;
                // On the All tab in edit mode, if a selected file's partner with the same
                // timestamp is already selected, nothing more is added for it, which prevents
                // duplicates.
                if (mCurrentTab == mTabAllIndex
                        && this.mListAdapter.isEditMode()) {
                    final long timeInMillis = af.timeInMillis;
                    for (int k = 0; k < mSelectedList.size(); k++) {
                        if (i != k && mSelectedList.get(k).timeInMillis == timeInMillis) {
                            otherChannel = false;
                            break;
                        }
                    }
                }
                if (otherChannel) {
                    // Partners are found by position: allList is sorted, so a file with the same
                    // timeInMillis is expected directly before or after this file.
                    int n = allList.indexOf(af);
                    AmbaFile otherFile = null;
                    if (n > 0) {
                        int prevIndex = n - 1;
                        otherFile = allList.get(prevIndex);
                        if (otherFile.timeInMillis == af.timeInMillis) {
                            isExistInAll = true;
                            fileList.add(otherFile);
                            if (mCurrentTab == mTabAllIndex
                                    && this.mListAdapter.isEditMode()) {
                                // Adapter positions include date header rows, so countDateGroups
                                // turns the position in allList into an adapter position. The
                                // partner row is then marked as checked, which the user sees.
                                n = prevIndex + countDateGroups(n, otherFile, allList);
                                mListAdapter.getItem(n).mItem.selected = true;
                            }
                            continue;
                        }
                    }
                    // The next neighbour is checked only when the previous one didn't match,
                    // because a match there continues to the next selected file.
                    if (n < allList.size() - 1) {
                        int nextIndex = n + 1;
                        otherFile = allList.get(nextIndex);
                        if (otherFile.timeInMillis == af.timeInMillis) {
                            isExistInAll = true;
                            fileList.add(otherFile);
                            if (mCurrentTab == mTabAllIndex
                                    && this.mListAdapter.isEditMode()) {
                                n = nextIndex + countDateGroups(n, otherFile, allList);
                                mListAdapter.getItem(n).mItem.selected = true;
                            }
                        }
                    }
                }
            }

            // The partners are merged after the loop so that the loop's own iteration over
            // mSelectedList doesn't change size while it runs.
            if (isExistInAll && fileList.size() > 0) {
                mSelectedList.addAll(fileList);
                mListAdapter.notifyDataSetChanged();
                mAllSelectCheckBox.setChecked(mListAdapter.isAllSelect());
            }
        }

        // The count shown in the dialog includes any added partner files.
        final ArrayList<AmbaFile> selected = this.mSelectedList;
        final int count = selected.size();
        final Runnable action = new Runnable() {
            final Runnable askCancel = new Runnable() {
                @Override
                public void run() {
                    // Cancelling the delete stops the camera's delete run and reloads the list, so
                    // the rows show what was actually removed.
                    doCancelDeletingFiles();
                    requestList();
                }
            };

            @Override
            public void run() {
                showProgressDialog(ProgressType.PROGRESS, R.string.common_delete, askCancel);
                // The bar's maximum is the file count, and each progress step sets it to the
                // file's index.
                mProgressDialog.getPercentProgress().setMax(count);
                mProgressDialog.show();
                mbCanceled = false;
                final AmbaFileListener listener = new AmbaFileListener() {
                    @Override
                    public void onFileProgress(AmbaFile file, final int n, final int total) {
                        Logger.v(TAG, "Delete file progress: " + n + "/" + total + " file: " + file);
                        // A null file means the camera's delete run finished without a per-file
                        // step, so the list and buttons are refreshed instead.
                        if (file == null) {
                            requestList();
                            updateUpperButtons();
                        } else {
                            updateFileProgress(n, total, R.string.format_progress_delete, true);
                            // Each deleted file leaves the shared selection. When n reaches total,
                            // the dialog closes, a completion toast shows and the list reloads.
                            RecordListFrag.this.mSelectedList.remove(file);

                            Logger.v(TAG,"Now mSelectedList has " + mSelectedList.size() + " element(s)");
                            if (n == total) {
                                if (mProgressDialog != null) mProgressDialog.dismiss();
                                String msg = getResources().getString(R.string.format_complete_delete);
                                Util.showToast(mActivity, msg);
                                RecordListFrag.this.requestList();
                            }
                        }
                    }
                };
                doDeleteFiles(listener, selected);
            }
        };
        String message = String.format(
                getResources().getString(R.string.format_confirm_delete), count);
        int buttonRes = R.string.common_delete;

        showConfirmDialog(R.string.common_delete, message, buttonRes, action);
    }

    /**
     * type 1 downloads the selection from the camera through AmbaConnection. type 2 downloads it
     * from the server through FirmwareManager and reports counts along the way. Both start only
     * after the confirm dialog.
     */
    private void downloadSelectedFiles(final int type) {
        collectSelectedItems();

        final FirmwareManager firmwareManager = FirmwareManager.getInstance();
        final ArrayList<AmbaFile> selected = RecordListFrag.this.mSelectedList;

        final int count = selected.size();
        final Resources resources = getResources();

        // Show warning dialog first
        final Runnable action = new Runnable() {
            final Runnable askCancel = new Runnable() {
                @Override
                public void run() {
                    // Cancelling a server download also clears mDownloadingFile, because
                    // FirmwareManager may never report an end for that file.
                    if (type == 1) {
                        mAmbaConn.cancelDownload(null);
                    } else if (type == 2) {
                        firmwareManager.cancelDownloading();
                        mDownloadingFile = null;
                    }
                }
            };

            @Override
            public void run() {
                showProgressDialog(ProgressType.PROGRESS, R.string.common_download, askCancel);
                mProgressDialog.setProgressText("", "");
                mProgressDialog.show();
                mbCanceled = false;

                if (type == 1) {
                    AmbaDownloadListener listener = new AmbaDownloadListener() {

                        @Override
                        public void onFileProgress(AmbaFile ambaFile, int index, int total) {
                            if (ambaFile == null) {
                                Logger.e(TAG, "File is null on Download/onFileProgress?");
                                return;
                            }

                            mDownloadingFile = ambaFile;
                            // Each file is scanned as its progress arrives, so a finished file
                            // appears in the media store before the batch ends.
                            MediaScanner.scanFile(ambaFile.getLocalFilename());

                            updateFileProgress(index, total, R.string.format_progress_download_new,
                                    true);
                            // index == total marks the last file: the dialog closes, and if the
                            // fragment is still attached the buttons, toast and list are
                            // refreshed.
                            if (index == total) {
                                MediaScanner.scanFile(getSavePath()); // Scan directory
                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                if (isAdded()) {
                                    updateUpperButtons();
                                    String msg = getResources().
                                            getString(R.string.msg_complete_download);
                                    Util.showToast(mActivity, msg);
                                    requestList();
                                } else {
                                    Logger.w(TAG, "Fragment is not added. Just finishing.");
                                }
                                mDownloadingFile = null;
                            }
                        }

                        @Override
                        public void onBytesProgress(int now, int total) {
                            updateDownloadProgress(now, total);
                        }

                        @Override
                        public void onDownloadError(AmbaDownloadError error) {
                            mDownloadingFile = null;
                            // Only a lack of storage space is reported to the user; other download
                            // errors just clear the download state.
                            if (error == AmbaDownloadError.InsufficientMemory) {
                                RecordListFrag.this.mSelectedList.clear(); // Clear selected items
                                if (mProgressDialog != null) {
                                    if (mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                }
                                MessageDialog dialog = MessageDialog.makeConfirmDialog(
                                        mActivity,
                                        R.string.common_download,
                                        R.string.msg_freespace_info_1,
                                        null);
                                dialog.setSubCenterText(R.string.msg_freespace_info_2);
                                dialog.show();
                            }
                        }
                    };
                    AmbaConnection.getInstance().downloadFiles(selected, listener);
                } else if (type == 2){
                    Handler handler = new Handler();
                    firmwareManager.startDownload(handler, mActivity, selected,
                            new DownloadListener() {
                                @Override
                                public void onNextDownloadReady(FirmwareManager mgr, int index) {
                                    try {
                                        // With three selected files, index 1 and 2 keep the chain
                                        // going and index 3, which equals the size, ends it. The
                                        // file at index - 1 is the one just finished.
                                        if (mSelectedList.size() == index)
                                            mContinuousDownload = false;
                                        else
                                            mContinuousDownload = true;

                                        mSelectedItem = mSelectedList.get(index - 1);
                                        requestDownloadCount(mBlackboxUuid, mSelectedItem.recordId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onProgress(int downloaded, int max) {
                                    // The file counter comes from FirmwareManager's download
                                    // context, and the byte bar from this callback's own values.
                                    updateFileProgress(
                                            firmwareManager.downloadContext.getIndex(),
                                            selected.size(),
                                            R.string.format_progress_download_new,
                                            true);
                                    updateDownloadProgress(downloaded, max);
                                }

                                @Override
                                public void onResult(DownloadResult result, String description) {
                                    if (mProgressDialog != null) {
                                        mProgressDialog.dismiss();
                                    }
                                    // The result is of the last file, which handleFirmwareDownloadResult counts.
                                    mSelectedItem = selected.get(selected.size() - 1);
                                    handleFirmwareDownloadResult(result);
                                    mDownloadingFile = null;
                                    // Clearing the flag makes the count response for the last file
                                    // end in onListCompleted instead of starting another play
                                    // check.
                                    mContinuousDownload = false;
                                }
                            });
                }
            }
        };
        // The count includes every selected file, even though server downloads are still checked
        // against the limit between files.
        String message = String.format(resources.getString(R.string.format_confirm_download), count);
        final int buttonRes = R.string.common_download;
        showConfirmDialog(R.string.common_download, message, buttonRes, action);
    }

    /**
     * Downloads the tapped file from the camera with no confirm dialog, then plays it at its list
     * position once it completes. It is used only when the model can't stream.
     */
    private void downloadSingleFile(AmbaFile file, final int position) {
        mSelectedItem = file;
        collectSelectedItems();
        final ArrayList<AmbaFile> selected = this.mSelectedList;
        // Cancelling asks the camera to stop the transfer. showProgressDialog also marks the job
        // cancelled and empties mSelectedList.
        showProgressDialog(ProgressType.PROGRESS, R.string.common_download, new Runnable() {
            @Override
            public void run() {
                mAmbaConn.cancelDownload(null);
            }
        });
        mProgressDialog.setProgressText("", "");
        mProgressDialog.show();
        mbCanceled = false;

        AmbaConnection.getInstance().downloadFiles(selected, new AmbaDownloadListener() {

            @Override
            public void onBytesProgress(int now, int total) {
                updateDownloadProgress(now, total);
            }

            @Override
            public void onDownloadError(AmbaDownloadError error) {
                mDownloadingFile = null;
                if (error == AmbaDownloadError.InsufficientMemory) {
                    RecordListFrag.this.mSelectedList.clear(); // Clear selected items
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    MessageDialog dialog = MessageDialog.makeConfirmDialog(
                            mActivity,
                            R.string.common_download,
                            R.string.msg_freespace_info_1,
                            null);
                    dialog.setSubCenterText(R.string.msg_freespace_info_2);
                    dialog.show();
                }
            }

            @Override
            public void onFileProgress(AmbaFile ambaFile, int index, int total) {
                if (ambaFile == null) {
                    Logger.e(TAG, "File is null on Download/onFileProgress?");
                    return;
                }

                mDownloadingFile = ambaFile;
                MediaScanner.scanFile(ambaFile.getLocalFilename());
                // The total is fixed at 1 and the resource takes no numbers, so the dialog reads
                // the same from start to finish.
                updateFileProgress(index, 1, R.string.str_progress_download_new, true);
                if (index == total) {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    // Playback needs the fragment attached, so a detached fragment logs a message
                    // and skips the list refresh and the player.
                    if (isAdded()) {
                        updateUpperButtons();
                        requestList();
                        String msg = getResources().getString(R.string.msg_complete_download);
                        Util.showToast(mActivity, msg);
                        MediaScanner.scanFile(getSavePath()); // Scan directory
                        // Play the file once it has been downloaded
                        playRecordAt(position);
                    } else {
                        Logger.w(TAG, "Fragment is not added. Just finishing.");
                    }
                    mDownloadingFile = null;
                }
            }
        });
    }

    /**
     * After a confirm dialog, each selected downloaded file is passed to ExportFile by its camera
     * file name and local path. Edit mode's checks are then cleared and a toast is shown.
     */
    private void exportSelectedFiles() {
        collectSelectedItems();
        final ArrayList<AmbaFile> selected = this.mSelectedList;

        final Resources resources = getResources();
        String message = String.format(resources.getString(R.string.export_files_to_album));
        // Show warning dialog first
        final Runnable action = new Runnable() {

            @Override
            public void run() {
                final ExportFile f = ExportFile.getInstance();
                for (int i=0; i <selected.size(); i++) {
                    f.moveToFile(RecordListFrag.this.getContext(), selected.get(i).file, selected.get(i).getLocalFilename());
                }

                if (RecordListFrag.this.isAdded()) {
                    // In edit mode the checks are cleared after exporting, but edit mode stays on.
                    if (RecordListFrag.this.mListAdapter.isEditMode()) {
                        RecordListFrag.this.mListAdapter.setAllCheckList(false);
                        mAllSelectCheckBox.setChecked(false);
                        updateUpperButtons();
                    }

                    Context context = DashcamApplication.getContext();
                    String msg = RecordListFrag.this.getString(R.string.toast_export_complete);
                    Util.showToast(context, msg);
                } else {
                    Logger.w(TAG, "Fragment is not added. Just finishing.");
                }

            }
        };

        final int buttonRes = R.string.video_export;
        showConfirmDialog(R.string.video_export, message, buttonRes, action);
    }

    /**
     * Configures the one shared progress dialog and wires both ways of cancelling it: the back key
     * and button 1. The ProgressType is applied only when the dialog is first created.
     */
    final void showProgressDialog(final ProgressType type, final int titleRes,
                                  final Runnable action) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressType(type);
        }
        mProgressDialog.setTitle(titleRes);
        mProgressDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
        mProgressDialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        mProgressDialog.setProgressTextVisible(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        
        // Both cancel paths set mbCanceled, run the caller's action and empty mSelectedList. Only
        // the button path shows a toast.
        final Runnable threadAction = new Runnable() {
            @Override
            public void run() {
                mbCanceled = true;
                action.run();
                
                // mSelectedList will be initialized when next delete/download procedure starts
                mSelectedList.clear();
            }
        };
        mProgressDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                Logger.v(TAG, "ProgressDialog.onCancel");
                threadAction.run();
            }
        });

        mProgressDialog.setListener(new DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, ButtonIndex index) {
                if (index == ButtonIndex.BUTTON_1) {
                    Logger.v(TAG, "ProgressDialog.onButtonClick cancel");
                    threadAction.run();
                    Context context = DashcamApplication.getContext();
                    String msg = getString(R.string.btn_cancel);
                    Util.showToast(context, msg);
                }
                return true;
            }

        });
    }
    //endregion

    //region ActivityResult
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        Logger.w(TAG, "onActivityResult(reqCode=" + reqCode +
                ", result=" + resultCode + ")");

        // For this request code, the streaming server's state is cleared and any camera download
        // is cancelled; the list reloads once the cancel response arrives.
        if (reqCode == 101) {
            Logger.v(TAG, "External player exited with: " + resultCode);
            SimpleWebServer.sharedServer().clear();
            mAmbaConn.cancelDownload(new AmbaResponseBlock() {
                @Override
                public void onResponse(AmbaJsonMessage msg) {
                    requestList();
                }
            });
        }
        super.onActivityResult(reqCode, resultCode, data);
    }
    //endregion

    //region AmbaConnectionListener Interface
    @Override
    public void onAmbaStateChanged() {
        final AmbaConnectionState connState = mAmbaConn.getConnectionState();
        Log.d(TAG, "AmbaConnectState = " + connState);

        // The Download type's files are local, so losing the camera doesn't close that screen.
        if (connState == AmbaConnectionState.NotConnected
                && mStorageType != Type.Download) {
            hideFullProgress();
            if (mItemMenuDialog != null && mItemMenuDialog.isShowing()) {
                mItemMenuDialog.dismiss();
                mItemMenuDialog = null;
            }
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
                mMessageDialog = null;
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // If a download was running, its partial local file is deleted and the fail dialog
            // explains the exit. Otherwise the screen is left at once.
            if (mDownloadingFile != null) {
                mAmbaConn.cancelDownload(null);
                final String path = mDownloadingFile.getLocalFilename();
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
                mDownloadingFile = null;
                showDownloadFailDialog();
            } else {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onGeneralNotification(AmbaNotification notification) {
    }
    //endregion

    //region ContentListener Interface
    @Override
    public void onListCompleted(
            AbstractContentListWorker worker, ContentListRequest req) {

        // The play check's header resultCd must be "000" to go on. The body's useDownNum and
        // limitDownNum then decide whether the download goes ahead.
        if (worker instanceof  CheckRecordPlayWorker) {
            EntryBase e = ((CheckRecordPlayWorker) worker).getBodyInfo();
            final String resultCode  = ((CheckRecordPlayWorker)worker)
                    .getHeaderInfo().get(0).getValue("resultCd");
            if (TextUtils.equals(resultCode, "000")) {
                try {
                    String downCntStr = e.getValue("useDownNum");
                    String limitStr = e.getValue("limitDownNum");

                    // If either count is missing, the method returns without a dialog or toast,
                    // and the download doesn't start.
                    if (TextUtils.isEmpty(downCntStr) || TextUtils.isEmpty(limitStr)) {
                        return;
                    }
                    int downCount = Integer.parseInt(downCntStr);
                    int limitCnt = Integer.parseInt(limitStr);
                    // A limit of 0 means no limit. Otherwise 4 used of 5 passes, and 5 of 5 shows
                    // the limit dialog. A number that can't be parsed ends up in the catch block.
                    if (limitCnt == 0 || downCount < limitCnt) {
                        // During a chain this resumes FirmwareManager with the next file.
                        // Otherwise it starts a new server download after the confirm dialog.
                        if (mContinuousDownload)
                            FirmwareManager.getInstance().startNextDownload();
                        else
                        downloadSelectedFiles(2);
                    } else { // usage limit exceeds 
                        // The limit ends the chain: the progress dialog closes and both the
                        // download state and the chain flag are cleared.
                        showMonthLimitDialog(limitCnt);
                        if (mProgressDialog != null)
                            mProgressDialog.dismiss();
                        mDownloadingFile = null;
                        mContinuousDownload = false;
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                Util.showToast(DashcamApplication.getContext(),
                        getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        } else if (worker instanceof CountDownloadRecordWorker) {
            final String resultCode  = ((CountDownloadRecordWorker)worker)
                    .getHeaderInfo().get(0).getValue("resultCd");
            if (TextUtils.equals(resultCode, "000")) {
                // A successful count during a chain triggers the next file's limit check, so every
                // file in a multi-file download is checked on its own.
                if (mContinuousDownload)
                    requestRecordPlayCheck(mBlackboxUuid);
                else
                    return;
            } else {
                // A failed count stops the chain, so the next onNextDownloadReady callback doesn't
                // rely on it.
                mContinuousDownload = false;
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
    }
    @Override
    public void onListFailed(AbstractContentListWorker worker,
            ContentListRequest req) {
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker,
            ContentListRequest req) {

    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker,
            ContentListRequest req) {

    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker,
            ContentListRequest req) {

    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker,
            ContentListRequest req) {

    }
    //endregion

    //region Amba Delete Request
    protected void doCancelDeletingFiles() {
        // The camera calls are kept in these two methods so that deleteSelectedFiles does its work
        // only through them.
        mAmbaConn.cancelDeletingFiles();
    }

    protected void doDeleteFiles(AmbaFileListener listener,
            ArrayList<AmbaFile> files) {
        mAmbaConn.deleteFiles(files, listener);
    }

    //endregion

    //region Click and connection callbacks
    @Override
    public void onClick(View v) {
        // The tab buttons map to indices 0, 1 and 2. Any other view falls back to the All list
        // without changing the selected tab.
        int index = -1;
        switch (v.getId()) {
        case R.id.tab_all:
            setTabSelected(0);
            index = 0;
            break;
        case R.id.tab_front:
            setTabSelected(1);
            index = 1;
            break;
        case R.id.tab_rear:
            setTabSelected(2);
            index = 2;
            break;
        default:
            index = 0;
            break;
        }
        // The adapter always gets a freshly filtered list, and the view scrolls to the top.
        mListAdapter.setFiles(getList(index));
        mListView.setSelection(0);
    }

    /**
     * A new connection reloads the list.
     */
    @Override
    public void onConnection() {
        requestList();
    }
    //endregion

    //region FragmentLifecycle - onCreate, onResume, onPause
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListAdapter = getRecListAdapter();
        // When the adapter reports an empty list, the empty view is shown and edit mode ends,
        // because nothing is left to check.
        mListAdapter.setOnRefreshList(new EmptyListListener() {
            @Override
            public void onRefreshList(boolean isEmpty) {
                if (isEmpty) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    cancelEditMode();
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                updateUpperButtons();
            }
        });
        // The connection is fetched here as well, in case setType wasn't called before onCreate.
        mAmbaConn = AmbaConnection.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_rec_list, container, false);
        // Inflate empty view shown when the list is empty
        mEmptyView = inflater.inflate(
                R.layout.view_empty_rec_list, container, false);

        mTabAllButton = (Button) v.findViewById(R.id.tab_all);
        mTabAllButton.setOnClickListener(this);
        mTabFrontButton = (Button) v.findViewById(R.id.tab_front);
        mTabFrontButton.setOnClickListener(this);
        mTabRearButton = (Button)  v.findViewById(R.id.tab_rear);
        mTabRearButton.setOnClickListener(this);

        mAllSelectLayout    = (RelativeLayout) v.findViewById(R.id.vg_all_select);
        mAllSelectCheckBox  = (CheckBox) v.findViewById(R.id.chk_all_select);
        mListContainer = (RelativeLayout) v.findViewById(R.id.lv_rec_list_container);
        mAllSelectCheckBox.setOnClickListener(mAllSelectClickListener);

        // A fragment whose storage type was never set shows only the empty view, with no title or
        // prefix.
        final boolean isValidList = (mStorageType != null);
        Logger.w(TAG, "This RecordListFrag is for valid list? : " + isValidList);

        mListAdapter.setItemMenuClickedListener(mItemListener);
        if (isValidList) {
            // getFilePrefix reads mStorageType, so it is called only when a type is set.
            mListAdapter.setFilePrefix(getFilePrefix());
        }

        mListView = (ListView) v.findViewById(R.id.lv_rec_list);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Logger.v(TAG, "parent=" + parent.getId() +
                        ", lv_rec_list=" + R.id.lv_rec_list);
                // Clicks are handled only when they come from the record list.
                if (parent.getId() == R.id.lv_rec_list) {
                    handleListItemClick(position);
                }
            }
        });
        mListView.setOnItemLongClickListener(mItemLongClickListener);
        mListView.setAdapter(mListAdapter);
        mListAdapter.notifyDataSetChanged();

        mEnv = RuntimeEnv.getInstance(mActivity);

        if (isValidList) {
            mTitlebar.setTitle(getTitleResId());
            mTitlebar.setListener(mTitlebarListener);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        // The empty view is inflated separately and added to the list container, on top of the
        // list.
        mListContainer.addView(mEmptyView);
        Resources resources = mActivity.getResources();
        mListLabelDownload = resources.getString(R.string.common_download);
        mListLabelExport = resources.getString(R.string.video_export);
        // The three server-backed types never load the video info label, so mListLabelInfo stays
        // null for them.
        if (getStorageType() != Type.DrivingShock && getStorageType() != Type.ParkingShock && getStorageType() != Type.SOS ) {
            mListLabelInfo = resources.getString(R.string.common_video_info);
        }
        mListLabelDelete = resources.getString(R.string.common_delete);
        mListLabelCancel = resources.getString(R.string.btn_cancel);

        mActivity.applyTypefaceRecursive((ViewGroup) v);
        mListAdapter.setTypeface(mEnv.getTypeface());

        // region Initialize Tab Selection
        setTabSelected(mTabAllIndex);
        // endregion // Initialize Tab Selection
        mActivity.configureMenu(false, true);
        // The activity's file menu is hooked to this fragment's handlers, which are used while
        // edit mode is on.
        mActivity.setFileListMenuSelection(mFileListMenuSelection);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Edit mode and the activity's file menu are reset, so the next screen doesn't inherit
        // them.
        cancelEditMode();
        mActivity.showFileListMenu(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "RecFrag Resumed");

        // Title buttons are set up only on the first resume; after a pause they keep any sort
        // state the user chose.
        if (!mPaused) {
            mTitlebar.setButtons(getTitleLeftButtonType(), ButtonType.SORT_DOWN, ButtonType.EDIT);
            mTitlebar.showBadgeButton(false);
        }
        
        // The camera connection's timeout is set to 2 minutes again on every resume.
        mAmbaConn.setTimeoutMinutes(2);
        
        final AmbaConnectionState connState = mAmbaConn.getConnectionState();
        Log.d(TAG, "AmbaConnectState = " + connState);
        // A download interrupted by a disconnect while the fragment was away is cleaned up the
        // same way onAmbaStateChanged does.
        if (connState == AmbaConnectionState.NotConnected
                && mDownloadingFile != null) {
            mAmbaConn.cancelDownload(null);
            final String path = mDownloadingFile.getLocalFilename();
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mDownloadingFile = null;

            showDownloadFailDialog();
        } else if (mDownloadingPlayFile != null) {
            // The play file is cancelled and deleted, and the streaming server is cleared.
            Logger.d(TAG, "Canceling progress dialog");
            mAmbaConn.cancelDownload(null);
            final String path = mDownloadingPlayFile.getLocalFilename();
            final File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            mDownloadingPlayFile = null;
            //Remote actual streaming info
            SimpleWebServer.sharedServer().clear();
        } else if (mPaused) {
            mPaused = false;

            Log.d(TAG, "AmbaConnectState = " + connState);
            MachLinkFragment topFragment = mActivity.getTopFragment();
            // Coming back from another screen checks the connection. If the top fragment is not
            // one of the listed types and the camera is disconnecting or gone, the screen is
            // closed.
            if (topFragment != null
                    && !(topFragment instanceof DownloadsFrag) 
                    && !(topFragment instanceof DrivingShocksFrag)
                    && !(topFragment instanceof ParkingShocksFrag)
                    && !(topFragment instanceof SOSFrag)) {
                if (connState == AmbaConnectionState.Disconnecting
                     || connState == AmbaConnectionState.NotConnected) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        } else {
            // Only the first resume reaches this branch and reloads the list; a resume after a
            // pause doesn't.
            requestList();
        }
    }

    @Override
    public void onPause() {
        Logger.v(TAG, "onPause");
        // The flag is set before the superclass call, so onResume sees it even if this fragment is
        // resumed immediately.
        mPaused = true;
        super.onPause();
    }
    //endregion

    protected void changeTitleButtons() { }

    // region Methods Handling ListView and its Items
    protected void fillListItems(Boolean downloaded) {
        // The first entry is Export for a downloaded file and Download otherwise; info, delete and
        // cancel always follow in that order.
        PopupListItem downloadItem = (downloaded) ? 
                new PopupListItem(mListLabelExport) : new PopupListItem(mListLabelDownload);
        mItemMenuDialog.addListItem(downloadItem);
        PopupListItem infoItem = new PopupListItem(mListLabelInfo);
        mItemMenuDialog.addListItem(infoItem);
        PopupListItem deleteItem = new PopupListItem(mListLabelDelete);
        mAmbaConn.getConnectionState();
        mItemMenuDialog.addListItem(deleteItem);
        PopupListItem cancelItem = new PopupListItem(mListLabelCancel);
        mItemMenuDialog.addListItem(cancelItem);
    }

    /**
     * Returns null when nothing is loaded. The All tab returns mTotalList itself, not a copy;
     * Front and Rear return new lists filtered by channel, and an unknown index returns an empty
     * list.
     */
    public ArrayList<AmbaFile> getList(int index) {
        if (mTotalList == null || mTotalList.isEmpty()) {
            return null;
        }

        ArrayList<AmbaFile> lastList = new ArrayList<AmbaFile>();
        switch (index) {
        case mTabAllIndex:
            lastList = mTotalList;
            break;
        case mTabFrontIndex:
            for (AmbaFile f : mTotalList) {
                if (f.channel == Channel.Front) 
                    lastList.add(f);
            }
            break;
        case mTabRearIndex:
            for (AmbaFile f : mTotalList) {
                if (f.channel == Channel.Rear) 
                    lastList.add(f);
            }
            break;
        }
        
        return lastList;
    }

    /**
     * Outside edit mode, a long press on a record row opens the same popup menu as the row's menu
     * button. Returning false for headers and in edit mode leaves the event to the list view.
     */
    private OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (mListAdapter.isEditMode()) {
                Logger.d(TAG, "Long click while edit mode");
                return false;
            }
            ItemType type = mListAdapter.getItem(position).mType;
            if (type == ItemType.RECORD_ITEM) {
                AmbaFile item = mListAdapter.getItem(position).mItem;
                if (item != null) {
                    showItemMenu(item);
                    return true;
                }
            }
            return false;
        }
    };
    //endregion

    protected String getFilePrefix() {
        // Requires mStorageType to be set.
        return mStorageType.getPrefix();
    }

    /**
     * Both branches return BACK, so every storage type shows a back button.
     */
    protected ButtonType getTitleLeftButtonType() {
        ButtonType res;
        if (mStorageType == Type.DualSave) {
            res = ButtonType.BACK;
        } else {
            res = ButtonType.BACK;
        }
        return res;
    }

    //region Set and Get Member variables (Especially title resource ID and Save Path
    protected RecListWifiAdapter getRecListAdapter() {
        // Subclasses can supply their own adapter here, because onCreate builds it through this
        // method.
        return new RecListWifiAdapter(getActivity());
    }

    protected String getRemoteRootPath() {
        return "/tmp/fuse_d";
    }

    /**
     * Local files live in the shared AmbaFile save directory, and launchPlayer builds playback
     * paths from it.
     */
    protected String getSavePath() {
        return AmbaFile.getLocalSaveDirectory();
    }

    protected AmbaFile.Type getStorageType() {
        return mStorageType;
    }

    protected int getTitleResId() {
        return mTitleResId;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    /**
     * This must be set before the shock and SOS download or delete flows start.
     */
    public void setBlackboxUUID(String uuid) {mBlackboxUuid = uuid;}

    /**
     * Must be called before onCreateView, so that the list is treated as valid and gets a title
     * and prefix. A type without a case leaves the title resource at 0.
     */
    public void setType(AmbaFile.Type storageType) {
        mAmbaConn  = AmbaConnection.getInstance();
        mStorageType = storageType;

        int resId = 0;
        switch (storageType) {
        case Contiuous:
            resId = R.string.menu_drive_rec;
            break;
        case Event:
            resId = R.string.menu_drive_event;
            break;
        case Motion:
            resId = R.string.menu_parking_motion;
            break;
        case Park:
            resId = R.string.menu_parking_event;
            break;
        case Manual:
            resId = R.string.menu_manual_rec;
            break;
        case DualSave:
            resId = R.string.menu_dualsave_manage;
            break;
        case Download:
            resId = R.string.menu_downloads;
            break;
        case TimeLapse:
            resId = R.string.menu_parking_video;
            break;
        case DrivingShock:
            resId = R.string.str_driving_shock_video;
            break;
        case ParkingShock:
            resId = R.string.str_parking_shock_video;
            break;
        case SOS:
            resId = R.string.menu_sos_video;
            break;
        case SosRec:
            // The SosRec title depends on the connected model's name, which is why the connection
            // is fetched at the top of this method.
            if (mAmbaConn.getModelName().equals("DVR-C440")) {
                resId = R.string.common_manual_option;
            } else {
                resId = R.string.menu_sos;
            }
            break;
        }
        mTitleResId = resId;
    }
    //endregion
    
    //region private methods
    protected TitlebarListener mTitlebarListener = new TitlebarListener() {
        // Dispatches title bar buttons by position. The left button leaves edit mode or the
        // screen, the right-left button downloads or sorts, the right-right button edits or
        // deletes, and any other position goes to the common title listener.
        @Override
        public void onButton(TitleBarFrag.ButtonIndex index, ButtonType type) {
            if (index == TitleBarFrag.ButtonIndex.LEFT) {
                if (type == ButtonType.CANCEL) {
                    cancelEditMode();
                } else if (type == ButtonType.BACK) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            } else if (index == TitleBarFrag.ButtonIndex.RIGHT_LEFT) {
                if (type == ButtonType.COPY) {
                        // COPY starts a download by the same storage-type split as the popup
                        // menu's download entry.
                        if (RecordListFrag.this.getStorageType() == Type.DrivingShock
                        || RecordListFrag.this.getStorageType() == Type.ParkingShock
                        || RecordListFrag.this.getStorageType() == Type.SOS) {
                            requestRecordPlayCheck(mBlackboxUuid);
                        } else {
                            downloadSelectedFiles(1);
                        }
                    } else if (type == ButtonType.SORT_DOWN) {
                        if (mTotalList == null || mTotalList.isEmpty()) {
                            return;
                        }
                        // Pressing SORT_DOWN sorts in descending order and changes the button to
                        // SORT_UP, which sorts in ascending order again. An empty list leaves the
                        // button unchanged.
                        mSortAscending = false;
                        mTotalList = mListAdapter.sortList(mTotalList, mSortAscending);
                        mListAdapter.setFiles(getList(mCurrentTab));
                        mTitlebar.setButtons(
                            getTitleLeftButtonType(), ButtonType.SORT_UP, ButtonType.EDIT);
                    } else if (type == ButtonType.SORT_UP) {
                        if (mTotalList == null || mTotalList.isEmpty()) {
                            return;
                        }
                        mSortAscending = true;
                        mTotalList = mListAdapter.sortList(mTotalList, mSortAscending);
                        mListAdapter.setFiles(getList(mCurrentTab));
                        mTitlebar.setButtons(
                            getTitleLeftButtonType(), ButtonType.SORT_DOWN, ButtonType.EDIT);
                    }
            } else if (index == TitleBarFrag.ButtonIndex.RIGHT_RIGHT) {
                if (type == ButtonType.EDIT) {
                    // Entering edit mode shows the select-all row and the activity's file menu,
                    // whose buttons updateUpperButtons enables once a row is checked.
                    mAllSelectLayout.setVisibility(View.VISIBLE);
                    mListAdapter.setEditMode(true);
                    mListAdapter.notifyDataSetChanged();
                    updateUpperButtons();
                    mActivity.showFileListMenu(true);
                } else if (type == ButtonType.TRASH) {
                    if (RecordListFrag.this.getStorageType() == Type.DrivingShock
                    || RecordListFrag.this.getStorageType() == Type.ParkingShock
                    || RecordListFrag.this.getStorageType() == Type.SOS) {
                        deleteSelectedRemote();
                    } else {
                        deleteSelectedFiles();
                    }
                }
            } else {
                mCommonTitleListener.onButton(index, type);
            }
        }
    };

    /**
     * Returns how many header rows come before otherFile in the adapter: it starts at 1 and adds
     * one for each new date seen among allList[0..n) before the first entry on otherFile's date.
     */
    private int countDateGroups(int n, AmbaFile otherFile, ArrayList<AmbaFile> allList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Dates are formatted in GMT, so two files belong to the same group whenever their GMT
        // calendar days match.
        TimeZone gmt = TimeZone.getTimeZone("GMT0000");
        sdf.setTimeZone(gmt);

        Long otherDate = Long.parseLong(sdf.format(new Date(otherFile.timeInMillis)));
        // Trace: dates A, A, B, B with n = 2 and a partner on date B. i = 0 sees A, which is new
        // and not B, so res becomes 2; i = 1 repeats A. The partner at index 3 maps to adapter
        // position 3 + 2 = 5.
        int res = 1;
        String lastDateString = "";
        for (int i = 0; i < n; i++) {
            AmbaFile af = allList.get(i);
            String dateString = sdf.format(new Date(af.timeInMillis));
            // The last date only changes when a new date differs from the partner's, so repeated
            // entries of one date add a single group.
            if (TextUtils.equals(dateString, lastDateString) == false) {
                if (Long.parseLong(dateString) != otherDate) {
                    res++;
                    lastDateString = dateString;
                }
            }
            // The first entry on the partner's date ends the count; that group's header is the
            // starting 1.
            if (Long.parseLong(dateString) == otherDate) {
                break;
            }
        }

        return res;
    }

    /**
     * Keeps button availability in step with the list. In edit mode the file menu is enabled only
     * when something is checked; in normal mode both right title buttons are enabled only when the
     * adapter has rows.
     */
    protected void updateUpperButtons() {
        if (mListAdapter.isEditMode()) {
            List<AmbaFile> checked = mListAdapter.getCheckedList();
            Logger.d(TAG, "List size is " + checked.size());
            final boolean enabled = (checked.size() > 0);
            mActivity.enableFileListMenu(enabled);
        } else {
            // getCount includes header rows, so any non-empty list enables the buttons.
            final boolean enabled = (this.mListAdapter.getCount() > 0);
            mTitlebar.getButton(TitleBarFrag.ButtonIndex.RIGHT_LEFT).setEnabled(enabled);
            mTitlebar.getButton(TitleBarFrag.ButtonIndex.RIGHT_RIGHT).setEnabled(enabled);

            mActivity.showFileListMenu(false);
        }
    }

    protected void cancelEditMode() {
        // setTabSelected and onDestroyView can run this before the adapter exists, so a null
        // adapter is a no-op.
        if (mListAdapter == null) return;
        if (mListAdapter.isEditMode()) {
            mAllSelectLayout.setVisibility(View.GONE);
            mListAdapter.setEditMode(false);
            mListAdapter.notifyDataSetChanged();
            mListAdapter.setAllCheckList(false);
            mAllSelectCheckBox.setChecked(false);
            updateUpperButtons();
        } else {
            // An empty list in normal mode re-enables the right-right button, so it stays usable
            // after the list becomes empty.
            if (mListAdapter.getCount() <= 0 && mTitlebar != null) {
                mTitlebar.getButton(TitleBarFrag.ButtonIndex.RIGHT_RIGHT).setEnabled(true);
            }
        }
    }

    /**
     * The select-all box checks or unchecks every row in the adapter, then refreshes the menu's
     * enabled state.
     */
    private OnClickListener mAllSelectClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v  == mAllSelectCheckBox) {
                mListAdapter.setAllCheckList(mAllSelectCheckBox.isChecked());
                updateUpperButtons();
            }
        }
    };

    /**
     * Reloads the list only when the camera is connected and ready; otherwise it only logs or
     * returns and the current rows stay.
     */
    protected void requestList() {
        AmbaConnectionState connState = mAmbaConn.getConnectionState();
        if (connState != AmbaConnectionState.Connected
                && connState != AmbaConnectionState.ClientConnected) {
            
            Logger.w(TAG, "State is not Connected on requestList(): " + connState);
            return;
        }
        
        if (!mAmbaConn.isReady()) {
            return;
        }
        showFullProgress();
        mAmbaConn.getFileList(getStorageType(), new AmbaFile.FileResultBlock() {
            @Override
            public void onFileResult(int resultCode, ArrayList<AmbaFile> fileList) {
                hideFullProgress();
                // Every returned file is stamped with this fragment's storage type, which later
                // decides the info dialog label and which types go to the server.
                for (AmbaFile f : fileList) {
                    f.type = mStorageType;
                    Logger.v(TAG, "list:" + f);
                }
                // The sorted result replaces mTotalList, and the current tab's filter is applied
                // again, so a reload keeps both the tab and the sort direction.
                mTotalList = mListAdapter.sortList(fileList, mSortAscending);
                mListAdapter.setFiles(getList(mCurrentTab));
            }
        });
        // These run as soon as the request is sent, before the results arrive, so the select-all
        // box and buttons are reset during loading.
        mAllSelectCheckBox.setChecked(false);
        updateUpperButtons();
    }

    protected void requestVideoInfo() {
        showFullProgress();
        // The item is captured before the asynchronous call, so the dialog describes the file that
        // was asked about even if mSelectedItem changes later.
        final AmbaFile selected = this.mSelectedItem;
        mAmbaConn.getFileInfo(selected, new AmbaFile.FileInfoBlock() {
            @Override
            public void onFileInfo(final AmbaFile.FileInfo info) {
                hideFullProgress();
                showVideoInfoDialog(selected, info);
            }
        });
    }
    //endregion

    @Override
    public String toString() {
        // Produces, for example, "RecordListFrag.Event" for an Event list.
        return getClass().getSimpleName() + "." + mStorageType;
    }

    /**
     * Handlers for the activity's file menu, which is shown while edit mode is on. Delete and
     * download use the same storage-type split as the popup menu.
     */
    protected FileListMenuSelection mFileListMenuSelection = new FileListMenuSelection() {

        @Override
        public void onClickedDeleteButton() {
            if (RecordListFrag.this.getStorageType() == Type.DrivingShock
            || RecordListFrag.this.getStorageType() == Type.ParkingShock
            || RecordListFrag.this.getStorageType() == Type.SOS) {
                deleteSelectedRemote();
            } else {
                deleteSelectedFiles();
            }
        }

        @Override
        public void onClickedDoneButton() {

           // Done leaves edit mode and hides the menu again, in case cancelEditMode found edit
           // mode already off.
           cancelEditMode();
           MainActivity activity = RecordListFrag.this.mActivity;
           if (activity != null) {
                activity.showFileListMenu(false);
            }
        }

        @Override
        public void onClickedDownloadButton() {
            if (RecordListFrag.this.getStorageType() == Type.DrivingShock
            || RecordListFrag.this.getStorageType() == Type.ParkingShock
            || RecordListFrag.this.getStorageType() == Type.SOS){
                    requestRecordPlayCheck(mBlackboxUuid);
            } else {
                    downloadSelectedFiles(1);
            }
        }

        @Override
        public void onClickedPlayButton() {
            final ArrayList<ListItem> checkedItems = mListAdapter.getCheckedListItem();
            if (checkedItems == null || checkedItems.isEmpty()) return;
            // Checked items play as a continuous playlist starting at the first one, whatever
            // their order in the adapter.
            launchPlayer(checkedItems, 0, true);
        }
    };

}
