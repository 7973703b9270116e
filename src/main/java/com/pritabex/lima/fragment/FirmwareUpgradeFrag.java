package com.pritabex.lima.fragment;

import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;

public class FirmwareUpgradeFrag extends TigerConfigSubFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set after the parent's onCreate, which must already have set up mTitlebar.
		mTitlebar.setTitle(R.string.firmware_upgrade);
		askUpgrade();
	}

	/**
	 * Offers the downloaded firmware when it is newer than the camera's, as MainActivity does after
	 * a download; otherwise says that none is downloaded.
	 */
	private void askUpgrade() {
		if (!mActivity.checkConnectedFirmwareVersion()) {
			MessageDialog.makeConfirmDialog(mActivity, R.string.firmware_upgrade, R.string.msg_firmware_not_downloaded, null).show();
		}
	}
}
