/*
 * Shows the cloud account page: a three-row menu for changing the password, managing devices and
 * withdrawal, plus a logout button. Password change and withdrawal start LoginActivity with a
 * "call" extra, while device management is stacked as a fragment. Logout shows a progress overlay
 * and sends a sign-out request through RequestHelper, with this fragment as the listener. The
 * IContentListListener callbacks then either delete the stored login and pop back, or show an
 * error, and hide the overlay. Arguments carrying the device-control menu type make the page open
 * device management once, right after creation.
 */
package com.pritabex.lima.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.LoginActivity;
import com.pritabex.lima.adapter.PrefListAdapter;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.SignOutWorker;
import com.pritabex.lima.util.Logger;

public class ManageAccountFrag extends MachLinkFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IContentListListener {

    private static final String tag = "ManageAccountFrag";

    /**
     * These ids equal the rows' positions because onCreateView adds the items in this order and
     * onItemClick switches on position; reordering the adds changes which action a row starts.
     */
    private static final int MENU_CHANGE_PASSWORD   = 0;
    private static final int MENU_DEVICE_MANAGE     = 1;
    private static final int MENU_WITHDRAWAL        = 2;
    public static final String INTENT_KEY_MENU_TYPE = "menu_type";
    public static final String INTENT_VALUE_MENU_DEVICE_CONTROL = "menu_device_control";
    private PrefListItem changePasswordItem;
    private PrefListItem deviceManageItem;
    private PrefListItem withdrawalItem;

    private ListView listView;
    private PrefListAdapter prefAdapter;
    private Button logoutButton;
    /**
     * Starts empty and is set to ignoredMenuType once the arguments have been handled, so later
     * onActivityCreated calls on the same instance skip them.
     */
    private String menuType = "";
    private final String ignoredMenuType = "menu_type_ignore";

    /**
     * The URL is the request_sign_out format string filled in with the server URL. No request is
     * sent when no session id is stored. The new Handler ties the callbacks to the looper of the
     * calling thread.
     */
    private void requestSignOut() {
        String requestType = "sign.out";

        String url = String.format(getResources().getString(R.string.request_sign_out), RequestHelper.getServerUrl());
        RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
        String sessionId = env.getSessionId();
        if (sessionId!=null) {
            RequestHelper.requestSgw(requestType, url, null, this, null, new Handler());
        }
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  Opens the device management
     * screen once if the arguments ask for it.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getArguments() != null && !TextUtils.equals(menuType, ignoredMenuType)) {
            menuType = getArguments().getString(INTENT_KEY_MENU_TYPE);
            // Only the device-control value opens device management. Any other or missing value
            // opens nothing, yet still marks the arguments as handled below.
            if(TextUtils.equals(menuType, INTENT_VALUE_MENU_DEVICE_CONTROL)) {
                RegistDeviceManageFragment registDeviceManageFragment = new RegistDeviceManageFragment();
                mActivity.stackFragment(registDeviceManageFragment);
            }
            menuType = ignoredMenuType;
        }
    }

    @Override
    public void onClick(View v) {
        Logger.d(tag,"onClick()");
        // The progress overlay is hidden when the request completes or fails.
        showFullProgress();
        requestSignOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_list_button_layout, container, false);
        listView = (ListView)view.findViewById(R.id.frag_list_button_listview);
        listView.setOnItemClickListener(this);

        prefAdapter = new PrefListAdapter(getActivity());
        prefAdapter.setTypeface(RuntimeEnv.getInstance(mActivity).getTypeface());
        changePasswordItem = PrefListItem.newArrow(MENU_CHANGE_PASSWORD, getResources().getString(R.string.common_change_password));
        prefAdapter.add(changePasswordItem);
        deviceManageItem = PrefListItem.newArrow(MENU_DEVICE_MANAGE, getResources().getString(R.string.regist_device_manage));
        prefAdapter.add(deviceManageItem);
        withdrawalItem = PrefListItem.newArrow(MENU_WITHDRAWAL, getResources().getString(R.string.str_withdrawal));
        prefAdapter.add(withdrawalItem);
        listView.setAdapter(prefAdapter);

        logoutButton = (Button)view.findViewById(R.id.frag_list_button_button);
        logoutButton.setText(getString(R.string.common_logout));
        logoutButton.setOnClickListener(this);

        // Called after the list and button are set up, so the whole inflated tree, including the
        // logout button, gets the activity's typeface.
        mActivity.applyTypefaceRecursive((ViewGroup) view);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(tag, "onItemClick("+position+")");

        Intent intent;
        switch(position) {
            case MENU_CHANGE_PASSWORD:
                // Password change and withdrawal both open LoginActivity; the only difference
                // between them is the value of the "call" extra.
                intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("call", "setting");
                startActivity(intent);
                break;
            case MENU_DEVICE_MANAGE:
                RegistDeviceManageFragment registDeviceManageFragment = new RegistDeviceManageFragment();
                mActivity.stackFragment(registDeviceManageFragment);
                break;
            case MENU_WITHDRAWAL:

                intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("call", "withdrawal");
                startActivity(intent);

                break;
            default:
                break;
        }
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
        // Only sign-out results are handled here; results from other workers are ignored. A
        // resultCd of "000" counts as success: the stored login is deleted and this page pops off
        // the back stack. Any other code, for example 500, is shown as the network error text
        // followed by " [500]".
        if(worker instanceof SignOutWorker) {
            String resultCode = ((SignOutWorker)worker).getHeaderInfo().get(0).getValue("resultCd");
            if(resultCode.equals("000")) {
                RuntimeEnv env = RuntimeEnv.getInstance(DashcamApplication.getContext());
                env.deleteLogoutPref();

                if(mActivity != null) {
                    // An exception from popping is swallowed, so hideFullProgress below still
                    // runs.
                    try {
                        FragmentManager manager = mActivity.getSupportFragmentManager();
                        manager.popBackStack();
                    } catch (Exception e) {
                    }
                }
            } else {
                Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti)+" ["+resultCode+"]");
            }
            hideFullProgress();
        }
    }

    /**
     * Only hides the overlay; unlike the network and parsing callbacks below, it shows no message.
     */
    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onListFailed("+worker+", "+request+")");
        hideFullProgress();
    }

    /**
     * A blocked network, a failed network and a parsing error all show the same generic network
     * error text before hiding the overlay.
     */
    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkBlock("+worker+", "+request+")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) );
        hideFullProgress();
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onNetworkFailed("+worker+", "+request+")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) );
        hideFullProgress();
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onParsingException("+worker+", "+request+")");
        Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) );
        hideFullProgress();
    }

    /**
     * The title bar shows only a back button, handled by the shared listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle(R.string.common_manage_account);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK,
                TitleBarFrag.ButtonType.HIDDEN,
                TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }

    /**
     * Only logs the callback.
     */
    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
        Logger.d("CHECKS", "onSessionExpired("+worker+", "+request+")");
    }
}
