package com.pritabex.lima.fragment;

import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.firmware.FirmwareManager;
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
	 * Offers the downloaded firmware when it is newer than the camera's, through FirmwareManager as
	 * MainActivity does after a download; otherwise says that none is downloaded.
	 */
	private void askUpgrade() {
		AmbaConnection connection = AmbaConnection.getInstance();
		AmbaSetting setting = connection.getSetting();
		String modelId = connection.getModelId().toString();
		int localId = setting.get_local_id();
		FirmwareManager firmwareManager = FirmwareManager.getInstance();
		String downloadVersion = firmwareManager.getFirmwareDownloadVersion(modelId, localId);
		if (Util.compareToFirmwareVersion(setting.get_version().replace("v", ""), downloadVersion)) {
			firmwareManager.askUpgrade(mActivity, false, firmwareManager.getFirmwareDownloadFile(modelId, localId));
		} else {
			MessageDialog.makeConfirmDialog(mActivity, R.string.firmware_upgrade, R.string.msg_firmware_not_downloaded, null).show();
		}
	}
}
