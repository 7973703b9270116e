/*
 * Static help screen: two text views get strings with a colored part, and one exit button closes
 * the screen with the slide-down animation.
 */
package com.pritabex.lima.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

/**
 * Help opened from the connection mode screen: explains the hotspot and the Wi-Fi connection.
 * Closing it returns to the connection mode screen.
 */
public class ConnectionHelpActivity extends BaseActivity {

	private RelativeLayout exitButton;

	private void setPointColorText(int viewId, int stringId) {
		TextView textView = (TextView) findViewById(viewId);
		// Asks Util for a colored version of the string resource, passing the color as a hex
		// string.
		SpannableString text = Util.getPointColorString(stringId, "#3898d3");
		// The text set in the layout stays when the colored string comes back empty.
		if (!TextUtils.isEmpty(text))
			textView.setText(text);
	}

	private void initViews() {
		setPointColorText(R.id.connection_help_hotspot, R.string.str_connection_help_hotspot_connection);
		// Both help texts go through the same helper, so another section needs only a view id and
		// string id pair.
		setPointColorText(R.id.connection_help_wifi, R.string.str_connection_help_wifi_connection);

		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Slides down on close, the reverse of the slide-up set in onCreate.
				overridePendingTransition(0, R.animator.slide_down_info);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_connection_help);
		// The entry animation is set right after the layout and before the typeface pass and view
		// setup.
		overridePendingTransition(R.animator.slide_up_info, 0);
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(),
				RuntimeEnv.getInstance(this).getTypeface());

		initViews();
	}
}
