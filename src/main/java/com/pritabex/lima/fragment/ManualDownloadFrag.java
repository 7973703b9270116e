/*
 * Lets the user pick a model and a language, fetches the matching manual PDF and shows it in an
 * embedded PDFView. When the view is created, a loading dialog appears and the manual list is
 * requested. If Util.isBlackboxApConnected() is true, the request goes through the bound
 * DeviceDataInfoService; otherwise ManualListTask fetches it directly over HTTP. Both paths end in
 * buildManualMap, which fills manualMap (model to language to download path); updateModelAdapter
 * and updateLanguageAdapter then fill the two spinners and enable the download button. Pressing
 * the button resolves downloadUrl from the spinners and shows an existing copy from the public
 * Downloads folder; if there is none, the PDF is streamed straight into the viewer, or saved by
 * the service behind a progress dialog and opened when the service reports completion.
 */
package com.pritabex.lima.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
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

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.IDeviceDataInfoServiceCallback;
import com.pritabex.lima.IManualDownloadServiceCallback;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.Languages;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;
import com.pritabex.lima.network.entry.ManualDownloadEntry;
import com.pritabex.lima.network.parser.ManualDownloadParser;
import com.pritabex.lima.service.DeviceDataInfoService;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the cancel listener of the shared loading dialog and as the click listener of the
 * download button.
 */
public class ManualDownloadFrag extends TigerConfigSubFragment implements DialogInterface.OnCancelListener, View.OnClickListener {

    private static final String TAG = ManualDownloadFrag.class.getSimpleName();
    private Spinner modelSpinner;
    private Spinner languageSpinner;
    private Button downloadButton;
    private ArrayAdapter<String> modelAdapter;
    private ArrayAdapter<String> languageAdapter;

    private AmbaConnection ambaConnection;
    /**
     * Model name to (language to download path). It stays null until buildManualMap receives a
     * non-empty list, and every spinner and download step checks for that.
     */
    private Map<String, Map<String, String>> manualMap = null;
    /**
     * Set when the binding connects and cleared when it disconnects. A non-null value is what
     * allows the service download path and the unbind in onDestroyView.
     */
    private IDeviceDataInfoService deviceDataService = null;
    private MessageDialog messageDialog = null;

    private PDFView pdfView;
    /**
     * Reads the whole stream into memory so that the source stream can be closed before parsing.
     * Returns null when Util.convertInputStreamToByteArray yields null.
     */
    private ByteArrayInputStream toByteArrayInputStream(InputStream is) {
        byte[] array = Util.convertInputStreamToByteArray(is);
        if (array == null) {
            return null;
        }
        return new ByteArrayInputStream(array);
    }

    /**
     * Connecting immediately requests the manual list. Disconnecting dismisses the loading dialog
     * opened in onCreateView, because no list callback will arrive afterwards.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            deviceDataService = IDeviceDataInfoService.Stub.asInterface(service);
            Logger.v(TAG, "ServiceConnection - onServiceConnected");
            requestManualList();
        }

        public void onServiceDisconnected(ComponentName arg0) {
            Logger.v(TAG, "ServiceConnection - onServiceDisconnected");
            ProgressDialogUtility.dismissProgressDialog();
            deviceDataService = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ambaConnection = AmbaConnection.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manual_download, container, false);
        modelSpinner = (Spinner)view.findViewById(R.id.manual_spinner_product_name);
        languageSpinner = (Spinner)view.findViewById(R.id.manual_spinner_language);
        downloadButton = (Button)view.findViewById(R.id.btn_download_firmware);
        downloadButton.setOnClickListener(this);
        // Stays disabled until updateModelAdapter has filled the model spinner from a non-empty
        // manualMap, so a click never runs before a list exists.
        downloadButton.setEnabled(false);

        pdfView = view.findViewById(R.id.idPDFView);
        pdfView.setVisibility(View.GONE);

        // Apply custom-font to complete view.
        com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup)view, RuntimeEnv.getInstance(mActivity).getTypeface());
        // This loading dialog stays up until the list request ends. ManualListTask, the service
        // callback and the RemoteException handler each dismiss it.
        ProgressDialogUtility.showProgressDialog(getContext(), this);

        // Picks how the list is fetched: through the bound service when
        // Util.isBlackboxApConnected() is true, otherwise by a direct HTTP GET.
        if (Util.isBlackboxApConnected()) {
            Logger.v(TAG, "isBlackboxApConnectedtrue");
            bindDeviceDataService();
        } else {
            Logger.v(TAG, "isBlackboxApConnectedfalse");
            loadManualListFromServer();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds only when onServiceConnected has delivered a service, because deviceDataService
        // is non-null only then.
        if (deviceDataService != null) {
            mActivity.unbindService(serviceConnection);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTitlebar.setTitle(R.string.menu_manual_download);
    }


    /**
     * Returns the current language index from the AmbaSetting only when the connection state is
     * ClientConnected and both the setting and the cached system status are non-null. Otherwise it
     * returns -1, which updateLanguageAdapter passes on to
     * Languages.convertDeviceLanguageToMapLanguage.
     */
    private int getCurrentLanguage() {
        if (ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected) {
            AmbaSetting ambaSetting = getSetting();
            AmbaRemoteStatus.System systemStatus = ambaConnection.getCachedSystemStatus();
            if (ambaSetting != null && systemStatus != null) {
                int language_index = ambaSetting.get_cur_language();
                return language_index;
            }
        }
        return -1;
    }

