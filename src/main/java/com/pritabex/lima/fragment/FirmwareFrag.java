/*
 * A settings-style menu with two arrow items, Download and Upgrade. setListItems adds them with
 * their ids, and onItemSelected pushes the matching firmware fragment onto MainActivity's stack,
 * while other ids are only logged.
 */
package com.pritabex.lima.fragment;

import android.content.res.Resources;

import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Logger;

/**
 * 펌웨어 업데이트 기능
 */
public class FirmwareFrag extends PrefBaseFrag {

	/** tag for logging. */
	private static final String TAG 			= FirmwareFrag.class.getSimpleName();

	/**
	 * Item ids given to PrefListItem.newArrow; onItemSelected receives them and switches on them.
	 */
	private static final int	ITEM_DOWNLOAD 	= 1;
	private static final int	ITEM_UPGRADE 	= 2;

	@Override
	public void onStart() {
		super.onStart();
		mTitlebar.setTitle(R.string.menu_firmware);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
		mTitlebar.setListener(mCommonTitleListener);
	}

	@Override
	protected void setListItems() {
		Resources rsrc = getActivity().getResources();
		PrefListItem item = PrefListItem.newArrow(ITEM_DOWNLOAD, rsrc.getString(R.string.firmware_download));
		mListAdapter.add(item);
		item = PrefListItem.newArrow(ITEM_UPGRADE, rsrc.getString(R.string.firmware_upgrade));
		mListAdapter.add(item);
	}

	@Override
	protected void onItemSelected(int index) {
		// The cast requires the host activity to be MainActivity.
		MainActivity activity = (MainActivity) getActivity();
		switch (index) {
			case ITEM_DOWNLOAD:
				activity.stackFragment(new FirmwareDownloadFrag());
				break;
			case ITEM_UPGRADE:
				activity.stackFragment(new FirmwareUpgradeFrag());
				break;
			default:
				Logger.v(TAG, "Unhandled Item Selected: " + index);
				break;
		}
	}
}
