/*
 * Shows the first-connection welcome screen. onCreate sets the layout, plays the slide-up
 * entrance, applies the app typeface to every view and then wires the buttons in initViews. The
 * next button hands over to GuideLineActivity in hotspot mode and closes this screen, so the back
 * key does not return here. The exit button only closes it with a slide-down.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

/**
 * Welcome page before the first hotspot connection, opened for the hotspot choice and after a
 * sign-in started with call=login. It asks for the blackbox to be connected and leads on to the
 * hotspot guide.
 */
public class WelcomActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout exitButton;
	private Button nextButton;

	private void initViews() {
		TextView contentView = (TextView) findViewById(R.id.welcome_content);
		SpannableString content = Util.getPointColorString(R.string.msg_blackbox_first_connect, "#3898d3");
		// The text set in the layout stays when the colored string comes back empty.
		if (!TextUtils.isEmpty(content))
			contentView.setText(content);

		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		nextButton = (Button) findViewById(R.id.welcome_next);
		// The activity itself is the click listener, and onClick tells the two buttons apart by
		// reference.
		exitButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			Intent intent = new Intent(this, GuideLineActivity.class);
			intent.putExtra(GuideLineActivity.INTENT_CALL_TYPE, GuideLineActivity.INTENT_CALL_HOTSPOT);
			startActivity(intent);
			// finish comes after startActivity so the welcome screen leaves the back stack, and
			// the transition override after it makes the guide slide up over it.
			finish();
			overridePendingTransition(R.animator.slide_up_info, 0);
		} else if (v == exitButton) {
			finish();
			overridePendingTransition(0, R.animator.slide_down_info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		overridePendingTransition(R.animator.slide_up_info, 0);
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(),
				RuntimeEnv.getInstance(this).getTypeface());

		initViews();
	}
}
