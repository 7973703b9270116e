/*
 * Shows the dashcam registration failure screen with a retry button, and on creation deletes the
 * stored connection history for the UUID held by RuntimeEnv. onCreate sets the layout, plays the
 * slide-up entry animation, applies the app typeface to the whole view tree, wires the views, and
 * only then clears the history. Retry opens SelectRegistrationBlackboxActivity and finishes this
 * screen; exit just finishes it, and both play the slide-down exit animation.
 */
package com.pritabex.lima.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;

public class RegistFailActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout exitButton;
	private RuntimeEnv runtimeEnv;

	private RuntimeEnv mUUIDEnv;
	private Handler mHandler = new Handler();

	// 블랙박스 등록화면 열기
	private void openSelectRegistration() {
		// Starts the registration selection screen first and then finishes this one, so going back
		// does not return to the failure screen; a zero enter animation with slide_down_info makes
		// this screen slide away.
		Intent intent = new Intent(RegistFailActivity.this,
				SelectRegistrationBlackboxActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0,
				R.animator.slide_down_info);
	}

	// 뷰 이니셜라이즈
	private void initViews() {
		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistFailActivity.this.finish();
				overridePendingTransition(0,
						R.animator.slide_down_info);
			}
		});
		// The layout is shared with the already-registered failure screen, so this method sets the
		// text and picks the sections: the failed-ID row and delete note are hidden, while the
		// lower content line and the retry row are shown.
		TextView failContentView = (TextView) findViewById(R.id.regist_fail_content_up);
		failContentView.setText(R.string.str_regist_blackbox_failed_content);
		failContentView = (TextView) findViewById(R.id.regist_fail_content_down);
		failContentView.setVisibility(View.VISIBLE);
		findViewById(R.id.regist_failed_id_ll).setVisibility(View.GONE);
		findViewById(R.id.regist_blackbox_delete_content_1).setVisibility(
				View.GONE);
		findViewById(R.id.blackbox_regi_fail_retry_rl).setVisibility(
				View.VISIBLE);
		((Button) findViewById(R.id.blackbox_regi_fail_retry_bt))
				.setOnClickListener(this);
	}
	
	// 기기에 등록된 이전 계정의 기록을 삭제한다.
	private void clearConnectionHistory() {
		// 과거 접속 이력 삭제
		ConnectionHistoryManager manager = ConnectionHistoryManager
				.getInstance(DashcamApplication.getContext());
		manager.deleteConnectionHistory(mUUIDEnv.getUUID());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blackbox_regi_fail_retry_bt:
			openSelectRegistration();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_fail);
		runtimeEnv = RuntimeEnv.getInstance(this);
		overridePendingTransition(
				R.animator.slide_up_info,
				0);
		// Runs after setContentView so the recursive walk reaches every inflated view.
		ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
		Util.applyTypefaceRecursive(root,
				RuntimeEnv.getInstance(this).getTypeface());

		initViews();
		
		mUUIDEnv = RuntimeEnv.getInstance(this);
		clearConnectionHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
