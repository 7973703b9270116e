/*
 * Runs the account sign-in screen: it checks the typed email and password, and if no separator key
 * or encryption salt is stored yet, it first sends an init request. It then sends the credentials,
 * AES-encrypted with the salt, in a sign-in request. Every server reply comes back through
 * onListCompleted, which branches on the worker type. An init reply stores the key and salt and
 * retries sign-in. A sign-in reply either opens a screen chosen by callType, or, when the camera
 * connection is Connected, reads access-point info from the device and may register it through
 * blackbox.create. The progress dialog is shown before sign-in and the AP-info read, and is
 * dismissed at the end of each network callback or in onDestroy.
 */
package com.pritabex.lima.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.AmbaResultJsonListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.entry.InitEntry;
import com.pritabex.lima.network.entry.SignInEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxCreateWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.network.worker.SignInWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for every requestSgw call, so init, sign-in and blackbox-create
 * replies all arrive in the same callback methods here.
 */
public class LoginActivity extends BaseActivity implements IContentListListener, DialogInterface.OnCancelListener {

    private Context activityContext;
    private RuntimeEnv runtimeEnv;
    /**
     * Shared connection to the camera; its state and model name decide what happens after a
     * successful sign-in.
     */
    private AmbaConnection ambaConnection;

    private EditText loginIdInput;
    private EditText passwordInput;
    private Button loginButton;
    private TextView findPasswordText;
    private Button registerButton;
    private RelativeLayout exitLayout;

    /**
     * Read from the launching intent in onCreate and may be null there, so each use first checks
     * for null or empty before calling equals.
     */
    private String callType = "";
    private String loginIdKey = "login_id";
    private String loginPasswordKey = "login_password";
    private String guestValue = "guest";
    private String callingValue = "calling";

    /**
     * Kept as fields so an init reply can resend sign-in with the same input and a successful
     * sign-in can store them.
     */
    private String email;
    private String password;
    public static final String INTENT_KEY_CALL = "call";
    public static final String INTENT_VALUE_MAIN = "main";
    public static final String INTENT_VALUE_SETTING = "setting";
    public static final String INTENT_VALUE_LOGIN = "login";
    public static final String INTENT_VALUE_WITHDRAWAL = "withdrawal";
    /**
     * Result code set only by finishLogin when callType is main.
     */
    public static final int RESULT_CODE_LOGIN_SUCCESS = 100;

    public static final String INTENT_PUSH_ALARM_DIALOG = "push_alarm_dialog";
    public static final String INTENT_SEND_BROADCAST = "send_broadcast";

