/*
 * Lists the geofences registered for one device uuid and lets the user add one, delete one, or
 * switch monitoring on and off. onActivityCreated reads the uuid and, if it is not empty, requests
 * the list. Every request goes through RequestHelper.requestSgw with this fragment as listener,
 * and onListCompleted tells the replies apart by worker type. Delete and monitoring requests carry
 * a header property (the row position or the wanted state) that the reply handler reads back, so
 * local state changes only after a "000" result. geoFenceList is shared by the title bar, delete
 * and reply code, and its first entry also carries the "geofenceYn" monitoring flag.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.GeoFenceSettingListAdapter;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.GeoFenceListEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.GeoFenceDeleteWorker;
import com.pritabex.lima.network.worker.GeoFenceListWorker;
import com.pritabex.lima.network.worker.GeoFenceMonitoringModifyWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GeoFenceSettingFrag extends MachLinkFragment implements View.OnClickListener, IContentListListener {

	private final static String TAG = "GeoFenceSettingFrag";
	
	/**
	 * Codes passed to showMessageDialog to choose the dialog text and what its confirm button
	 * does.
	 */
	private final int DIALOG_MONITORING_START = 0;
	private final int DIALOG_ADD_EXCEED = 1;
	
	private ListView listView;
	private Button monitoringButton;
	private TextView emptyTextView;

	private GeoFenceSettingListAdapter adapter;

	/**
	 * Created when the fragment is constructed and passed with every requestSgw call made here.
	 */
	private Handler handler = new Handler();

	/**
	 * Device id taken from the "uuid" argument in onActivityCreated; it is sent in every request
	 * body and forwarded to GeoFenceAddFrag.
	 */
	private String uuid = "";

	/**
	 * Null until the first list reply, replaced whole by each list reply and edited in place by
	 * delete replies; after the last row is deleted it holds one placeholder entry without a
	 * "geofenceId".
	 */
	private ArrayList<GeoFenceListEntry> geoFenceList = null;
	
	
	public GeoFenceSettingFrag() {
		// Required empty public constructor
	}


	protected TitleBarFrag.TitlebarListener mTitlebarListener = new TitleBarFrag.TitlebarListener() {
		@Override
		public void onButton(TitleBarFrag.ButtonIndex index, TitleBarFrag.ButtonType type) {
			if (type == TitleBarFrag.ButtonType.BACK) {
				// 이전 페이지로 이동
				FragmentActivity activity = mActivity;
				if (activity != null) {
					try {
						activity.getSupportFragmentManager().popBackStack();
					} catch (Exception ignored) { }
				}
			} else if (type == TitleBarFrag.ButtonType.ADD) {
				// The cap is 20 entries: with 20 rows size() > 19 holds and the exceed dialog is
				// shown instead. A null list (no reply yet) still lets the add screen open.
				if (geoFenceList != null && geoFenceList.size() > 19) {
					showMessageDialog(DIALOG_ADD_EXCEED);
				} else {
					Fragment fragment = new GeoFenceAddFrag();
	            	Bundle args = new Bundle();
	            	// The add screen gets the same uuid so that a new geofence belongs to the same
	            	// device.
	            	args.putString("uuid", uuid);
	            	fragment.setArguments(args);
	            	mActivity.stackFragment(fragment);
				}
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Arguments must have been set by whoever created the fragment; an empty or missing uuid
		// skips the list request, leaving the views as the layout defines them.
		uuid = getArguments().getString("uuid");
		if (!TextUtils.isEmpty(uuid)) {
			requestGeoFenceList();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_list_button_layout, container, false);

		listView = (ListView) v.findViewById(R.id.frag_list_button_listview);
		// The adapter is given this fragment; onClick expects delete-button views that carry their
		// row position as a tag stored under the button's own id. The adapter is attached to
		// listView only after a non-empty list reply.
		adapter = new GeoFenceSettingListAdapter(this);
		RuntimeEnv env = RuntimeEnv.getInstance(mActivity);
		adapter.setTypeface(env.getTypeface());

		monitoringButton = (Button) v.findViewById(R.id.frag_list_button_button);
		// The label starts as "start" until a list reply sets it from the first entry's
		// geofenceYn.
		monitoringButton.setText(getString(R.string.geo_fence_monitoring_start));
		monitoringButton.setOnClickListener(this);
		
		emptyTextView = (TextView) v.findViewById(R.id.frag_list_button_textview);
		emptyTextView.setText(getString(R.string.geofence_empty_text));
		
		mActivity.applyTypefaceRecursive((ViewGroup) v);

		return v;
	}
	
	
	@Override
	public void onClick(View v) {
		// The toggle follows the cached RuntimeEnv flag, not the button label: starting first asks
		// for confirmation through DIALOG_MONITORING_START, while stopping is sent at once.
		if (v == monitoringButton) {
			RuntimeEnv env = RuntimeEnv.getInstance(getActivity());
			if (!env.getMonitoringGeofence()) {
				showMessageDialog(DIALOG_MONITORING_START);
			} else {
				setMonitoring(false);
			}
		} else if (v.getId() == R.id.list_item_geofence_setting_delete_button) {
			Object positionObj = v.getTag(R.id.list_item_geofence_setting_delete_button);
			if (positionObj != null) {
				// toString lets the tag be either an Integer or a String; a non-numeric tag makes
				// parseInt throw.
				int position = Integer.parseInt(positionObj.toString());
				// Delete
				deleteGeoFence(position);
			}
		}
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// Title, buttons and listener are set again on every resume, so this screen takes the
		// title bar back when it returns to the front.
		mTitlebar.setTitle(R.string.geo_fence_setting);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.ADD);
		mTitlebar.showBadgeButton(false);
		mTitlebar.setListener(mTitlebarListener);
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 지오펜스 삭제 request
	private void deleteGeoFence(int position) {
		String url = String.format(getResources().getString(R.string.request_geofence_delete), RequestHelper.getServerUrl());
		Map<String, String> params = new HashMap<String, String>();
		// The position is both used here to look up the geofenceId and sent as a header property,
		// so the reply handler knows which row to remove without searching by id.
		params.put("geofenceId", geoFenceList.get(position).getValue("geofenceId"));
		params.put("uuid", uuid);
		String jsonStr = JsonUtil.mapToJsonString(params); 

		HashMap<String, String> headerProperty = new HashMap<String, String>();
		headerProperty.put("position", String.valueOf(position));
		RequestHelper.requestSgw("geofence.delete", url, jsonStr, this, headerProperty, handler);
	}
	
	// 지오펜스 List request
	private void requestGeoFenceList() {
		String url = String.format(getResources().getString(R.string.request_geofence_list), RequestHelper.getServerUrl());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		String jsonStr = JsonUtil.mapToJsonString(params);

		// No header property is needed because a list reply replaces the whole list.
		RequestHelper.requestSgw("geofence.list", url, jsonStr, this, null, handler);
	}
	
	// 지오펜스 모니터링 start / stop
	private void setMonitoring(boolean start) {
		// The requested state travels as a request header property, and the local flag and the
		// button label change only on a "000" reply, so a failed request leaves both as they were.
		HashMap<String, String> headerProperty = new HashMap<String, String>();
		headerProperty.put("useYn", start ? "Y" : "N");
		
		String url = String.format(getResources().getString(R.string.request_geofence_monitoring_modify), RequestHelper.getServerUrl());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("useYn", start ? "Y" : "N");
		String jsonStr = JsonUtil.mapToJsonString(params);

		RequestHelper.requestSgw("geofence.monitoring.modify", url, jsonStr, this, headerProperty, handler);
	}
	
	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");

		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		// A list failure is only logged, with no toast, unlike network, block and parsing
		// failures.
		Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
		if (worker instanceof GeoFenceListWorker) {
			GeoFenceListWorker listWorker = (GeoFenceListWorker) worker;
			// The body becomes the new geoFenceList before resultCd is checked, so a non-"000"
			// reply still replaces the list while leaving the views as they were.
			geoFenceList = listWorker.getBodyInfo();
			
			ArrayList<HeaderEntry> headerEntryList = listWorker.getHeaderInfo();
			String resultCode = headerEntryList.get(0).getValue("resultCd");
			
			// On "000", an empty body or a first entry without a geofenceId counts as "no
			// geofences"; that is the same shape as the placeholder the delete branch leaves
			// behind. The monitoring button is disabled in that case.
			if (TextUtils.equals(resultCode, "000")) {
				// 성공
				
				if (geoFenceList.size() == 0 || TextUtils.isEmpty(geoFenceList.get(0).getValue("geofenceId"))) {
					// 등록된 지오펜스 없음
					listView.setVisibility(View.GONE);
					emptyTextView.setVisibility(View.VISIBLE);

	        		monitoringButton.setEnabled(false);
				} else {
					RuntimeEnv env = RuntimeEnv.getInstance(getActivity());
					listView.setVisibility(View.VISIBLE);
					emptyTextView.setVisibility(View.GONE);
					adapter.setDataSet(geoFenceList);
					listView.setAdapter(adapter);

					monitoringButton.setEnabled(true);
					// Only the first entry's geofenceYn decides the state, and anything but "Y"
					// counts as off; for example "N" or a missing value sets the flag to false and
					// the label to "start".
					if (!TextUtils.equals(geoFenceList.get(0).getValue("geofenceYn"), "Y")) {
		        		env.setMonitoringGeofence(false);
						monitoringButton.setText(getString(R.string.geo_fence_monitoring_start));
					} else {
		        		env.setMonitoringGeofence(true);
						monitoringButton.setText(getString(R.string.geo_fence_monitoring_stop));
					}
				}
			} else {
				// 실패
				Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
			}
			
		} else if (worker instanceof GeoFenceMonitoringModifyWorker) {
			GeoFenceMonitoringModifyWorker monitorWorker = (GeoFenceMonitoringModifyWorker) worker;
			ArrayList<HeaderEntry> headerEntryList = monitorWorker.getHeaderInfo();
			String resultCode = headerEntryList.get(0).getValue("resultCd");
			
			if (TextUtils.equals(resultCode, "000")) {
				// 성공
				RuntimeEnv env = RuntimeEnv.getInstance(getActivity());
        		// The flag and the label follow the state setMonitoring asked for, because this
        		// reply carries no state of its own.
        		String useYn = request.getHeaderProperty().get("useYn");
        		// Example: setMonitoring(false) sends "N"; a "000" reply then sets the flag to
        		// false and the label back to "start".
        		env.setMonitoringGeofence(TextUtils.equals(useYn, "Y"));
        		if (!TextUtils.equals(useYn, "Y")) {
        			// 시작
        			monitoringButton.setText(getString(R.string.geo_fence_monitoring_start));
        		} else {
        			// 중지
        			monitoringButton.setText(getString(R.string.geo_fence_monitoring_stop));
        		}
			} else {
				// 실패
				Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
			}
			
		} else if (worker instanceof GeoFenceDeleteWorker) {
			GeoFenceDeleteWorker deleteWorker = (GeoFenceDeleteWorker) worker;
			ArrayList<HeaderEntry> headerEntryList = deleteWorker.getHeaderInfo();
			String resultCode = headerEntryList.get(0).getValue("resultCd");
			
			if (TextUtils.equals(resultCode, "000")) {
				// 성공
				HashMap<String, String> headerProperty = request.getHeaderProperty();
				if (headerProperty != null) {
					// The position comes from the header property set in deleteGeoFence.
					// geofenceYn is read from index 0 before the removal, so the flag survives
					// even when row 0 is the one deleted.
					int position = Integer.parseInt(headerProperty.get("position"));
					String geofenceYn = geoFenceList.get(0).getValue("geofenceYn");
					// Example: with three rows, deleting position 1 leaves two rows and adds no
					// placeholder.
					geoFenceList.remove(position);
					
					if (geoFenceList.size() == 0) {
						// 모두 삭제됨 -> geofenceYn flag 때문에 빈 객체 하나 추가해줘야함
						GeoFenceListEntry geoFenceListEntry = new GeoFenceListEntry();
						geoFenceListEntry.setValue("uuid", uuid);
						geoFenceListEntry.setValue("geofenceYn", geofenceYn);
						geoFenceList.add(geoFenceListEntry);
						
		        		// With only the placeholder left, the views switch to the same empty state
		        		// that a list reply with no geofences produces.
		        		monitoringButton.setEnabled(false);
						listView.setVisibility(View.GONE);
						emptyTextView.setVisibility(View.VISIBLE);
					}

					// Refreshes the rows after both a partial and a full deletion; the adapter
					// shares its data set with geoFenceList through setDataSet.
					adapter.notifyDataSetChanged();
				}
			} else {
				// 실패
				Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCode + "]");
			}
		}
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
	}

	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");

		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");

		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}
	
	/**
	 * Only BUTTON_2 (confirm) is visible. For DIALOG_MONITORING_START, pressing it sends
	 * setMonitoring(true); DIALOG_ADD_EXCEED only informs. Any other code shows a dialog with just
	 * the title and the button.
	 */
	public void showMessageDialog(int whichDialog) {
		MessageDialog messageDialog = new MessageDialog(mActivity);
		messageDialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
		messageDialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
		messageDialog.setTitle(R.string.information);

		if (whichDialog == DIALOG_MONITORING_START) {
			messageDialog.setMainText(getResources().getString(R.string.dialog_geofence_monitoring_start));
			DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
				@Override
				public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
					if (index == DialogBase.ButtonIndex.BUTTON_2) {
						setMonitoring(true);
					}
					return true;
				}
			};
			messageDialog.setListener(dialogListener);

		} else if (whichDialog == DIALOG_ADD_EXCEED) {
			messageDialog.setMainText(getResources().getString(R.string.dialog_geofence_add_exceed));
			DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {
				@Override
				public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
					return true;
				}
			};
			messageDialog.setListener(dialogListener);
		}
		messageDialog.show();
	}
}
