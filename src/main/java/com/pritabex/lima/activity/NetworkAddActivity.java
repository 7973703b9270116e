/*
 * A screen for entering a network name and password and saving them to the connected camera
 * through the singleton AmbaConnection. Input is checked on save. For models that pass
 * isSupportCloudFunctionModel, a server request first checks whether the location terms were
 * agreed. An answer of "Y" saves at once; other answers open AcceptTermsActivity, and its result
 * in onActivityResult either saves or closes the screen. After a save, models whose ModelFunction
 * supports the communication type read back the camera's hotspot list and set a phone id on the
 * matching entry before finishing. A single shared progress dialog spans these asynchronous steps,
 * and the screen closes whenever the camera reports NotConnected.
 */
package com.pritabex.lima.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.LocationTermsAgreeInfoEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.LocationTermsAgreeInfoWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;
import com.pritabex.lima.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetworkAddActivity extends BaseActivity implements IContentListListener, DialogInterface.OnCancelListener{
	private static final String TAG = NetworkAddActivity.class.getSimpleName();
	/**
	 * Request code used when starting AcceptTermsActivity and checked again in onActivityResult.
	 */
	public static int REQUEST_CODE_NETWORKADD = 100;
	/**
	 * Extra keys for AcceptTermsActivity; this screen always sends "network_add" under the terms
	 * key.
	 */
	public static String INTENT_KEY_TERMS = "intent_key_terms";
	public static String INTENT_KEY_SSID = "intent_key_ssid";
	private EditText ssidInput;
	private EditText passwordInput;
	private Button saveButton;
	private RelativeLayout exitButton;
	/**
	 * Created with the activity and passed to RequestHelper.requestSgw along with this listener
	 * for the server answer.
	 */
	private Handler handler = new Handler();
	/**
	 * Body entries of the last successful terms answer; only the first entry's "locTermsAgreeYn"
	 * is read.
	 */
	private ArrayList<LocationTermsAgreeInfoEntry> locationTermsInfo = null;
	public RuntimeEnv mRuntimeEnv = null;
	public AmbaConnection mAmbaConn = null;
	/**
	 * Filled from the camera's reply in requestPhoneIdList and searched for the entry just added.
	 */
	private ArrayList<AmbaConnection.HotspotList> hotspotList = null;
	private ModelFunction modelFunction = null;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			switch(v.getId()) {
				case R.id.btn_exit:
					finish();
					break;
				case R.id.hotspot_add_save_access:
					// Checks run in this order, and only the first failure is shown: empty field,
					// then password length, then special characters.
					final String ssid = ssidInput.getText().toString();
					final String password = passwordInput.getText().toString();
					// Both values go through one special-character check, so a bad character in
					// either field blocks the save.
					String[] compareData = new String[] { ssid, password };
					if(TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)){
						com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.event_network_id_password_input));
					} else if (password.length() < 8 || password.length() > 64) {
						com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.str_netwokr_add_password_restrict));
					} else if (Util.checkContainSpecialCharacters(compareData)) {
						com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getResources().getString(R.string.str_do_not_contain_comma));
					} else {
						String mModelId = mRuntimeEnv.getModelId();
						if (com.pritabex.lima.common.Util.isSupportCloudFunctionModel(DashcamApplication.getContext(), mModelId)) {
							// The phone id is the device UUID with the SSID appended, the same
							// form later written by setPhoneId.
							requestLocationTermsAgreeInfo(mRuntimeEnv.getUUID(), mRuntimeEnv.getDeviceUUID() + ssid);
						} else {
							// Models without the cloud function skip the terms check and save
							// straight to the camera.
							addHotspot(ssidInput.getText().toString(), passwordInput.getText().toString());
						}
					}
					break;
			}
		}
	};

	private void initViews() {
		ssidInput = (EditText) findViewById(R.id.input_ssid);
		passwordInput = (EditText) findViewById(R.id.input_password);
		saveButton = (Button) findViewById(R.id.hotspot_add_save_access);
		exitButton = (RelativeLayout) findViewById(R.id.btn_exit);
		saveButton.setText(getResources().getString(R.string.save));
		exitButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		// Applies the runtime typeface to every view under the decor view, so it must run after
		// setContentView.
		View root = (ViewGroup) getWindow().getDecorView().getRootView();
		com.pritabex.lima.common.Util.applyTypefaceRecursive((ViewGroup) root, RuntimeEnv.getInstance(this).getTypeface());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since initViews looks up its views by id.
		setContentView(R.layout.activity_hotspot_add);
		mAmbaConn = AmbaConnection.getInstance();
		mRuntimeEnv = RuntimeEnv.getInstance(this);
		modelFunction = ModelFunction.get();
		initViews();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onDestroy(){
		// Closes any progress dialog still open from a pending server or camera call before the
		// activity goes away.
		ProgressDialogUtility.dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onListCompleted(final AbstractContentListWorker worker, ContentListRequest request) {

		// Only answers from the terms worker are acted on; other workers are ignored.
		if(worker instanceof LocationTermsAgreeInfoWorker){
			LocationTermsAgreeInfoWorker temp = (LocationTermsAgreeInfoWorker)worker;
			// The result code is read from the first header entry; only "000" and "703" are
			// handled specially.
			String resultCode = temp.getHeaderInfo().get(0).getValue("resultCd");
			if (resultCode.equals("000")) {
				locationTermsInfo = temp.getBodyInfo();
				if(locationTermsInfo != null && locationTermsInfo.size() > 0){
					// Only an exact "Y" saves directly; any other value, and an empty or null
					// body, opens the terms screen.
					if(TextUtils.equals(locationTermsInfo.get(0).getValue("locTermsAgreeYn"), "Y")){
						addHotspot(ssidInput.getText().toString(), passwordInput.getText().toString());
					} else {
						Intent popupPage = new Intent(this, AcceptTermsActivity.class);
						popupPage.putExtra(INTENT_KEY_TERMS, "network_add");
						popupPage.putExtra(INTENT_KEY_SSID, ssidInput.getText().toString());
						startActivityForResult(popupPage, REQUEST_CODE_NETWORKADD);
					}
				}else {
					Intent popupPage = new Intent(this, AcceptTermsActivity.class);
					popupPage.putExtra(INTENT_KEY_TERMS, "network_add");
					popupPage.putExtra(INTENT_KEY_SSID, ssidInput.getText().toString());
					startActivityForResult(popupPage, REQUEST_CODE_NETWORKADD);
				}
			} else if(resultCode.equals("703")){
				Intent popupPage = new Intent(this, AcceptTermsActivity.class);
				popupPage.putExtra(INTENT_KEY_TERMS, "network_add");
				popupPage.putExtra(INTENT_KEY_SSID, ssidInput.getText().toString());
				startActivityForResult(popupPage, REQUEST_CODE_NETWORKADD);
			} else {
				// Any other code is shown to the user with the code in brackets, for example
				// "[500]".
				com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
			}
			// The progress dialog is dismissed on every result branch here. On the "Y" branch,
			// addHotspot has just shown a dialog and this call may close it. On the other
			// branches, the dialog opened in requestLocationTermsAgreeInfo is closed.
			ProgressDialogUtility.dismissProgressDialog();
		}
	}

	/**
	 * A failed request closes the progress dialog opened in requestLocationTermsAgreeInfo, and a
	 * network or parsing failure is shown, so the user can try again.
	 */
	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		ProgressDialogUtility.dismissProgressDialog();
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		ProgressDialogUtility.dismissProgressDialog();
		com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		ProgressDialogUtility.dismissProgressDialog();
		com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		ProgressDialogUtility.dismissProgressDialog();
		com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		ProgressDialogUtility.dismissProgressDialog();
	}
	
	/**
	 * Cancelling the progress dialog does nothing here.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
	}

	private void requestLocationTermsAgreeInfo(String token, String phoneId ){
		// Opened before the request and closed by whichever listener callback receives the
		// outcome.
		ProgressDialogUtility.showProgressDialog(NetworkAddActivity.this, this);
		String url = String.format(getResources().getString(R.string.request_agree_info_location_terms),
				RequestHelper.getServerUrl());
		String method = "location.getlocagreeinfo";
		Map<String, String> userParam = new HashMap<>();
		
		// If building a parameter throws, the stack trace is printed and the request is still sent
		// with the parameters already put.
		try {
			userParam.put("uuid", token);
			userParam.put("phoneId", Util.clippingText(phoneId));
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The outcome arrives through this activity's IContentListListener callbacks.
        RequestHelper.requestSgw(method, url, JsonUtil.mapToJsonString(userParam), this, null, handler);
	}

	private void addHotspot(final String ssid, final String password){
		// This dialog stays open through requestPhoneIdList and is closed only where the flow
		// finishes.
		ProgressDialogUtility.showProgressDialog(this, this);
		AmbaConnection.getInstance().addHotspot(ssid, password, new AmbaResultListener() {
			@Override
			public void onResult(boolean succeeded) {
				// Only models that support the communication type get a phone id written. Others
				// finish right away, with the dialog closed later in onDestroy.
				if(modelFunction.supportsCommunicationtype()){
					requestPhoneIdList(ssid, password);
				} else{
					finish();
				}
			}
		});
	}

	public void requestPhoneIdList(final String ssid, final String password) {
		// Asks the camera for its "phone_id_info" data and parses the raw bytes into HotspotList
		// entries.
		mAmbaConn.getHotspotList(new AmbaFile.HotspotResuleListener() {
			@Override
			public void onHotspotResult(byte[] hotspotResult) {
				// A null reply ends the flow without writing any phone id.
				if (hotspotResult == null) {
					ProgressDialogUtility.dismissProgressDialog();
					finish();
				} else {
					hotspotList = mAmbaConn.getPhoneIdArrayList(hotspotResult);
					boolean found = false;
					// Assign the phone id to the entry matching the newly added network
					for (int i = 0; i < hotspotList.size(); i++) {
						// An entry matches only if both SSID and password equal the values just
						// saved.
						if (TextUtils.equals(hotspotList.get(i).ssid, ssid) && TextUtils.equals(hotspotList.get(i).password, password)) {
							found = true;
							final AmbaConnection.HotspotList hotspotListSetPhoneId = hotspotList.get(i);
							// Every matching entry gets its own setPhoneId call, and each callback
							// closes the dialog and finishes the screen.
							mAmbaConn.setPhoneId(new AmbaResultListener() {
								@Override
								public void onResult(boolean succeeded) {
									ProgressDialogUtility.dismissProgressDialog();
									finish();
								}
							}, hotspotListSetPhoneId.index, hotspotListSetPhoneId.ssid, hotspotListSetPhoneId.password, mRuntimeEnv.getDeviceUUID() + hotspotListSetPhoneId.ssid);
							Logger.d("DEVTEST", "getHotspotList = " + hotspotListSetPhoneId.toString());
						}
					}
					// With no matching entry there is no phone id to set, and the flow ends as for
					// a null list.
					if (!found) {
						ProgressDialogUtility.dismissProgressDialog();
						finish();
					}
				}
			}
		}, "phone_id_info");
	}

	@Override
	protected void onActivityResult(int reqCode, int result, Intent data) {
		Logger.v(TAG, "onActivityResult: reqCode=" + reqCode + " result=" + result);

		// Results for other request codes are only passed on to the superclass.
		if(reqCode==REQUEST_CODE_NETWORKADD) {
			Logger.v(TAG, "Result from : " + result);
			// DONE saves using the fields' current text, and BACK closes the screen. Any other
			// result leaves the screen open.
			if(result == AcceptTermsActivity.RESULT_CODE_DONE) {
				Logger.d("DEVLOG", "RESULT_CODE_DONE");
				addHotspot(ssidInput.getText().toString(), passwordInput.getText().toString());
			} else if(result == AcceptTermsActivity.RESULT_CODE_BACK){
				Logger.d("DEVLOG", "RESULT_CODE_BACK");
				finish();
			}
		}
		// Always forwarded, so the base activity also sees every result.
		super.onActivityResult(reqCode, result, data);
	}

	@Override
	public void onAmbaStateChanged() {
		super.onAmbaStateChanged();
		// Every save goes through the camera connection, so the screen closes once the camera is
		// no longer connected.
		if(AmbaConnection.getInstance().getConnectionState().equals(Enums.AmbaConnectionState.NotConnected)) {
			finish();
		}
	}
}
