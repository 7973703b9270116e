/*
 * Collects three password fields, checks them locally, then posts an encrypted change request
 * through RequestHelper and handles the answer in the IContentListListener callbacks.
 * validateInput also stores the new password in a field, which requestPasswordChange and
 * onListCompleted both read later, so validation must run before the request. A progress dialog
 * opens with the request, and every callback and onDestroy close it. Only a PasswordChangeWorker
 * result is acted on: success saves the new password through SecurityKeyGenerator and closes the
 * screen.
 */
package com.pritabex.lima.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.PasswordChangeWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * Password change, opened by LoginActivity right after the user signed in again: current, new and
 * confirmed password, the new one under the sign-up rules of RegistInActivity, sent with
 * "change.password". On success the stored password becomes the new one.
 */
public class ChangePasswordActivty extends BaseActivity implements IContentListListener, DialogInterface.OnCancelListener {
    private RelativeLayout exitButton;
    private EditText currentPasswordInput;
    private EditText newPasswordInput;
    private EditText newPasswordConfirmInput;
    private Button changeButton;

    /**
     * Captured by validateInput and read again when the answer arrives, so an edit to the field
     * while the request runs does not change what gets stored.
     */
    private String newPassword;
    /**
     * A Handler bound to the thread that creates the activity, passed to requestSgw with the
     * request.
     */
    private Handler handler = new Handler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.change_password_btn:
                    if (validateInput()) {
                        // The current password is read from its field again here, while the new
                        // one comes from the field validateInput just filled.
                        requestPasswordChange(currentPasswordInput.getText().toString());
                    }
                    break;
                case R.id.btn_exit:
                    finish();
                    overridePendingTransition(0, R.animator.slide_down_info);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        currentPasswordInput = (EditText) findViewById(R.id.current_password);
        newPasswordInput = (EditText) findViewById(R.id.new_password);
        newPasswordConfirmInput = (EditText) findViewById(R.id.new_password_confirm);
        changeButton = (Button) findViewById(R.id.change_password_btn);
        exitButton.setOnClickListener(clickListener);
        changeButton.setOnClickListener(clickListener);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());
    }

    @Override
    protected void onDestroy() {
        ProgressDialogUtility.dismissProgressDialog();
        super.onDestroy();
    }

    // The checks of RegistInActivity.validateInput for the password fields, in the same order.
    private boolean validateInput() {
        String currentPassword = currentPasswordInput.getText().toString();
        newPassword = newPasswordInput.getText().toString();
        String passwordConfirm = newPasswordConfirmInput.getText().toString();

        Context context = DashcamApplication.getContext();

        // Checks run in order and stop at the first failure, so only one toast shows. For example,
        // an empty confirm field with a 6-character new password reports the missing confirmation,
        // not the length.
        if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword)) {
            Util.showToast(context, getString(R.string.event_password_input));
            return false;
        }

        if (TextUtils.isEmpty(passwordConfirm)) {
            Util.showToast(context, getString(R.string.event_password_re_input));
            return false;
        }

        // Bounds are inclusive: 8 and 12 characters pass, while 7 or 13 fail. The current password
        // gets no length check.
        if (newPassword.length() < 8 || newPassword.length() > 12) {
            Util.showToast(context, getString(R.string.event_password_length));
            return false;
        }

        // Compared only after the length check, so a mismatched pair of the wrong length reports
        // the length.
        if (!newPassword.equals(passwordConfirm)) {
            Util.showToast(context, getString(R.string.event_password_not_matched));
            return false;
        }

        return true;
    }

    /**
     * Sends the account's e-mail, the current and the new password, each AES-encrypted with the
     * salt from init, and the key beside them, as sign.in does.
     */
    private void requestPasswordChange(String currentPassword) {
        // The activity serves as the dialog's owner and as its cancel listener, whose onCancel is
        // empty.
        ProgressDialogUtility.showProgressDialog(this, this);
        // The request_password_change string is a format pattern with one slot, filled with the
        // server URL from RequestHelper.
        String url = String.format(getResources().getString(R.string.request_password_change), RequestHelper.getServerUrl());

        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
        // Salt and key are read as an earlier init left them in RuntimeEnv; this screen never
        // calls init itself.
        String salt = runtimeEnv.getEncryptionSalt();

        Map<String, String> params = new HashMap<>();
        params.put("email", AES128.Encrypt(SecurityKeyGenerator.getInstance(this).getEmail(), salt));
        params.put("password", AES128.Encrypt(currentPassword, salt));
        params.put("newPassword", AES128.Encrypt(newPassword, salt));
        params.put("key", runtimeEnv.getSeparatorKey());
        // The map becomes the JSON body. With this activity as listener, the answer arrives in
        // onListCompleted or in one of the failure callbacks.
        RequestHelper.requestSgw("change.password", url, JsonUtil.mapToJsonString(params), this, null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // Dismissed before the result is checked, so every answer, success or error, removes the
        // dialog before any toast.
        ProgressDialogUtility.dismissProgressDialog();
        if (worker instanceof PasswordChangeWorker) {
            // The code is a string compared with equals, so only exactly "000" counts as success.
            String resultCode = ((PasswordChangeWorker) worker).getHeaderInfo().get(0).getValue("resultCd");
            if (resultCode.equals("000")) {
                // Replaces the stored password with the one validateInput captured before the
                // request was sent.
                SecurityKeyGenerator.getInstance(this).setEmailPassword(newPassword);
                Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_password_changed));
                finish();
            } else if (resultCode.equals("280") || resultCode.equals("232")) {
                // wrong current password, as sign.in reports it
                Util.showToast(DashcamApplication.getContext(), getString(R.string.event_current_password_wrong));
            } else if (resultCode.equals("203")) {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_password_special_character_limit));
            } else if (resultCode.equals("204")) {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_password_character_length_limit));
            } else {
                // Any other code falls back to the generic network message with the code appended:
                // for code 999 the toast ends in " [999]".
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
        // Every failure callback closes the dialog and logs. List and session failures show no
        // toast, while the three network-level ones below also show the generic message.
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
