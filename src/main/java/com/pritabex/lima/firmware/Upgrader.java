/*
 * Runs a firmware or safe-drive data upgrade of the connected camera over AmbaConnection, from the
 * first dialog through unzip, upload and the final upgrade command. In firmware mode,
 * showUpgradePopup asks for confirmation and calls switchToSub before showPrepareDialog; with
 * skipConfirm it goes straight to showPrepareDialog. showPrepareDialog starts an UnzipTask thread
 * that unpacks the archive into a sibling "temp" folder, recording each file in filePaths and
 * fileChecksums, and a Handler carries progress and the finish back to the creating thread, which
 * then calls uploadFiles. In safe-drive mode the single file at path is uploaded directly. When
 * the last file is reported, startUpload and showCompleteMessage send startFirmwareUpgrade and
 * show a result dialog, while step records the phase so cancelStep and cleanupFirmwareProcess know
 * what to stop.
 */
package com.pritabex.lima.firmware;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.AmbaUploadListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.amba.protocol.Enums.AmbaConnectionState;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase.ButtonIndex;
import com.pritabex.lima.common.dialog.DialogBase.DialogListener;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upgrader {
    private static final String TAG = "Upgrader";

    /**
     * Phase of the current run, kept in step; cancelStep chooses what to stop from it, and
     * cleanupFirmwareProcess disconnects only during Unzip or UploadPkg.
     */
    private enum UpgradeStep
    {
        Null, Unzip, UploadPkg, UploadSetting, UploadGuide, UploadMicom, Burn, Count
    }

    private Context context = null;

    /**
     * The archive, or the safe-drive file, named by path; in firmware mode its folder plus "temp"
     * is where the archive is unpacked, so it must be set before startUnzip and before the
     * back-key cleanup in showCompleteMessage.
     */
    private File firmwareFile;
    private UpgradeStep step = UpgradeStep.Null;

    private UnzipTask unzipTask;

    /**
     * safeDrive picks the single-file upload with no unzip and no confirmation; skipConfirm skips
     * the new-version dialog in firmware mode.
     */
    private boolean safeDrive = false;
    private boolean skipConfirm = false;

    private ProgressDialog progressDialog;

    private MessageDialog newVersionDialog;
    private MessageDialog completeDialog;
    /**
     * Set only by the constructor that takes it; called with which = 0 when a button other than
     * confirm is pressed on the new-version dialog.
     */
    private DialogInterface.OnClickListener cancelListener;

    /**
     * Maps upload order index to local file path and is handed to uploadFirmwareFiles; keys come
     * from fileIndex during unzip, or key 0 in safe-drive mode.
     */
    private HashMap<Integer, String> filePaths = new HashMap<>();

    /**
     * totalBytes is the progress denominator: the unzipped size in firmware mode, the listener's
     * reported total in safe-drive mode. uploadedBytes is the sum of finished files, added to the
     * current count.
     */
    private int totalBytes;
    private int uploadedBytes;
    /**
     * fileIndex is the next filePaths key during unzip and goes back to 0 after the upload is
     * started; fileCount is the file count passed to startFirmwareUpgrade.
     */
    private int fileIndex = 0;
    private int fileCount = 0;
    /**
     * One single-key object per file, mapping its name to its size, a bar, and Util.getMd5 of the
     * setting bytes; sent with fileCount in startFirmwareUpgrade.
     */
    private JSONArray fileChecksums = new JSONArray();

    /**
     * Local path of the file to upgrade from; showUpgradePopup returns false when it is null.
     */
    private String path = null;

    /**
     * The constructors differ only in which optional fields they set; anything not passed keeps
     * its default, so completion is null except with the five-argument form.
     */
    Upgrader(Context context, boolean safeDrive, String path) {
        this.context = context;
        this.safeDrive = safeDrive;
        this.path = path;
    }

    Upgrader(Context context, boolean safeDrive, String path, DialogInterface.OnClickListener cancelListener) {
        this.context = context;
        this.safeDrive = safeDrive;
        this.cancelListener = cancelListener;
        this.path = path;
    }

    Upgrader(Context context, boolean safeDrive, boolean skipConfirm, String path) {
        this.context = context;
        this.safeDrive = safeDrive;
        this.skipConfirm = skipConfirm;
        this.path = path;
    }

    Upgrader(Context context, boolean safeDrive, boolean skipConfirm, String path, SafeDrivingCompletion completion) {
        this.context = context;
        this.safeDrive = safeDrive;
        this.skipConfirm = skipConfirm;
        this.path = path;
        this.completion = completion;
    }

    /**
     * Receives false on a NotConnected link in startUpload, an unzip failure, a server-reported
     * upload failure or a safe-drive checksum JSON error; it is passed true only when the
     * safe-drive complete dialog is closed.
     */
    private SafeDrivingCompletion completion;
    public interface SafeDrivingCompletion {
        void onComplete(boolean success);
    }

    /**
     * Runs once the last file is reported uploaded. In firmware mode it relabels the progress
     * dialog; then, unless the link is NotConnected, it closes that dialog and goes on to
     * showCompleteMessage. On NotConnected it reports false and returns with the dialog still up.
     */
    private void startUpload(){
        if(safeDrive==false) {
            step = UpgradeStep.UploadPkg;
            Resources r = context.getResources();
            String title = r.getString(R.string.msg_firmware_upgrade);
            progressDialog.setMainText(title);
            progressDialog.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);

            String subCenterText = r.getString(R.string.msg_firmware_notice_text) + "\n"
                    + r.getString(R.string.please_wait_for_a_moment);
            progressDialog.setSubCenterText(subCenterText);
        }
        if (AmbaConnection.getInstance().getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            Logger.e(TAG, "AmbaConnectionState is NotConnected.");
            if (completion != null)
                completion.onComplete(false);
            return;
        }

        if (progressDialog != null)
            progressDialog.dismiss();

        showCompleteMessage();
    }

    /**
     * Called by the prepare dialog's cancel listener just before cleanupFirmwareProcess; uploads
     * are cancelled on the connection, the unzip thread is interrupted, and Burn and other phases
     * stop nothing here.
     */
    private void cancelStep()
    {
        switch (step)
        {
            case UploadMicom:
            case UploadPkg:
                cancelUpload();
                break;

            case Unzip:
                if (unzipTask != null){
                    unzipTask.stopUnzip();
                }
                break;
            case Burn:
                break;
            default:
                Logger.w(TAG, "Cancel while step=" + step);
                break;
        }
    }

    /**
     * Nulling progressDialog also keeps onFileProgress from calling onUploadComplete if a firmware
     * upload still finishes after the cancel.
     */
    private void cancelUpload()
    {
        AmbaConnection.getInstance().cancelUploadingFiles();
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Empties the local download folder of this run but keeps the folder: basePath plus
     * "safedrive/" in safe-drive mode, otherwise basePath/firmware/<lower-case product
     * name>/<local id> from the connection's model and setting.
     */
    private void clearSavedFiles()
    {
        String basePath = AmbaFile.getLocalSaveDirectory();
        AmbaConnection connection = AmbaConnection.getInstance();
        String forDeleteFirmwarePath;

        if (safeDrive) {
            forDeleteFirmwarePath = basePath + "safedrive/";
        } else {
            String dir = connection.getModelId().toProductName().toLowerCase() ;
            forDeleteFirmwarePath = basePath + "firmware/" + dir + "/" + connection.getSetting().get_local_id();
        }


        if (!TextUtils.isEmpty(forDeleteFirmwarePath)) {
            deleteContents(forDeleteFirmwarePath);
        }
    }

    /**
     * Puts per-run state back to its start so the same Upgrader can run again; it only drops the
     * dialog and thread references, and dismissing or stopping them is left to the callers.
     */
    private void reset(){
        step = UpgradeStep.Null;
        progressDialog = null;
        unzipTask = null;
        firmwareFile = null;
        filePaths.clear();
        totalBytes = 0;
        uploadedBytes = 0;
        fileIndex = 0;
    }

    /**
     * Deletes everything below firmwareDirectory depth-first but not the directory itself; each
     * subfolder is emptied before its own delete, because File.delete removes only empty
     * directories.
     */
    private void deleteContents(String firmwareDirectory) {
        File dir = new File(firmwareDirectory);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContents(file.getAbsolutePath());
                }

                file.delete(); // delete child file or empty directory
            }
        }
    }

    /**
     * Same depth-first deletion as deleteContents, but takes a File, skips a null listing and logs
     * each result; the root folder stays.
     */
    private void deleteFiles(File dir) {
        if (!dir.exists()) {
            Logger.v(TAG, "Not exists: " + dir);
            return;
        }

        File[] files = dir.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isDirectory()) {
                    deleteFiles(item);
                }

                boolean deleted = item.delete(); // file or emptied folder
                Logger.v(TAG, "Deleted: " + deleted + " file: " + item);
            }
        }
    }

    /**
     * Only dialogs that are showing are dismissed and cleared; a dialog not yet shown keeps its
     * reference.
     */
    private void dismissDialogs(){
        if (newVersionDialog != null && newVersionDialog.isShowing()) {
            newVersionDialog.dismiss();
            newVersionDialog = null;
        }

        if (completeDialog != null && completeDialog.isShowing()) {
            completeDialog.dismiss();
            completeDialog = null;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Unzip functions
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void onUploadComplete() {
        startUpload();
    }

    /**
     * Runs on the handler's thread once the whole archive is written. fileIndex goes back to 0
     * after uploadFiles has been handed filePaths, so a later unzip numbers its files from 0
     * again.
     */
    private void onUnzipFinished()
    {
        Logger.w(TAG, "ZipFinish: Done.");

        uploadFiles();

        fileIndex = 0;
    }

    /**
     * Worker thread that unpacks the archive; zipPath and handler must be set before start().
     * Progress and results are posted through handler, but filePaths, fileIndex, fileChecksums and
     * fileCount are written directly from this thread.
     */
    class UnzipTask extends Thread
    {
        public String zipPath;
        public Handler handler;

        /**
         * Own copy of the outer deleteFiles, used by run to empty the temp folder before
         * unpacking.
         */
        private void deleteFiles(File dir) {
            if (!dir.exists()) {
                Logger.v(TAG, "Not exists: " + dir);
                return;
            }

            File[] files = dir.listFiles();
            if (files != null) {
                for (File item : files) {
                    if (item.isDirectory()) {
                        deleteFiles(item);
                    }

                    boolean deleted = item.delete(); // file or emptied folder
                    Logger.v(TAG, "Deleted: " + deleted + " file: " + item);
                }
            }
        }

        /**
         * Posts the running totals to the handler's thread, where updateTotalBytes keeps only
         * bytesTotal.
         */
        private void reportProgress(final int filesDone, final int bytesDone, final int bytesTotal) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateTotalBytes(filesDone, bytesDone, bytesTotal);
                }
            });
        }

        /**
         * Called from cancelStep while step is Unzip; it interrupts this thread.
         */
        public void stopUnzip() {
            Logger.d(TAG, "stop Unzipping...");
            try {
                this.interrupt();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Extracts each entry into outputDirectory under its last name segment only. Each file
         * entry takes the next fileIndex key in filePaths and adds one checksum object; any
         * exception, JSON ones included, is rethrown as IOException for run to handle.
         */
        public void unzip(String filename, String outputDirectory, AmbaSetting setting) throws IOException {
            try {
                File folder = new File(outputDirectory);
                if (!folder.isDirectory()) {
                    folder.mkdirs();
                }

                String currentFileName;
                int downloadedByteCountTotal = 0;
                int byteCountTotal = 0;
                int filesDone = 0;
                // Progress is posted after more than 1048576 bytes (1 MiB) since the last byte
                // report, plus once as each entry starts and once as each file entry ends.
                int reportDelta = 1048576;

                int totalSize = 0;
                ZipInputStream zin = new ZipInputStream(new FileInputStream(filename));
                ZipEntry ze;
                try {
                    while ((ze = zin.getNextEntry()) != null) {
                        // getSize returns -1 when the archive does not record the size, so only
                        // positive sizes are added; totalSize therefore grows entry by entry and
                        // covers only the entries reached so far.
                        int size = (int) ze.getSize();
                        if (size > 0)
                            totalSize += size;

                        // Example: entry "fw/sub/app.bin" with separator "/" gives lastPos 6 and
                        // currentFileName "app.bin".
                        if (ze.getName().contains(File.separator)) {
                            int lastPos =  ze.getName().lastIndexOf(File.separator);
                            currentFileName = ze.getName().substring(lastPos + 1);
                        } else {
                            currentFileName = ze.getName();
                        }
                        Logger.v(TAG, "File simple name is =  " + currentFileName + " ");

                        String currentPath = outputDirectory + "/" + currentFileName;
                        Logger.v(TAG, "File step " + ++filesDone + " - " + currentPath);
                        reportProgress(filesDone, downloadedByteCountTotal, totalSize);
                        // Directory entries only create a folder at the flattened path; they take
                        // no filePaths slot and no checksum.
                        if (ze.isDirectory()) {
                            File unzipFolder = new File(currentPath);
                            if (!unzipFolder.isDirectory()) {
                                unzipFolder.mkdirs();
                            }
                        } else {
                            Logger.v(TAG, "File name is = " + currentPath);
                            filePaths.put(fileIndex, currentPath);
                            ++fileIndex;
                            int byteCount = 0;
                            // false opens the output for overwrite, so a file left from an earlier
                            // run is replaced.
                            FileOutputStream fout = new FileOutputStream(new File(currentPath), false);
                            // The per-entry BufferedInputStream reads through zin, which returns
                            // -1 at the end of the current entry, so this loop stops at the entry
                            // boundary.
                            BufferedInputStream bis = new BufferedInputStream(zin);
                            BufferedOutputStream bos = new BufferedOutputStream(fout);
                            byte[] buffer = new byte[1048576];
                            int downloadedByteCount = 0;

                            try {
                                while ((downloadedByteCount = bis.read(buffer, 0, buffer.length)) >= 0) {
                                    bos.write(buffer, 0, downloadedByteCount);

                                    byteCount += downloadedByteCount;
                                    downloadedByteCountTotal += downloadedByteCount;
                                    // Example: from byteCountTotal 0, the first full 1048576-byte
                                    // buffer is not more than the delta, so the report fires after
                                    // the second at 2097152, which becomes the new byteCountTotal.
                                    if (downloadedByteCountTotal - byteCountTotal > reportDelta) {
                                        byteCountTotal = downloadedByteCountTotal;
                                        Logger.v(TAG, "Byte step " + byteCountTotal);
                                        reportProgress(filesDone, downloadedByteCountTotal, totalSize);
                                    }
                                }
                            } finally {
                                bos.close();
                                fout.close();
                            }
                            Logger.v(TAG, "Unzipped file size: " + byteCount + " file: " + currentPath);
                            reportProgress(filesDone, downloadedByteCountTotal, totalSize);

                            JSONObject checkSum = new JSONObject();
                            // size is the entry's declared size from getSize, so it is -1 here
                            // when the archive did not record it.
                            checkSum.put(currentFileName, size + "|" + Util.getMd5(setting.getBytes()));
                            fileChecksums.put(checkSum);
                            // fileCount follows fileIndex, so it equals the number of file entries
                            // written so far.
                            fileCount = fileIndex;
                            zin.closeEntry();
                        }
                    }
                } finally {
                    zin.close();
                }
            } catch (Exception e) {
                Logger.e(TAG, "Unzip exception" + e);
                throw new IOException(e);
            }
        }

        /**
         * Example: zipPath "/data/fw/update.zip" with file name "update.zip" gives pos 9 and
         * outputDirectory "/data/fw/temp". The setting is copied once here so every checksum in
         * this run uses the same snapshot.
         */
        public void run() {
            int pos = zipPath.indexOf(firmwareFile.getName());
            String outputDirectory = zipPath.substring(0, pos) + "temp";
            final AmbaSetting setting = AmbaConnection.getInstance().getSetting().getCopy();
            try {
                // Delete before unzip
                deleteFiles(new File(outputDirectory));

                unzip(zipPath, outputDirectory, setting);
                // Success is posted so onUnzipFinished, and the upload it starts, run on the
                // handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUnzipFinished();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Failure cleanup goes through the handler because it closes and opens dialogs;
                // completion, by contrast, is called right here on the unzip thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        step = UpgradeStep.Null;
                        showDownloadFailed();
                    }
                });
                if (completion != null)
                    completion.onComplete(false);
            }
        }
    }

    /**
     * Only the total is kept; it becomes the denominator of firmware-mode upload progress in
     * uploadFiles.
     */
    private void updateTotalBytes(int filesDone, int bytesDone, int bytesTotal) {
        totalBytes = bytesTotal;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // View
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void showCompleteMessage() {
        // In safe-drive mode the upgrade command is sent at once and the dialog is built in its
        // callback, whatever the result, and shown a second later; confirm or back marks setup for
        // reset, clears saved files and reports true. In firmware mode the dialog shows now and
        // startFirmwareUpgrade is sent only on confirm or back.
        Logger.v(TAG, "showCompleteMessage.");
        // Firmware update complete
        Resources r = context.getResources();
        if(safeDrive) {
            ProgressDialogUtility.dismissProgressDialog();
            final String content = r.getString(R.string.msg_safedrive_upgrade_complete);
            final String title = r.getString(R.string.msg_upgrade);

            AmbaConnection.getInstance().startFirmwareUpgrade(fileCount, fileChecksums, new AmbaResultListener() {
                @Override
                public void onResult(boolean result) {
                    final MessageDialog alertDlg = new MessageDialog(context);
                    alertDlg.setTitle(title);
                    alertDlg.setMainText(content);
                    alertDlg.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
                    alertDlg.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
                    alertDlg.setListener(new DialogListener(){
                        @Override
                        public boolean onButtonClicked(Dialog arg0,
                                                       ButtonIndex arg1) {
                            if(arg1 == ButtonIndex.BUTTON_1) {
                                RuntimeEnv.getInstance(context).
                                        setResetSetupIfNeed(true);
                                clearSavedFiles();
                                arg0.dismiss();
                                if (completion != null)
                                    completion.onComplete(true);
                            }
                            return true;
                        }
                    });
                    alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                                RuntimeEnv.getInstance(context).
                                        setResetSetupIfNeed(true);
                                clearSavedFiles();
                                alertDlg.dismiss();
                                if (completion != null)
                                    completion.onComplete(true);
                            }
                            // Returning false leaves the back key unconsumed, so the dialog's own
                            // back handling still runs after this cleanup.
                            return false;
                        }
                    });
                    alertDlg.setCanceledOnTouchOutside(false);
                    // new Handler() binds to the Looper of the thread running this callback; the
                    // posted show waits 1000 ms.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            alertDlg.show();
                        }
                    }, 1000);

                    // completeDialog is set before it is shown, so during the delay dismissDialogs
                    // skips it, because isShowing is still false.
                    completeDialog = alertDlg;
                }
            });
        } else {
            String content =
                    r.getString(R.string.msg_firmware_upgrade_complete) + "\n\n";
            content +=
                    r.getString(R.string.msg_firmware_bb_re_boot);
            String title =
                    r.getString(R.string.firmware_upgrade);

            final MessageDialog alertDlg = new MessageDialog(context);
            alertDlg.setTitle(title);
            alertDlg.setMainText(content);
            alertDlg.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
            alertDlg.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
            alertDlg.setListener(new DialogListener() {

                @Override
                public boolean onButtonClicked(final Dialog arg0, ButtonIndex arg1) {
                    if (arg1 == ButtonIndex.BUTTON_1) {
                        // Confirm sends the upgrade and, once any result arrives, empties the
                        // saved files and closes the dialog.
                        AmbaConnection.getInstance().startFirmwareUpgrade(fileCount, fileChecksums, new AmbaResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                clearSavedFiles();
                                arg0.dismiss();
                            }
                        });
                    }

                    return true;
                }
            });

            alertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
                        // The back path sends the same command but on its result deletes the temp
                        // unzip folder, found from firmwareFile as in UnzipTask.run, instead of
                        // calling clearSavedFiles; firmwareFile must still be set then, since
                        // reset clears it.
                        AmbaConnection.getInstance().startFirmwareUpgrade(fileCount, fileChecksums, new AmbaResultListener() {
                            @Override
                            public void onResult(boolean result) {
                                String firmwareDirectory = firmwareFile.getPath();
                                int pos = firmwareDirectory.indexOf(firmwareFile.getName());
                                firmwareDirectory = firmwareDirectory.substring(0, pos) + "temp";
                                File dir = new File(firmwareDirectory);
                                deleteFiles(dir);

                                alertDlg.dismiss();
                            }
                        });

                        return false;
                    }

                    return false;
                }
            });

            alertDlg.setCanceledOnTouchOutside(false);
            alertDlg.show();

            completeDialog = alertDlg;
        }
    }

    /**
     * Shown after an unzip failure and after upload errors other than a server-reported failure or
     * a user cancel; it only informs and changes no state.
     */
    private void showDownloadFailed() {
        Resources r = context.getResources();
        String content = r.getString(R.string.firmeare_download_failed_general);

        final MessageDialog alertDlg = new MessageDialog(context);
        alertDlg.setTitle(R.string.firmware_upgrade);
        alertDlg.setMainText(content);
        alertDlg.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_confirm);
        alertDlg.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        alertDlg.setListener(new DialogListener() {

            @Override
            public boolean onButtonClicked(final Dialog arg0, ButtonIndex arg1) {
                if (arg1 == ButtonIndex.BUTTON_1) {
                    arg0.dismiss();
                }

                return true;
            }
        });

        alertDlg.show();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so UnzipTask's posted results come back
     * to this thread; handler and zipPath are set before start() because run reads them at once.
     */
    private void startUnzip()
    {
        step = UpgradeStep.Unzip;

        unzipTask = new UnzipTask();
        unzipTask.handler = new Handler();
        unzipTask.zipPath = firmwareFile.getPath();
        unzipTask.start();

    }

    /**
     * Stores file as firmwareFile and shows a cancelable progress dialog whose cancel runs
     * cancelStep and then cleanupFirmwareProcess. It is kept in progressDialog before the next
     * stage starts, because the firmware upload returns early when progressDialog is null.
     */
    private void showPrepareDialog(File file)
    {
        firmwareFile = file;
        String mainText = context.getResources().getString(R.string.msg_firmware_prepare_upgrade);

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.getButton(ButtonIndex.BUTTON_1).setVisibility(View.GONE);
        dialog.getButton(ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setProgressTextVisible(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);
        dialog.setTitle(R.string.firmware_upgrade);
        dialog.setMainText(mainText);
        dialog.setBottomText(R.string.msg_firmware_wait_upgrage);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelStep();
                cleanupFirmwareProcess();
            }
        });
        dialog.show();

        progressDialog = dialog;

        if(safeDrive) {
            uploadFiles();
        } else {
            startUnzip();
        }
    }

    /**
     * Sends every entry of filePaths to a camera folder chosen by ModelFunction. Safe-drive mode
     * fills filePaths and fileChecksums with the single file and takes progress totals from the
     * listener; firmware mode uses the unzip results and returns without uploading when
     * progressDialog is null.
     */
    private void uploadFiles() {
        step = UpgradeStep.UploadPkg;
        uploadedBytes = 0;

        String dstDirectory;
        if (ModelFunction.get().supportFirmwareExtention()) {
            dstDirectory = "/tmp/SD0/.TWSYS/";
        } else {
            dstDirectory = "/tmp/SD0/SETTING/";
        }

        if (safeDrive) {
            AmbaSetting setting = AmbaConnection.getInstance().getSetting().getCopy();
            filePaths.put(0, firmwareFile.getPath());

            JSONObject checkSum = new JSONObject();
            try {
                checkSum.put(firmwareFile.getName(), firmwareFile.length() + "|" + Util.getMd5(setting.getBytes()));
            } catch (JSONException e) {
                e.printStackTrace();
                if (completion != null)
                    completion.onComplete(false);
            }
            fileChecksums.put(checkSum);
            fileCount = 1;
        } else {
            if (progressDialog == null) {
                return;
            }
            progressDialog.setProgressText("0%", "");
            progressDialog.setProgressType(ProgressDialog.ProgressType.PROGRESS);
        }

        AmbaConnection connection = AmbaConnection.getInstance();

        Logger.v(TAG, "Upload. safedrive = " + safeDrive);
        connection.uploadFirmwareFiles(dstDirectory, filePaths, new AmbaUploadListener() {
            @Override
            public void onBytesProgress(int totalBytesUp, int totalBytes) {
                // Inside this listener totalBytes is the parameter and the field is
                // Upgrader.this.totalBytes; the field is overwritten from the parameter only in
                // safe-drive mode.
                if (safeDrive)
                    Upgrader.this.totalBytes = totalBytes;

                // Progress runs in tenths of a percent. Example: uploadedBytes 0, totalBytesUp 300
                // and field totalBytes 1200 give 250, shown as "25%". Once totalBytesUp reaches
                // the reported total it is added to uploadedBytes, so later reports build on it.
                final int MAX = 1000;
                int percentage = (int) ((uploadedBytes + totalBytesUp) * (double) MAX / Upgrader.this.totalBytes);
                if (totalBytesUp == totalBytes) {
                    uploadedBytes += totalBytesUp;
                }

                if (progressDialog != null) {
                    ProgressBar progress = progressDialog.getPercentProgress();
                    progress.setMax(MAX);
                    progress.setProgress(percentage);
                    progressDialog.setProgressText(((int) (percentage / 10.0)) + "%", "");
                }
            }

            @Override
            public void onFileProgress(String currentFileName, int currentFile, int totalFiles) {
                Logger.v(TAG, "Uploading files (" + currentFile + "/" + totalFiles + ")");

                // Only the report where currentFile equals totalFiles moves on; in firmware mode
                // it also needs progressDialog, which cancelUpload and onUploadError set to null.
                if (currentFile < totalFiles) {
                    Logger.v(TAG, "Uploading files (" + (currentFile + 1) + "/" + totalFiles + ")");
                } else if (currentFile == totalFiles) {
                    // Transfer Success.
                    if (progressDialog != null || safeDrive) {
                        onUploadComplete();
                    }
                }
            }

            @Override
            public void onUploadError(Enums.AmbaUploadError err) {
                Logger.e(TAG, "Upload Error: " + err);

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // In safe-drive mode the spinner that showUpgradePopup put up closes on any error.
                // Only a failure reported by the server goes to completion. A user cancel shows
                // nothing, and every other error shows the download-failed dialog.
                if (safeDrive)
                    ProgressDialogUtility.dismissProgressDialog();
                if(err.equals(Enums.AmbaUploadError.ServerReportedFailure)) {
                    if (completion != null)
                        completion.onComplete(false);
                } else if (err.equals(Enums.AmbaUploadError.UserCanceled)) {
                    // canceled by the user, nothing to show
                } else {
                    showDownloadFailed();
                }
            }
        });
    }

    /**
     * Entry point. Returns false when path is null or, in firmware mode, when the file does not
     * exist, and true once the flow has started; safe-drive mode shows the shared spinner and
     * uploads at once without a progressDialog.
     */
    boolean showUpgradePopup() {
        if (path == null)
            return false;

        if(safeDrive) {
            Logger.d(TAG,"SafeDrive popup");

            firmwareFile = new File(path);
            ProgressDialogUtility.showProgressDialog(context, null);

            uploadFiles();
            return true;

        }

        Logger.d(TAG,"Firmware popup");

        AmbaConnection connection = AmbaConnection.getInstance();
        connection.getModelId();
        firmwareFile = new File(path);
        if(!firmwareFile.exists()){
            Logger.d(TAG,"Firmware File Empty");
            return false;
        }

        Logger.d(TAG,"Firmware popup Create");
        if (skipConfirm)
        {
            showPrepareDialog(firmwareFile);
            return true;
        }

        Resources r = context.getResources();
        String mainText = r.getString(R.string.msg_firmware_new_ver_upgrade);

        newVersionDialog = new MessageDialog(context);
        newVersionDialog.setTitle(safeDrive?R.string.common_safedrive_data_download : R.string.firmware_upgrade);
        newVersionDialog.setMainText(mainText);
        newVersionDialog.setBottomText(R.string.str_siginificant_dialog_popup_4);
        newVersionDialog.setButtonText(ButtonIndex.BUTTON_1, R.string.btn_cancel);
        newVersionDialog.setButtonText(ButtonIndex.BUTTON_2, R.string.btn_confirm);
        newVersionDialog.setListener(new DialogListener()
        {
            @Override
            public boolean onButtonClicked(Dialog dialog,
                                           ButtonIndex buttonIndex) {
                // BUTTON_2 confirms. Firmware mode calls switchToSub first and opens the prepare
                // dialog in its callback whatever the result; the newVersionDialog reference is
                // dropped right away.
                if (buttonIndex == ButtonIndex.BUTTON_2) {
                    if (safeDrive) {
                        showPrepareDialog(firmwareFile);
                        return true;
                    }
                    AmbaConnection.getInstance().switchToSub(new AmbaResultListener() {
                        @Override
                        public void onResult(boolean result) {
                            showPrepareDialog(firmwareFile);
                        }
                    });
                    newVersionDialog = null;
                } else {
                    // Any other button runs cancelListener, if set, with which 0.
                    if (cancelListener != null)
                        cancelListener.onClick(dialog, 0);
                }

                return true;
            }
        });
        newVersionDialog.show();
        return true;
    }

    /**
     * Ends the run from any phase: a disconnect is forced only while unzipping or uploading on a
     * ClientConnected link, then dialogs are closed and state is reset so another run can start.
     */
    public void cleanupFirmwareProcess()
    {
        ProgressDialogUtility.dismissProgressDialog();

        AmbaConnectionState state = AmbaConnection.getInstance().getConnectionState();
        boolean working = (step == UpgradeStep.Unzip || step == UpgradeStep.UploadPkg);
        boolean connected = (state.equals(Enums.AmbaConnectionState.ClientConnected));

        // Disconnect when cleaning up while unzipping or uploading
        if (working == true && connected == true)
        {
            AmbaConnection.getInstance().disconnect();
        }

        dismissDialogs();

        reset();
    }

    /**
     * Same as cleanupFirmwareProcess without the disconnect, so the UI closes and the connection
     * is left as it is.
     */
    public void cleanupPopup()
    {
        ProgressDialogUtility.dismissProgressDialog();
        dismissDialogs();
        reset();
    }
}
