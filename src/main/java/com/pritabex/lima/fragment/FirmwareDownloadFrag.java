/*
 * Lets the user choose a camera model and a region code, shows the newest firmware version for
 * that pair, and downloads the firmware file after a size check and a confirmation dialog. With no
 * camera connected, the firmware list comes either from a plain HTTP GET run in an AsyncTask or
 * from a remote call through a bound service, and is grouped into a model-to-region-to-path map
 * that feeds both spinners. With a camera connected, each spinner instead holds the single model
 * and region read from the camera. Selecting a region requests the remote version, the download
 * button requests the file size, onFileSize shows the confirm dialog, and startDownload runs the
 * download under a progress dialog. If a camera that was connected when the screen opened drops,
 * the screen closes its dialogs and pops itself off the back stack.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.IDeviceDataInfoServiceCallback;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.firmware.IFileSizeListener;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;
import com.pritabex.lima.network.entry.FirmwareDownloadEntry;
import com.pritabex.lima.network.entry.PushFirmwareEntry;
import com.pritabex.lima.network.parser.FirmwareDownloadParser;
import com.pritabex.lima.service.DeviceDataInfoService;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IFileSizeListener so FirmwareManager.requestFileSize can report the size back through
 * onFileSize. The OnCancelListener side is what ProgressDialogUtility.showProgressDialog receives
 * as its cancel target, and its onCancel does nothing.
 */
public class FirmwareDownloadFrag extends TigerConfigSubFragment implements IFileSizeListener, DialogInterface.OnCancelListener {
    private static final String TAG = FirmwareDownloadFrag.class.getSimpleName();

    private Spinner modelSpinner;
    private Spinner localIdSpinner;
    private ArrayAdapter<Enums.AmbaModel> modelAdapter;
    private ArrayAdapter<String> localIdAdapter;
    private Button downloadButton;
    private TextView versionInfoLabel;

    private Enums.AmbaModel selectedModel;
    private String selectedLocalId;


    private String downloadUrl;
    /**
     * One-shot latch with count 1, created in onCreate and counted down in onServiceConnected;
     * requestListFromService blocks on it so the remote call waits until the binder has arrived.
     */
    private CountDownLatch serviceLatch;
    private AmbaConnection ambaConnection;
    private MessageDialog confirmDialog;
    private ProgressDialog progressDialog;
    private Enums.AmbaModel[] modelList;
    private String[] localIdList;

    /**
     * History cap used by trimDownloadHistory and deleteOldHistory.
     */
    private final int maxHistoryCount = 50;
    private DatabaseManager databaseManager;
    /**
     * Model name to (region code to download path). Stays null until buildModelMap gets a
     * non-empty list, and the download click uses null to fall back to FirmwareManager's URL for
     * the selected model.
     */
    private Map<String, Map<String, String>> modelDownloadPaths = null;
    private IDeviceDataInfoService deviceDataService = null;
    private FirmwareManager firmwareManager;
    private MessageDialog errorDialog = null;
    /**
     * Captured once in onCreate: true when the camera was not NotConnected at that moment.
     * finishIfDisconnected only closes the screen when this is true.
     */
    private boolean openedConnected = false;

    /**
     * Reads every stored notification and, once there are 50 or more, lets deleteOldHistory cut
     * the list down.
     */
    private void trimDownloadHistory() {
        ArrayList<HashMap<String, String>> histories = databaseManager.requestDataBase(RequestTypeDb.readNotification, null);
        if (histories != null && histories.size() >= maxHistoryCount) {
            deleteOldHistory(histories);
        }
    }

