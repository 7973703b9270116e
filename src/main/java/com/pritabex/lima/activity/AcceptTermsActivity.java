/*
 * Drives a two-step exchange with the server through a single IContentListListener. onCreate asks
 * for the terms list, onListCompleted builds one row per term from the response, and the agree
 * button sends the registration only when every checkbox is selected. The i-th checkbox and i-th
 * title belong to the i-th entry of terms, and the click listener relies on this to map a tapped
 * view back to its term. A progress dialog covers each request, and every listener callback
 * dismisses it.
 */
package com.pritabex.lima.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.pritabex.lima.network.entry.LocationTermsGetEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.LocationTermsGetWorker;
import com.pritabex.lima.network.worker.LocationTermsRegistWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Location-terms consent for the connected camera and this phone's network: lists the terms from
 * "location.getloctermslist", and once every term is checked registers the consent with
 * "location.registlocterms". The caller gets RESULT_CODE_DONE after the consent is registered,
 * RESULT_CODE_BACK when the user leaves.
 */
public class AcceptTermsActivity extends BaseActivity implements IContentListListener, DialogInterface.OnCancelListener {
    public static final int RESULT_CODE_DONE = 100;
    public static final int RESULT_CODE_BACK = 101;

    private RelativeLayout exitButton;
    private Button agreeButton;
    private LinearLayout termsLayout;

    /**
     * Filled in term order by addTermsItems, so indexes line up with terms.
     */
    private ArrayList<ImageView> termCheckBoxes = new ArrayList<>();
    private ArrayList<TextView> termTitleViews = new ArrayList<>();
    /**
     * Null until the list request succeeds; areAllTermsAccepted treats null as not accepted, so
     * agree cannot register before the list arrives.
     */
    private ArrayList<LocationTermsGetEntry> terms = null;

    /**
     * Network name from the caller's intent; it is combined with the device UUID to form phoneId.
     */
    private String ssid;
    /**
     * Created on the main thread during construction and passed to each request.
     */
    private Handler handler = new Handler();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exit and agree are matched by identity first; any other view is looked up in the row
            // lists.
            if (v == exitButton) {
                leave();
                return;
            } else if (v == agreeButton) {
                // With no terms yet, or any box unchecked, a toast is shown and nothing is sent.
                if (areAllTermsAccepted()) {
                    requestRegistLocationTerms();
                } else {
                    Util.showToast(DashcamApplication.getContext(), getString(R.string.event_terms_service));
                }
                return;
            }

            // A title opens the term's page; rows share indexes with terms.
            int i = termTitleViews.indexOf(v);
            if (i > -1) {
                Intent intent = new Intent(AcceptTermsActivity.this, TermsActivity.class);
                intent.putExtra(TermsActivity.INTENT_KEY_TITLE, terms.get(i).getValue("termsTitle"));
                intent.putExtra(TermsActivity.INTENT_KEY_URL, terms.get(i).getValue("termsUrl"));
                startActivity(intent);
                return;
            }

            i = termCheckBoxes.indexOf(v);
            if (i > -1) {
                // The selected state is the checkbox's only state: it flips on each tap and is
                // what areAllTermsAccepted reads.
                termCheckBoxes.get(i).setSelected(!termCheckBoxes.get(i).isSelected());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_terms);

        // Null when the caller did not put the extra; string concatenation then appends the text
        // null to phoneId.
        ssid = getIntent().getStringExtra(NetworkAddActivity.INTENT_KEY_SSID);

        exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
        agreeButton = (Button) findViewById(R.id.accept_terms_btn);
        termsLayout = (LinearLayout) findViewById(R.id.accept_terms_layout);
        exitButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);

        ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
        // Applies only to the views present now; rows added later get the typeface in
        // addTermsItems.
        Util.applyTypefaceRecursive(root, RuntimeEnv.getInstance(this).getTypeface());

        // Fetched on every creation; rows appear only when the response arrives.
        requestLocationTermsList();
    }

    @Override
    protected void onDestroy() {
        ProgressDialogUtility.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    private void leave() {
        setResult(RESULT_CODE_BACK);
        finish();
        // Called after finish so the screen closes with this slide-down animation instead of the
        // default.
        overridePendingTransition(0, R.animator.slide_down_info);
    }

    // One row (checkbox and title link) per term, as RegistInActivity lists its terms.
    private void addTermsItems() {
        // One row per entry; with an empty list no rows exist and areAllTermsAccepted returns
        // true, so agree registers at once.
        for (int i = 0; i < terms.size(); i++) {
            // Inflated without a parent, so the row root's layout attributes are ignored and
            // addView applies termsLayout's defaults.
            View termsItem = getLayoutInflater().inflate(R.layout.regist_terms_item, null);
            ImageView checkBox = (ImageView) termsItem.findViewById(R.id.regist_terms_checkbox);
            TextView title = (TextView) termsItem.findViewById(R.id.regist_terms_title);
            checkBox.setOnClickListener(clickListener);
            title.setOnClickListener(clickListener);
            title.setText(terms.get(i).getValue("termsTitle"));
            termCheckBoxes.add(checkBox);
            termTitleViews.add(title);
            termsLayout.addView(termsItem);
        }
        Util.applyTypefaceRecursive(termsLayout, RuntimeEnv.getInstance(this).getTypeface());
    }

    private boolean areAllTermsAccepted() {
        if (terms == null)
            return false;
        for (ImageView checkBox : termCheckBoxes) {
            if (!checkBox.isSelected())
                return false;
        }
        return true;
    }

    private void requestLocationTermsList() {
        // This activity is the dialog's cancel listener, and onCancel has an empty body, so
        // cancelling the dialog runs no code here.
        ProgressDialogUtility.showProgressDialog(this, this);
        // The string resource is a format pattern that receives the server base URL.
        String url = String.format(getResources().getString(R.string.request_get_location_terms_list),
                RequestHelper.getServerUrl());

        Map<String, String> params = new HashMap<>();
        params.put("lang", Util.getLanguage());
        // The response comes back through this activity's listener methods, where onListCompleted
        // tells the two requests apart by worker class.
        RequestHelper.requestSgw("location.getloctermslist", url, JsonUtil.mapToJsonString(params), this, null, handler);
    }

    /**
     * The consent is kept per camera (uuid) and phone network (phoneId), the pair that
     * NetworkAddActivity asks "location.getlocagreeinfo" about.
     */
    private void requestRegistLocationTerms() {
        ProgressDialogUtility.showProgressDialog(this, this);
        String url = String.format(getResources().getString(R.string.request_regist_location_terms),
                RequestHelper.getServerUrl());
        RuntimeEnv runtimeEnv = RuntimeEnv.getInstance(this);

        Map<String, String> params = new HashMap<>();
        params.put("uuid", runtimeEnv.getUUID());
        // phoneId is the device UUID followed by the network name, passed through clippingText;
        // the same device on another network gives another phoneId.
        params.put("phoneId", com.pritabex.lima.util.Util.clippingText(runtimeEnv.getDeviceUUID() + ssid));
        // Only Y is ever sent; this screen registers consent and never withdraws it.
        params.put("locTermsAgreeYn", "Y");
        RequestHelper.requestSgw("location.registlocterms", url, JsonUtil.mapToJsonString(params), this, null, handler);
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        ProgressDialogUtility.dismissProgressDialog();
        if (worker instanceof LocationTermsGetWorker) {
            LocationTermsGetWorker termsWorker = (LocationTermsGetWorker) worker;
            // resultCd is read from the first header entry; only 000 counts as success, and any
            // other code is shown in brackets after the error text, so code 123 shows as the text
            // followed by [123].
            String resultCode = termsWorker.getHeaderInfo().get(0).getValue("resultCd");
            if (resultCode.equals("000")) {
                // Kept so that row index i maps back to terms.get(i) in the click listener.
                terms = termsWorker.getBodyInfo();
                addTermsItems();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        } else if (worker instanceof LocationTermsRegistWorker) {
            String resultCode = ((LocationTermsRegistWorker) worker).getHeaderInfo().get(0).getValue("resultCd");
            if (resultCode.equals("000")) {
                // RESULT_CODE_DONE is set only after the server confirms the registration.
                setResult(RESULT_CODE_DONE);
                finish();
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
            }
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        // Failure and session expiry only close the dialog: no toast is shown and the screen stays
        // open.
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
        // The other three failures add a generic network-error toast with no result code.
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
