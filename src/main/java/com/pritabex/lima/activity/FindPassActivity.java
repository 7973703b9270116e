/*
 * Takes an e-mail, checks it locally and sends a reset request. When RuntimeEnv lacks the key or
 * the salt, init runs first, and its success stores them and then sends the reset. The entered
 * address is kept in a field because the init round trip has to hand it on to
 * requestPasswordReset. Both answers arrive in onListCompleted, told apart by worker type; a
 * successful reset opens LoginActivity and closes this screen.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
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
import com.pritabex.lima.network.entry.InitEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.network.worker.PasswordResetWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Password reset: the server mails a temporary password to the entered address ("rest.password").
 * As on RequestEmailActivity, init runs first when the key or the salt is missing.
 */
public class FindPassActivity extends BaseActivity implements IContentListListener {
    private RelativeLayout exitButton;
    private EditText emailInput;
    private Button findButton;

    /**
     * Read again after init succeeds, so the reset always uses the address from the latest tap.
     */
    private String email;
    private Handler handler = new Handler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.find_password_btn:
                    // Assigned before the checks, so even an empty or rejected input overwrites
                    // the stored address.
                    email = emailInput.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        Util.showToast(DashcamApplication.getContext(), getString(R.string.event_login_email_input));
                    } else if (!Util.checkEmail(email)) {
                        Util.showToast(DashcamApplication.getContext(), getString(R.string.event_email_type_vaild));
                    } else {
                        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
                        // If either value is missing, init runs first; if both are present, the
                        // reset goes out at once with the stored values.
                        if (TextUtils.isEmpty(env.getSeparatorKey()) || TextUtils.isEmpty(env.getEncryptionSalt())) {
                            requestInit();
                        } else {
                            requestPasswordReset(email);
                        }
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
        setContentView(R.layout.activity_find_password);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        emailInput = (EditText) findViewById(R.id.find_password_email);
        findButton = (Button) findViewById(R.id.find_password_btn);
        exitButton.setOnClickListener(clickListener);
        findButton.setOnClickListener(clickListener);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());
    }

    /**
     * Sends the e-mail AES-encrypted with the salt from init, the key and the language of the mail.
     */
    private void requestPasswordReset(String email) {
        String url = String.format(getResources().getString(R.string.request_password_reset), RequestHelper.getServerUrl());
        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());

        Map<String, String> params = new HashMap<>();
        // The salt is read from RuntimeEnv at send time, so after init it is the value just
        // stored.
        params.put("email", AES128.Encrypt(email, env.getEncryptionSalt()));
        params.put("key", env.getSeparatorKey());
        // Sent unencrypted, unlike the e-mail.
        params.put("lang", Util.getLanguage());
        RequestHelper.requestSgw("rest.password", url, JsonUtil.mapToJsonString(params), this, null, handler);
    }

    private void requestInit() {
        String url = String.format(getResources().getString(R.string.request_init), RequestHelper.getServerUrl());
        // Init sends no body, and its answer comes back in onListCompleted as an InitWorker.
        RequestHelper.requestSgw("init", url, null, this, null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        if (worker instanceof PasswordResetWorker) {
            String resultCode = ((PasswordResetWorker) worker).getHeaderInfo().get(0).getValue("resultCd");
            if (resultCode.equals("000")) {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_temp_password_sent));
                // Opens a new LoginActivity and then closes this screen.
                startActivity(new Intent(FindPassActivity.this, LoginActivity.class));
                finish();
            } else if (resultCode.equals("230")) {
                // 230 - no account with this e-mail
                Util.showToast(DashcamApplication.getContext(), getString(R.string.event_non_identity_email));
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        } else if (worker instanceof InitWorker) {
            InitWorker initWorker = (InitWorker) worker;
            String resultCode = initWorker.getHeaderInfo().get(0).getValue("resultCd");

            if (resultCode.equals("000")) {
                // Only the first body entry is read. Version, key and salt are saved before the
                // reset is sent, so requestPasswordReset encrypts with the new salt and sends the
                // new key.
                ArrayList<InitEntry> body = initWorker.getBodyInfo();
                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(this);
                runtimeEnv.setServerAppVersion(body.get(0).getValue("version"));
                runtimeEnv.setSeparatorKey(body.get(0).getValue("key"));
                runtimeEnv.setEncryptionSalt(body.get(0).getValue("salt"));

                // Uses the address stored at the tap, since the init path carries no argument.
                requestPasswordReset(email);
            } else if (resultCode.equals("130")) {
                // Token expired: clear the session and ask again, as the other init callers do.
                Log.d("CHECK", "GET RESULT CODE = " + resultCode + "\nNETWORK_TOKEN_EXPIRE");
                // The session id is set to an empty string before init is retried, and each 130
                // answer starts another init.
                RuntimeEnv.getInstance(FindPassActivity.this).setSessionId("");
                requestInit();
            } else {
                // Any other code shows the generic message with the code appended: code 500 ends
                // the toast in " [500]".
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // List and session failures only log, with no toast, while the network and parsing
        // callbacks below also show the generic message. This screen opens no progress dialog, so
        // none needs closing.
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }
}
