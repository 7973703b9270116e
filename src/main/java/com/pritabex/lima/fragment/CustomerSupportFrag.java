/*
 * Builds the customer-support list and runs the safe-driving data download flow. The firmware and
 * safe-data rows are added only while the device is ClientConnected and the model supports them,
 * and the manual row is always added. Choosing safe data checks the network, shows a spinner and
 * may reset the device setup first. It then asks FirmwareManager for the latest safe version
 * through the DeviceDataInfoService bound in onResume. A newer version leads to a size prompt,
 * then a download with a progress dialog, then an upgrade prompt, and onDestroyView releases the
 * binding and the dialogs.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.pritabex.lima.BuildConfig;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.service.DeviceDataInfoService;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.util.HashMap;

/**
 * 고객지원 설정 항목.
 */
public class CustomerSupportFrag extends PrefBaseFrag implements DialogInterface.OnCancelListener {
    private final String tag = "CustomerSupportFrag";

    private static final int itemFirmware = 1;
    private static final int itemSafeData = 2;
    private static final int itemManual = 3;

    /**
     * Holds the "FileVer" value from the last successful version check.
     */
    private String firmwareVersion;

    private AmbaConnection ambaConnection;

    @Override
    protected void setListItems() {
        Resources res = getActivity().getResources();
        PrefListItem item;

        ambaConnection = AmbaConnection.getInstance();
        // The list is built from the connection state at this moment, so the firmware and
        // safe-data rows are left out while the device is not ClientConnected.
        if (ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.ClientConnected)) {
            if (ModelFunction.get().supportFirmwareUpdate()) {
                item = PrefListItem.newArrow(itemFirmware, res.getString(R.string.firmware_download));
                mListAdapter.add(item);
            }

            if (ModelFunction.get().supportSafeDataUpdate()) {
                item = PrefListItem.newArrow(itemSafeData, res.getString(R.string.common_safedrive_data_download));
                mListAdapter.add(item);
            }
        }