    /**
     * Binds the remote device data service; the AIDL stub is wrapped into the interface that both
     * the list request and the download use.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            deviceDataService = IDeviceDataInfoService.Stub.asInterface(binder);
            // Releases the thread waiting in requestListFromService; the latch is never reset, so
            // a later reconnect does not count down again.
            serviceLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            deviceDataService = null;
        }
    };

    /**
     * Binding is asynchronous; it is started from onCreateView before initAdapters so the list
     * request thread can be released by onServiceConnected.
     */
    private void bindDeviceService() {
        Intent i = new Intent(mActivity, DeviceDataInfoService.class);
        i.setAction(IDeviceDataInfoService.class.getName());
        mActivity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initAdapters() {

        // Disconnected case: shows the shared progress dialog and fetches the list; the spinners
        // get adapters later, from setModelAdapter, once the list arrives.
        if (ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            ProgressDialogUtility.showProgressDialog(getContext(), this);
            // When this check is true the list is fetched through the bound service, otherwise
            // directly over HTTP by FirmwareListTask.
            if (com.pritabex.lima.util.Util.isBlackboxApConnected()){
                requestListFromService();
            } else {
                requestFirmwareList();
            }
        } else {
            // Connected case: both lists hold exactly one entry taken from the camera, so there is
            // nothing to choose and modelDownloadPaths stays null.
            modelList = new Enums.AmbaModel[1];
            localIdList = new String[1];
            modelList[0] = ambaConnection.getModelId();
            selectedModel = ambaConnection.getModelId();
            // The camera's numeric region id becomes a string so getCountryNames can match it
            // against the asset file; if it has no match the region spinner is empty.
            localIdList[0] = String.valueOf((ambaConnection.getSetting().get_local_id()));

            if (modelList.length > 0) {
                // The default adapter would show the enum's toString; both getView and
                // getDropDownView replace the text with toDisplayName, and the dropdown also
                // forces white text.
                modelAdapter = new ArrayAdapter<Enums.AmbaModel>(getActivity(), R.layout.spinner_item, modelList) {
                    @Override
                    public int getCount() {
                        return modelList.length;
                    }

                    @Override
                    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                        tv.setTextColor(getResources().getColor(R.color.color_ffffff));
                        tv.setText(getItem(position).toDisplayName());
                        return view;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView) v;
                        tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                        tv.setText(getItem(position).toDisplayName());
                        return v;

                    }
                };

                // Entries are "name(code)" strings built by getCountryNames; the selection
                // listener later strips them back to the bare code.
                localIdAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getCountryNames(localIdList)) {
                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    @Override
                    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        TextView tv = (TextView) view;
                        tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                        tv.setTextColor(getResources().getColor(R.color.color_ffffff));
                        return view;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv = (TextView) v;
                        tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                        return v;
                    }
                };

                modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                localIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                modelSpinner.setAdapter(modelAdapter);
                localIdSpinner.setAdapter(localIdAdapter);
                modelSpinner.setOnItemSelectedListener(modelSelectedListener);
                localIdSpinner.setOnItemSelectedListener(localIdSelectedListener);
                downloadButton.setOnClickListener(downloadClickListener);

