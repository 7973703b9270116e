/*
 * Runs the account sign-up screen: it loads the terms list from the server, builds a checkbox and
 * title row for each term, checks the form, and posts an encrypted sign-up request. onCreate
 * requests the terms. When register is pressed, sign-up is sent directly if RuntimeEnv already
 * holds a separator key and encryption salt; otherwise an init request goes first, and its reply
 * stores them and then calls requestSignUp. All server replies arrive in onListCompleted, which
 * branches on the worker type, and a successful sign-up opens ConfirmEmailActivity with the
 * entered email and finishes this screen.
 */
package com.pritabex.lima.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pritabex.lima.network.entry.TermsEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.network.worker.SignUpWorker;
import com.pritabex.lima.network.worker.TermsWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistInActivity extends BaseActivity implements IContentListListener {
    /**
     * Extra key under which the entered email is handed to ConfirmEmailActivity.
     */
    public static String PARAM_EMAIL = "email";

    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordConfirmInput;
    private EditText nicknameInput;
    private RelativeLayout exitButton;
    private Button registerButton;
    private LinearLayout termsLayout;

    /**
     * Filled together with termTitleViews in addTermsItems, one entry per term in the same loop
     * pass, so a shared index links a checkbox, its title view and its entry in terms.
     */
    private ArrayList<ImageView> termCheckBoxes;
    private ArrayList<TextView> termTitleViews;
    /**
     * Email-receive consent box; its state is sent as emailReceiveYn, and validateInput does not
     * require it.
     */
    private ImageView termsCheckbox;

    /**
     * Set by validateInput from the input fields; email is also passed to the confirmation screen
     * after sign-up succeeds.
     */
    private String email;
    private String password;
    private String nickname;
    private String loginIdKey = "login_id";
    private String loginPasswordKey = "login_password";

    /**
     * Stays null until a successful terms reply; while null, areAllTermsAccepted passes without
     * checking anything.
     */
    private ArrayList<TermsEntry> terms = null;
    private Handler handler = new Handler();

    /**
     * One listener serves the fixed buttons and every term row added later, telling them apart by
     * identity. Register and exit fall through to the list checks below, which do not match those
     * views, so they have no further effect; only the consent checkbox returns at once.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == registerButton) {
                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(DashcamApplication.getContext());
                String separaterKey = runtimeEnv.getSeparatorKey();
                String encryptionSalt = runtimeEnv.getEncryptionSalt();

                // Sign-up needs both values, for encryption and for the key parameter; if either
                // is missing, the init request fetches them and its reply goes on into
                // requestSignUp.
                if (TextUtils.isEmpty(separaterKey) || TextUtils.isEmpty(encryptionSalt)) {
                    requestInit();
                } else {
                    requestSignUp();
                }
            } else if (v == exitButton) {
                finish();
            } else if (v == termsCheckbox) {
                if (termsCheckbox.isSelected()) {
                    termsCheckbox.setSelected(false);
                } else {
                    termsCheckbox.setSelected(true);
                }
                return;
            }

			/* 약관 링크 클릭 처리. */
            if (termTitleViews.contains(v)) {
                // The same index picks the title and URL from terms for TermsActivity.
                int i = termTitleViews.indexOf(v);
                if (i > -1) {
                    Intent intent = new Intent(RegistInActivity.this, TermsActivity.class);
                    intent.putExtra("intent_key_title", terms.get(i).getValue("AgreeTitle"));
                    intent.putExtra("intent_key_url", terms.get(i).getValue("AgreeURL"));
                    startActivity(intent);
                }
                return;
            }

			/* 약관 체크 처리. */
            if (termCheckBoxes.contains(v)) {
                int i = termCheckBoxes.indexOf(v);
                if (i > -1) {
                    if (termCheckBoxes.get(i).isSelected()) {
                        termCheckBoxes.get(i).setSelected(false);
                    } else {
                        termCheckBoxes.get(i).setSelected(true);
                    }
                }
            }
        }
    };

    // 약관 목록을 동적으로 추가한다.
    private void addTermsItems() {
        if (terms != null) {
            for (int i = 0; i < terms.size(); i++) {
                // Inflated with no parent, then inserted at position i, so the term rows appear in
                // server order ahead of any children the layout already holds.
                View termsItem = getLayoutInflater().inflate(R.layout.regist_terms_item, null);
                termCheckBoxes.add((ImageView) termsItem.findViewById(R.id.regist_terms_checkbox));
                termTitleViews.add((TextView) termsItem.findViewById(R.id.regist_terms_title));
                termCheckBoxes.get(i).setOnClickListener(clickListener);
                termTitleViews.get(i).setOnClickListener(clickListener);
                termTitleViews.get(i).setText(terms.get(i)
                        .getValue("AgreeTitle"));
                termsLayout.addView(termsItem, i);
            }

            // The rows are inflated after the typeface pass in onCreate, so the typeface is
            // applied to them again here.
            Util.applyTypefaceRecursive(termsLayout, RuntimeEnv.getInstance(this).getTypeface());
        }
    }

    /**
     * {@link #termCheckBoxes} 리스트 안의 항목들 중에서 선택이 안된 것이 하나라도 있는지 반환한다.
     *
     * @return 모든 항목이 선택된 경우 {@code true}, 그렇지 않으면 {@code false}
     */
    private boolean areAllTermsAccepted() {
        // When terms are present, one unchecked box fails the check; when terms is null, or is an
        // empty list that adds no boxes, the result is true.
        if (terms != null) {
            for (int i = 0; i < termCheckBoxes.size(); i++)
                if (!termCheckBoxes.get(i).isSelected())
                    return false;
        }
        return true;
    }

    //입력 유효성 체크.
    private boolean validateInput() {
        // Also stores email, password and nickname in fields, which requestSignUp encrypts right
        // after.
        email = emailInput.getText().toString();
        password = passwordInput.getText().toString();
        String passwordConfirm = passwordConfirmInput.getText().toString();
        nickname = nicknameInput.getText().toString();

        Context context = DashcamApplication.getContext();

        // Checks run in a fixed order and stop at the first failure with a single toast, so an
        // empty email is reported before a bad format, which is checked last of all.
        if (TextUtils.isEmpty(email)) {
            Util.showToast(context, getString(R.string.event_email_input));
            return false;
        }

        if (TextUtils.isEmpty(nickname)) {
            Util.showToast(context, getString(R.string.event_nickname_input));
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            Util.showToast(context, getString(R.string.event_password_input));
            return false;
        }

        if (TextUtils.isEmpty(passwordConfirm)) {
            Util.showToast(context, getString(R.string.event_password_re_input));
            return false;
        }

        // Bounds are inclusive: passwords of 8 to 12 characters pass, so a 7- or 13-character
        // password is rejected here before the match check.
        if (password.length() < 8 || password.length() > 12) {
            Util.showToast(context, getString(R.string.event_password_length));
            return false;
        }

        if (!password.equals(passwordConfirm)) {
            Util.showToast(context, getString(R.string.event_password_not_matched));
            return false;
        }

        if (!areAllTermsAccepted()) {
            Util.showToast(context, getString(R.string.event_terms_service));
            return false;
        }

        if (!Util.checkEmail(email)) {
            Util.showToast(context, getString(R.string.event_email_type_vaild));
            return false;
        }

        return true; //모두 통과
    }

    private void bindViews() {
        emailInput = (EditText) findViewById(R.id.regi_id);
        passwordInput = (EditText) findViewById(R.id.regi_password);
        passwordConfirmInput = (EditText) findViewById(R.id.regi_password_confirm);
        nicknameInput = (EditText) findViewById(R.id.regi_nickname);
        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        registerButton = (Button) findViewById(R.id.btn_register);
        termsLayout = (LinearLayout) findViewById(R.id.register_terms_layout);
        termsCheckbox = (ImageView) findViewById(R.id.register_checkbox);
        // Created empty here and filled when the terms reply arrives.
        termCheckBoxes = new ArrayList<>();
        termTitleViews = new ArrayList<>();

        exitButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
        termsCheckbox.setOnClickListener(clickListener);
    }

    /**
     * 회원가입 요청.
     */
    private void requestSignUp() {
        // Also runs on the path that starts from the init reply, so the fields are read again at
        // that moment.
        if (!validateInput())
            return;

        overridePendingTransition(R.animator.slide_up_info, 0);

        String url = String.format(
                getResources().getString(R.string.request_sign_up),
                RequestHelper.getServerUrl());
        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(getApplicationContext());
        String separaterKey = runtimeEnv.getSeparatorKey();
        String encryptionSalt = runtimeEnv.getEncryptionSalt();
        // Defaults to N and becomes Y only when the consent checkbox is selected.
        String emailReceiveYn = "N";
        if(termsCheckbox.isSelected()){
            //이메일 수신 동의 동의하였을 경우 Y로 전송함
            emailReceiveYn = "Y";
        }
        // Post 파라메터 구성하기
        Map<String, String> params = new HashMap<String, String>();
        try {
            // Email, password and nickname are AES128-encrypted with the salt from RuntimeEnv,
            // while lang, key and emailReceiveYn go as plain values. If encryption throws, the
            // exception is only printed and the request still goes out with the entries put before
            // it.
            params.put("email", AES128.Encrypt(email, encryptionSalt));
            params.put("password", AES128.Encrypt(password, encryptionSalt));
            params.put("nickName", AES128.Encrypt(nickname, encryptionSalt));
            params.put("lang", Util.getLanguage());
            params.put("key", separaterKey);
            params.put("emailReceiveYn", emailReceiveYn);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply comes back to the SignUpWorker branch of onListCompleted.
        RequestHelper.requestSgw(
                "sign.up",
                url, JsonUtil.mapToJsonString(params),
                this, null, handler);
    }

    /**
     * 초기 데이터 요청.
     */
    private void requestInit() {
        String url = String.format(
                getResources().getString(R.string.request_init),
                RequestHelper.getServerUrl());
        // Sent with no body; the reply is handled in the InitWorker branch.
        RequestHelper.requestSgw("init", url, null, this, null, handler);
    }

    /**
     * 약관 데이터 요청.
     */
    private void requestTerms() {
        String url = String.format(
                getResources().getString(R.string.request_terms), RequestHelper.getServerUrl());

        Map<String, String> params = new HashMap<String, String>();
        try {
            params.put("lang", Util.getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestHelper.requestSgw("terms", url,
                JsonUtil.mapToJsonString(params),
                this, null, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());

        bindViews();
        // Terms are fetched on entry so their rows can be built before the user presses register.
        requestTerms();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest req) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + req + ")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    /**
     * 서버 요청의 결과를 처리한다.
     */
    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // The worker type tells which of the three requests a reply belongs to; each branch reads
        // resultCd from the first header entry, and "000" means success.
        if (worker instanceof SignUpWorker) {
            SignUpWorker signUpWorker = (SignUpWorker) worker;
            ArrayList<HeaderEntry> headerEntries = signUpWorker.getHeaderInfo();
            String MSG_RESULT_CODE = headerEntries.get(0).getValue("resultCd");

            if (MSG_RESULT_CODE.equals("000")) {
                // 성공이면 이메일 확인 화면으로 넘어간다.
                Intent intent = new Intent(this, ConfirmEmailActivity.class);
                intent.putExtra(PARAM_EMAIL, email);
                startActivity(intent);
                finish();
            } else {
                String text;
                // Known codes map to specific messages: 210 for a duplicate email, and 203 and 204
                // for password rules. Any other code shows the network error with the code in
                // brackets and returns before the second toast.
                if (MSG_RESULT_CODE.equals("210")) {
                    text = getResources().getString(R.string.event_email_duplicate);
                } else if (MSG_RESULT_CODE.equals("203")) {     //특수문자 미사용
                    text = getResources().getString(R.string.msg_password_special_character_limit);
                } else if (MSG_RESULT_CODE.equals("204")) {     //글자수 미만 사용
                    text = getResources().getString(R.string.msg_password_character_length_limit);
                } else {
                    // 기타 오류는 넷워크 에러 처리
                    Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + MSG_RESULT_CODE + "]");
                    return;
                }

                Util.showToast(DashcamApplication.getContext(), text);
            }
        } else if (worker instanceof TermsWorker) {
            TermsWorker termsWorker = (TermsWorker) worker;
            ArrayList<HeaderEntry> headerEntries = termsWorker.getHeaderInfo();
            String MSG_RESULT_CODE = headerEntries.get(0).getValue("resultCd");

            if (MSG_RESULT_CODE.equals("000")) {
                // A successful reply with an empty list builds no rows, which leaves
                // areAllTermsAccepted with no boxes to check, so it passes.
                terms = termsWorker.getBodyInfo();

                if (terms != null && terms.size() > 0) {
                    // 동적으로 약관 목록을 추가한다.
                    addTermsItems();
                }
            } else {
                // 기타 오류는 넷워크 에러 처리
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + MSG_RESULT_CODE + "]");
            }
        } else if (worker instanceof InitWorker) {
            InitWorker initWorker = (InitWorker) worker;
            ArrayList<HeaderEntry> headerEntries = initWorker.getHeaderInfo();
            String MSG_RESULT_CODE = headerEntries.get(0).getValue("resultCd");

            if (MSG_RESULT_CODE.equals("000")) {
                // 초기 데이터 갱신 성공 요청.
                ArrayList<InitEntry> bodyEntries = initWorker.getBodyInfo();

                // Only the first body entry is read. Storing the key and salt in RuntimeEnv lets
                // later register presses skip init and go straight to requestSignUp.
                String version = bodyEntries.get(0).getValue("version");
                String key = bodyEntries.get(0).getValue("key");
                String salt = bodyEntries.get(0).getValue("salt");

                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(this);
                runtimeEnv.setServerAppVersion(version);
                runtimeEnv.setSeparatorKey(key);
                runtimeEnv.setEncryptionSalt(salt);

                // Continues the register press that triggered init; validateInput runs inside it.
                requestSignUp();
            } else if (MSG_RESULT_CODE.equals("130")) { // 토큰 만료.
                Log.d("CHECK", "GET RESULT CODE = " + MSG_RESULT_CODE + "\nNETWORK_TOKEN_EXPIRE");

                RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(this);
                // Clears the stored session id and repeats init, and each further 130 reply
                // repeats this again; any other init code is ignored with no message.
                runtimeEnv.setSessionId("");    // 토큰 정보 초기화.

                requestInit();  //재시도
            }
        }
    }

    /**
     * Session expiry and list failure are only logged, while network and parsing failures also
     * show a toast.
     */
    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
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
