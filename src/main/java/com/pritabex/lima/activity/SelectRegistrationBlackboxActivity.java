/*
 * Presents a selectable list of black box models and, on a tap, opens the matching setup guide.
 * onCreate lays out the screen and calls initViews, which wires the list and its click handler,
 * fills the shared entries list from a string resource through loadModelList, and then reads
 * registration data passed in by the caller. A tap resolves the row's model name to an
 * Enums.AmbaModel, and openGuideLine picks a GuideLineActivity call type from that model's
 * ModelFunction flags, forwards the stored registration data in one case, and closes this screen.
 * The content-list and device-search callbacks have empty bodies apart from onListCompleted.
 */
package com.pritabex.lima.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.RegistrationListAdapter;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.listener.IBroadcastDeviceListener;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxListWorker;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.util.ArrayList;

/**
 * 블랙박스 등록 모델 선택 Activity
 */
public class SelectRegistrationBlackboxActivity extends BaseActivity implements AdapterView.OnItemClickListener, IBroadcastDeviceListener,IContentListListener,DialogInterface.OnCancelListener {
	private final String tag = SelectRegistrationBlackboxActivity.class.getSimpleName();
	private RelativeLayout exitButton;
	private ListView listView;
	private RegistrationListAdapter adapter;	//  리스트 아답터
	/**
	 * Rows handed to the adapter and filled by loadModelList. Index 0 is the "all models" header
	 * with viewType 2, and every later row has viewType 1.
	 */
	private ArrayList<BlackboxListEntry> entries = new ArrayList<BlackboxListEntry>();

	/**
	 * Bound to the thread that constructs the activity and handed to RequestHelper along with the
	 * list request.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null when the caller passes no "intent_call_entry_data" extra. It is forwarded only on
	 * the "intent_call_regist_wifi" path in openGuideLine.
	 */
	private String[] intentEntryData; // 블랙박스 등록 값 저장

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blackbox_model_list);
		// Slide-up entry animation, paired with slide_down_info when the exit button closes the
		// screen.
		overridePendingTransition(R.animator.slide_up_info, 0);
		// Applies the shared typeface to every view under the window root, so it must run after
		// setContentView has inflated the layout.
		Util.applyTypefaceRecursive((ViewGroup)getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

		initViews();
	}

	/*
	 * Variable initialization method
	 */
	private void initViews(){
		listView			= (ListView) findViewById(R.id.blackbox_model_listview);
		adapter				= new RegistrationListAdapter(this, this);
		adapter.setTypeface(RuntimeEnv.getInstance(this).getTypeface());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// 닫기 버튼 
		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish() so the slide-down animation applies to this exit.
				overridePendingTransition(0, R.animator.slide_down_info);
			}
		});
		
		// 블랙박스 정보 setting
		loadModelList();

		// 블랙박스 등록 값 세팅
		try {
			// Read after the list is built, which is safe because the value is only needed once a
			// row is clicked.
			intentEntryData = getIntent().getStringArrayExtra("intent_call_entry_data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 블랙박스 목록 요청
	private void requestBlackboxList() {
		// Formats the server base URL into the request_blackbox_list template and sends it under
		// the name "blackbox.list", with this activity receiving the outcome through the
		// IContentListListener callbacks below.
		RequestHelper.requestSgw("blackbox.list", String.format(getResources().getString(R.string.request_blackbox_list), RequestHelper.getServerUrl()), null, this, null, handler);
	}

	private void showList() {
		// Gives the current rows to the adapter, then closes any progress dialog shown through
		// ProgressDialogUtility.
		adapter.setDataSet(entries);
		ProgressDialogUtility.dismissProgressDialog();
	}

	// 블랙박스 모델 리스트 초기화
	private void loadModelList() {

		// 전체 모델 등록
		BlackboxListEntry allEntry = new BlackboxListEntry();
		// The header row uses the "all models" label as its model value; onItemClick filters it
		// out by its viewType of "2", not by its text.
		allEntry.setValue("model", getResources().getString(R.string.str_blackbox_all_model));
		allEntry.setValue("viewType", String.valueOf(2));
		allEntry.setValue("subTitleType", "1");

		entries.add(allEntry);

		//모델명 정의
		String[] modelNames = getResources().getStringArray(R.array.communication_models);
		// Adds one selectable row for each string in communication_models, in resource order.
		for(int i=0; i<modelNames.length; i++){
			BlackboxListEntry entry = new BlackboxListEntry();
			entry.setValue("model", modelNames[i]);
			entry.setValue("viewType", String.valueOf(1));
			entries.add(entry);
		}

		// The header row added above makes the size at least 1, so showList runs even when the
		// model array is empty.
		if(entries.size() > 0){
			showList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {

		if (adapter == null) {
			return;
		}

		// Rows come back in the order they were added to entries, so position 0 is the header.
		BlackboxListEntry entry = (BlackboxListEntry)adapter.getItem(position);

		if (entry == null) {
			return;
		}
		// Header rows carry their title as "model"; they are skipped by view type.
		if ("2".equals(entry.getValue("viewType"))) {
			return;
		}

		// Rows with an empty model name are ignored; any other name is parsed by Enums.parseModel.
		if(!TextUtils.isEmpty(entry.getValue("model"))){
			
			openGuideLine(Enums.parseModel(entry.getValue("model")));
			
		}
	}
	private void 	openGuideLine(Enums.AmbaModel model){
		
		ModelFunction function = ModelFunction.getModelFunction(model);
		Intent intent;

		// A model that lacks mobile AP mode and supports the communication type gets
		// "intent_call_regist_wifi" plus any registration data. Lacking AP mode alone gives
		// "intent_call_wifi", and supporting the communication type alone gives
		// "intent_call_hotspot".
		if (function.unsupportsMobileApMode() && function.supportsCommunicationtype()) {
			intent = new Intent(SelectRegistrationBlackboxActivity.this, GuideLineActivity.class);
			intent.putExtra("intent_call_type", "intent_call_regist_wifi");
			intent.putExtra("intent_call_model_name", model.toString());
			if (intentEntryData != null && intentEntryData.length > 0) {
				intent.putExtra("intent_call_entry_data", intentEntryData);
			}
			startActivity(intent);
		} else if (function.unsupportsMobileApMode()) {
			intent = new Intent(SelectRegistrationBlackboxActivity.this, GuideLineActivity.class);
			intent.putExtra("intent_call_type", "intent_call_wifi");
			intent.putExtra("intent_call_model_name", model.toString());
			startActivity(intent);
		} else if (function.supportsCommunicationtype()) {
			intent = new Intent(SelectRegistrationBlackboxActivity.this, GuideLineActivity.class);
			intent.putExtra("intent_call_type", "intent_call_hotspot");
			intent.putExtra("intent_call_model_name", model.toString());
			startActivity(intent);
		}
		// Runs on every path, including when neither flag holds and no guide opens, so any handled
		// click closes this screen.
		finish();
		
	}

	@Override
	public void onSearchBlackboxComplete() {

	}

	@Override
	public void onSearchBlackboxStart() {

	}

	@Override
	public void onSearchBlackboxFail() {

	}

	@Override
	public void onAddBlackboxList() {

	}

	@Override
	public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
		// Get Header Information
		if(worker instanceof BlackboxListWorker) {
			BlackboxListWorker blackboxListWorker = (BlackboxListWorker) worker;
			// Takes the first entry of the worker's parsed header list.
			HeaderEntry headerEntry = blackboxListWorker.getHeaderInfo().get(0);
			headerEntry.getValue("resultCd").equals("000");
		}
	}

	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
	}

	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
	}

	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {

	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
