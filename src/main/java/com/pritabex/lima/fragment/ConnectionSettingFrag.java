/*
 * Builds the connection settings list, which has one arrow row leading to the Wi-Fi settings
 * screen, and leaves this screen whenever the device link is NotConnected. The link check runs on
 * resume and on every device state change. The screen therefore closes whether the link dropped
 * while it was visible or while it was in the background.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

/**
 * 기기 연결 설정
 */
public class ConnectionSettingFrag extends PrefBaseFrag {
    private static final String tag = ConnectionSettingFrag.class.getSimpleName();

    /// item ids.
    private static final int itemReserved = 1;
    private static final int itemWifi = 2;

    @Override
    protected void setListItems() {
        Resources res = getActivity().getResources();

        AmbaConnection conn = AmbaConnection.getInstance();
        conn.getConnectionState();

        PrefListItem item;

        // The id itemWifi ties this row to its case in onItemSelected, so any new row needs its
        // own id and a matching case there.
        item = PrefListItem.newArrow(itemWifi, res.getString(R.string.menu_wifi_setting));
        mListAdapter.add(item);
    }

    @Override
    protected void onItemSelected(int itemId) {
        switch (itemId) {
            case itemWifi:
                mActivity.stackFragment(new WifiSettingFrag());
                break;
            default:
                // Ids without a case are only logged, so a row added without a matching case does
                // nothing when tapped.
                Logger.v(tag, "Unhandled Item Selected: " + itemId);
        }
    }

    @Override
    public void onAmbaStateChanged() {
        super.onAmbaStateChanged();
        Enums.AmbaConnectionState status = AmbaConnection.getInstance().getConnectionState();
        if (status.equals(Enums.AmbaConnectionState.NotConnected)) {
            // Leaves this screen as soon as a state change reports the link as lost.
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 연결이 끊긴 상태면 이전 화면으로 돌아간다
        final AmbaConnection conn = AmbaConnection.getInstance();
        final Enums.AmbaConnectionState status = conn.getConnectionState();
        // This repeats the state-change check because the link may have dropped while this screen
        // was not receiving updates.
        if (status.equals(Enums.AmbaConnectionState.NotConnected)) {
            mActivity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // TitleBar 설정
        mTitlebar.setTitle(R.string.str_connection_setting);
        // Only the back button is shown, and mCommonTitleListener handles its presses.
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);
    }
}
