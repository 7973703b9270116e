/*
 * Shows the dashcam's settings as an HTML page from the app's assets inside a WebView and keeps it
 * in step with the device over the shared AmbaConnection. The page talks back through a bridge
 * object registered as "Dashcam". Once the page reports it has loaded, the current setting and the
 * language list are pushed in with javascript: URLs. When the page returns an edited config as
 * hex, it is decoded into mSetting, saved to the device if it differs, and the page is told to
 * rebuild. Bridge calls arrive off the main thread, so most are re-posted to a Handler, and the
 * isListClicked flag decides whether the title bar's back button closes the page's list or leaves
 * the fragment.
 */
package com.pritabex.lima.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaConnectionListener;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase.ButtonIndex;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.ProgressDialog;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;
import com.pritabex.lima.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Locale;
import java.util.StringTokenizer;

import static com.pritabex.lima.amba.protocol.Enums.AmbaConnectionState.NotConnected;
import static com.pritabex.lima.common.dialog.DialogBase.ButtonIndex.BUTTON_1;
import static com.pritabex.lima.common.dialog.DialogBase.ButtonIndex.BUTTON_2;
import static com.pritabex.lima.fragment.TitleBarFrag.ButtonIndex.LEFT;
import static com.pritabex.lima.fragment.TitleBarFrag.ButtonIndex.RIGHT_RIGHT;
import static com.pritabex.lima.fragment.TitleBarFrag.ButtonType.BACK;
import static com.pritabex.lima.fragment.TitleBarFrag.ButtonType.HIDDEN;
import static com.pritabex.lima.fragment.TitleBarFrag.ButtonType.REFRESH;

public class WebSettingFragment extends TigerConfigSubFragment implements AmbaConnectionListener {
    private static final String TAG = "WebSetting";
    private static final String TAB_SEPARATOR = "\t";
    private AmbaConnection ambaConnection;
    private AmbaRemoteStatus.System systemStatus;
    /**
     * True while the page reports an open list (clickedList) or after a reset is confirmed;
     * onWebSettingBackPressed and onSettingResetDone clear it.
     */
    private boolean isListClicked = false;
    private WebView webView;
    public String strCurrentNotiIndex;
    public String current_noti_index;
    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; bridge methods use it to leave the WebView's bridge thread.
     */
    private final Handler handler = new Handler();
    public final int MSG_RESOLUTION = 28 + 24;
    public final int MSG_PARKING_MOTION = 180 + 1;
    public final int MSG_PARKING_TIME = 180 + 2;
    public final int MSG_PARKING_LOW = 180 + 3;
    public final int MSG_PARKING_OFF = 180 + 0;
    /**
     * Language index read once by the constructor; getLocalizedString uses it to pick an entry of
     * the device's language list.
     */
    private int language = 0;


    public WebSettingFragment() {
        this.language = getSetting().get_cur_language();
    }

