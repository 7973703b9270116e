/*
 * Lets the user pick a point on a Google map, draws a circular geofence of the chosen radius
 * around it and sends it to the server as a new geofence. The screen first tries one
 * current-location fix, or shows a GPS settings dialog that closes the screen. After that, map
 * taps and radius picks redraw the fence through drawFence, and updateAddress reverse-geocodes the
 * point into the address field. The shared state is selectedLatLng, address, radiusText and
 * notiText. Save reads all four in requestCreateGeoFence, and onListCompleted closes the screen
 * when the server answers with result code "000".
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.ListDialog;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.GeoFenceCreateWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.LocationUtility;
import com.pritabex.lima.util.Logger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeoFenceAddFrag extends MachLinkFragment implements View.OnClickListener, OnMapReadyCallback, IContentListListener {
	private static final String TAG = "GeoFenceAddFrag";
	private GoogleMap map;
	private String uuid;

	private TextView addressText;
	private LinearLayout radiusLayout;
	private LinearLayout notiLayout;
	private TextView radiusText;
	private TextView notiText;
	/**
	 * Rows of {display label, value}. Column 0 is shown in radiusText and column 1 is the value
	 * sent to the server and used as the circle radius. Filled in onCreateView with the mile or km
	 * table.
	 */
	private String[][] radiusTable;

	private final int messageDialogType = 0;
	private final int radiusDialogType = 1;
	private final int notiDialogType = 2;

	private final String zoomTypeDefault = "type_default";
	private final String zoomTypeNoChange = "type_no_change_zoom";

	private final int initialIndex = 0;

	private LatLng selectedLatLng;
	/**
	 * Geocoded address line of the last point. It stays empty until a geocode succeeds, and Save
	 * treats empty as "no location chosen".
	 */
	private String address = "";

	/**
	 * Server values matched by position to the R.array.geo_fence_noti labels: the first label
	 * sends "1", the second "2" and the third "0".
	 */
	private final String[] notiValues = {"1", "2", "0"};

	/**
	 * Message 0 is the 10 second timeout posted by requestCurrentLocation, which stops location
	 * updates if no fix has arrived. The same handler is also passed to RequestHelper.requestSgw.
	 * Returning false leaves any other message unhandled here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			if(msg.what == 0) {
				LocationUtility.requestRemoveUpdate();	//stop to receive location update event
			}
			return false;
		}
	});

	protected TitleBarFrag.TitlebarListener mTitlebarListener = new TitleBarFrag.TitlebarListener() {
		@Override
		public void onButton(TitleBarFrag.ButtonIndex buttonIndex, TitleBarFrag.ButtonType buttonType) {
			// Back asks whether to leave without saving. Save sends the request only after a point
			// has been geocoded, and otherwise shows a hint toast.
			if(buttonType == TitleBarFrag.ButtonType.BACK) {
				showMessageDialog(messageDialogType);
			} else if(buttonType == TitleBarFrag.ButtonType.SAVE) {
				if(!TextUtils.isEmpty(address)) {
					requestCreateGeoFence();

				} else {
					Util.showToast(getContext(), getString(R.string.main_map_location_info_noti));
				}
			}
		}
	};

	/**
	 * Redraws the whole overlay. map.clear() removes the previous circle and marker, so only one
	 * fence is ever shown. A null point, for example a radius change before any point is chosen,
	 * leaves the map untouched. zoomTypeNoChange only recenters and keeps the user's zoom, while
	 * any other type also resets the zoom to level 11.
	 */
	private void drawFence(LatLng latLng, String type) {
		if(latLng == null) {
			return;
		}
		selectedLatLng = latLng;
		// The radius comes from the table value for the current label, not from the label text
		// itself.
		int radiusValue = Integer.parseInt(getRadiusValue());
		double radius = radiusValue;
		if(map != null) {
			map.clear();
			CircleOptions circleOptions = new CircleOptions().center(latLng)
					.fillColor(Color.parseColor("#59ee3124"))
					.strokeWidth(0)
					.radius(radius);	//unit is meter
			map.addCircle(circleOptions);
			map.addMarker(new MarkerOptions().position(latLng).
					icon(BitmapDescriptorFactory.fromResource(R.drawable.map_fence_spot)).anchor(0.5f, 0.5f));
			if(TextUtils.equals(type, zoomTypeNoChange)) {
				map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			} else {
				//reset zoom level
				map.moveCamera(
						CameraUpdateFactory.newLatLngZoom(latLng, 11));
			}
			map.getUiSettings().setMapToolbarEnabled(false);
		}
	}

	/**
	 * Asks the Geocoder for at most one result and uses its first address line. On a Korean
	 * default locale the localized country name is stripped from it. The field and the address
	 * member change only when a non-empty line comes back. An IOException or an empty result keeps
	 * the previous address, even though the fence has already moved.
	 */
	private void updateAddress(LatLng latLng) {
		double latitude = latLng.latitude;
		double longitude = latLng.longitude;

		Geocoder geocoder = new Geocoder(DashcamApplication.getContext());
		List<Address> addresses;

		try {
			// 1 is the maximum number of results to return
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if(addresses != null && addresses.size() > 0) {
				String addressLine = addresses.get(0).getAddressLine(0).toString();
				if(!TextUtils.isEmpty(addressLine)) {
					String locale = Locale.getDefault().toString();
					if(TextUtils.equals(locale, Locale.KOREA.toString())
							|| TextUtils.equals(locale, Locale.KOREAN.toString())) {
						if(addressLine.contains(getString(R.string.republic_of_korea))) {
							addressLine = addressLine.replace(getString(R.string.republic_of_korea), "").trim();
						}
					}
					// The visible text combines the address with the radius label, while address
					// keeps only the bare line that is sent as the fence name.
					addressText.setText(addressLine + " " + getString(R.string.radius) + " " + radiusText.getText().toString());
					address = addressLine;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeFragment() {
		if(mActivity != null) {
			try {
				mActivity.getSupportFragmentManager().popBackStack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps the label shown in radiusText to its table value. For a row {"5 km", "5000"}, the label
	 * "5 km" returns "5000". Text not found in column 0 is returned unchanged.
	 */
	private String getRadiusValue() {
		String value = radiusText.getText().toString();
		for(int i = 0; i < radiusTable.length; i++) {
			if(TextUtils.equals(value, radiusTable[i][0])) {
				return radiusTable[i][1];
			}
		}
		return value;
	}

	private void requestCurrentLocation() {
		// Location is requested only when checkPlayServices() is not 2. Otherwise the screen stays
		// without a point until the user taps the map.
		if(LocationUtility.checkPlayServices() != 2) {
			Message msg = new Message();
			msg.what = 0;
			// Schedules the 10 second stop message that handler turns into
			// LocationUtility.requestRemoveUpdate().
			handler.sendMessageDelayed(msg, 10 * 1000);

			LocationUtility.requestUpdateLocation(new LocationUtility.IRequestLocationListener() {
				@Override
				public void onLocationChanged(Location currentLocation) {
					Log.d("aram", "onLocationChanged(" + currentLocation.toString() + ")");
					// A fix that arrives after the fragment is detached is ignored, so getString
					// and the views are only touched while attached.
					if(isAdded()) {
						// The first fix cancels the pending 10 second stop message; LocationUtility
						// delivers it once and then removes the updates itself.
						handler.removeMessages(0);
						LatLng latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
						// The first fix uses the default zoom so the camera jumps to street level
						// around the user.
						drawFence(latLng, zoomTypeDefault);
						updateAddress(latLng);
					}
				}
			});
		}
	}

	private void requestCreateGeoFence() {
		// The resource string is a format pattern whose placeholder receives the server base URL.
		String url = String.format(getResources().getString(R.string.request_geofence_create), RequestHelper.getServerUrl());
		Map<String, String> value = new HashMap<>();
		String encodedName = "";
		if(!TextUtils.isEmpty(address)) {
			// The fence name is the Base64 of the address bytes. Base64.DEFAULT wraps lines and
			// adds a trailing line break, so the server receives that form.
			encodedName = new String(Base64.encode(address.getBytes(), Base64.DEFAULT));
		}
		String notiValue = "";
		String[] noti = getResources().getStringArray(R.array.geo_fence_noti);
		// Finds the position of the chosen label in the notification array and sends the
		// notiValues entry at that position. If no label matches, notificationType is sent as "".
		for(int i = 0; i < noti.length; i++) {
			if(TextUtils.equals(notiText.getText(), noti[i])) {
				notiValue = notiValues[i];
				break;
			}
		}

		value.put("uuid", uuid);
		value.put("name", encodedName);
		value.put("lat", String.valueOf(selectedLatLng.latitude));
		value.put("lng", String.valueOf(selectedLatLng.longitude));
		value.put("radius", getRadiusValue());
		value.put("notificationType", notiValue);

		// Results come back through the IContentListListener callbacks of this fragment, such as
		// onListCompleted.
		RequestHelper.requestSgw("geofence.create", url, JsonUtil.mapToJsonString(value), this, null, handler);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arg = getArguments();
		// uuid identifies the target of the new fence and is sent unchanged in the create request.
		uuid = arg.getString("uuid");
	}

	@Override
	public void onBackPressed() {
		showMessageDialog(messageDialogType);
	}

	@Override
	public void onClick(View view) {
		int type = 0;
		// Only the radius and notification rows open a picker, and clicks from any other view are
		// ignored.
		if(view == radiusLayout) {
			type = radiusDialogType;
		} else if(view == notiLayout) {
			type = notiDialogType;
		} else {
			return;
		}
		showListDialog(type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_geofence_add, container, false);
		addressText = (TextView) v.findViewById(R.id.frag_geo_fence_add_address);

		radiusLayout = (LinearLayout) v.findViewById(R.id.frag_geo_fence_add_radius_layout);
		radiusLayout.setOnClickListener(this);
		radiusText = (TextView) v.findViewById(R.id.frag_geo_fence_add_radius_text);
		String countryCode = com.pritabex.lima.util.Util.getCountryCode();
		// UK and US users get the mile table and everyone else the km table. Both start at row
		// index 5, so each table needs at least six rows.
		if(countryCode.equalsIgnoreCase("gb") || countryCode.equalsIgnoreCase("us")) {
			radiusTable = com.pritabex.lima.util.Util.getRadius("mile");
			radiusText.setText(radiusTable[5][0]);
		} else {
			radiusTable = com.pritabex.lima.util.Util.getRadius("km");
			radiusText.setText(radiusTable[5][0]);
		}

		notiLayout = (LinearLayout) v.findViewById(R.id.frag_geo_fence_add_noti_layout);
		notiLayout.setOnClickListener(this);
		notiText = (TextView) v.findViewById(R.id.frag_geo_fence_add_noti_text);

		// The map fragment is looked up in the activity's platform fragment manager, not in a
		// child manager. onDestroyView removes it from there again.
		MapFragment mapFragment = (MapFragment) mActivity.getFragmentManager()
				.findFragmentById(R.id.frag_geo_fence_add_map);
		mapFragment.getMapAsync(this);

		mActivity.applyTypefaceRecursive((ViewGroup) v);

		// Without location services the GPS dialog is shown, and every way out of it closes this
		// screen.
		if(LocationUtility.isPlacementInfoOn()) {
			requestCurrentLocation();
		} else {
			showGPSSettingDialog();
		}
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the map fragment that the layout registered with the activity, so a later
		// inflation of this layout can add it again.
		MapFragment mapFragment = (MapFragment) mActivity.getFragmentManager()
				.findFragmentById(R.id.frag_geo_fence_add_map);
		if(mapFragment != null) {
			mActivity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
		}
	}

	@Override
	public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
		if(worker instanceof GeoFenceCreateWorker) {
			// The result code is read from the first header entry. Only "000" counts as success
			// and pops this screen, while other codes are shown in a toast.
			String resultCd = ((GeoFenceCreateWorker) worker).getHeaderInfo().get(0).getValue("resultCd");
			if(TextUtils.equals(resultCd, "000")) {
				closeFragment();
			} else {
				Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + resultCd + "]");
			}
		}
	}

	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onListFailed(" + worker + ", " + request + ")");
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		// Every map tap moves the fence to the tapped point, keeps the current zoom and geocodes
		// the new point.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				drawFence(latLng, zoomTypeNoChange);
				updateAddress(latLng);
			}
		});
	}

	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + request + ")");
		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + request + ")");
		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onParsingException(" + worker + ", " + request + ")");
		Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title bar is shared, so its title, buttons and listener are set again on each resume
		// so that this screen owns them.
		mTitlebar.setTitle(R.string.geo_fence_add);
		mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.SAVE);
		mTitlebar.showBadgeButton(false);
		mTitlebar.setListener(mTitlebarListener);
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + request + ")");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void showGPSSettingDialog() {
		MessageDialog dialog = new MessageDialog(mActivity);
		dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
		dialog.setTitle(R.string.information);

		String mainText = getResources().getString(R.string.dialog_gps_body);
		dialog.setMainText(mainText);
		dialog.setListener(new DialogBase.DialogListener() {
			@Override
			public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {
				// Confirming opens the system location settings and closes this screen, so the
				// user has to reopen it once location is on.
				if(buttonIndex == DialogBase.ButtonIndex.BUTTON_1) {
					dialog.dismiss();
					Intent gpsOptionsIntent = new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(gpsOptionsIntent);
					closeFragment();
				}
				return true;
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				dlg.dismiss();
				closeFragment();
			}
		});

		dialog.show();
	}

	public void showListDialog(int radiusOrNoti) {
		ListDialog dialog = new ListDialog(mActivity);
		// Both dialog buttons are hidden, so a choice is made only by tapping a list item, which
		// also dismisses the dialog.
		dialog.setCheckType(PopupListAdapter.CheckType.NONE);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_1).setVisibility(View.GONE);
		dialog.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);

		ListDialog.ListDialogListener popupListener = null;
		if(radiusOrNoti == radiusDialogType) {
			String[] radius = new String[radiusTable.length];
			for(int i = 0; i < radiusTable.length; i++) {
				radius[i] = radiusTable[i][0];
				dialog.addListItem(new PopupListAdapter.PopupListItem(radius[i]));
			}
			popupListener = new ListDialog.ListDialogListener() {
				@Override
				public void onItemClicked(String text, Dialog listDialog) {
					if(text != null) {
						radiusText.setText(text);
						// Redraws the fence at the current point with the new radius without
						// changing zoom. With no point chosen yet, only the labels change.
						drawFence(selectedLatLng, zoomTypeNoChange);
						// Rebuilds the label from the stored address, so it reads as just the
						// radius if nothing has been geocoded.
						addressText.setText(address + " " + getString(R.string.radius) + " " + text);
					}
					if(listDialog != null) listDialog.dismiss();
				}

				@Override
				public void onSubmit(String... results) {}
			};
			dialog.setListener(popupListener);
		} else if(radiusOrNoti == notiDialogType) {
			String[] noti = getResources().getStringArray(R.array.geo_fence_noti);
			for(int i = 0; i < noti.length; i++) {
				dialog.addListItem(new PopupListAdapter.PopupListItem(noti[i]));
			}

			popupListener = new ListDialog.ListDialogListener() {
				@Override
				public void onItemClicked(String text, Dialog listDialog) {
					if(text != null) {
						// Only the label is stored here. It is mapped to a server value at save
						// time in requestCreateGeoFence.
						notiText.setText(text);
					}
					if(listDialog != null) listDialog.dismiss();
				}

				@Override
				public void onSubmit(String... results) {}
			};
			dialog.setListener(popupListener);
		}
		dialog.show();
	}

	public void showMessageDialog(int dialogType) {
		MessageDialog dialog = new MessageDialog(mActivity);
		String mainText = "";
		if(dialogType == messageDialogType) {
			dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.do_not_save);
			dialog.setButtonText(DialogBase.ButtonIndex.BUTTON_2, R.string.btn_confirm);
			dialog.setTitle(R.string.information);
			mainText = getResources().getString(R.string.dialog_geofence_save_body);
			dialog.setMainText(mainText);
			dialog.setListener(new DialogBase.DialogListener() {
				@Override
				public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex buttonIndex) {
					// "Do not save" closes the screen. The confirm button only shows a toast when
					// no address is set and otherwise leaves the screen open. Returning true is
					// passed back to MessageDialog.
					if(buttonIndex == DialogBase.ButtonIndex.BUTTON_1) {
						closeFragment();
					} else if(buttonIndex == DialogBase.ButtonIndex.BUTTON_2) {
						if(TextUtils.isEmpty(address)) {
							Util.showToast(getContext(), getString(R.string.main_map_location_info_noti));
						}
					}
					return true;
				}
			});
		}
		dialog.show();
	}
}