    /**
     * Passed to every requestSgw call, and also used to delay attaching the click listeners.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        activityContext = this;
        runtimeEnv = RuntimeEnv.getInstance(LoginActivity.this);
        ambaConnection = AmbaConnection.getInstance();


        // Values this screen handles are main, setting, login and withdrawal; any other value, or
        // none, takes the default paths.
        callType = getIntent().getStringExtra(INTENT_KEY_CALL);

        setupViews();
        // Runs after setupViews so the typeface reaches every view of the inflated layout.
        Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(LoginActivity.this).getTypeface());
    }

    private void setupViews() {

        //애니메이션 효과 추가
        overridePendingTransition(R.animator.slide_up_info, 0);

        loginIdInput = (EditText) findViewById(R.id.login_id);
        passwordInput = (EditText) findViewById(R.id.login_password);
        loginButton = (Button) findViewById(R.id.login_btn);

        findPasswordText = (TextView) findViewById(R.id.find_password_text);
        registerButton = (Button) findViewById(R.id.regi_in_btn);

        // The register button is hidden when the screen was opened from setting or withdrawal, and
        // shown in every other case, including a null callType.
        if (callType != null &&
                (callType.equals(INTENT_VALUE_SETTING)
                        || callType.equals(INTENT_VALUE_WITHDRAWAL))) {
            registerButton.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.VISIBLE);
        }

        exitLayout = (RelativeLayout) findViewById(R.id.btn_exit);

        // Listeners are attached 300 ms after setup, so taps on these four views during that time
        // do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loginButton.setOnClickListener(clickListener);
                findPasswordText.setOnClickListener(clickListener);
                registerButton.setOnClickListener(clickListener);
                exitLayout.setOnClickListener(clickListener);
            }
        }, 300);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves all four clickable views and branches on the view id.
            switch (v.getId()) {
                case R.id.btn_exit:
                    finish();
                    // The slide-down exit transition is set after finish so it applies to this
                    // closing screen.
                    overridePendingTransition(0, R.animator.slide_down_info);
                    break;

                case R.id.regi_in_btn:
                    launchAndFinish(RegistInActivity.class);
                    break;

                case R.id.login_btn:
                    email = loginIdInput.getText().toString();
                    password = passwordInput.getText().toString();
                    // The checks run in a fixed order and each failure shows its own toast: both
                    // fields empty, then email empty, then password empty, then bad email format.
                    // For example, an empty email with password "x" passes the first test and
                    // fails the second, so the email-input message is shown.
                    if (!TextUtils.isEmpty(email) || !TextUtils.isEmpty(password)) {
                        if (!TextUtils.isEmpty(email)) {
                            if (!TextUtils.isEmpty(password)) {
                                if (Util.checkEmail(email)) {
                                    RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
                                    String separatorKey = runtimeEnv.getSeparatorKey();
                                    String encryptionSalt = runtimeEnv.getEncryptionSalt();

                                    // Without a stored key or salt the credentials cannot be
                                    // encrypted, so init runs first; its success branch then calls
                                    // requestSignIn with the email and password saved above.
                                    if (TextUtils.isEmpty(separatorKey) || TextUtils.isEmpty(encryptionSalt)) {
                                        requestInit();
                                    } else {
                                        requestSignIn(email, password);
                                    }
                                } else {
                                    Util.showToast(DashcamApplication.getContext(), getString(R.string.event_email_type_vaild));
                                }
                            } else {
                                Util.showToast(DashcamApplication.getContext(), getString(R.string.event_password_input));
                            }
                        } else {
                            Util.showToast(DashcamApplication.getContext(), getString(R.string.event_login_email_input));
                        }
                    } else {
                        Util.showToast(DashcamApplication.getContext(), getString(R.string.event_email_password_input));
                    }
                    break;
                case R.id.find_password_text://패스워드
                    launchAndFinish(FindPassActivity.class);
                    break;
            }
        }
    };

    /**
     * Reads SSID, password, index and phone id from the camera. When communication type is
     * supported it sends them back with this device's UUID through setPhoneId, and then decides
     * between device registration and finishing.
     */
    private void requestApInfo() {

        ProgressDialogUtility.showProgressDialog(this, this);

        final ModelFunction modelFunction = ModelFunction.get();
        final AmbaConnection ambaConnection = AmbaConnection.getInstance();

        ambaConnection.BlakcboxApInfo(new AmbaResultJsonListener() {
            @Override
            public void onResult(boolean success, JSONObject value) {
                // The reply can arrive after the activity has begun finishing; in that case
                // nothing is done.
                if (!LoginActivity.this.isFinishing()) {
                    String ssid = "";
                    String pass = "";
                    String index = "";
                    String phoneid = "";

                    // Each getString throws JSONException when its key is missing, so values read
                    // before the failing key keep their text and later ones stay empty.
                    try {
                        ssid = value.getString("SSID");

                        pass = value.getString("PASSWORD");

                        index = value.getString("INDEX");

                        phoneid = value.getString("PHONE_ID");

                        if (modelFunction.supportsCommunicationtype()) {

                            String uuid = runtimeEnv.getDeviceUUID();

                            // This test is true for any phoneid, so setPhoneId is sent whenever
                            // the model supports communication type; its result is ignored.
                            if (TextUtils.isEmpty(phoneid) || !TextUtils.isEmpty(phoneid)) {

                                ambaConnection.setPhoneId(new AmbaResultListener() {
                                    @Override
                                    public void onResult(boolean success) {

                                    }
                                }, index, ssid, pass, uuid);
                            }
                        }

                    } catch (
                            JSONException e
                            ) {
                        e.printStackTrace();

                        // After a partial read, setPhoneId is still sent unless both index and
                        // phoneid are empty. For example, if only PHONE_ID is missing, SSID,
                        // PASSWORD and INDEX were already read and are sent.
                        if (TextUtils.isEmpty(index) &&
                                TextUtils.isEmpty(phoneid)) {

                            Logger.d("DEV==================", "phoneid, index = null");
                        } else {

                            if (modelFunction.supportsCommunicationtype()) {

                                String uuid = runtimeEnv.getDeviceUUID();

                                if (TextUtils.isEmpty(phoneid) || !TextUtils.isEmpty(phoneid)) {

                                    ambaConnection.setPhoneId(new AmbaResultListener() {
                                        @Override
                                        public void onResult(boolean success) {

                                        }
                                    }, index, ssid, pass, uuid);
                                }
                            }
                        }
                    } finally {
                        // Runs after both the normal and the exception path. A non-empty session
                        // id plus a mobile connection leads either to blackbox.create for
                        // cloud-capable models, or to the accept-terms broadcast and finishLogin
                        // for other models.
                        if (!TextUtils.isEmpty(runtimeEnv.getSessionId())) {

                            if (com.pritabex.lima.util.Util.isMobileConnected()) {
                                if (Util.isSupportCloudFunctionModel(DashcamApplication.getContext(), ambaConnection.getModelName())) {
                                    requestBlackboxCreate();
                                } else {
                                    sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                                    finishLogin();
                                }
                            }
                        } else {
                            // With no session id the flow stops here and only the dialog is
                            // closed.
                            ProgressDialogUtility.dismissProgressDialog();
                        }
                    }
                }
            }
        });
    }

