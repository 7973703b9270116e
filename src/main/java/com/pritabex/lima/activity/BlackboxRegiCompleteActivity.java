/*
 * Confirmation screen that fills its message from the device_name extra, slides up on open and
 * down on close, and may send one map update broadcast. Both buttons share onClick, which only
 * closes the screen.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.util.Logger;

/**
 * Shown once the server has registered the connected blackbox (blackbox.create answered 000). It
 * names the registered model and closes on OK or exit. When the login started from the map tab
 * asks for it, the map fragment is told to reload its device list.
 */
public class BlackboxRegiCompleteActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BlackboxRegiCompleteActivity.class.getSimpleName();

	public static final String INTENT_KEY_DEVICE_NAME = "device_name";
	/**
	 * The sender puts a boolean under this key. An absent value reads as false, so no broadcast is
	 * sent.
	 */
	public static final String INTENT_KEY_MAPFRAGMENT_UPDATE = "mapfragmnet_update";

	private RelativeLayout exitButton;
	private Button confirmButton;

	private void initViews() {
		String deviceName = getIntent().getStringExtra(INTENT_KEY_DEVICE_NAME);
		TextView contentView = (TextView) findViewById(R.id.regi_complete_content);
		// A missing extra becomes an empty string, so the message never shows the word null.
		contentView.setText(getString(R.string.msg_blackbox_regi_complete, deviceName == null ? "" : deviceName));

		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		confirmButton = (Button) findViewById(R.id.regi_complete_confirm);
		exitButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		// Set after finish so the closing screen slides down instead of using the default
		// transition.
		overridePendingTransition(0, R.animator.slide_down_info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_blackbox_regi_complete);
		overridePendingTransition(R.animator.slide_up_info, 0);
		// Runs after setContentView so the inflated views are already under the root view it is
		// given; initViews then sets text on those same views.
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(),
				RuntimeEnv.getInstance(this).getTypeface());

		initViews();

		// The registration is done by the time this screen opens, so the map list is refreshed
		// once, not again when the screen is recreated.
		if (savedInstanceState == null && getIntent().getBooleanExtra(INTENT_KEY_MAPFRAGMENT_UPDATE, false)) {
			Logger.d(TAG, "mapfragmnet_update");
			// Sent with only the action and no extras, so only a receiver registered for
			// ACTION_MAPFRAGMNET_UPDATE sees it.
			sendBroadcast(new Intent(DashcamApplication.ACTION_MAPFRAGMNET_UPDATE));
		}
	}
}
