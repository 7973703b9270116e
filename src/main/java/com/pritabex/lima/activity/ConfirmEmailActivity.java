/*
 * Fills its message from the e-mail extra under RegistInActivity's key and offers two ways out:
 * the login button opens LoginActivity, and the exit button slides the screen down.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

/**
 * Tells that the verification mail went to the address given at sign-up or on re-send (extra
 * email) and leads on to the login screen.
 */
public class ConfirmEmailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout exitButton;
	private Button loginButton;

	private void initViews() {
		String email = getIntent().getStringExtra(RegistInActivity.PARAM_EMAIL);
		TextView contentView = (TextView) findViewById(R.id.confirm_email_content);
		// A missing extra becomes an empty string, so the message never shows null.
		contentView.setText(getString(R.string.msg_confirm_email_sent, email == null ? "" : email));

		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		loginButton = (Button) findViewById(R.id.confirm_email_login);
		exitButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, not by id, so a click from any other view does
		// nothing.
		if (v == loginButton) {
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing keeps this screen from staying under the login screen.
			finish();
		} else if (v == exitButton) {
			finish();
			// Only the exit path sets the slide-down animation; the login path keeps the default
			// transition into the new screen.
			overridePendingTransition(0, R.animator.slide_down_info);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_confirm_email);
		overridePendingTransition(R.animator.slide_up_info, 0);
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(),
				RuntimeEnv.getInstance(this).getTypeface());

		initViews();
	}
}
