package com.pritabex.lima.fragment;

import android.os.Bundle;

import com.pritabex.lima.R;
import com.pritabex.lima.fragment.tiger.TigerConfigSubFragment;

public class FirmwareUpgradeFrag extends TigerConfigSubFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is set after the parent's onCreate, which must already have set up mTitlebar.
		mTitlebar.setTitle(R.string.firmware_upgrade);
	}
}