    /**
     * Returns the string resource in the language the device setting names, not the phone's
     * locale. With no context it returns an empty string; with no mSetting, or below API 17, it
     * returns the string in the context's own locale.
     */
    private String getLocalizedString(Context context, @StringRes int strId) {

        if (context == null) {
            return "";
        }
        String result = context.getResources().getString(strId);

        if (this.mSetting == null) {
            return result;
        }

        Resources ctxresources = context.getResources();
        Configuration configuration = new Configuration(ctxresources.getConfiguration());
        Locale lang = Locale.getDefault();

        // Both branches of this choice yield this.language, so the index is always the one
        // captured by the constructor.
        int languageIndex = this.language != this.mSetting.get_cur_language() ? this.language : this.mSetting.get_cur_language();

        AmbaRemoteStatus.System ambaRemoteStatus = this.ambaConnection.getCachedSystemStatus();

        // The device's language list is indexed by that number; for example, if languages holds
        // {"en","ko"} and the index is 1, the code "ko" selects Locale.KOREA. A code not matched
        // below leaves the phone's default locale in place.
        String strIndex = ambaRemoteStatus.languages[languageIndex];
        if (strIndex.equals("ko")) {
            lang = Locale.KOREA;
        } else if (strIndex.equals("en") || strIndex.equals("en-GB")) {
            lang = Locale.ENGLISH;
        } else if (strIndex.equals("es")) {
            lang = new Locale("es");
        } else if (strIndex.equals("pt")) {
            lang = new Locale("pt");
        } else if (strIndex.equals("fr") || strIndex.equals("fr-CA")) {
            lang = Locale.FRENCH;
        } else if (strIndex.equals("de")) {
            lang = Locale.GERMAN;
        } else if (strIndex.equals("it")) {
            lang = Locale.ITALIAN;
        } else if (strIndex.equals("ru")) {
            lang = new Locale("ru");
        } else if (strIndex.equals("zh-Hans")) {
            lang = Locale.SIMPLIFIED_CHINESE;
        } else if (strIndex.equals("zh-Hant-HK") || strIndex.equals("zh-Hant-TW")) {
            lang = Locale.TRADITIONAL_CHINESE;
        } else if (strIndex.equals("th")) {
            lang = new Locale("th");
        } else if (strIndex.equals("ja")) {
            lang = Locale.JAPAN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(lang));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(lang); // API 17+ only.
        } else {
            return result;
        }

        // A configuration context is built instead of changing the app's resources, so only this
        // lookup uses the chosen locale.
        Context con = context.createConfigurationContext(configuration);

