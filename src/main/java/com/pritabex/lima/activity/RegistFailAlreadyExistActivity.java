/*
 * Shows the failure screen used when the dashcam is already registered, and asks the server which
 * email is registered for the UUID passed in the intent. The request goes through RequestHelper
 * with this activity as listener, and onListCompleted reads the FindEmailByUuidWorker result. If
 * the server's email equals the email stored by SecurityKeyGenerator, the screen just closes;
 * otherwise the failure layout is made visible with the server's email filled into the input
 * field. Like the plain failure screen, onCreate also clears the stored connection history for
 * RuntimeEnv's UUID.
 */
package com.pritabex.lima.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.ConnectionHistoryManager;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.FindEmailByUuidEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.FindEmailByUuidWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegistFailAlreadyExistActivity extends BaseActivity implements IContentListListener {

	/**
	 * UUID 넘겨받는 파라미터값 
	 */
	public static final String INTENT_CALL_UUID = "uuid";
	
	
	private RelativeLayout 	failLayout;
	private EditText 		emailInput;
	private RelativeLayout 	exitButton;
	private RuntimeEnv 		runtimeEnv;

	private Handler mHandler = new Handler();
	private RuntimeEnv mUUIDEnv;


	// 뷰 이니셜라이즈
	private void initViews() {
		
		failLayout = (RelativeLayout)findViewById(R.id.layout_registration_fail);
		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistFailAlreadyExistActivity.this.finish();
				overridePendingTransition(0,
						R.animator.slide_down_info);
			}
		});
		
		TextView failContentView = (TextView) findViewById(R.id.regist_fail_content_up);
		failContentView.setText(R.string.str_regist_already_exist_content);
		
		emailInput = (EditText)findViewById(R.id.input_registration_failed_id);
			
	}
	
	// 기기에 등록된 이전 계정의 기록을 삭제한다.
	private void clearConnectionHistory() {
		// 과거 접속 이력 삭제
		ConnectionHistoryManager manager = ConnectionHistoryManager
				.getInstance(DashcamApplication.getContext());
		manager.deleteConnectionHistory(mUUIDEnv.getUUID());
	}
	
	
	/**
	 * 이메일을 요청한다.(UUID를 보냄) 
	 * blackbox.find.email.by.uuid 
	 */
	private void requestEmailByUuid (String uuidValue) {
		
		// The resource string is a format pattern into which the server base URL is substituted.
		String url = String.format(
				getResources().getString(R.string.request_blackbox_find_emial_by_uuid),
				RequestHelper.getServerUrl());

		// 파라메터 구성하기
		Map<String,String> params = new HashMap<String,String>();
		
		try {
			// 요청전문 정의
			params.put(
					"uuid",
					uuidValue);
		}catch(Exception e) {
			e.printStackTrace();
		}

		// 요청하기
		RequestHelper.requestSgw(
				"blackbox.find.email.by.uuid",
				url, JsonUtil.mapToJsonString(params),
				this, null, mHandler);		
		
			
	}

	
	private void showEmail (String emailValue) {
		
		emailInput.setText(emailValue);
		
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_fail);
		runtimeEnv = RuntimeEnv.getInstance(this);
		
		overridePendingTransition(
				R.animator.slide_up_info,
				0);
		ViewGroup root = (ViewGroup) getWindow().getDecorView().getRootView();
		Util.applyTypefaceRecursive(root,
				RuntimeEnv.getInstance(this).getTypeface());
		
		// 인텐트로 전달된 UUID가 있을 경우에만 이메일을 요청한다.
		String uuidValue = getIntent().getStringExtra(INTENT_CALL_UUID);
		if (!TextUtils.isEmpty(uuidValue)) {
			requestEmailByUuid(uuidValue);
		}	
		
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

	// 서버 요청 결과 처리
	@Override
	public void onListCompleted(AbstractContentListWorker worker,
			ContentListRequest request) {
		// Holds resultCd from the first header entry; "000" is the only code treated as success.
		String MAG_RESULT_CODE = "";
		
		// 이메일 요청
		if( worker instanceof FindEmailByUuidWorker ) {

			FindEmailByUuidWorker findEmailByUuidWorker = (FindEmailByUuidWorker)worker;

			ArrayList<HeaderEntry> headerEntries = findEmailByUuidWorker.getHeaderInfo();

			// 결과값이 딱 한번만 존재한다.
			MAG_RESULT_CODE = headerEntries.get(0).getValue("resultCd");

			// 성공시 처리
			if( MAG_RESULT_CODE.equals("000") ) {

				ArrayList<FindEmailByUuidEntry> bodyEntries = findEmailByUuidWorker.getBodyInfo();
				// Only the first body entry is read, and its email is compared with the locally
				// stored login email.
				String serverUserEmain = bodyEntries.get(0).getValue("email");

				// 서버 등록된 이메일과 현재 로그인되어있는 이메일이 같을 경우
				HashMap<String, String> map = SecurityKeyGenerator.getInstance(this).getEmainAndPassword();

				// TextUtils.equals treats two nulls as equal, so a missing stored email together
				// with a missing server email also leads to finish().
				if (TextUtils.equals(map.get("email"), serverUserEmain)) {
					finish();
				} else {
					// Reveals the failure section and puts the email the server returned for this
					// UUID into the input field.
					failLayout.setVisibility(View.VISIBLE);
					showEmail(serverUserEmain);
				}
				
			} else {
				// 기타 오류는 넷워크 에러 처리
				Util.showToast(
						DashcamApplication.getContext(),
						getString(R.string.network_error_noti)+" ["+MAG_RESULT_CODE+"]");
			}

		}
		
	}

	/**
	 * The failure callbacks are empty, so a failed lookup leaves the screen showing only what
	 * initViews set up.
	 */
	@Override
	public void onListFailed(AbstractContentListWorker worker,
			ContentListRequest request) {
		
	}

	// 네트워크 상태가 정상이 아닌 상태
	@Override
	public void onNetworkBlock(AbstractContentListWorker worker,
			ContentListRequest request) {
		
	}

	// 네트워크 상태가 정상이 아닌 상태
	@Override
	public void onNetworkFailed(AbstractContentListWorker worker,
			ContentListRequest request) {
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker,
			ContentListRequest request) {
		
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker,
			ContentListRequest request) {
		
	}
}
