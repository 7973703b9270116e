/*
 * Record list for manual recordings, set to remote root "/tmp/fuse_d", the Manual storage type, a
 * back button, the manual-recording title and the "MAN" file prefix.
 */
package com.pritabex.lima.fragment;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaFile;

public class ManualRecFrag extends RecordListFrag {
	@Override
	protected String getRemoteRootPath() {
		return "/tmp/fuse_d";
	}
	

	@Override
	protected AmbaFile.Type getStorageType() {
		return AmbaFile.Type.Manual;
	}

	@Override
	protected TitleBarFrag.ButtonType getTitleLeftButtonType() {
		return TitleBarFrag.ButtonType.BACK;
	}
	

	@Override
	protected int getTitleResId() {
		return R.string.menu_manual_rec;
	}
	

	@Override
	protected String getFilePrefix() {
		return "MAN";
	}
}