                // Stays disabled until the region selection triggers requestRecentVersion and
                // updateVersionInfo decides from the version comparison.
                downloadButton.setEnabled(false);
            }
        }
    }


    /**
     * Null or empty input returns without touching modelDownloadPaths, so it can stay null.
     * Example: entries (A,82),(A,01),(B,82),(A,44) give A:{82,01,44} and B:{82}; a repeated region
     * code within one model keeps the last path.
     */
    private void buildModelMap(ArrayList<FirmwareDownloadEntry> firmwares) {
        if (firmwares == null || firmwares.size() <= 0) return;

        Set<String> modelSet = new HashSet<>();
        String prevModelName = "";
        Map<String, String> modelMap = null;

        modelDownloadPaths = new HashMap<>();
        for (FirmwareDownloadEntry entry : firmwares) {
            String modelName = entry.getValue("modelNm");
            String localId = entry.getValue("localId");
            String downPath = entry.getValue("downPath");
            // This one server model name is stored under the replacement key, so lookups by that
            // key find its paths.
            if (TextUtils.equals("BLACK_M1G", modelName)) {
                modelName = "M1";
            }

            // Entries without a download path are dropped before they can create a model key.
            if (TextUtils.isEmpty(downPath)) {
                continue;
            }

            // Entries are grouped by runs. A model name seen for the first time closes the
            // previous model's map and starts a new one. A model name that reappears after another
            // model goes into its own map, already stored when that other model started.
            if (modelSet.add(modelName)) {
                if (modelMap != null) {
                    // The stored map is a copy, so clearing modelMap afterwards leaves the stored
                    // one intact.
                    modelDownloadPaths.put(prevModelName, new HashMap<>(modelMap));
                    modelMap.clear();
                }
                modelMap = new HashMap<>();
                modelMap.put(localId, entry.getValue("downPath"));
                prevModelName = modelName;
            } else if (TextUtils.equals(modelName, prevModelName)) {
                modelMap.put(localId, entry.getValue("downPath"));
            } else {
                modelDownloadPaths.get(modelName).put(localId, entry.getValue("downPath"));
            }
        }
        // Flushes the last run, which the loop never stores because no new model follows it.
        if (modelMap != null) {
            modelDownloadPaths.put(prevModelName, new HashMap<>(modelMap));
            modelMap.clear();
        }
    }

    /**
     * Rebuilds the region spinner for the model now shown in the model spinner. The map lookup
     * uses the item's toString, so it finds paths only when that equals the server's model key.
     */
    private void setLocalIdAdapter() {
        Logger.d(TAG, "setLanguageDataAdapter");
        if (modelDownloadPaths == null || modelDownloadPaths.isEmpty()) {
            return;
        }

        Object selectedItem = modelSpinner.getSelectedItem();
        String modelName = selectedItem == null ? null : selectedItem.toString();
        if (TextUtils.isEmpty(modelName)) {
            return;
        }

        Map<String, String> downloadPath = modelDownloadPaths.get(modelName);

        // Copies the key set into a String[] because getCountryNames takes an array; an unknown
        // model gives an empty array.
        String[] localIdList = downloadPath == null ? new String[]{} : Arrays.copyOf(downloadPath.keySet().toArray(), downloadPath.keySet().toArray().length, String[].class);

        List<String> localIdNames = new ArrayList<>(Arrays.asList(getCountryNames(localIdList)));
        // Sorting runs on the display strings, so order follows the country name, not the code:
        // "B(01)" comes after "A(82)".
        Collections.sort(localIdNames, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        localIdAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, localIdNames){
            @Override
            public int getCount() {
                return localIdNames.size();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                tv.setTextColor(getResources().getColor(R.color.color_ffffff));
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                return v;

            }
        };
        localIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        localIdSpinner.setAdapter(localIdAdapter);
        // Each pass overwrites the prompt, so it ends holding the last item's text.
        for (int i = 0; i < localIdAdapter.getCount(); i++) {
            String item = localIdAdapter.getItem(i);
            localIdSpinner.setPrompt(item);
        }
        localIdSpinner.setSelection(0);
        localIdSpinner.setOnItemSelectedListener(localIdSelectedListener);
        downloadButton.setOnClickListener(downloadClickListener);
        // The button is enabled when the rebuilt list is not empty.
        // updateVersionInfo may disable it again later.
        downloadButton.setEnabled(!localIdNames.isEmpty());
    }

    /**
     * Builds the model spinner from the map keys, keeping only two allowed models, sorted by name
     * and turned back into enum values with Enums.parseModel.
     */
    private void setModelAdapter() {
        Logger.d(TAG, "setModelDataAdapter");
        if (modelDownloadPaths == null || modelDownloadPaths.isEmpty()) {
            return;
        }

        Set<String> modelNames = new HashSet<>();
        for (String key : modelDownloadPaths.keySet()) {
            // Only F200 and T700QT5ESI are kept. If neither key is present, the list stays empty.
            if (key.equals(Enums.AmbaModel.F200.toString()) || key.equals(Enums.AmbaModel.T700QT5ESI.toString())) {
                modelNames.add(key);
            }
        }
        List<String> modelNamesList = new ArrayList<>(modelNames);

        Collections.sort(modelNamesList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        List<Enums.AmbaModel> models = new ArrayList<>();
        // Enums.parseModel must recognise each kept key, since the adapter calls toDisplayName on
        // every item.
        for (String modelName : modelNamesList) models.add(Enums.parseModel(modelName));

        modelAdapter = new ArrayAdapter<Enums.AmbaModel>(getActivity(), R.layout.spinner_item, models) {
            @Override
            public int getCount() {
                return models.size();
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                tv.setTextColor(getResources().getColor(R.color.color_ffffff));
                tv.setText(getItem(position).toDisplayName());
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                tv.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                tv.setText(getItem(position).toDisplayName());
                return v;
            }
        };
        modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modelSpinner.setAdapter(modelAdapter);
        for (int i = 0; i < modelAdapter.getCount(); i++) {
            String item = modelAdapter.getItem(i).toDisplayName();
            modelSpinner.setPrompt(item);
        }
        // Choosing position 0 and attaching modelSelectedListener is what leads to
        // setLocalIdAdapter and then to the version request.
        modelSpinner.setSelection(0);
        modelSpinner.setOnItemSelectedListener(modelSelectedListener);
    }


    /**
     * Returns at once when the fragment is detached, since resources and dialogs need the
     * activity. NoError only shows a toast and checks for an upgrade with auto popup; every other
     * result shows a one-button dialog.
     */
    private void showDownloadResult(final FirmwareManager.DownloadResult result) {
        if (mActivity == null || !isAdded()) return;

        final Resources res = mActivity.getResources();

        String mainMessage = null;
        String subCenterMessage = null;

        switch (result) {
            case NoError:
                mainMessage = getResources().getString(R.string.msg_complete_download);
                Util.showToast(mActivity, mainMessage);
                compareFirmwareVersion(true);
                return;
            case NoSpaceAvailable:
                mainMessage = res.getString(R.string.firmeare_download_failed_nospace);
                subCenterMessage = res.getString(R.string.firmeare_download_failed_nospace_sub_msg);
                break;
            case Network:
                mainMessage = res.getString(R.string.firmeare_download_failed_network);
                break;
            case FileAlreadyExists:
                mainMessage = res.getString(R.string.firmeare_download_file_exists);
                subCenterMessage = res.getString(R.string.connection_with_the_device_is_required_in_order_to_upgrade_with_the_latest_firmware);
                break;
            default:
                mainMessage = res.getString(R.string.firmeare_download_failed_general);
                break;
        }

        MessageDialog dialog = new MessageDialog(mActivity);
        dialog.setTitle(R.string.firmware_download);
        dialog.setMainText(mainMessage);
        dialog.setSubCenterText(subCenterMessage);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        // Only one button is used, so the second is hidden.
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                if (button == DialogBase.ButtonIndex.BUTTON_1) {
                    // After confirming that the file already exists, the upgrade check still runs,
                    // but with auto popup off.
                    if (result == FirmwareManager.DownloadResult.FileAlreadyExists) {
                        compareFirmwareVersion(false);
                    }
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.show();

        // Kept in the field so dismissDialogs can close it when the view goes away or the camera
        // drops.
        confirmDialog = dialog;
    }

    /**
     * Shows a cancelable progress dialog, then hands the download to FirmwareManager. Cancelling
     * by back key or by the cancel button runs the same action, which stops both the local
     * download and the service-side download when each exists.
     */
    private void startDownload() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle(R.string.common_download);
        progressDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        progressDialog.setProgressTextVisible(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);

        final Runnable cancelAction = new Runnable() {
            @Override
            public void run() {
                if (firmwareManager != null) {
                    firmwareManager.cancelDownloading();
                }

                if (deviceDataService != null) {
                    try {
                        // The service may run its own download, so it is told to stop separately;
                        // a RemoteException is only printed.
                        deviceDataService.cancelFirmwareDownload();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Logger.v(TAG, "ProgressDialog.onCancel");
                cancelAction.run();
            }
        });
        progressDialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                if (button == DialogBase.ButtonIndex.BUTTON_1) {
                    Logger.v(TAG, "ProgressDialog.onButtonClick cancel");
                    cancelAction.run();
                }
                return true;
            }
        });

        progressDialog.setMainText(R.string.firmware_downloading);
        progressDialog.setProgressType(ProgressDialog.ProgressType.PROGRESS);
        progressDialog.show();
        Handler mainHandler = versionInfoLabel.getHandler();
        FirmwareManager.DownloadListener listener = new FirmwareManager.DownloadListener() {
            @Override
            public void onNextDownloadReady(FirmwareManager downloader, int totalCount) {
                // Each next file is started as soon as the manager reports it ready, with no user
                // step between files.
                downloader.startNextDownload();
            }

            @Override
            public void onProgress(int progress, int max) {
                try {
                    // The bar uses raw bytes while the text uses whole KB by integer division:
                    // 1536000 of 3072000 shows "1500KB" and "/3000KB".
                    int progressKb = progress / 1024;
                    int maxKb = max / 1024;
                    ProgressBar progressBar = progressDialog.getPercentProgress();
                    progressBar.setMax(max);
                    progressBar.setProgress(progress);

                    progressDialog.setProgressText(progressKb + "KB", "/" + maxKb + "KB");
                } catch (Exception e) {
                    Logger.w(TAG, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onResult(FirmwareManager.DownloadResult result, String filePath) {
                // The progress dialog is closed before the result dialog opens, whatever the
                // result.
                progressDialog.dismiss();
                showDownloadResult(result);
            }
        };
        firmwareManager.startDownload(mainHandler, mActivity, selectedModel, downloadUrl, deviceDataService, listener);
    }

    /**
     * @brief 최신 펌웨어 버전을 조회하여 업데이트 버튼의 활성화를 결정하고 UI를 갱신한다.
     */
    private void updateVersionInfo() {
        // Also closes the shared progress dialog shown by requestRecentVersion, on every path.
        Logger.d(TAG, "updateVersion()");

        boolean enableUpdate;
        String versionInfo;

        String remoteVersion = firmwareManager.getRemoteVersion(selectedModel);
        if (TextUtils.isEmpty(remoteVersion)) {
            enableUpdate = false;
            versionInfo = mActivity.getString(R.string.str_firmware_version_no);
        } else {
            String currentVersion;
            // Without a camera setting the button is always enabled once a remote version exists.
            // With one, all "v" and "." characters are removed: current "v1.2.3" becomes "123" and
            // remote "1.2.4" becomes "124" before Util.compareToFirmwareVersion decides.
            if (ambaConnection.getSetting() != null) {
                currentVersion = ambaConnection.getSetting().get_version();
                if (currentVersion.contains("v")) {
                    currentVersion = currentVersion.replace("v", "");
                }
                currentVersion = currentVersion.replace(".", "");
                enableUpdate = Util.compareToFirmwareVersion(currentVersion, remoteVersion.replace(".", ""));
            } else {
                enableUpdate = true;
            }

            String formatText = getString(R.string.version);
            versionInfo = String.format(formatText, remoteVersion);
        }
        downloadButton.setEnabled(enableUpdate);

        String messageFormat = getResources().getString(R.string.msg_newest_version);
        String msg = String.format(messageFormat, versionInfo);
        versionInfoLabel.setText(msg);

        ProgressDialogUtility.dismissProgressDialog();
    }

    /**
     * selectedLocalId must hold digits only, as set by localIdSelectedListener, or
     * Integer.parseInt throws. The callback updates the UI on the UI thread and only while the
     * fragment is still added.
     */
    private void requestRecentVersion() {
        Handler mainHandler = versionInfoLabel.getHandler();

        ProgressDialogUtility.showProgressDialog(getContext(), this);
        firmwareManager.requestRecentVersion(mainHandler, selectedModel, Integer.parseInt(selectedLocalId), deviceDataService,
                new Runnable() {
                    public void run() {
                        if (isAdded()) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateVersionInfo();
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Deletes from the end of the list down to index 49: with 60 rows, indices 59 to 49 go, 11
     * rows, and 49 remain.
     */
    private void deleteOldHistory(ArrayList<HashMap<String, String>> histories) {
        for (int i = histories.size() - 1; i > maxHistoryCount - 2; i--) {
            HashMap<String, String> pushNoti = histories.get(i);
            databaseManager.requestDataBase(RequestTypeDb.deleteNotification, pushNoti.get("_id"));
        }
    }

    /**
     * Fetches and parses the firmware list off the UI thread; the constructor argument is the
     * request URL.
     */
    class FirmwareListTask extends AsyncTask<Void, Void, ArrayList<FirmwareDownloadEntry>> {
        private String url = null;

        public FirmwareListTask(String taskName) {
            url = taskName;
        }

        @Override
        protected ArrayList<FirmwareDownloadEntry> doInBackground(Void... params) {
            // Starts empty, so a non-200 code, a parse failure or an exception all return an empty
            // list, which buildModelMap ignores and leaves the spinners without adapters.
            ArrayList<FirmwareDownloadEntry> bodyInfo = new ArrayList<>();
            HttpURLConnection urlConnection = null;
            try {
                URL req = new URL(url);
                urlConnection = (HttpURLConnection) req.openConnection();
                urlConnection.setRequestMethod("GET");
                // Only the connect step is limited to 10 seconds; no read timeout is set.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setUseCaches(false);
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = urlConnection.getInputStream();
                    // The whole body is read into memory before the network stream is closed.
                    ByteArrayInputStream bais = toByteArrayStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "IOException:" + e.getLocalizedMessage());
                    }
                    String responseText = com.pritabex.lima.util.Util.convertStreamToString(bais);
                    FirmwareDownloadParser parser = new FirmwareDownloadParser(responseText);
                    if (parser.parse()) {
                        bodyInfo = parser.getBodyInfo();
                    }
                }
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bodyInfo;
        }

        @Override
        protected void onPostExecute(final ArrayList<FirmwareDownloadEntry> firmwares) {
            super.onPostExecute(firmwares);
            buildModelMap(firmwares);
            setModelAdapter();
            ProgressDialogUtility.dismissProgressDialog();
        }
    }

    /**
     * Returns null when the byte conversion returns null.
     */
    private ByteArrayInputStream toByteArrayStream(InputStream is) {
        byte[] data = com.pritabex.lima.util.Util.convertInputStreamToByteArray(is);
        if (data == null) return null;

        return new ByteArrayInputStream(data);
    }

    private void requestFirmwareList() {
        FirmwareListTask getFirmwareListTask = new FirmwareListTask(getString(R.string.request_firmware_download_list));
        getFirmwareListTask.execute();
    }

    /**
     * Runs on a new thread because serviceLatch.await blocks until the binder arrives. If the wait
     * is interrupted or the service is null, the thread ends without a request and the progress
     * dialog stays up.
     */
    private void requestListFromService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    serviceLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (deviceDataService == null) {
                        return;
                    }
                }

                try {
                    deviceDataService.getDeviceDataInfoRemoteHttpNB(getString(R.string.request_firmware_download_list), new IDeviceDataInfoServiceCallback.Stub() {
                        @Override
                        public void onDeviceDataInfoRemoteHttp(final String method, final Map deviceDataInfo) {
                            // The remote callback is not on the UI thread, so parsing and spinner
                            // updates are posted to it.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HashMap<String, Object> map = (HashMap<String, Object>) deviceDataInfo;
                                    JSONObject json = new JSONObject();
                                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                                        String k = entry.getKey();
                                        Object v = entry.getValue();
                                        try {
                                            // "fileDownList" arrives as JSON text and is turned
                                            // into a real array; other values are copied as they
                                            // are, and a value that fails is skipped.
                                            if (k.equals("fileDownList")) {
                                                json.put(k, new JSONArray(v.toString()));
                                            } else {
                                                json.put(k, v);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    FirmwareDownloadParser parser = new FirmwareDownloadParser(json.toString());
                                    if (parser.parse()) {
                                        ArrayList<FirmwareDownloadEntry> firmwares = parser.getBodyInfo();
                                        buildModelMap(firmwares);
                                        setModelAdapter();
                                    } else {
                                        // A parse failure shows a single confirm button error
                                        // dialog instead of filling the spinners.
                                        errorDialog = new MessageDialog(mActivity);
                                        errorDialog.setMainText(DashcamApplication.getContext().getResources().getString(R.string.network_error_noti));
                                        errorDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
                                        errorDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
                                        errorDialog.setListener(new DialogBase.DialogListener() {
                                            @Override
                                            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                                                return true;
                                            }
                                        });
                                        errorDialog.show();
                                        Logger.d(TAG, "onDeviceDataInfoRemoteHttp deviceDataInfo " + deviceDataInfo.toString());
                                    }
                                    // Reached on both parse outcomes, so the progress dialog shown
                                    // by initAdapters is always closed here.
                                    ProgressDialogUtility.dismissProgressDialog();
                                }
                            });
                        }
                    });
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Maps each code to "defaultName(code)" using countries.json, keeping input order. An empty
     * code returns an empty array at once, dropping matches found so far; on a JSON or IO error
     * the names built up to that point are returned.
     */
    private String[] getCountryNames(String[] codes) {
        String jsonString;
        String[] names = new String[0];
        try {
            InputStream in = DashcamApplication.getContext().getAssets().open("countries.json");
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            in.close();
            jsonString = new String(buffer, "UTF-8");
            List<String> list = new ArrayList<String>();
            JSONObject json = new JSONObject(jsonString);

            JSONArray countryArray = json.getJSONArray("countries");

            for (String c : codes) {
                if (TextUtils.isEmpty(c)) {
                    return new String[]{};
                }
                for(int i = 0; i < countryArray.length(); i++){
                    JSONObject obj = new JSONObject(countryArray.get(i).toString());
                    Object localId = obj.get("localId");
                    // localId is compared as a string. A code with no match in countries.json adds
                    // no entry, so the result can be shorter than the input. If nothing matches,
                    // an empty array is returned.
                    if (c.equals(localId)) {
                        JSONArray countryNames = obj.getJSONArray("names");
                        JSONObject defaultLang = new JSONObject(countryNames.get(0).toString());
                        String countryCode = defaultLang.get("default").toString();
                        list.add(countryCode + "(" + c + ")");
                        // The result array is rebuilt after every match, so it always mirrors the
                        // list.
                        names = Arrays.copyOf(list.toArray(), list.toArray().length, String[].class);
                    }
                }
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * With an empty argument, looks in the model's folder for a .zip whose two characters starting
     * five before ".zip" are "01": "fw01abc.zip" yields "01" and returns true. Otherwise returns
     * true only when the name contains the lower-case model name and a file of that name exists in
     * the model's folder.
     */
    private boolean isFirmwareFileExists(String downloadFile){
        File file;
        Enums.AmbaModel modelId = selectedModel;
        String fileName = null;
        String path = AmbaFile.getLocalSaveDirectory();
        File dir = new File(path);
        if(dir.exists()){
            if(TextUtils.isEmpty(downloadFile)) {
                file = new File(path+modelId);
                if (file.exists()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        fileName = files[i].getName();
                        if (fileName.contains(".zip")) {
                            int e = fileName.indexOf(".zip");
                            String last = fileName.substring(e);
                            String localId = fileName.substring(e-5, e-3);
                            if(TextUtils.equals(localId, "01")){
                                return true;
                            }
                        }
                    }
                    return false;
                }
            } else {
                File sFile = new File(downloadFile);
                // The model folder path is the save directory string followed directly by the
                // model's toString.
                if(sFile.getName().contains(modelId.toString().toLowerCase())) {
                    file = new File(path + modelId);
                } else {
                    file = null;
                }
                if(file != null && file.exists()) {
                    String fullpath = file + "/" + sFile.getName();
                    File ff = new File(fullpath);
                    if (ff.exists()) {
                        return true;
                    }
                }
            }
        }
        Logger.d(TAG, "isExistFile() : not exist dir");
        return false;
    }

    /**
     * Checks the network first, then resolves the URL: from the map by model name and region code,
     * or from FirmwareManager when the map is null, as in connected mode. An existing file for
     * this model, region and remote version shows the FileAlreadyExists result instead of
     * downloading.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Util.updateUIEvent();
            Logger.v(TAG, "Button.OnClickListener()");
            if (!com.pritabex.lima.util.Util.isNetworkConnected(getContext())) {
                Util.showToast(DashcamApplication.getContext(), DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
                return;
            }
            String modelName = modelSpinner.getSelectedItem().toString();
            String localId = localIdSpinner.getSelectedItem().toString();
            Logger.i(TAG, "Selected Item Model : " + modelName);
            Logger.i(TAG, "Selected Item LocalID : " + localId);

            if (TextUtils.isEmpty(modelName)) {
                return;
            }

            if (TextUtils.isEmpty(localId)) {
                return;
            }

            // Takes the text after the last "(" and removes ")": "Name(82)" gives "82".
            String countryCode = localId.substring(localId.lastIndexOf("(") + 1);
            countryCode = countryCode.replace(")", "");

            if (modelDownloadPaths == null) {
                downloadUrl = firmwareManager.getFirmwareUrl(selectedModel);
            } else {
                Map<String, String> downloadPaths = modelDownloadPaths.get(modelName);
                // A model missing from the map does nothing, not even an error message.
                if (downloadPaths == null) return;
                downloadUrl = downloadPaths.get(countryCode);
            }

            String newVersion = firmwareManager.getRemoteVersion(selectedModel);
            if(downloadUrl != null && newVersion != null
                    && firmwareManager.isFirmwareFileExisted(selectedModel.toString(), Integer.parseInt(countryCode), newVersion)){
                showDownloadResult(FirmwareManager.DownloadResult.FileAlreadyExists);
            } else {
                ProgressDialogUtility.showProgressDialog(getContext(), FirmwareDownloadFrag.this);
                // The confirm dialog is shown only after the size comes back, through onFileSize.
                firmwareManager.requestFileSize(FirmwareDownloadFrag.this, downloadUrl, false, deviceDataService);
            }
        }
    };

    /**
     * Updates selectedModel before rebuilding the region list, since the version request that
     * follows reads it.
     */
    private AdapterView.OnItemSelectedListener modelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Logger.v(TAG, "onItemSelected() index:" + position + " id:" + id);
            selectedModel = modelAdapter.getItem(position);
            setLocalIdAdapter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logger.v(TAG, "Spinner.onNothingSelected()");

        }
    };

    private AdapterView.OnItemSelectedListener localIdSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Stores the bare code, not the display string, because requestRecentVersion parses it
            // as an integer.
            String countryCode = localIdAdapter.getItem(position);
            Logger.v(TAG, "onItemSelected() localID:" + countryCode + "onItemSelected() modelName:" + selectedModel);
            countryCode = countryCode.substring(countryCode.lastIndexOf("(") + 1);
            countryCode = countryCode.replace(")","");
            selectedLocalId = countryCode;
            onLocalIdSelected();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            Logger.v(TAG, "Spinner.onNothingSelected()");
        }
    };
    /**
     * Each region selection, including the automatic one at position 0, triggers a new version
     * request.
     */
    private void onLocalIdSelected() {
        Util.updateUIEvent();
        requestRecentVersion();
    }

    /**
     * The latch must exist before onCreateView binds the service, or onServiceConnected would
     * count down a null latch.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serviceLatch = new CountDownLatch(1);
        ambaConnection = AmbaConnection.getInstance();
        openedConnected = !ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected);
        databaseManager = DatabaseManager.getSingleton(getActivity());
        firmwareManager = FirmwareManager.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.firmware_download, container, false);

        bindDeviceService();

        versionInfoLabel = v.findViewById(R.id.firmware_update_info_label);
        modelSpinner = v.findViewById(R.id.spinner_product_name);
        localIdSpinner = v.findViewById(R.id.spinner_local_id);
        downloadButton = v.findViewById(R.id.btn_download_firmware);

        initAdapters();

        Typeface tf = RuntimeEnv.getInstance(mActivity).getTypeface();
        Util.applyTypefaceRecursive((ViewGroup) v, tf);

        return v;
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        finishIfDisconnected();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (deviceDataService != null) {
            mActivity.unbindService(serviceConnection);
        }
        dismissDialogs();
    }

    private void finishIfDisconnected() {
        Enums.AmbaConnectionState state = ambaConnection.getConnectionState();
        // Both callers leave this screen when the state is NotConnected, but only if the screen
        // was opened with a camera connected.
        if (openedConnected && state.equals(Enums.AmbaConnectionState.NotConnected)) {
            // Dialogs are closed before popping so none stays open on a screen that is gone.
            dismissDialogs();
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);

        finishIfDisconnected();
    }

    @Override
    public void onStart() {
        super.onStart();
        mTitlebar.setTitle(R.string.firmware_download);
    }

    /**
     * Closes only the dialogs still showing, then asks the FirmwareManager singleton to clean up
     * its upgrade popup.
     */
    private void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        FirmwareManager.getInstance().cleanupUpgraderPopup();
    }

    /**
     * Runs only when the camera is Connected or ClientConnected. Unlike updateVersionInfo, it
     * removes "v" but keeps the dots before comparing with the version in the download list for
     * the camera's model and region.
     */
    private void compareFirmwareVersion(boolean isAutoPopup) {
        Logger.d("FirmwareUpdate", "compareFirmwareVersion");
        AmbaConnection ambaConnection = AmbaConnection.getInstance();
        final Enums.AmbaConnectionState state = ambaConnection.getConnectionState();

        if (state.equals(Enums.AmbaConnectionState.Connected) ||
                state.equals(Enums.AmbaConnectionState.ClientConnected)) {
            AmbaSetting setting = ambaConnection.getSetting().getCopy();
            Logger.d("FirmwareUpdate", "Connected");
            if (setting == null) return;

            String version = setting.get_version();
            if (version.contains("v")) {
                version = version.replace("v", "");
            }

            String connectedModel = ambaConnection.getModelId().toString();
            int connectedLocalId = setting.get_local_id();
            String firmwareVersionFromDownloadList = firmwareManager.getFirmwareDownloadVersion(connectedModel, connectedLocalId);

            boolean isCompare = Util.compareToFirmwareVersion(version, firmwareVersionFromDownloadList);
            // The upgrade prompt needs both a true comparison and a state that is exactly
            // ClientConnected; Connected alone only compares.
            if (isCompare && ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected) {
                String openedModel = firmwareManager.getFirmwareDownloadFile(connectedModel, connectedLocalId);
                firmwareManager.askUpgrade(mActivity, false, isAutoPopup, openedModel);
            }
        }
    }

    /**
     * Stores a firmware notification record with type "00", is_new "Y" and a 14-digit local
     * timestamp from year to second; the region field is set only when the code is not empty.
     */
    private void sendFirmwarePushNotification(String amba_model, String firmware_version, String countryCode) {
        PushFirmwareEntry entry = new PushFirmwareEntry();
        entry.setValue("type", "00");
        entry.setValue("title", amba_model);
        entry.setValue("message", getString(R.string.notification_firmware_title));

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateTime = df.format(Calendar.getInstance().getTime());
        entry.setValue("dateTime", dateTime);

        entry.setValue("blackbox_model", amba_model);
        entry.setValue("firmware_version", firmware_version);
        if (!TextUtils.isEmpty(countryCode))
            entry.setValue("firmware_local_id", countryCode);
        entry.setValue("is_new", "Y");
        databaseManager.requestDataBase(RequestTypeDb.insertNotification, entry);
    }

    /**
     * Size text: 0 gives "", under 1024 or from 1 GiB up shows the raw number with "KB", and
     * otherwise divides by 1024: 5242880 shows "5120KB". File cleanup runs on the calling thread,
     * and the dialog is posted to the UI thread.
     */
    @Override
    public void onFileSize(int fileSize) {
        String size = "";
        if (fileSize == 0) {
            size = "";
        } else if (fileSize < 1024 || fileSize >= (1024 * 1024 * 1024)) {
            size = String.valueOf(fileSize) + "KB";
        } else {
            size = String.valueOf(fileSize / 1024) + "KB";
        }
        Enums.AmbaModel modelId = selectedModel;
        String path = AmbaFile.getLocalSaveDirectory();
        // Uses the model's folder when it exists, otherwise the save directory itself.
        File file = new File(path + modelId);
        if (!file.exists()) {
            file = new File(path);
        }
        File files[] = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i].getName();
                if (fileName.contains(".zip")) {
                    // A .zip whose length differs from the reported size is deleted, so a
                    // 4000-byte zip is removed when the size is 5000; a .tmp whose length equals
                    // the size is deleted.
                    if (files[i].length() != fileSize) {
                        files[i].delete();
                    }
                }
                if (fileName.contains(".tmp")) {
                    if (files[i].length() == fileSize) {
                        files[i].delete();
                    }
                }
            }
        }
        final String finalSize = size;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                final Resources res = mActivity.getResources();
                String firmwareMsg = String.format(res.getString(R.string.confirm_firmware_download_fmt), finalSize);
                String firmwareNote = res.getString(R.string.note_firmware_download);

                if (!isAdded()) {
                    Logger.v(TAG, "Fragment is not Added");
                    return;
                }
                MessageDialog confirmDialog = new MessageDialog(mActivity);
                confirmDialog.setTitle(R.string.btn_confirm);
                confirmDialog.setMainText(firmwareMsg);
                confirmDialog.setSubCenterText(firmwareNote);
                confirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
                confirmDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.common_download);
                confirmDialog.setListener(new DialogBase.DialogListener() {
                    @Override
                    public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                        // Only the download button starts the download; the cancel button returns
                        // true without starting anything.
                        if (button == DialogBase.ButtonIndex.BUTTON_2) {
                            startDownload();
                            dialog.dismiss();
                        }
                        return true;
                    }
                });
                confirmDialog.show();
                // The local variable hides the field, so the explicit this is needed for
                // dismissDialogs to find this dialog.
                FirmwareDownloadFrag.this.confirmDialog = confirmDialog;

                ProgressDialogUtility.dismissProgressDialog();
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }
}