        item = PrefListItem.newArrow(itemManual, res.getString(R.string.menu_manual_download));
        mListAdapter.add(item);
    }

    @Override
    protected void onItemSelected(int itemId) {
        switch (itemId) {
            case itemFirmware:
                FirmwareDownloadFrag frag = new FirmwareDownloadFrag();
                mActivity.stackFragment(frag);
                break;
            case itemSafeData:
                // Without a network connection, only a general failure toast is shown and no
                // spinner or request starts.
                if (!com.pritabex.lima.util.Util.isNetworkConnected(getContext())) {
                    Util.showToast(DashcamApplication.getContext(),
                            DashcamApplication.getContext().getResources().getString(R.string.firmeare_download_failed_general));
                    return;
                }

                // The spinner opened here is closed in checkFirmwareVersion or
                // showDataDownloadDialog. Cancelling it calls this class's empty onCancel, so the
                // delayed check below still runs.
                ProgressDialogUtility.showProgressDialog(getActivity(), this);
                // The check runs one second later on a Handler for the current thread. At that
                // point it uses whatever deviceDataInfoService holds, which stays null until
                // onServiceConnected has run.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 필요하면 기기 설정을 먼저 초기화한 뒤 버전을 확인한다
                        if (RuntimeEnv.getInstance(getContext()).getResetSetupIfNeed()) {
                            AmbaConnection.getInstance()
                                    .resetSetting(success -> handleResetResult(success));
                            return;
                        }

                        checkFirmwareVersion();
                    }

                    // When the reset succeeds, the flag is cleared so later taps skip the reset,
                    // and the version check continues. When it fails, no check is made.
                    private void handleResetResult(boolean success) {
                        if (success) {
                            RuntimeEnv.getInstance(getContext()).setResetSetupIfNeed(false);
                            checkFirmwareVersion();
                        }
                    }
                }, 1000);
                break;
            case itemManual:
                ambaConnection = AmbaConnection.getInstance();
                Enums.AmbaConnectionState status = ambaConnection.getConnectionState();
                // While the phone is on the device's Wi-Fi the manual web page cannot load, so a
                // notice is shown and the screen is popped instead of opening the manual.
                if (status.equals(Enums.AmbaConnectionState.ClientConnected)) {
                    showManualWifiNotice();
                } else if (BuildConfig.isManualDownloadSupported) {
                    mActivity.stackFragment(new ManualDownloadFrag());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // When manual download is not supported, the manual page opens in whatever app
                    // handles ACTION_VIEW for this URL.
                    intent.setData(Uri.parse("https://www.support-portal.example/support/manual/"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public CustomerSupportFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The service is unbound only when the connection callback has delivered a binder, because
        // deviceDataInfoService is null otherwise.
        if (deviceDataInfoService != null) {
            mActivity.unbindService(serviceConnection);
        }
        // Open dialogs are dismissed here so that none outlives this fragment's view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        FirmwareManager.getInstance().cleanupUpgraderPopup();
    }

    /**************************************************************************************************
     * 세이프드라이빙 데이터 다운로드 ( 파일최신버전 확인 / 파일다운 / 업그레이드 )
     * **********************************************************************************************/
    private IDeviceDataInfoService deviceDataInfoService = null;
    private MessageDialog messageDialog;
    private ProgressDialog progressDialog;

    /**
     * This is called from every onResume. BIND_AUTO_CREATE creates the service if it is not
     * already running.
     */
    private void bindDeviceDataService() {
        Intent i = new Intent(mActivity, DeviceDataInfoService.class);
        i.setAction(IDeviceDataInfoService.class.getName());
        mActivity.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stores the remote interface when the service connects and clears it on disconnect. Calls
     * that pass deviceDataInfoService therefore see null whenever no service is attached.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            deviceDataInfoService = IDeviceDataInfoService.Stub.asInterface(binder);
        }

        public void onServiceDisconnected(ComponentName name) {
            deviceDataInfoService = null;
        }
    };

    /**
     * Shown when the version check succeeds but compareToVersion returns false. It keeps only the
     * confirm button, which closes the dialog.
     */
    private void showModelUnknownDialog() {
        MessageDialog builder = new MessageDialog(mActivity);
        builder.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        builder.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

        builder.setTitle(R.string.btn_confirm);
        builder.setMainText(R.string.str_safe_drive_model_unknown);
        builder.setCanceledOnTouchOutside(true);
        builder.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                switch (button) {
                    case BUTTON_1:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        builder.show();
        // Kept in messageDialog so onDestroyView can dismiss it.
        messageDialog = builder;
    }

    private void showManualWifiNotice() {
        MessageDialog builder = new MessageDialog(mActivity);
        builder.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        builder.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

        builder.setTitle(R.string.common_notice);
        builder.setMainText(R.string.manual_wifi_noti);
        // The main text size comes from the y45 dimension resource, in pixels.
        builder.setMainTextSize(getResources().getDimensionPixelSize(R.dimen.y45));
        builder.setCanceledOnTouchOutside(true);
        builder.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                if (button == DialogBase.ButtonIndex.BUTTON_1) {
                    // Confirming leaves this screen and also cancels the notice.
                    mActivity.getSupportFragmentManager().popBackStack();
                    dialog.cancel();
                }

                return true;
            }
        });
        builder.show();
    }

    private void startFirmwareDownload() {
        final FirmwareManager firmwareManager = FirmwareManager.getInstance();
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setTitle(R.string.common_download);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dialog.setProgressTextVisible(true);
        // The back key can cancel the dialog but a touch outside cannot. Both the back key and the
        // cancel button run onCancel, which stops the download.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                firmwareManager.cancelDownloading();
            }
        };
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.v(tag, "ProgressDialog.onCancel");
                onCancel.run();
            }
        });
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                if (button == DialogBase.ButtonIndex.BUTTON_1) {
                    Logger.v(tag, "ProgressDialog.onButtonClick cancel");
                    onCancel.run();
                }
                return true;
            }
        });

        dialog.setMainText(R.string.msg_safe_data_downloading);
        dialog.setProgressType(ProgressDialog.ProgressType.PROGRESS);
        dialog.show();
        // Kept so onDestroyView can dismiss it if the view goes away mid-download.
        progressDialog = dialog;

        // Downloads the Safe model data through the bound service. Each chained part starts as
        // soon as the previous one reports ready.
        firmwareManager.startDownload(new Handler(), mActivity, Enums.AmbaModel.Safe, null, deviceDataInfoService, new FirmwareManager.DownloadListener() {
            @Override
            public void onNextDownloadReady(FirmwareManager manager, int requestId) {
                manager.startNextDownload();
            }

            @Override
            public void onProgress(int downloaded, int total) {
                try {
                    // Integer division truncates the KB figures. For example, 153600 of 512000
                    // bytes reads "150KB" and "/500KB", while the bar itself uses raw byte counts.
                    int downloadedKb = downloaded / 1024;
                    int totalKb = total / 1024;
                    ProgressBar percentProgress = dialog.getPercentProgress();
                    percentProgress.setMax(total);
                    percentProgress.setProgress(downloaded);
                    dialog.setProgressText(downloadedKb + "KB", "/" + totalKb + "KB");
                } catch (Exception e) {
                    // Any failure while updating the dialog is logged and ignored, so progress
                    // updates never end the download.
                    Logger.w(tag, Log.getStackTraceString(e));
                }
            }

            @Override
            public void onResult(FirmwareManager.DownloadResult result, String message) {
                dialog.dismiss();

                // The result dialog is skipped once the fragment is being removed, because it
                // would need a live activity.
                if (!isRemoving()) {
                    showDownloadResult(result);
                }
            }
        });
    }

    private void askUpgrade() {
        FirmwareManager firmwareManager = FirmwareManager.getInstance();
        // The second argument is always true here, and the file is the safe-driving download
        // FirmwareManager recorded.
        firmwareManager.askUpgrade(mActivity, true, firmwareManager.getSafeDrivingDownloadFile());
    }

    private void showDataDownloadDialog(String size) {
        Logger.v(tag, "showDataDownloadDialog()");
        // The size text from showDownloadSize fills the format string, for example "2KB".
        String mainMsg = String.format(getResources().getString(R.string.confirm_safedrive_download_fmt), size);
        String subMsg = getResources().getString(R.string.note_firmware_download);

        MessageDialog builder = new MessageDialog(mActivity);
        builder.setTitle(R.string.btn_confirm);
        builder.setMainText(mainMsg);
        builder.setSubCenterText(subMsg);
        builder.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        builder.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.common_download);
        builder.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                // Only BUTTON_2 (download) starts the transfer, and BUTTON_1 (cancel) just closes
                // the prompt.
                if (button == DialogBase.ButtonIndex.BUTTON_2) {
                    startFirmwareDownload();
                }
                return true;
            }
        });
        builder.show();
        messageDialog = builder;
        // The spinner from onItemSelected is closed only after the prompt is shown.
        ProgressDialogUtility.dismissProgressDialog();
    }

    private void checkFirmwareVersion() {
        final FirmwareManager firmwareManager = FirmwareManager.getInstance();
        firmwareManager.requestSafeVersion(deviceDataInfoService, new FirmwareManager.VersionCompareListener() {
            @Override
            public void onResult(boolean isSucceded, HashMap<String, String> resultData) {
                // The spinner closes on every result. A failed request shows nothing further.
                ProgressDialogUtility.dismissProgressDialog();
                if (isSucceded) {
                    // 최신버전 체크요청 성공
                    firmwareVersion = resultData.get("FileVer");
                    // When compareToVersion returns true, the size prompt follows. Otherwise the
                    // model-unknown dialog is posted to the UI thread, since this callback may
                    // arrive elsewhere.
                    if (firmwareManager.compareToVersion(firmwareVersion)) {
                        showDownloadSize(resultData.get("FileSize"));
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showModelUnknownDialog();
                            }
                        });
                    }
                }
            }
        });
    }

    private void showDownloadSize(String sSize) {
        // Integer.parseInt throws NumberFormatException if "FileSize" is missing or not numeric.
        int size = Integer.parseInt(sSize);
        // A reported size of zero is treated as a failed request, so a general failure toast is
        // shown and no prompt appears.
        if (size == 0) {
            Util.showToast(mActivity, getString(R.string.firmeare_download_failed_general));
            return;
        }

        String sizeString = "";
        // Sizes of 1024 or more, below 1024 cubed, are divided by 1024. For example, 2048 becomes
        // "2KB".
        if (size >= 1024 && size < 1024 * 1024 * 1024) {
            sizeString = (size / 1024) + "KB";
        } else {
            sizeString = size + "KB";
        }
        // The prompt is posted to the UI thread only while the fragment is still attached.
        if (isAdded()) {
            final String text = sizeString;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDataDownloadDialog(text);
                }
            });
        }
    }

    private void showDownloadResult(FirmwareManager.DownloadResult result) {
        Resources resources = mActivity.getResources();
        FirmwareManager firmwareManager = FirmwareManager.getInstance();

        String mainMsg = null;
        String subMsg = null;

        switch (result) {
            // On success, a completion toast is shown and the upgrade prompt follows, with no
            // result dialog.
            case NoError: {
                String msg = getResources().getString(R.string.msg_complete_download);
                Util.showToast(mActivity, msg);
                askUpgrade();
            }
            break;
            case Network:
                mainMsg = resources.getString(R.string.firmeare_download_failed_network);
                break;
            case NoSpaceAvailable:
                mainMsg = resources.getString(R.string.firmeare_download_failed_nospace);
                subMsg = resources.getString(R.string.firmeare_download_failed_nospace_sub_msg);
                break;
            case FileAlreadyExists:
                mainMsg = resources.getString(R.string.firmeare_download_file_exists);
                subMsg = resources.getString(R.string.connection_with_the_device_is_required_in_order_to_upgrade_with_the_latest_firmware);
                break;
            default:
                mainMsg = resources.getString(R.string.firmeare_download_failed_general);
                break;
        }

        // The result dialog appears only for Network, NoSpaceAvailable and the remaining failure
        // results.
        if (result != FirmwareManager.DownloadResult.NoError
                && result != FirmwareManager.DownloadResult.FileAlreadyExists) {
            MessageDialog builder = new MessageDialog(mActivity);
            builder.setTitle(R.string.common_safedrive_data_download);
            builder.setMainText(mainMsg);
            builder.setSubCenterText(subMsg);
            builder.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
            builder.setListener(new DialogBase.DialogListener() {
                @Override
                public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex button) {
                    switch (button) {
                        case BUTTON_1:
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            builder.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

            builder.show();
            messageDialog = builder;
        }
    }

    /**
     * Listener for the spinner shown through ProgressDialogUtility. Cancelling it does nothing
     * here.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding on each resume makes sure the service is available before the safe-data flow
        // reads deviceDataInfoService.
        bindDeviceDataService();
        mTitlebar.setTitle(R.string.menu_customer_support);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }
}
