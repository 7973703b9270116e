/*
 * Lets a signed-in user delete their account. The withdrawal button opens a confirmation dialog,
 * and its confirm button starts requestLeaveAccount, which shows a progress dialog and sends the
 * request through RequestHelper. The activity itself receives the outcome as the
 * IContentListListener. Every callback dismisses the progress dialog first. Only a
 * LeaveAccountWorker reply with result code "000" clears the login and closes the screen, while
 * network, blocking and parsing failures show a generic network-error toast.
 */
package com.pritabex.lima.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.LeaveAccountWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Account withdrawal, opened by LoginActivity right after the user signed in again. After a
 * confirmation it sends "account.leaveaccountexe" with the stored credentials; on success the
 * login is cleared as sign-out does it.
 */
public class WithDrawalActivity extends BaseActivity implements IContentListListener, DialogInterface.OnCancelListener {
    private RelativeLayout exitButton;
    private Button withdrawalButton;
    /**
     * Handed to RequestHelper.requestSgw with the request. It is created while the activity is
     * constructed, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Dispatches by view id. Exit closes the screen with a slide-down, and the withdrawal button
     * only asks for confirmation, so the request is never sent straight from here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_exit:
                    finish();
                    overridePendingTransition(0, R.animator.slide_down_info);
                    break;
                case R.id.withdrawal_btn:
                    showConfirmDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        withdrawalButton = (Button) findViewById(R.id.withdrawal_btn);
        exitButton.setOnClickListener(clickListener);
        withdrawalButton.setOnClickListener(clickListener);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());
    }

    @Override
    protected void onDestroy() {
        // Closes a progress dialog that is still open when the activity is destroyed, for example
        // while a request is still running.
        ProgressDialogUtility.dismissProgressDialog();
        super.onDestroy();
    }

    private void showConfirmDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.str_withdrawal);
        dialog.setMainText(R.string.msg_withdrawal_confirm);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_cancel);
        dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.str_withdrawal);
        // Both buttons close the dialog, since the listener always returns true. Only BUTTON_2
        // sends the request, so cancel just dismisses.
        dialog.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                if (index == DialogBase.ButtonIndex.BUTTON_2) {
                    requestLeaveAccount();
                }
                return true;
            }
        });
        dialog.show();
    }

    /**
     * Sends the account's e-mail and password, AES-encrypted with the salt from init, with the key
     * beside them, as blackbox.delete does.
     */
    private void requestLeaveAccount() {
        // The activity is the progress dialog's cancel listener, and its onCancel takes no action,
        // so nothing here stops the request when the dialog is cancelled.
        ProgressDialogUtility.showProgressDialog(this, this);
        // The request_leave_account resource is used as a format string, and its single argument
        // is the server base URL.
        String url = String.format(getResources().getString(R.string.request_leave_account), RequestHelper.getServerUrl());

        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
        SecurityKeyGenerator securityKeyGenerator = SecurityKeyGenerator.getInstance(this);
        String salt = runtimeEnv.getEncryptionSalt();

        Map<String, String> params = new HashMap<>();
        // The same salt encrypts both fields through AES128.Encrypt, and the map is turned into
        // the JSON body by JsonUtil.
        params.put("email", AES128.Encrypt(securityKeyGenerator.getEmail(), salt));
        params.put("password", AES128.Encrypt(securityKeyGenerator.getEmailPassword(), salt));
        params.put("key", runtimeEnv.getSeparatorKey());
        // The request is tagged "account.leaveaccountexe", and the activity receives the result
        // through the IContentListListener callbacks below.
        RequestHelper.requestSgw("account.leaveaccountexe", url, JsonUtil.mapToJsonString(params), this, null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        ProgressDialogUtility.dismissProgressDialog();
        // Results from any other worker type get no handling beyond the dismissed progress dialog.
        if (worker instanceof LeaveAccountWorker) {
            String resultCode = ((LeaveAccountWorker) worker).getHeaderInfo().get(0).getValue("resultCd");
            // Any code other than "000" counts as failure and is shown in brackets after the
            // network error text; for example, code "101" is appended as " [101]".
            if (resultCode.equals("000")) {
                // The same local clean-up as a confirmed sign-out (ManageAccountFrag).
                RuntimeEnv.getInstance(DashcamApplication.getContext()).deleteLogoutPref();
                Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_withdrawal_completed));
                // The toast uses the application context, so it can outlive this finished
                // activity.
                finish();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // Unlike the network and parsing cases below, a plain list failure and an expired session
        // only log and close the progress dialog, with no toast.
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
        ProgressDialogUtility.dismissProgressDialog();
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
        ProgressDialogUtility.dismissProgressDialog();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        ProgressDialogUtility.dismissProgressDialog();
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
        ProgressDialogUtility.dismissProgressDialog();
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
        ProgressDialogUtility.dismissProgressDialog();
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
