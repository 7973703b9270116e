/*
 * Builds the list for the settings page and opens the screen for the entry the user picks.
 * onCreate caches the model id from the connection. setListItems then uses that id, the connection
 * state and the stored session id to decide which rows appear. onItemSelected turns the chosen
 * menu id into a fragment that the activity stacks, and onResume shows a title bar with every
 * button hidden and the shared listener.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

public class MainMenuSettingFrag extends PrefBaseFrag {

    private static final String tag = "MainMenuSettingFrag";

    /**
     * These are item ids, not list positions: memory management has id 7 but is the fifth row when
     * connected, and customer support has id 5 but follows it.
     */
    private static final int MENU_BLACKBOX_SETTING  = 1;
    private static final int MENU_BLACKBOX_SETTING_ALT  = 1;
    private static final int MENU_BLACKBOX_INFO     = 2;
    private static final int MENU_FIRMWARE          = 3;
    private static final int MENU_CONNECTION        = 4;
    private static final int MENU_CUSTOMER_SUPPORT  = 5;
    private static final int MENU_APP_INFO          = 6;
    private static final int MENU_MEMORY_MANAGE     = 7;
    private static final int MENU_MANAGE_ACCOUNT    = 8;

    /**
     * Read once in onCreate, so a change of model after creation isn't seen until a new instance
     * is created.
     */
    private AmbaConnection connection = null;
    private Enums.AmbaModel model = null;

    private PrefListItem customerSupportItem;
    private PrefListItem appInfoItem;

    /**
     * Rows are appended in this order: the five device entries when connected, customer support,
     * the account entry, then app info, which is added in every case and so always ends the list.
     */
    @Override
    protected void setListItems() {
        Resources resources = getActivity().getResources();
        // The dashcam's own menus are listed only while it is connected; MainActivity rebuilds
        // this page when the connection drops.
        if (isConnected()) {
            mListAdapter.add(PrefListItem.newArrow(MENU_BLACKBOX_SETTING, resources.getString(R.string.menu_blackbox_setting)));
            mListAdapter.add(PrefListItem.newArrow(MENU_BLACKBOX_INFO, resources.getString(R.string.menu_blackbox_info)));
            mListAdapter.add(PrefListItem.newArrow(MENU_FIRMWARE, resources.getString(R.string.menu_firmware)));
            mListAdapter.add(PrefListItem.newArrow(MENU_CONNECTION, resources.getString(R.string.str_connection_setting)));
            mListAdapter.add(PrefListItem.newArrow(MENU_MEMORY_MANAGE, resources.getString(R.string.menu_label_memmanage)));
        }
        // Customer support is hidden only for DVR_F200 and DVR_F800PRO; any other model, or a null
        // model id, shows it. For example, model DVR_F200 makes the test false and the row is
        // skipped.
        boolean supportSupport = !(model == Enums.AmbaModel.DVR_F200 || model == Enums.AmbaModel.DVR_F800PRO);
        if(supportSupport) {
            customerSupportItem = PrefListItem.newArrow(MENU_CUSTOMER_SUPPORT, resources.getString(R.string.menu_customer_support));
            mListAdapter.add(customerSupportItem);
        }
        // The account page, while a cloud session is held.
        if (!TextUtils.isEmpty(RuntimeEnv.getInstance(getActivity()).getSessionId())) {
            mListAdapter.add(PrefListItem.newArrow(MENU_MANAGE_ACCOUNT, resources.getString(R.string.common_manage_account)));
        }
        appInfoItem = PrefListItem.newArrow(MENU_APP_INFO, resources.getString(R.string.menu_app_info));
        mListAdapter.add(appInfoItem);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connection = AmbaConnection.getInstance();
        model = connection.getModelId();
    }

    /**
     * Each case matches one of the MENU_ ids used in setListItems; an id with no case leaves
     * fragment null, and nothing is stacked.
     */
    @Override
    protected void onItemSelected(int menuId) {
        Logger.d(tag, "onItemSelected("+menuId+")");

        MachLinkFragment fragment = null;
        switch(menuId) {
            case MENU_BLACKBOX_SETTING:
                fragment = new BlackboxSettingFrag();
                break;
            case MENU_BLACKBOX_INFO:
                fragment = new BlackboxInfoFrag();
                break;
            case MENU_FIRMWARE:
                fragment = new FirmwareFrag();
                break;
            case MENU_CONNECTION:
                fragment = new ConnectionSettingFrag();
                break;
            case MENU_MEMORY_MANAGE:
                fragment = new MainMenuMemoryManageFrag();
                break;
            case MENU_CUSTOMER_SUPPORT:
                fragment = new CustomerSupportFrag();
                break;
            case MENU_APP_INFO:
                fragment = new AppInfoFrag();
                break;
            // The account page receives the device-control menu type, so it stacks the device
            // management screen itself once its activity is created.
            case MENU_MANAGE_ACCOUNT:
                fragment = new ManageAccountFrag();
                Bundle args = new Bundle();
                args.putString(ManageAccountFrag.INTENT_KEY_MENU_TYPE, ManageAccountFrag.INTENT_VALUE_MENU_DEVICE_CONTROL);
                fragment.setArguments(args);
                break;
            default:
                break;
        }

        if(fragment != null) {
            mActivity.stackFragment(fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mSetting = null;
        mTitlebar.setTitle(R.string.label_more_tap_title);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }
}