    /**
     * Used by updateModelAdapter as the model to preselect when no AmbaConnection client is
     * connected.
     */
    private String getDefaultModelId() {
        String modelId = RuntimeEnv.getInstance(getActivity()).getModelId();
        return modelId;
    }
    /**
     * The selected model and language are captured at click time and only label the service
     * progress dialog.
     */
    private String selectedModel = "";
    private String selectedLanguage = "";
    /**
     * Path of the chosen manual, taken from manualMap. Its last path segment names the local file
     * in the public Downloads folder.
     */
    private String downloadUrl = "";
    /**
     * Becomes true only after a service download completes, and is reset to false on each new
     * click. The PDF error listener reads it so that a just-downloaded file that fails to render
     * is not fetched again in a loop.
     */
    private boolean pdfFromDownload = false;
    /**
     * Without the access point, the PDF is streamed straight into the viewer and no file is
     * written to Downloads. With it, and once the service is bound, the service saves the file
     * while a cancellable progress dialog shows byte progress. Nothing happens when the access
     * point is up but the service is not bound.
     */
    private void startManualDownload() {
        if (!Util.isBlackboxApConnected()) {
            new PdfDownloadTask().execute(downloadUrl);
        } else if (deviceDataService != null) {
            final ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setTitle(R.string.common_download);
            progressDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
            progressDialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
            progressDialog.setProgressTextVisible(true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            // Deletes the partial file at the same path that getDownloadPath computes, for example
            // a downloadUrl ending in "/M1_EN.pdf" gives "<Downloads>/M1_EN.pdf". It then asks the
            // service to stop.
            final Runnable cancelAction = new Runnable() {
                @Override
                public void run() {
                    if (deviceDataService != null) {
                        try {
                            String downloadPath = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                                    "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
                            File downloadFile = new File(downloadPath);
                            if (downloadFile.exists()) {
                                downloadFile.delete();
                            }
                            deviceDataService.cancelManualDownload();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            // A back-press cancel and the BUTTON_1 cancel button both run the same cancelAction.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Logger.v(TAG, "ProgressDialog.onCancel");
                    cancelAction.run();
                }
            });
            progressDialog.setListener(new DialogBase.DialogListener() {
                @Override
                public boolean onButtonClicked(Dialog arg0, DialogBase.ButtonIndex arg1) {
                    if (arg1 == DialogBase.ButtonIndex.BUTTON_1) {
                        Logger.v(TAG, "ProgressDialog.onButtonClick cancel");
                        cancelAction.run();
                    }
                    return true;
                }
            });
            progressDialog.setMainText(selectedModel + " " + selectedLanguage);
            progressDialog.setProgressType(ProgressDialog.ProgressType.PROGRESS);
            progressDialog.show();

            try {
                // The completion callback posts to the main looper with a 1000 ms delay before
                // opening the saved file. It sets pdfFromDownload first, so a render failure of
                // this file does not start another download.
                deviceDataService.getManualDownlaodInfoRemote(downloadUrl, new IManualDownloadServiceCallback.Stub() {
                    @Override
                    public void onManualDownloadCompleteRemote() throws RemoteException {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pdfFromDownload = true;
                                openPdfIfExists(downloadUrl);
                            }
                        }, 1000);
                    }

                    @Override
                    public void onManualDownloadErrorRemote() throws RemoteException {
                    }

                    @Override
                    public void onManualDownloadProgressRemote(final int progress, final int totalSize) throws RemoteException {
                        try {
                            // Byte counts are turned into whole KB for the text, for example
                            // 524288 of 1048576 bytes shows "512KB" "/1024KB". The ProgressBar
                            // itself uses the raw byte counts.
                            final int progressSize = progress / 1024;
                            final int totalSizeKB = totalSize / 1024;

                            ProgressBar percentProgress = progressDialog.getPercentProgress();
                            percentProgress.setMax(totalSize);
                            percentProgress.setProgress(progress);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.setProgressText(progressSize + "KB", "/" + totalSizeKB + "KB");
                                }
                            });

                            // Dismisses once both rounded KB values match. With 1048000 of 1048500
                            // bytes, both values are 1023, so the dialog can close before the last
                            // bytes arrive.
                            if (progressSize == totalSizeKB) {
                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            Logger.w(TAG, Log.getStackTraceString(e));
                        }
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Renders the file from page 0 with vertical swiping and annotations. The viewer is made
     * visible first because onCreateView hides it.
     */
    private void showPdf(File file) {
        pdfView.setVisibility(View.VISIBLE);
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableAnnotationRendering(true)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // A render error of a previously saved file restarts the download. With the
                        // camera connected, the download rewrites the same file and opens it again.
                        // A file that fails right after its download is not downloaded again.
                        if (!pdfFromDownload) {
                            startManualDownload();
                        }
                    }
                })
                .load();
    }

