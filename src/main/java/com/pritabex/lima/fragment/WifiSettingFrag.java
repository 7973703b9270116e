/*
 * Lets the user change the Wi-Fi SSID and password of the device reached through AmbaConnection.
 * onResume asks for the Wi-Fi info, and populateFields then fills the fields from the cached
 * status. Every edit re-runs updateApplyButtonState, which compares the fields with that same
 * cached status. Apply validates the text, prepends wifiPrefix to the SSID and sends it, then uses
 * the connection state to decide whether to offer a Wi-Fi restart or close the screen. The screen
 * pops itself whenever the connection is found NotConnected.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiSettingFrag extends MachLinkFragment {

    private static final String TAG = "WifiSettingFrag";
    private Button applyButton, cancelButton;
    private EditText ssidEdit, newPasswordEdit, verifyPasswordEdit;
    private CheckBox showPasswordCheck;
    private TextView prefixLabel;

    /**
     * Runs the 200 ms retries of the Wi-Fi query on the main thread; onPause clears everything
     * queued on it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shown in prefixLabel and prepended to the SSID on apply. It starts as the model's prefix or
     * the string resource, and populateFields replaces it with the device SSID's text up to and
     * including the first underscore.
     */
    private String wifiPrefix;

    /**
     * One listener serves both buttons and dispatches by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_apply:
                    applyWifiSetting(v);
                    break;
                case R.id.btn_cancel:
                    cancelSetting(v);
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Any edit in the three fields re-evaluates whether Apply may be pressed.
            updateApplyButtonState();
        }
    };

    /**
     * Returns false and shows one toast at the first failing rule: the two passwords differ, any
     * of the three texts holds a character other than ASCII letters and digits, or
     * Util.checkContainSpecialCharacters reports the SSID or new password. An empty text passes
     * the pattern check, since the pattern needs at least one character to match.
     */
    private boolean validateInput() {
        String new_pass = newPasswordEdit.getText().toString();
        String new_pass2 = verifyPasswordEdit.getText().toString();
        String ssid = ssidEdit.getText().toString();

        if (!new_pass.equals(new_pass2)) {
            com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.str_wifi_setting_invaild_password));
            return false;
        }

        // With .* on both sides, matches() is true when a non-alphanumeric character appears
        // anywhere, so "my wifi" fails on the space while "mywifi1" passes.
        Pattern p = Pattern.compile(".*[^a-zA-Z0-9].*");
        Matcher m = p.matcher(new_pass);
        Matcher m2 = p.matcher(new_pass2);
        Matcher m3 = p.matcher(ssid);
        if (m.matches() || m2.matches() || m3.matches()) {
            com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.msg_wifi_setting));
            return false;
        }

        if(Util.checkContainSpecialCharacters(new String[]{ssid, new_pass})){
            com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_do_not_contain_comma));
            return false;
        }

        return true;
    }

    /**
     * Drops everything up to and including the first underscore, so "AB_home" becomes "home", and
     * a name with no underscore is returned unchanged. The cached SSID goes through this before it
     * is compared with the field, which holds only the part after the prefix.
     */
    private String stripPrefix(String ssid){
        int index = ssid.indexOf("_");
        if(index > -1) {
            ssid = ssid.substring(index+1);
        }
        return ssid;
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void refreshWifiInfoDelayed() {
        refreshWifiInfo();
    }

    /**
     * On failure the progress stays up and the query is retried every 200 ms while this screen is
     * resumed, until it succeeds or the connection drops and onAmbaStateChanged pops this screen;
     * onPause stops the retries and onResume queries again.
     */
    private void handleWifiInfoUpdate(boolean result) {
        if (result) {
            populateFields();
        } else if (isResumed()) {
            showFullProgress();
            handler.postDelayed(() -> refreshWifiInfoDelayed(), 200);
        }
    }

    /**
     * Runs on the Apply button; nothing is sent unless validateInput passes.
     */
    private void applyWifiSetting(View view) {
        if (!validateInput()) {
            return;
        }

        String ssid = ssidEdit.getText().toString();
        String pwd = newPasswordEdit.getText().toString();

        hideKeyboard(view);

        showFullProgress();

        // The field holds only the part after the prefix, so the full SSID is rebuilt here: prefix
        // "AB_" plus "home" sends "AB_home".
        ssid = wifiPrefix + ssid;

        final AmbaConnection connection = AmbaConnection.getInstance();
        connection.setWifiSetting(ssid, pwd, new AmbaResultListener() {
            @Override
            public void onResult(boolean success) {
                // The success flag is not read; only the connection state at callback time decides
                // the next step. ClientConnected offers a restart, Connected closes the screen,
                // and any other state leaves the screen open with the progress hidden.
                hideFullProgress();
                Enums.AmbaConnectionState state = connection.getConnectionState();
                if (state.equals(Enums.AmbaConnectionState.ClientConnected)) {
                    showRestartDialog();
                } else if (state.equals(Enums.AmbaConnectionState.Connected)) {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            }
        });

    }

    private void cancelSetting(View v) {
        hideKeyboard(v);
        mActivity.getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows progress and asks the connection to refresh its Wi-Fi info; handleWifiInfoUpdate then
     * fills the fields or schedules a retry.
     */
    private void refreshWifiInfo() {
        showFullProgress();
        final AmbaConnection connection = AmbaConnection.getInstance();
        connection.updateWifiInfo((is_ok) -> {
            handleWifiInfoUpdate(is_ok);
        });
    }

    /**
     * Enables Apply only when something differs from the cached status and every changed value is
     * in range. The SSID part must be at least 2 characters and at most 32 together with the
     * prefix; each password must be 8 to 64 characters. All checks use trimmed text.
     */
    private void updateApplyButtonState(){
        String ssid, password, verifyPassword;

        ssid = ssidEdit.getText().toString().trim();
        password = newPasswordEdit.getText().toString().trim();
        verifyPassword = verifyPasswordEdit.getText().toString().trim();

        boolean ssidChanged = false;
        boolean passChanged = false;
        boolean ssidValid = false;
        boolean passValid = false;

        // Keep the button disabled while any field is empty.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password) || TextUtils.isEmpty(verifyPassword)) {
            applyButton.setEnabled(false);
            return;
        }

        // This runs on every text change, including the setText calls in populateFields and a
        // restored view state; until the status is cached there is nothing to compare with.
        AmbaRemoteStatus.WifiInfo wifiInfo = AmbaConnection.getInstance().getCachedWifiStatus();
        if (wifiInfo == null) {
            applyButton.setEnabled(false);
            return;
        }

        // The cached SSID is stripped to match the field. The password counts as changed if either
        // password field differs from the cached one.
        ssidChanged = !ssid.equals(stripPrefix(wifiInfo.ssid));
        passChanged = !password.equals(wifiInfo.password) || !verifyPassword.equals(wifiInfo.password);

        // A changed SSID must be valid, otherwise nothing can be applied.
        if (ssidChanged) {
            int i = wifiPrefix.length();
            i += ssid.length();
            // With a 3-character prefix, a 29-character SSID part gives 32 and passes, while 30
            // characters give 33 and disable Apply.
            ssidValid = ((ssid.length() >= 2) && i <=32);
            if (!ssidValid) {
                applyButton.setEnabled(false);
                return;
            }
        }

        // When the SSID is unchanged, ssidValid stays false, so the password range alone decides.
        if (passChanged) {
            int lenPw1;
            int lenPw2;

            lenPw1 = password.length();
            lenPw2 = verifyPassword.length();
            passValid = ((lenPw1 >= 8 && lenPw1 <= 64) &&
                        (lenPw2 >= 8 && lenPw2 <= 64));

            applyButton.setEnabled(passValid);
        } else {
            // Reached only when the password is unchanged. ssidValid is true if the SSID changed,
            // because an invalid one returned above. If neither value changed it is still false,
            // so Apply stays disabled.
            applyButton.setEnabled(ssidValid);
        }
    }

    /**
     * On BUTTON_1 this sends restartWifi and then disconnects, whether or not the restart reported
     * success; any other button sends nothing.
     */
    private void showRestartDialog() {
        MessageDialog.makeConfirmDialog(mActivity,
                R.string.str_wifi_setting_chaged_title,
                R.string.str_wifi_setting_changed_1,
                new DialogBase.DialogListener() {
                    @Override
                    public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonId) {
                        if (buttonId == DialogBase.ButtonIndex.BUTTON_1) {
                            final AmbaConnection connection = AmbaConnection.getInstance();
                            connection.restartWifi(new AmbaResultListener() {
                                @Override
                                public void onResult(boolean success) {
                                    connection.disconnect();
                                }
                            });
                        }
                        return true;
                    } }).show();
    }

    /**
     * Splits the cached SSID at its first underscore into wifiPrefix and the editable part. With
     * no underscore, the whole SSID goes into the field and the earlier prefix is kept. The
     * setText calls fire textWatcher, which compares the new text with this same cached status. If
     * nothing is cached, it returns without hiding the progress.
     */
    private void populateFields() {
        AmbaRemoteStatus.WifiInfo wifiInfo = AmbaConnection.getInstance().getCachedWifiStatus();
        if (wifiInfo == null) return;

        int index = wifiInfo.ssid.indexOf("_");
        if (index > -1) {
            wifiPrefix = wifiInfo.ssid.substring(0, index + 1);
            prefixLabel.setText(wifiPrefix);
            ssidEdit.setText(wifiInfo.ssid.substring(index + 1));
        } else {
            ssidEdit.setText(wifiInfo.ssid);
        }

        newPasswordEdit.setText(wifiInfo.password);
        verifyPasswordEdit.setText(wifiInfo.password);

        hideFullProgress();
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();

        // Any state other than NotConnected leaves the screen as it is.
        final Enums.AmbaConnectionState state = AmbaConnection.getInstance().getConnectionState();
        if (state.equals(Enums.AmbaConnectionState.NotConnected)) {
            hideFullProgress();
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_wifi_setting, container, false);
        applyButton = (Button) v.findViewById(R.id.btn_apply);
        cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        ssidEdit = (EditText) v.findViewById(R.id.et_wifi_ssid);
        newPasswordEdit = (EditText) v.findViewById(R.id.et_new_password);
        verifyPasswordEdit = (EditText) v.findViewById(R.id.et_verify_password);
        showPasswordCheck = (CheckBox) v.findViewById(R.id.chk_showpass);

        applyButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        ssidEdit.addTextChangedListener(textWatcher);
        newPasswordEdit.addTextChangedListener(textWatcher);
        verifyPasswordEdit.addTextChangedListener(textWatcher);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // TYPE_CLASS_TEXT is combined with the variation so the password flag takes
                // effect: checked shows the text, unchecked masks it.
                int type = InputType.TYPE_CLASS_TEXT | (b
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_TEXT_VARIATION_PASSWORD);

                // setInputType can move the cursor, so each field's caret position is saved and
                // then put back.
                int pos1 = newPasswordEdit.getSelectionStart(), pos2 = verifyPasswordEdit.getSelectionStart();
                newPasswordEdit.setInputType(type);
                verifyPasswordEdit.setInputType(type);
                newPasswordEdit.setSelection(pos1);
                verifyPasswordEdit.setSelection(pos2);
            }
        });

        Enums.AmbaModel model = AmbaConnection.getInstance().getModelId();
        Resources res = getResources();
        wifiPrefix = model.wifiPrefix();
        // Falls back to the string resource when the model defines no prefix; populateFields may
        // later replace this value.
        if(wifiPrefix == null) {
            wifiPrefix = getString(R.string.wifi_prefix);
        }

        prefixLabel = (TextView) v.findViewById(R.id.wifi_prefix_label);
        prefixLabel.setText(wifiPrefix);

        // A touch on the layout outside an EditText hides the keyboard. Returning false lets the
        // touch go on to other handlers.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!(view instanceof EditText)) {
                        hideKeyboard(view);
                    }
                }

                return false;
            }
        });

        mActivity.applyTypefaceRecursive((ViewGroup)v);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending retry posted by handleWifiInfoUpdate, so no query
        // runs while the screen is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override

    public void onResume() {
        super.onResume();

        mTitlebar.setTitle(R.string.str_connection_setting);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.setListener(mCommonTitleListener);

        final AmbaConnection connection = AmbaConnection.getInstance();
        // A screen resumed without a connection closes at once and sends no query.
        if (connection.getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
            return;
        }

        // Queries again on each resume, which also restarts the retries stopped by onPause.
        refreshWifiInfo();
    }

}