        return con.getString(strId);
    }

    /**
     * Reads the asset page line by line and joins the lines without separators, returning null
     * when the asset can't be opened or read. loadIndexPage uses the result only to test that the
     * asset exists; the page itself is loaded by URL.
     */
    private String readIndexHtml() {
        StringBuilder stringBuilder = new StringBuilder();
        InputStream inputStream = null;

        try {
            inputStream = getActivity().getAssets().open("index.html");

            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String receiveString = "";
                while ((receiveString = reader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                return stringBuilder.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Saves the edited setting if needed, and pops this fragment only when isBack is true, after
     * the save callback or at once when nothing changed.
     */
    @Override
    protected void applyConfig(final boolean isBack) {
        Logger.w(TAG, "applyConfig(" + isBack + ")");
        saveSettingIfChanged(new Runnable() {
            @Override
            public void run() {
                popBackStackIfNeeded(isBack);
            }
        });
    }

    /**
     * Pops only for a real back action; any exception from popBackStack is swallowed.
     */
    private void popBackStackIfNeeded(boolean isBack) {   // true back
        if (!isBack) return;

        if (getActivity() != null) {
            try {
                mActivity.getSupportFragmentManager().popBackStack();
            } catch (Exception e) {
            }
        }
    }

    /**
     * When the device connection is lost, the progress overlay is removed and the screen is left.
     */
    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        if (ambaConnection.getConnectionState() == NotConnected) {
            hideFullProgress();
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ambaConnection = AmbaConnection.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_web_setting, container, false);

        webView = (WebView) view.findViewById(R.id.webView);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = webView.getSettings();
        // Lets the WebView serve resources from its cache when present before going to the
        // network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setBackgroundColor(0x202429);
        loadIndexPage();

        return view;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void loadIndexPage() {

        final String html = readIndexHtml();
        if (html != null) {

            webView.getSettings().setJavaScriptEnabled(true);
            // Registered before loadUrl: an interface added after a page loads only becomes
            // visible to JavaScript on the next load. Page scripts reach the bridge methods as
            // Dashcam.<name>.
            webView.addJavascriptInterface(new JsBridge(), "Dashcam");
            webView.loadUrl("file:///android_asset/index.html");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // The method is looked up by name through reflection and invoked statically
                    // with a null receiver; any failure is printed and the page stays loaded.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            // With the asset missing, only a toast is shown; JavaScript stays off and no bridge is
            // registered.
            Util.showToast(DashcamApplication.getContext(), "no html");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same disconnect check as onAmbaStateChanged, for a connection already lost when the
        // fragment resumes.
        if (ambaConnection.getConnectionState() == NotConnected) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Left is back, the middle is hidden and the rightmost is a refresh button that this
        // screen uses to reset the device setting.
        mTitlebar.setButtons(BACK, HIDDEN, REFRESH);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setTitle(getLocalizedString(mActivity, R.string.menu_blackbox_setting));
        mTitlebar.setListener((titlebarButtonIndex, buttonType) -> onTitlebarButton(titlebarButtonIndex, buttonType));
    }

    /**
     * The two checks are independent; each acts only when both the button position and its type
     * match.
     */
    private void onTitlebarButton(TitleBarFrag.ButtonIndex titlebarButtonIndex, TitleBarFrag.ButtonType buttonType) {
        Logger.i("SETTING WEB", "mTitlebarListener onButton()");
        if (titlebarButtonIndex == LEFT && buttonType == TitleBarFrag.ButtonType.BACK)                            // BACK press
        {
            Logger.i("SETTING WEB", "mTitlebarListener onButton(): " + isListClicked);
            onWebSettingBackPressed();
        }
        if (titlebarButtonIndex == RIGHT_RIGHT && buttonType == TitleBarFrag.ButtonType.REFRESH)  // Reset press
        {
            // Button 1 cancels and button 2 confirms; onResetDialogButton acts only on button 2.
            MessageDialog md = new MessageDialog(mActivity);
            md.setTitle(getLocalizedString(mActivity, R.string.common_reset_setting));
            md.setMainText(getLocalizedString(mActivity, R.string.msg_config_reset_confirm));
            md.setSubCenterText(getLocalizedString(mActivity, R.string.msg_config_reset_confirm_2));
            md.setButtonText(BUTTON_1, getLocalizedString(mActivity, R.string.btn_cancel));
            md.setButtonText(BUTTON_2, getLocalizedString(mActivity, R.string.btn_confirm));
            md.setListener((dialog, index) -> onResetDialogButton(dialog, index));
            md.show();
        }
    }

    /**
     * Confirming starts the device reset and then sets isListClicked at once, so a back press
     * while the reset is pending closes the page's list; onSettingResetDone clears the flag again.
     * Returns true for any button.
     */
    private boolean onResetDialogButton(Dialog dialog, ButtonIndex index) {
        if (index == BUTTON_1) {
        } else if (index == BUTTON_2) {
            resetSettingsConfirmed();
            isListClicked = true;
        }
        return true;
    }

    private void resetSettingsConfirmed() {
        resetSettings();
    }

    /**
     * With a list open in the page, back asks the page to close it and clears the flag, keeping
     * the fragment; otherwise it pops the fragment, swallowing any exception.
     */
    public void onWebSettingBackPressed() {
        if (isListClicked) {
            webClose();
            isListClicked = false;
        } else {
            if (getActivity() != null) {
                try {
                    mActivity.getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Runs afterSave synchronously when there is nothing to save (no mSetting, or equal to the
     * connection's setting) and otherwise only from the save callback.
     */
    @Override
    protected void saveSettingIfChanged(Runnable afterSave) {
        if (mSetting == null) {
            if (afterSave != null) {
                afterSave.run();
            }

            return;
        }

        final AmbaConnection ambaConnection = AmbaConnection.getInstance();
        if (!ambaConnection.getSetting().equals(mSetting)) {
            // The stored checksum is the setting's serialized byte length; a setting whose
            // getBytes() returns 512 bytes gets checksum 512, written only when it differs from
            // the stored value.
            int checksum = mSetting.getBytes().length;
            if (mSetting.get_checksum() != checksum) {
                mSetting.set_checksum(checksum);
            }
            showFullProgress();
            Logger.v(TAG, "Setting Changed. Saving..");
            // The progress overlay shown above is hidden in onSettingSaved.
            ambaConnection.saveSetting(mSetting, success -> onSettingSaved(afterSave, success));
        } else {
            Logger.v(TAG, "Setting Not Changed");
            if (afterSave != null) {
                afterSave.run();
            }
        }
    }

    /**
     * Shows the "applied" toast whichever value success has. Without an activity the text comes
     * from the application's resources rather than getLocalizedString.
     */
    private void onSettingSaved(Runnable afterSave, boolean success) {
        Logger.v(TAG, "Setting Save Done.");
        hideFullProgress();
        if (getActivity() == null) {
            Logger.v(TAG, "Setting, no activity");
            Util.showToast(mActivity, DashcamApplication.getContext().getResources().getString(R.string.msg_config_applied));
        } else {
            Util.showToast(mActivity, getLocalizedString(mActivity, R.string.msg_config_applied));
        }
        if (afterSave != null) {
            afterSave.run();
        }
    }

    /**
     * Pushes mSetting into the page as text; the return value of getSetting() is discarded.
     * jsString lets the text sit inside the single-quoted argument of set_cfg.
     */
    private void sendSettingToWeb() {
        getSetting();
        webView.loadUrl("javascript:set_cfg('" + jsString(mSetting.toString()) + "')");
    }

    /**
     * Decodes hex to exactly ceil(length/2) bytes, right-aligned, because BigInteger.toByteArray
     * may add a leading sign byte or drop leading zeros. For "ff", raw is {0x00,0xff} and out has
     * 1 byte, so only 0xff is copied; for "0001", raw is {0x01} and out becomes {0x00,0x01}; for
     * "abc", out is {0x0a,0xbc}.
     */
    private static byte[] hexToBytes(String hex) {
        byte[] raw = new BigInteger(hex, 16).toByteArray();
        byte[] out = new byte[(hex.length() + 1) / 2];
        int n = Math.min(raw.length, out.length);
        System.arraycopy(raw, raw.length - n, out, out.length - n, n);
        return out;
    }

    private static String jsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '<' || c == '>' || c == '%'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Callback for a fresh status fetch; success is ignored and the cached status is read again.
     * It sends the device's language code list, or a list holding only "en" when that list is
     * empty, then the code at the setting's language index.
     */
    private void sendLanguageToWeb(boolean success) {
        systemStatus = ambaConnection.getCachedSystemStatus();
        if (!systemStatus.param_lang.isEmpty()) {
            webView.loadUrl("javascript:setParamLanguage('" + jsString(systemStatus.param_lang) + "')");
        } else {
            webView.loadUrl("javascript:setParamLanguage('[\"en\" ]')");
        }

        // The page's language follows mSetting's current language, while getLocalizedString uses
        // the index captured at construction.
        int languageIndex = this.mSetting.get_cur_language();
        String appLang = systemStatus.languages[languageIndex];
        webView.loadUrl("javascript:setLanguage('" + jsString(appLang) + "')");
    }

    private void setContainer() {
        webView.loadUrl("javascript:set_container('android')");
    }

    /**
     * With a cached system status it sends the same two calls as sendLanguageToWeb directly;
     * without one it fetches the status first and sends them from the callback.
     */
    private void updateLanguages() {
        systemStatus = ambaConnection.getCachedSystemStatus();
        if (systemStatus == null) {
            ambaConnection.updateSystemStatus(success -> sendLanguageToWeb(success));
        } else {
            if (!systemStatus.param_lang.isEmpty()) {
                webView.loadUrl("javascript:setParamLanguage('" + jsString(systemStatus.param_lang) + "')");
            } else {
                webView.loadUrl("javascript:setParamLanguage('[\"en\" ]')");
            }

            int languageIndex = this.mSetting.get_cur_language();
            String appLang = systemStatus.languages[languageIndex];
            webView.loadUrl("javascript:setLanguage('" + jsString(appLang) + "')");
        }
    }

    /**
     * Asks the page to regenerate with argument 1, the same call generateSetting(true) makes.
     */
    private void webBack() {
        Logger.i("SETTING WEB", "WebBack()");

        webView.loadUrl("javascript:generateSetting(1)");
    }

    /**
     * Calls the page's close(); back uses it when a list is open.
     */
    private void webClose() {
        Logger.i("SETTING WEB", "WebClose()");

        webView.loadUrl("javascript:close()");
    }

    /**
     * The page receives 1 or 0 for the flag: 0 once the page confirms its language, 1 after a
     * config is applied or a reset completes.
     */
    private void generateSetting(boolean back) {
        if (back) {
            webView.loadUrl("javascript:generateSetting(1)");
        } else {
            webView.loadUrl("javascript:generateSetting(0)");
        }
    }

    private void requestConfig() {
        webView.loadUrl("javascript:get_cfg()");
    }

    /**
     * Only logs; the result flag is not used.
     */
    private static void onResetAdasResult(boolean success) {
        Logger.d(TAG, "(onResult) Adas Reset.");
    }

    /**
     * Shows a continuous progress dialog with both buttons hidden while the card is formatted;
     * onFormatDone dismisses it.
     */
    private void formatStorage() {
        Logger.d("WebSetting", "Format request.");

        ProgressDialog pd = new ProgressDialog(mActivity);
        pd.setTitle(getLocalizedString(mActivity, R.string.pref_name_memory_format));
        pd.setMainText(getLocalizedString(mActivity, R.string.msg_formatting_wait));
        pd.setProgressType(ProgressDialog.ProgressType.CONTINUOUS);
        pd.getButton(BUTTON_1).setVisibility(View.GONE);
        pd.getButton(BUTTON_2).setVisibility(View.GONE);
        pd.show();

        ambaConnection.formatMemoryCard(success -> onFormatDone(pd, success));
    }

    /**
     * The "completed" toast is shown whichever value success has.
     */
    private void onFormatDone(ProgressDialog dialog, boolean success) {
        if (dialog != null) {
            dialog.dismiss();
        }
        Util.showToast(mActivity, getLocalizedString(mActivity, R.string.msg_format_completed));
    }

    /**
     * Uses the GMT offset of the connection's stored setting, not of the edited mSetting, so an
     * unsaved offset change is not applied here.
     */
    private void syncCurrentTime() {
        showFullProgress();
        ambaConnection.syncTime(ambaConnection.getSetting().get_gmt_offset(), success -> onTimeSynced(success));
    }

    private void onTimeSynced(boolean success) {
        hideFullProgress();
    }

    private void resetSettings() {
        showFullProgress();
        ambaConnection.resetSetting(success -> onSettingResetDone(success));
    }

    /**
     * After the device reset the page gets the setting again and is told to regenerate, and
     * isListClicked is cleared.
     */
    private void onSettingResetDone(boolean success) {
        hideFullProgress();
        sendSettingToWeb();
        webView.loadUrl("javascript:generateSetting(1)");
        isListClicked = false;
        Util.showToast(mActivity, getLocalizedString(mActivity, R.string.msg_reset_completed));
    }

    class JsBridge {
        @JavascriptInterface
        public void log(final String msg) {
            handler.post(() -> logMessage(msg));
        }

        private static void logMessage(String msg) {
            Logger.i("SETTING WEB", "received msg: log: " + msg);
        }

        /**
         * Page-ready signal; on the handler's thread it sends the setting first and then the
         * languages.
         */
        @JavascriptInterface
        public void doc_load_complete() {
            handler.post(() -> onDocLoaded());
        }

        private void onDocLoaded() {
            Logger.i("SETTING WEB", "received msg: doc_load_complete");
            sendSettingToWeb();
            updateLanguages();
        }

        @JavascriptInterface
        public void adasreset() {
            // Unlike most bridge methods, this one and setCurrentTime run directly on the bridge
            // thread without posting to the handler.
            resetAdas();
        }

        private void resetAdas() {
            Logger.d(TAG, "Adas Reset.");
            ambaConnection.resetAdas(success -> onResetAdasResult(success));
        }

        @JavascriptInterface
        public void format() {
            handler.post(() -> formatStorage());
        }

        /**
         * Expects four tab-separated fields: title, text, a response index and a parameter name,
         * e.g. "Title\tBody\t3\tname". StringTokenizer skips empty fields, so adjacent tabs shift
         * later fields, and fewer than four fields throws NoSuchElementException here on the
         * bridge thread.
         */
        @JavascriptInterface
        public void user_noti(final String msg) {
            StringTokenizer strToken = new StringTokenizer(msg, TAB_SEPARATOR);
            final String title = strToken.nextToken();
            final String text = strToken.nextToken();
            final String user_response = strToken.nextToken();
            final String param_name = strToken.nextToken();

            handler.post(() -> showUserNotiDialog(title, text, user_response, param_name));
        }

        /**
         * Shows a dialog whose second button reads btn_confirm; the choice goes back to the page
         * through onUserNotiButton.
         */
        private void showUserNotiDialog(String title, String text, String user_response, String param_name) {
            showConfirmDialog(title, text, user_response, param_name, R.string.btn_confirm, () -> noOp());
        }

        private static void noOp() {
        }

        @JavascriptInterface
        public void setCurrentTime() {
            syncCurrentTime();
        }

        /**
         * Applies the config and resets without a dialog, unlike system_reset_resolution, which
         * asks first.
         */
        @JavascriptInterface
        public void system_reset_wifi(final String msg) {
            handler.post(() -> applyConfigAndResetWifi(msg));
        }

        /**
         * Non-cancelable dialog with one visible button; only that button leads to applying the
         * config and resetting the device.
         */
        @JavascriptInterface
        public void system_reset_resolution(final String msg) {
            handler.post(() -> {
                MessageDialog dialog = new MessageDialog(mActivity);
                dialog.setMainText(getLocalizedString(mActivity, R.string.str_rebooting_the_dashcam_to_apply_change));
                dialog.setButtonText(BUTTON_1, getLocalizedString(mActivity, R.string.btn_confirm));
                dialog.getButton(BUTTON_2).setVisibility(View.GONE);
                dialog.setCancelable(false);
                dialog.setListener((d, index) -> onResetWifiConfirm(msg, d, index));
                dialog.show();
            });
        }

        private void applyConfigAndResetWifi(String msg) {
            Logger.i("SETTING WEB", "get_cfg : " + msg.length());
            // Same hex decoding as get_cfg.
            byte[] bytes = hexToBytes(msg);

            mSetting.updateString(bytes);
            applyConfigAndSystemReset();
        }


        /**
         * Button 1 is cancel and button 2 carries the text of userBtnType.
         */
        private void showConfirmDialog(String title, String text, String user_response, final String param_name, int userBtnType, Runnable onOk) {
            MessageDialog md = new MessageDialog(mActivity);
            md.setTitle(title);
            md.setMainText(text);
            md.setButtonText(BUTTON_1, getLocalizedString(mActivity, R.string.btn_cancel));
            md.setButtonText(BUTTON_2, getLocalizedString(mActivity, userBtnType));
            md.setListener((dialog, index1) -> onUserNotiButton(user_response, param_name, dialog, index1));
            md.show();
        }

        /**
         * Button 2 sends the index and param_name to the page as ok; button 1 sends the index as
         * cancel, and the "0" is dropped because the cancel path uses only the index. Returns true
         * for any button.
         */
        private boolean onUserNotiButton(String user_response, String param_name, Dialog dialog, ButtonIndex index) {
            if (index == BUTTON_2)                        // check button
            {
                sendUserNotiResponse(user_response, param_name, true);
            } else if (index == BUTTON_1)                    // cancel button
            {
                sendUserNotiResponse(user_response, "0", false);
            }
            return true;
        }


        /**
         * Receives the edited config from the page as a hex string.
         */
        @JavascriptInterface
        public void get_cfg(final String msg) {
            handler.post(() -> applyReceivedConfig(msg));
        }

        /**
         * applyConfig(false) only starts the save and never pops; webBack runs right after,
         * without waiting for the save callback.
         */
        private void applyReceivedConfig(String msg) {
            Logger.i("SETTING WEB", "get_cfg : " + msg.length());
            // The page sends the config as hex. Leading zero bytes are kept and no sign byte is
            // added. An empty or non-hex msg throws NumberFormatException.
            byte[] bytes = hexToBytes(msg);

            mSetting.updateString(bytes);
            applyConfig(false);
            webBack();

        }

        /**
         * Expects "param\tcmd"; null, empty or tab-less messages are ignored, fields past the
         * second are dropped, and empty inner fields are kept, so "\tx" gives param "" and cmd
         * "x".
         */
        @JavascriptInterface
        public void front_only(String msg) {
            if (!TextUtils.isEmpty(msg)) {
                final String[] msgs = msg.split(TAB_SEPARATOR);
                if (msgs.length > 1) {
                    final String param = msgs[0];
                    final String cmd = msgs[1];
                    handler.post(() -> runFrontOnly(param, cmd));
                }
            }
        }

        /**
         * The overlay is hidden in onFrontOnlyResult.
         */
        private void runFrontOnly(String param, String cmd) {
            showFullProgress();
            ambaConnection.frontOnly(param, success -> onFrontOnlyResult(cmd, success));
        }

        /**
         * Reports 'success' or 'fail' together with the escaped cmd that started the request.
         */
        private void onFrontOnlyResult(String cmd, boolean success) {
            hideFullProgress();
            if (success) {
                webView.loadUrl("javascript:front_only_result('success', '" + jsString(cmd) + "')");
            } else {
                webView.loadUrl("javascript:front_only_result('fail', '" + jsString(cmd) + "')");
            }
        }

        /**
         * Same decoding and reset path as applyConfigAndResetWifi, reached once the reboot dialog
         * is confirmed.
         */
        private void applyConfigAndReset(final String msg) {
            byte[] bytes = hexToBytes(msg);

            mSetting.updateString(bytes);
            applyConfigAndSystemReset();
        }

        /**
         * Only button 1, the dialog's sole visible button, acts; returns true for any button.
         */
        private boolean onResetWifiConfirm(final String msg, Dialog dialog, ButtonIndex index) {
            if (index == BUTTON_1)            // check button
            {
                // Wait ui the dialog closes.
                handler.post(() -> applyConfigAndReset(msg));
            }

            return true;
        }

        @JavascriptInterface
        public void language_set_complete() {
            handler.post(() -> onLanguageSetComplete());
        }

        /**
         * After the page applies its language it is asked to generate with 0.
         */
        private void onLanguageSetComplete() {
            Logger.i("SETTING WEB", "language_set_complete : ");
            generateSetting(false);
        }

        /**
         * Runs on the bridge thread and only sets the flag that the next title-bar back press
         * consumes.
         */
        @JavascriptInterface

        public void clickedList() {
            Logger.i("SETTING WEB", "ClickedList : ");
            isListClicked = true;
        }
    }

    /**
     * The ok call joins index and response into one double-quoted argument, so "3" and "p" give
     * response_user_noti_ok("3\tp"). The cancel call passes only the index, inserted unquoted and
     * unescaped, as in response_user_noti_cancel(3).
     */
    private void sendUserNotiResponse(String strIndex, String strResponse, Boolean isOk) {
        if (isOk) {
            // The page receives the JS escape \t, not a raw tab character.
            String strLogText = "javascript:response_user_noti_ok(\"" + jsString(strIndex) + "\\t" + jsString(strResponse) + "\"" + ")";
            Logger.i("SETTING WEB", strLogText);
            webView.loadUrl(strLogText);
        } else {
            webView.loadUrl("javascript:response_user_noti_cancel(" + strIndex + ")");
        }
    }
}