    /**
     * Returns true only when a local copy exists and has been handed to showPdf.
     * downloadSelectedManual uses false to decide to download.
     */
    private Boolean openPdfIfExists(String url) {
        File file = new File(getDownloadPath(url));
        if (file.exists()) {
            Logger.d(TAG, "PDF File exists : " + file.getAbsolutePath());
            showPdf(file);
            return true;
        }
        return false;
    }

    /**
     * Takes everything after the last '/'. A url with no '/' gives lastIndexOf -1, so index 0 and
     * the whole string is used as the file name.
     */
    private String getDownloadPath(String url) {
        String downloadPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() +
                "/" + url.substring(url.lastIndexOf("/") + 1);

        Logger.d(TAG, "PDF DOWNLOAD PATH: " + downloadPath);
        return downloadPath;
    }

    /**
     * Sends the list request name (the same string resource ManualListTask uses as its URL)
     * through the service. The result arrives on a binder thread, so all view work is posted to
     * the UI thread.
     */
    private void requestManualList() {
        String name = getString(R.string.request_manual_download_list);
        try {
            deviceDataService.getDeviceDataInfoRemoteHttpNB(name, new IDeviceDataInfoServiceCallback.Stub() {
                @Override
                public void onDeviceDataInfoRemoteHttp(String requestName, final Map deviceDataInfo) throws RemoteException {
                    // to run on UI Thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // convert 'map' to 'json string'
                            HashMap<String, Object> source = (HashMap)deviceDataInfo;
                            JSONObject jsonObject = new JSONObject();
                            for (Map.Entry<String, Object> entry : source.entrySet()) {
                                String key = entry.getKey();
                                Object value = entry.getValue();
                                try {
                                    // The fileDownList value is reparsed from its string form into
                                    // a JSONArray, so the parser sees a nested array rather than a
                                    // string. A JSONException drops only that key.
                                    if (key.equals("fileDownList")) {
                                        JSONArray children = new JSONArray(value.toString());
                                        jsonObject.put(key, children);
                                    } else {
                                        jsonObject.put(key, value);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ManualDownloadParser parser = new ManualDownloadParser(jsonObject.toString());
                            // On success, the map and both spinners are rebuilt. On a parse
                            // failure, a network error message with only a confirm button is shown
                            // and the spinners stay as they were.
                            if (parser.parse()) {
                                ArrayList<ManualDownloadEntry> entries = parser.getBodyInfo();
                                buildManualMap(entries);
                                updateModelAdapter();
                                updateLanguageAdapter();
                            } else {
                                messageDialog = new MessageDialog(mActivity);
                                String message = DashcamApplication.getContext().getResources().getString(R.string.network_error_noti);
                                messageDialog.setMainText(message);
                                messageDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
                                messageDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);

                                DialogBase.DialogListener onEurForestListener = new DialogBase.DialogListener() {
                                    @Override
                                    public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {

                                        return true;
                                    }
                                };
                                messageDialog.setListener(onEurForestListener);
                                messageDialog.show();
                                Logger.d(TAG, "onDeviceDataInfoRemoteHttp deviceDataInfo " + deviceDataInfo.toString());
                            }
                            // Runs in both branches, so the loading dialog closes whether or not
                            // parsing succeeded.
                            ProgressDialogUtility.dismissProgressDialog();
                        }
                    });
                }
            });
        } catch (android.os.RemoteException e) {
            // A failed remote call produces no callback, so the loading dialog is closed here.
            ProgressDialogUtility.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Returns without action until manualMap and both adapters exist, or when either selection is
     * empty or has no entry in manualMap. A null URL also stops here; otherwise a saved local copy
     * takes precedence over a new download.
     */
    private void downloadSelectedManual() {
        if (modelAdapter == null || languageAdapter == null || manualMap == null) {
            return;
        }
        selectedModel = modelSpinner.getSelectedItem().toString();
        selectedLanguage = languageSpinner.getSelectedItem().toString();

        Logger.i(TAG, "Selected Item Model : " + selectedModel);
        Logger.i(TAG, "Selected Item Language : " + selectedLanguage);

        if (TextUtils.isEmpty(selectedModel)) {
            return;
        }
        if (TextUtils.isEmpty(selectedLanguage)) {
            return;
        }

        Map<String, String> languageMap = manualMap.get(selectedModel);
        if (languageMap == null) {
            return;
        }
        downloadUrl = languageMap.get(selectedLanguage);
        Logger.i(TAG, "Download URL : " + downloadUrl);
        // Cleared before opening, so a render error of an older saved file may trigger one fresh
        // download through showPdf's error listener.
        pdfFromDownload = false;
        if (downloadUrl != null && !openPdfIfExists(downloadUrl)) {
            startManualDownload();
        }
    }

    private void loadManualListFromServer() {
        ManualListTask task = new ManualListTask(getString(R.string.request_manual_download_list));
        task.execute();
    }

    /**
     * Fetches the list with a GET request with a 10 s connect timeout and no caches. Only status
     * 200 is parsed; any other status, a parse failure or an IOException yields an empty list.
     */
    public class ManualListTask extends AsyncTask<Void, Void, ArrayList<ManualDownloadEntry>> {
        String url = "";
        public ManualListTask(String url) {
            this.url = url;
        }

        @Override
        protected ArrayList<ManualDownloadEntry> doInBackground(Void... params) {
            ArrayList<ManualDownloadEntry> downloadEntries = new ArrayList<>();
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(10 * 1000);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == 200) {
                    InputStream is =null;
                    is = conn.getInputStream();

                    // The response is fully buffered before the connection stream is closed, and
                    // the buffered copy is what gets parsed.
                    ByteArrayInputStream responseBuffer = toByteArrayInputStream(is);
                    try {
                        is.close();
                    } catch (IOException e) {
                        Logger.e(TAG, "IOException:" + e.getLocalizedMessage());
                    }
                    String firmwareListJsonString = Util.convertStreamToString(responseBuffer);
                    ManualDownloadParser manualParser = new ManualDownloadParser(firmwareListJsonString);
                    if (manualParser.parse()) {
                        downloadEntries = manualParser.getBodyInfo();
                    }
                }
                conn.disconnect();
            } catch (MalformedURLException e) {
                ProgressDialogUtility.dismissProgressDialog();
                e.printStackTrace();
            } catch (IOException e) {
                ProgressDialogUtility.dismissProgressDialog();
                e.printStackTrace();
            }
            return downloadEntries;
        }

