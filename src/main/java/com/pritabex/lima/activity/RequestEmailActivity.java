/*
 * Screen where the user enters an email address to request an authentication mail. Tapping the
 * request button sends an encrypted auth.email request, but first runs an init request when
 * RuntimeEnv holds no separator key or salt; the init response stores them and then sends the
 * email request. Both responses return through the IContentListListener callbacks, where a
 * successful auth result opens ConfirmEmailActivity and other codes show a toast. The email field
 * carries the typed address from the click to the init callback.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.InitEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.AuthEmailWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Passed as the listener to RequestHelper.requestSgw, so init and auth.email responses both arrive
 * in onListCompleted and are told apart by worker type.
 */
public class RequestEmailActivity extends BaseActivity implements IContentListListener {
    /**
     * Intent extra name under which the typed address is handed to ConfirmEmailActivity.
     */
    private static String emailExtraKey = "email";
    private RelativeLayout exitButton;
    private TextView loginText;
    private EditText emailInput;
    private ImageView requestEmailButton;

    /**
     * Address read at click time, kept so the init success branch can send the email request for
     * it.
     */
    private String email;

    /**
     * Called from onCreate after setContentView, since findViewById only finds views in the
     * inflated layout.
     */
    private void bindViews() {
        loginText = (TextView)findViewById(R.id.login_text);
        emailInput = (EditText)findViewById(R.id.find_password_email);
        requestEmailButton = findViewById(R.id.request_email);

        exitButton = findViewById(R.id.btn_exit);

        loginText.setOnClickListener(clickListener);
        requestEmailButton.setOnClickListener(clickListener);

        exitButton.setOnClickListener(clickListener);
    }

    /**
     * One listener shared by the request button, login text and exit button, dispatched on the
     * clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.request_email:
                    email = emailInput.getText().toString();

                    // service.init 호출 여부를 결정하는 부분
                    RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
                    String key = env.getSeparatorKey();
                    String salt = env.getEncryptionSalt();

                    // If either value is empty, init runs first and its success branch in
                    // onListCompleted calls requestEmailAuth with the stored email.
                    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(salt)) {
                        requestInit();
                    } else {
                        requestEmailAuth(email);
                    }
                    break;

                case R.id.login_text:
                    Intent login = new Intent(RequestEmailActivity.this, LoginActivity.class);
                    startActivity(login);
                    // Finishing here means going back from the login screen does not return to
                    // this screen.
                    RequestEmailActivity.this.finish();
                    break;

                case R.id.btn_exit:
                    RequestEmailActivity.this.finish();
                    // No enter animation and a slide-down exit are used for this closing screen.
                    RequestEmailActivity.this.overridePendingTransition( 0 , R.animator.slide_down_info);
                    break;
            }
        }
    };

    private void requestEmailAuth(String newEmail){
        // The resource string is a format pattern whose placeholder receives the server base URL.
        String url = String.format(getResources().getString(R.string.request_auth_email), RequestHelper.getServerUrl());

        RuntimeEnv env = RuntimeEnv.getInstance(RequestEmailActivity.this);
        String key = env.getSeparatorKey();
        String salt = env.getEncryptionSalt();

        String emailContents = newEmail;
        try {
            // The address is encrypted with the stored salt; if encryption throws, the email
            // parameter becomes null and the request is still sent.
            emailContents = AES128.Encrypt(emailContents, salt);
        }catch(Exception e) {
            e.printStackTrace();
            emailContents = null;
        }

        Map<String, String> params = new HashMap<>();
        try {
            params.put("email", emailContents);
            params.put("key", key);
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The map is serialized to a JSON body with email and key fields.
        String paramString = JsonUtil.mapToJsonString(params);
        // The auth.email tag names the request, this activity is the listener, and a new Handler
        // bound to the calling thread's looper is passed along.
        RequestHelper.requestSgw("auth.email", url, paramString, RequestEmailActivity.this, null, new Handler());
    }

    private void requestInit() {
        String url = String.format(getResources().getString(R.string.request_init), RequestHelper.getServerUrl());
        // Init is sent without a body; on success its response supplies the version, key and salt
        // read in onListCompleted.
        RequestHelper.requestSgw("init", url, null, this, null, new Handler());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_confirm_email);

        ViewGroup content = (ViewGroup)getWindow().getDecorView().getRootView();
        // Applies the app typeface to the views under the window root, so this must run after the
        // layout is set.
        Util.applyTypefaceRecursive(content, RuntimeEnv.getInstance(this).getTypeface());

        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ////////////////////////////////////////////////////////////////////////
    // Network request callbacks
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        if (worker instanceof AuthEmailWorker) {
            AuthEmailWorker authEmailWorker = (AuthEmailWorker) worker;

            ArrayList<?> header = authEmailWorker.getHeaderInfo();
            // The result code comes from the resultCd field of the first header entry.
            String resultCode = ((HeaderEntry) header.get(0)).getValue("resultCd");

            if(resultCode.equals("000")) {
                // 성공
                Intent confirmEmail = new Intent(RequestEmailActivity.this, ConfirmEmailActivity.class);

                // The address is read again from the input at response time, so the value
                // forwarded is whatever the field holds now.
                email = emailInput.getText().toString();

                confirmEmail.putExtra(emailExtraKey, email);
                RequestEmailActivity.this.startActivity(confirmEmail);
                RequestEmailActivity.this.finish();
            }  else if(resultCode.equals("230")) {
                // 230 - 이메일 미등록 사용자
                Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.event_non_identity_email));
            } else {
                // 이외 오류
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " ["+ resultCode + "]");
            }
        } else if (worker instanceof InitWorker) {
            InitWorker initWorker = (InitWorker) worker;

            ArrayList<?> header = initWorker.getHeaderInfo();
            String resultCode = ((HeaderEntry) header.get(0)).getValue("resultCd");

            // On success the first body entry supplies version, key and salt, which are saved
            // before the email request is sent, so later taps skip init.
            if (resultCode.equals("000")) {
                ArrayList<InitEntry> body = initWorker.getBodyInfo();

                String version =  body.get(0).getValue("version");
                String separatorKey = body.get(0).getValue("key");
                String salt = body.get(0).getValue("salt");

                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(this);
                runtimeEnv.setServerAppVersion(version);
                runtimeEnv.setSeparatorKey(separatorKey);
                runtimeEnv.setEncryptionSalt(salt);

                requestEmailAuth(email);
            } else if (resultCode.equals("130")) {
                Log.d("CHECK", "GET RESULT CODE = " + resultCode + "\nNETWORK_TOKEN_EXPIRE");
                // The session id is cleared to an empty string and init is requested again, so its
                // response comes back to this method.
                RuntimeEnv.getInstance(RequestEmailActivity.this).setSessionId("");
                requestInit();

            }
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // Failure and session-expiry callbacks only write a log line and show nothing to the user.
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
        // Blocked, failed and unparsable responses all show the same generic network error toast,
        // without a result code.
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