    private void requestBlackboxCreate() {
        // The resource string is a format template, and the server base URL is inserted into it.
        String url = String.format(getResources().getString(R.string.request_blackbox_create), RequestHelper.getServerUrl());
        String uuid = RuntimeEnv.getInstance(DashcamApplication.getContext()).getUUID();
        String model = ambaConnection.getModelName();
        // The server receives Y when the model supports communication type and N otherwise.
        String communicationYn = "N";

        if (ModelFunction.get().supportsCommunicationtype()) {
            communicationYn = "Y";
        }

        Map<String, String> map = new HashMap<String, String>();
        try {

            map.put("uuid", uuid);
            map.put("model", model);
            // Flag 0 is Base64.DEFAULT, which adds a trailing newline. For example, model "ABC"
            // becomes "QUJD" followed by a newline. The bytes come from the platform default
            // charset.
            map.put("nickname", new String(Base64.encode(model.getBytes(), 0)));
            map.put("communicationYn", communicationYn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply comes back to onListCompleted as a BlackboxCreateWorker.
        RequestHelper.requestSgw("blackbox.create", url, JsonUtil.mapToJsonString(map), this, null, handler);
    }


    private void requestInit() {

        String url = String.format(getResources().getString(R.string.request_init), RequestHelper.getServerUrl());

        // Sends no body; the reply is handled in the InitWorker branch. Unlike sign-in, no
        // progress dialog is shown here.
        RequestHelper.requestSgw("init", url, null, LoginActivity.this, null, handler);

    }


    private void requestSignIn(String email, String password) {
        // Dismissed at the end of onListCompleted or by any failure callback.
        ProgressDialogUtility.showProgressDialog(this, this);

        String url = String.format(getResources().getString(R.string.request_sign_in), RequestHelper.getServerUrl());

        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());

        String separatorKey = runtimeEnv.getSeparatorKey();
        String encryptionSalt = runtimeEnv.getEncryptionSalt();

        String encryptionEmail = null;
        String encryptionPwd = null;
        try {
            // The salt from init is the AES key for both values. If encryption throws, the values
            // stay null and are put into the map as null.
            encryptionEmail = AES128.Encrypt(email, encryptionSalt);
            encryptionPwd = AES128.Encrypt(password, encryptionSalt);
        } catch (Exception e) {
            e.printStackTrace();
        }


        Map<String, String> map = new HashMap<String, String>();
        try {
            map.put("email", encryptionEmail);
            map.put("password", encryptionPwd);
            // The separator key from init goes with the request as key, next to the encrypted
            // fields.
            map.put("key", separatorKey);
            map.put("lang", Util.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }


        RequestHelper.requestSgw("sign.in", url, JsonUtil.mapToJsonString(map), LoginActivity.this, null, handler);
    }


    /**
     * Cancelling the progress dialog does nothing else here; any request in flight keeps running
     * and its reply is still handled.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    /**
     * Takes the result code from the first header entry of whichever worker finished and branches
     * on it. Most paths fall through to the dialog dismissal at the end.
     */
    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {

        if (worker instanceof SignInWorker) {
            SignInWorker signInWorker = (SignInWorker) worker;

            String resultCd = signInWorker.getHeaderInfo().get(0).getValue("resultCd");

            if (resultCd.equals("000")) {
                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(LoginActivity.this);
                SecurityKeyGenerator securityKeyGenerator = SecurityKeyGenerator.getInstance(LoginActivity.this);
                // Only a 000 reply stores the credentials that were typed.
                securityKeyGenerator.setEmailAndPassword(email, password);

                // These three callType values each open their own screen and return early,
                // skipping the final dismissal; onDestroy dismisses the dialog once the activity
                // is destroyed.
                if (!TextUtils.isEmpty(callType)) {

                    if (callType.equals(INTENT_VALUE_SETTING)) {
                        launchAndFinish(ChangePasswordActivty.class);
                        return;
                    } else if (callType.equals(INTENT_VALUE_LOGIN)) {
                        launchAndFinish(WelcomActivity.class);
                        return;
                    } else if (callType.equals(INTENT_VALUE_WITHDRAWAL)) {
                        launchAndFinish(WithDrawalActivity.class);
                        return;
                    }
                }

                final ArrayList<SignInEntry> signInEntries = signInWorker.getBodyInfo();

                // An empty or missing body turns geofence monitoring off. Y turns it on and N
                // turns it off, while any other value leaves the stored setting unchanged.
                if (signInEntries == null || signInEntries.size() == 0) {
                    runtimeEnv.setMonitoringGeofence(false);

                } else {
                    if (TextUtils.equals(signInEntries.get(0).getValue("geofenceYn"), "Y")) {

                        runtimeEnv.setMonitoringGeofence(true);
                    } else if (TextUtils.equals(signInEntries.get(0).getValue("geofenceYn"), "N")) {

                        runtimeEnv.setMonitoringGeofence(false);
                    }
                }

                // Only a Connected camera goes on to the AP-info read; otherwise login ends right
                // away.
                if (ambaConnection.getConnectionState().equals(Enums.AmbaConnectionState.Connected)) {
                    requestApInfo();
                } else {
                    finishLogin();
                }

            } else if (resultCd.equals("220")) {
                launchAndFinish(RequestEmailActivity.class);
            } else if (resultCd.equals("232")) {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.event_email_password_input));
            } else if (resultCd.equals("230")) {
                Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.event_non_identity_email));
            } else if (resultCd.equals("280")) {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.event_email_password_input));
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " ["
                        + resultCd + "]");
            }

        } else if (worker instanceof BlackboxCreateWorker) {
            BlackboxCreateWorker blackboxCreateWorker = (BlackboxCreateWorker) worker;

            String resultCd = blackboxCreateWorker.getHeaderInfo().get(0).getValue("resultCd");

            // On 000 the push-alarm broadcast is sent and the registration-complete screen opens
            // with the device model name. A main caller also gets the mapfragmnet_update flag.
            if (resultCd.equals("000")) {

                sendPushAlarmDialog();


                Intent intent = new Intent(LoginActivity.this, BlackboxRegiCompleteActivity.class);

                if (!TextUtils.isEmpty(callType) && callType.equals(INTENT_VALUE_MAIN)) {
                    intent.putExtra("mapfragmnet_update", true);
                }

                intent.putExtra("device_name", ambaConnection.getModelName());
                startActivity(intent);
                finish();

            } else if (resultCd.equals("310")) {
                sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                finishLogin();
            } else if (resultCd.equals("330")) {
                sendBroadcast(new Intent("com.pritabex.lima.ACTION_ACCEPT_TERMS"));
                finishLogin();
            } else {

                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " ["
                        + resultCd + "]");
            }

        } else if (worker instanceof InitWorker) {
            InitWorker initWorker = (InitWorker) worker;

            String resultCd = initWorker.getHeaderInfo().get(0).getValue("resultCd");

            // Reads version, key and salt from the first body entry, stores them, and then retries
            // sign-in with the saved email and password.
            if (resultCd.equals("000")) {
                ArrayList<InitEntry> signInEntries = initWorker.getBodyInfo();

                String version = signInEntries.get(0).getValue("version");
                String key = signInEntries.get(0).getValue("key");
                String salt = signInEntries.get(0).getValue("salt");

                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(LoginActivity.this);
                runtimeEnv.setServerAppVersion(version);
                runtimeEnv.setSeparatorKey(key);
                runtimeEnv.setEncryptionSalt(salt);

                requestSignIn(email, password);
            } else if (resultCd.equals("130")) { // 토큰 만료
                Log.d("CHECK", "GET RESULT CODE = " + resultCd + "\nNETWORK_TOKEN_EXPIRE");
                RuntimeEnv.getInstance(LoginActivity.this).setSessionId(""); // 토큰 만료 시 기존 세션아이디 지워주기
                requestInit();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " ["
                        + resultCd + "]");
            }

        }

        // Reached after each branch except the early returns in the sign-in path.
        ProgressDialogUtility.dismissProgressDialog();

    }

    /**
     * With no callType it sends the push-alarm broadcast and closes. With main it also sets
     * RESULT_CODE_LOGIN_SUCCESS. Any other non-empty value, such as setting, leaves the screen
     * open.
     */
    private void finishLogin() {

        if (!TextUtils.isEmpty(callType)) {

            if (callType.equals(INTENT_VALUE_MAIN)) {

                sendPushAlarmDialog();

                setResult(RESULT_CODE_LOGIN_SUCCESS);

                finish();
            }
        } else {
            sendPushAlarmDialog();
            finish();
        }
    }

    /**
     * 푸시알람 다이얼로그 띄워줌
     */
    private void sendPushAlarmDialog() {

        // Receivers pick this up by its action string; the extra carries the push-alarm dialog
        // marker under the send_broadcast key.
        Intent intent = new Intent("com.main.broadcast.PUSH_DIALOG");
        intent.putExtra(INTENT_SEND_BROADCAST, INTENT_PUSH_ALARM_DIALOG);
        sendBroadcast(intent);

    }

    /**
     * A failed list only closes the dialog; no message is shown.
     */
    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {

        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");

        ProgressDialogUtility.dismissProgressDialog();

    }

    /**
     * Parse, network and block failures close the dialog and show the generic network error
     * without a code.
     */
    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {

        Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");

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
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {

        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");

        ProgressDialogUtility.dismissProgressDialog();
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));


    }

    /**
     * An expired session only closes the dialog here and starts no new init or sign-in.
     */
    @Override
    public void onSessionExpired(AbstractContentListWorker worker,
                                 ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");

        ProgressDialogUtility.dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Closes any dialog still open, for example after an early return in the sign-in branch,
        // before the activity is torn down.
        ProgressDialogUtility.dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Starts the given screen and removes this one from the back stack.
     */
    private void launchAndFinish(Class<?> cls) {
        Intent intent = new Intent(LoginActivity.this, cls);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The slide-down transition is set after super so it applies to the closing screen,
        // matching the exit button.
        super.onBackPressed();
        //애니메이션 효과 추가
        overridePendingTransition(0, R.animator.slide_down_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