        @Override
        protected void onPostExecute(ArrayList<ManualDownloadEntry> result) {
            super.onPostExecute(result);
            ProgressDialogUtility.dismissProgressDialog();
            // An empty result leaves manualMap untouched, so both adapter updates skip and the
            // download button stays disabled.
            buildManualMap(result);
            updateModelAdapter();
            updateLanguageAdapter();
        }
    }

    /**
     * Opens the PDF URL and returns a buffered stream for status 200. It returns null for any
     * other status or on an IOException, and the viewer is then given that null.
     */
    @SuppressLint("StaticFieldLeak")
    class PdfDownloadTask extends AsyncTask<String, Void, InputStream> {
        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                if (urlConnection.getResponseCode() == 200) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            pdfView.setVisibility(View.VISIBLE);
            pdfView.fromStream(inputStream).load();
        }
    }

    /**
     * Null or empty input leaves manualMap as it was; otherwise the map is replaced. With an
     * AmbaConnection client connected, only entries whose modelNm equals the connected model id
     * are kept; without one, only models listed in R.array.manual_models are kept. Entries without
     * a downPath are dropped.
     */
    private void buildManualMap(ArrayList<ManualDownloadEntry> manDownloadEntries) {
        if (manDownloadEntries != null && manDownloadEntries.size() > 0) {
            // Holds every model name already started, so a model that reappears later is merged
            // rather than started fresh.
            Set<String> duplicateSet = new HashSet<>();
            Map<String, String> languageMap = null;
            manualMap = new HashMap<>();

            AmbaConnection ambaConnection = AmbaConnection.getInstance();

            String modelNameKey = "";
            String languageKey = "";

            for (ManualDownloadEntry entry : manDownloadEntries) {
                String modelName = entry.getValue("modelNm");
                String langName = entry.getValue("language");
                String pathName = entry.getValue("downPath");

                boolean isDisconnected = false;

                if (ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.ClientConnected)) {
                    // Only the connected model
                    if (!ambaConnection.getModelId().toString().equals(modelName)) {
                        isDisconnected = true;
                    }
                } else {
                    String [] manualModels = DashcamApplication.getContext().getResources().getStringArray(R.array.manual_models);

                    // Filtering Unsupported Model
                    isDisconnected = true;
                    for (int id = 0; id < manualModels.length; ++id) {
                        // 지원 매뉴얼 목록
                        if (manualModels[id].equals(modelName)) {
                            isDisconnected = false;
                            break;
                        }
                    }
                }

                if (isDisconnected == false) {
                    // Filtering unnecessary model
                    if (!TextUtils.isEmpty(pathName)) {
                        // Renamed after filtering, so the filter compares the raw name, and
                        // BLACK_M1G and M1 entries end up merged under the key M1.
                        if (TextUtils.equals("BLACK_M1G", modelName)) {
                            modelName = "M1";
                        }

                        if (duplicateSet.add(modelName)) {
                            if (languageMap != null) {
                                // When a new model name appears, the previous model's collected
                                // languages are saved under the previous key before starting
                                // fresh. If a model reappears after another model, duplicateSet
                                // sends it to the else branch, which saves the current model and
                                // resumes the earlier model's languages.
                                manualMap.put(modelNameKey, new HashMap<>(languageMap));
                                languageMap.clear();
                            }
                            languageMap = new HashMap<>();
                            modelNameKey = modelName;
                            languageKey = langName;
                            languageMap.put(languageKey, entry.getValue("downPath"));
                        } else {
                            if (!TextUtils.equals(modelName, modelNameKey)) {
                                manualMap.put(modelNameKey, new HashMap<>(languageMap));
                                languageMap = new HashMap<>(manualMap.get(modelName));
                                modelNameKey = modelName;
                            }
                            languageKey = langName;
                            languageMap.put(languageKey, entry.getValue("downPath"));
                        }
                    }
                }
            }
            // The last open group is stored here because no later model switch will save it.
            if (languageMap != null) {
                manualMap.put(modelNameKey, new HashMap<>(languageMap));
                languageMap.clear();
            }
        }
    }

    /**
     * The model keys are sorted with String.compareTo, which is case-sensitive, so "Z" sorts
     * before "a". The spinner text uses the app typeface.
     */
    private void updateModelAdapter() {
        Logger.d(TAG, "setModelDataAdapter");
        if (manualMap != null && !manualMap.isEmpty()) {
            Set<String> set = manualMap.keySet();
            List<String> list = new ArrayList<>(set);

            // Sort List
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });

            // Set Adapter
            modelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list) {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView)view;
                    textView.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                    return view;
                }

                @Override
                public long getItemId(int pos) {
                    return pos;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView textView = (TextView)view;
                    textView.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                    textView.setTextColor(DashcamApplication.getContext().getResources().getColor(R.color.color_ffffff));
                    return view;
                }
            };
            modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            modelSpinner.setAdapter(modelAdapter);

            // Preselects the connected model, or the RuntimeEnv default model when no client is
            // connected. BLACK_M1G is mapped the same way as in buildManualMap so that it can
            // match the M1 key.
            String connectedModelName = "";
            if (ambaConnection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected) {
                connectedModelName = ambaConnection.getModelId().toString();
            } else {
                connectedModelName = getDefaultModelId();
            }

            // Model name 'BLACK_M1G' is listed as 'M1'
            if (TextUtils.equals(connectedModelName, "BLACK_M1G")) {
                connectedModelName = "M1";
            }

            if (!TextUtils.isEmpty(connectedModelName)) {
                for(int i = 0; i < modelAdapter.getCount(); ++i) {
                    String itemModelName = modelAdapter.getItem(i);
                    if (connectedModelName.equals(itemModelName)) {
                        modelSpinner.setPrompt(itemModelName);
                        modelSpinner.setSelection(i);
                        break;
                    }
                }
            }
          // The listener is attached after the preselection. Each later model change rebuilds the
          // language list, and the button is enabled because manualMap is known to be non-empty
          // here.
          modelSpinner.setOnItemSelectedListener(modelSelectedListener);
            downloadButton.setEnabled(true);
        }
    }

    /**
     * Lists the languages of the currently selected model, sorted in the same way as the models. A
     * model missing from manualMap gives an empty spinner.
     */
    private void updateLanguageAdapter() {
        Logger.d(TAG, "setLanguageDataAdapter");
        if (manualMap != null && !manualMap.isEmpty()) {
            String selectedItem = (String)modelSpinner.getSelectedItem();
            if (TextUtils.isEmpty(selectedItem)) {
                return;
            }

            Map<String, String> languageMap = manualMap.get(selectedItem);
            String[] items = null;

            if (languageMap == null) {
                items = new String[0];
            } else {
                Set<String> languageMapKey = languageMap.keySet();
                items = Arrays.copyOf(languageMapKey.toArray(), languageMapKey.toArray().length, String[].class);
            }

            List<String> list = new ArrayList<>(Arrays.asList(items));

            // Sort List
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });

            // Set Adapter
            languageAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, list) {
                @Override
                public int getCount() {
                    return list.size();
                }

                @Override
                public long getItemId(int pos) {
                    return pos;
                }
                @Override
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView)view;
                    textView.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                    return view;
                }

                @Override
                public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView textView = (TextView)view;
                    textView.setTypeface(RuntimeEnv.getInstance(getActivity()).getTypeface());
                    textView.setTextColor(DashcamApplication.getContext().getResources().getColor(R.color.color_ffffff));
                    return view;
                }
            };
            languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            languageSpinner.setAdapter(languageAdapter);

            // device's language index
            int language_index = getCurrentLanguage();
            String connectedModelLanguage = Languages.convertDeviceLanguageToMapLanguage(language_index);
            String itemLang;
            if (!TextUtils.isEmpty(connectedModelLanguage)) {
                for (int i = 0; i < languageAdapter.getCount(); ++i) {
                    itemLang = languageAdapter.getItem(i);
                    if (connectedModelLanguage.equals(itemLang)) {
                        languageSpinner.setPrompt(itemLang);
                        languageSpinner.setSelection(i);
                        break;
                    }
                }
            }
            languageSpinner.setOnItemSelectedListener(languageSelectedListener);
        }
    }

    /**
     * Binds with an explicit intent whose action is the interface name. BIND_AUTO_CREATE starts
     * the service if it is not running, and onServiceConnected then requests the list.
     */
    private void bindDeviceDataService() {
        Intent deviceDataInfoService = new Intent(mActivity, DeviceDataInfoService.class);
        deviceDataInfoService.setAction(IDeviceDataInfoService.class.getName());
        mActivity.bindService(deviceDataInfoService, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Cancelling the loading dialog does nothing more here; a request already started still runs
     * to completion.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_download_firmware) {
            downloadSelectedManual();
        }
        }

    /**
     * Only rebuilds the language spinner for the new model; the selected name is just logged.
     */
    private AdapterView.OnItemSelectedListener modelSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
            Logger.v(TAG, "onItemSelected() index:" + index + " id:" + id);
            String selectedModelName = modelAdapter.getItem(index);
            Logger.v(TAG, "onItemSelected() modelName:" + selectedModelName);
            updateLanguageAdapter();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Logger.v(TAG, "Spinner.onNothingSelected()");
        }
    };

    /**
     * Only logs the selection; the language is read from the spinner when the button is clicked.
     */
    private AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
            Logger.v(TAG, "onItemSelected() index:" + index + " id:" + id);
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            Logger.v(TAG, "Spinner.onNothingSelected()");
        }
    };
}
