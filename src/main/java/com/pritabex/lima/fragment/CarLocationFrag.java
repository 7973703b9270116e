/*
 * Shows where a vehicle is on a map, using the latest drive-log entry fetched from the server for
 * the uuid passed in the arguments. A first request is sent from onActivityCreated, and the
 * handler repeats it every 10 seconds while the fragment is resumed. Each response reaches
 * onListCompleted, which redraws the markers, fills the address, time and speed views, and picks a
 * camera move from the "type" header sent along with the request. The phone's own position is
 * fetched on demand or after the first car fix and kept in currentLatLng, so every later redraw
 * shows both markers. User drags pause camera following for 5 seconds.
 */
package com.pritabex.lima.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.DriveLogEntry;
import com.pritabex.lima.network.entry.HeaderEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.DriveLogWorker;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.LocationUtility;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 내차위치 확인하기
 */
public class CarLocationFrag extends MachLinkFragment implements View.OnClickListener, IContentListListener {
    private static final String LOG_TAG = "CarLocationFrag";
    /**
     * Message codes for the handler below; each is posted with a delay and can be cancelled
     * through removeMessages before it fires.
     */
    private final int MSG_REMOVE_LOCATION_UPDATE = 0;
    private final int MSG_UPDATE_CAR_LOCATION = 1;
    private final int MSG_ENABLE_CAMERA_FOLLOW = 2;
    /**
     * Header key that carries one of the three type values through a network request, so the
     * response handler knows which camera move to make.
     */
    private final String KEY_TYPE = "type";
    private final String TYPE_MY_LOCATION = "my_location";
    private final String TYPE_CAR_LOCATION = "car_location";
    private final String TYPE_CAR_LOCATION_UPDATE = "car_location_update";
    /**
     * Body of the latest response; only element 0 is read, for coordinates, heading, time and
     * speed.
     */
    private ArrayList<DriveLogEntry> driveLogs = null;
    private String uuid = "";
    private GoogleMap map;
    private LinearLayout myLocationButton;
    private TextView addressView;
    private TextView addressTimeView;
    private TextView perHourView;
    /**
     * Phone position from the last location fix; while null, no own-position marker is drawn and
     * my_location moves no camera.
     */
    private LatLng currentLatLng;
    /**
     * When false, periodic updates still redraw the markers but leave the camera where the user
     * put it.
     */
    private boolean cameraFollowEnabled = true;
    /**
     * Keeps the invalid-location dialog from opening more than once per fragment instance.
     */
    private boolean gpsDialogShown = false;
    /**
     * Runs the three delayed actions on the looper of the thread that created the fragment; the
     * callback returns false for every message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            if (message.what == MSG_REMOVE_LOCATION_UPDATE) {
                // Timeout path: no fix arrived within 10 seconds of requestCurrentLocation, so
                // location updates are stopped.
                LocationUtility.requestRemoveUpdate();
            } else if (message.what == MSG_UPDATE_CAR_LOCATION) {
                // Polling: fetch the car again, then re-post the same message, so the loop repeats
                // every 10 seconds until onPause, onDestroy or showNotGPSLocationDialog removes
                // it.
                requestCarLocation(TYPE_CAR_LOCATION_UPDATE);

                Message msg = new Message();
                msg.what = MSG_UPDATE_CAR_LOCATION;
                handler.sendMessageDelayed(msg, 10000);
            } else if (message.what == MSG_ENABLE_CAMERA_FOLLOW) {
                // Fires 5 seconds after the most recent suspendCameraFollow call.
                cameraFollowEnabled = true;
            }
            return false;
        }
    });

    public CarLocationFrag() {
    }

    /**
     * Redraws from scratch: clear removes the old markers, so the phone marker and the car marker
     * are both re-added on every call. The type picks the camera move: my_location animates to the
     * phone over 500 ms and pauses following, car_location jumps to the car at zoom 15, and
     * car_location_update recentres without changing zoom, only while following is on. Any other
     * type, including null, leaves the camera alone.
     */
    private void updateMap(String type) {
        map.clear();

        if (currentLatLng != null) {
            map.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_now)));
        }

        //default location
        String lat = "37.402171";
        // Fallback coordinates, used when there is no log or a field is empty or the literal text
        // "null"; each field falls back on its own, so a log with only a valid lng pairs the
        // fallback latitude with that longitude.
        String lng = "127.1083063";

        LatLng carLocation;
        if (driveLogs != null && driveLogs.size() > 0) {
            String strLat = driveLogs.get(0).getValue("lat");
            if (!TextUtils.isEmpty(strLat) && !TextUtils.equals(strLat, "null")) {
                lat = strLat;
            }

            String strLng = driveLogs.get(0).getValue("lng");
            if (!TextUtils.isEmpty(strLng) && !TextUtils.equals(strLng, "null")) {
                lng = strLng;
            }
            carLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

            String azimuth = driveLogs.get(0).getValue("azimuth");
            MarkerOptions marker = new MarkerOptions();
            marker.position(carLocation);
            // The arrow icon is rotated clockwise by the azimuth in degrees, e.g. "90" turns it a
            // quarter turn; with no azimuth it keeps the orientation it is drawn in.
            if (!TextUtils.isEmpty(azimuth) && !TextUtils.equals(azimuth, "null")) {
                marker.rotation(Float.parseFloat(azimuth));
            }
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_spot_arrow));
            map.addMarker(marker);
        } else {
            // No log: the camera target becomes the fallback position, but no car marker is drawn.
            carLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        }

        // The my_location branch is skipped until a fix has set currentLatLng.
        if (TextUtils.equals(type, TYPE_MY_LOCATION) && currentLatLng != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(currentLatLng), 500, null);
            suspendCameraFollow();
        } else if (TextUtils.equals(type, TYPE_CAR_LOCATION)) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(carLocation, 15));
        } else if (TextUtils.equals(type, TYPE_CAR_LOCATION_UPDATE) && cameraFollowEnabled) {
            map.moveCamera(CameraUpdateFactory.newLatLng(carLocation));
        }
    }

    /**
     * Reverse-geocodes at most one result and shows its first address line. On a Korean default
     * locale the localized country name is removed from that line and the rest trimmed. The time
     * view is then filled from the first log's dateTime in a 12-hour form with an AM/PM marker. An
     * empty result list or an IOException leaves both views as they were; the exception is only
     * logged.
     */
    private void showAddress(LatLng latlng) {
        double latitude = latlng.latitude;
        double longitude = latlng.longitude;
        Geocoder geocoder = new Geocoder(DashcamApplication.getContext());

        try {
            List<Address> values = geocoder.getFromLocation(latitude, longitude, 1);
            if (values != null && values.size() > 0) {
                Address address = values.get(0);

                String address_text = address.getAddressLine(0).toString();
                if (!TextUtils.isEmpty(address_text)) {
                    String nation = Locale.getDefault().toString();
                    // Matches either of the two locale strings, the language-and-country form or
                    // the language-only form.
                    if ((TextUtils.equals(nation, Locale.KOREA.toString()) ||
                            TextUtils.equals(nation, Locale.KOREAN.toString())) &&
                            address_text.contains(getString(R.string.republic_of_korea))) {
                        address_text = address_text.replace(getString(R.string.republic_of_korea), "");
                        address_text = address_text.trim();
                    }
                    addressView.setText(address_text);

                    if (driveLogs != null && driveLogs.size() > 0) {
                        String string_time = driveLogs.get(0).getValue("dateTime");
                        // The stored value is 24-hour (yyyyMMddHHmmss).
                        Date date = Util.convertToDate(string_time, "yyyyMMddHHmmss");
                        String address_time = Util.convertToString(date, "yyyy.MM.dd a hh:mm");
                        // Set only when conversion produced text; otherwise the previous time
                        // stays on screen.
                        if (!TextUtils.isEmpty(address_time)) {
                            addressTimeView.setText(address_time);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.d("mapdebug", "address fail");
            e.printStackTrace();
        }
    }

    /**
     * Proceeds for every Play services check result except SERVICE_VERSION_UPDATE_REQUIRED. A
     * 10-second timeout message is posted before updates are requested, so updates stop if no fix
     * comes. The listener stores the fix and redraws with the caller's type, so the camera move
     * depends on who asked.
     */
    private void requestCurrentLocation(String type) {
        if (LocationUtility.checkPlayServices() != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
            final Message msg = new Message();
            msg.what = MSG_REMOVE_LOCATION_UPDATE;
            handler.sendMessageDelayed(msg, 10000);

            LocationUtility.requestUpdateLocation(new LocationUtility.IRequestLocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    Log.d("mapdebug", "onLocationChanged(" + location.toString() + ")");
                    // The first fix cancels the timeout; LocationUtility delivers it once and then
                    // removes the updates itself.
                    handler.removeMessages(MSG_REMOVE_LOCATION_UPDATE);
                    currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    updateMap(type);
                }
            });
        }
    }

    private void requestCarLocation(String type) {
        // The resource is a format string whose placeholder takes the server base URL.
        String url = getResources().getString(R.string.request_drivelog_list);
        url = String.format(url, RequestHelper.getServerUrl());
        try {
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            array.put(uuid);
            // The body asks for the logs of this one uuid; limit is sent as an empty string.
            json.put("uuids", array);
            json.put("limit", "");
            String body = JsonUtil.replaceJsonchar(json.toString());
            HashMap<String, String> headerMap = new HashMap<>();
            // The type travels in the request's header map and comes back through
            // req.getHeaderProperty() in onListCompleted.
            headerMap.put(KEY_TYPE, type);
            RequestHelper.requestSgw("drivelog.list", url, body, this, headerMap, handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call restarts the 5-second window: removing the pending re-enable first means drags at
     * 0 s and 3 s resume following at 8 s, not at 5 s.
     */
    private void suspendCameraFollow() {
        handler.removeMessages(MSG_ENABLE_CAMERA_FOLLOW);
        cameraFollowEnabled = false;
        Message msg = new Message();
        msg.what = MSG_ENABLE_CAMERA_FOLLOW;
        handler.sendMessageDelayed(msg, 5000);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // uuid names the vehicle for every request. With an empty one, no first request is sent
        // and no progress overlay is shown, but onResume still starts the polling loop with that
        // value.
        uuid = getArguments().getString("uuid");
        if (!TextUtils.isEmpty(uuid)) {
            showFullProgress();
            requestCarLocation(TYPE_CAR_LOCATION);
        }
    }

    @Override
    public void onClick(View v) {
        // With location settings off, a dialog offers the system settings instead of requesting a
        // fix.
        if (v == myLocationButton) {
            if (LocationUtility.isPlacementInfoOn()) {
                requestCurrentLocation(TYPE_MY_LOCATION);
            } else {
                showGPSSettingDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_car_location, container, false);
        // The map fragment is looked up in the activity's fragment manager. map stays null until
        // onMapReady runs, and responses that arrive before then draw nothing.
        MapFragment mapFragment = (MapFragment) mActivity.getFragmentManager().findFragmentById(R.id.frag_car_location_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                map = googleMap;
                map.getUiSettings().setMapToolbarEnabled(false);

                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // Only user gestures pause following; camera moves made by updateMap
                        // report other reasons and leave following on.
                        if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                            suspendCameraFollow();
                    }
                });
            }
        });

        myLocationButton = (LinearLayout) root.findViewById(R.id.frag_car_location_my_location_button);
        myLocationButton.setOnClickListener(this);

        addressView = (TextView) root.findViewById(R.id.frag_car_location_address);
        addressTimeView = (TextView) root.findViewById(R.id.frag_car_location_address_time);
        perHourView = (TextView) root.findViewById(R.id.frag_car_location_per_hour);

        this.mActivity.applyTypefaceRecursive((ViewGroup) root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocationUtility.requestRemoveUpdate();
        handler.removeMessages(MSG_UPDATE_CAR_LOCATION);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment belongs to the activity's manager rather than to this fragment, so it
        // is removed explicitly when this view is torn down.
        MapFragment mapFragment = (MapFragment) mActivity.getFragmentManager().findFragmentById(R.id.frag_car_location_map);
        if (mapFragment != null) {
            mActivity.getFragmentManager().beginTransaction().remove(mapFragment).commit();
        }
    }

    @Override
    public void onListCompleted(AbstractContentListWorker worker, ContentListRequest req) {
        if (worker instanceof DriveLogWorker) {
            DriveLogWorker car = (DriveLogWorker) worker;
            driveLogs = car.getBodyInfo();

            ArrayList<HeaderEntry> headerEntry = car.getHeaderInfo();
            // Requires the header list to hold at least one entry.
            String res_cd = headerEntry.get(0).getValue("resultCd");
            if (TextUtils.equals(res_cd, "000")) {
                // Record whether each coordinate came from the log rather than from the fallback.
                boolean lat_chg = false;
                boolean lng_chg = false;

                //default location
                String lat = "37.402171";
                String lng = "127.1083063";

                if (driveLogs != null && driveLogs.size() > 0) {
                    // Without a ready map or the header map, nothing is drawn and no dialog is
                    // shown; only the progress overlay is hidden below.
                    if (map != null) {
                        HashMap<String, String> headerMap = req.getHeaderProperty();
                        if (headerMap != null) {
                            String type = headerMap.get(KEY_TYPE);

                            updateMap(type);

                            String strLat = driveLogs.get(0).getValue("lat");
                            if (!TextUtils.isEmpty(strLat) && !TextUtils.equals(strLat, "null")) {
                                lat = strLat;
                                lat_chg = true;
                            }

                            String strLng = driveLogs.get(0).getValue("lng");
                            if (!TextUtils.isEmpty(strLng) && !TextUtils.equals(strLng, "null")) {
                                lng = strLng;
                                lng_chg = true;
                            }

                            double dlat = Double.parseDouble(lat);
                            double dlng = Double.parseDouble(lng);

                            // Invalid location: both parsed values are exactly 0, or neither field
                            // was usable. E.g. lat "0" with lng "0" triggers it, while lat "0"
                            // with lng "127.5" does not. The dialog is posted 100 ms later, and
                            // the rest of the update still runs.
                            if (0.0 == dlat && 0.0 == dlng || !lat_chg && !lng_chg) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showNotGPSLocationDialog(); //Location 정보가 비정상적입니다.
                                    }
                                }, 100);
                            }

                            // The address is looked up for the same coordinates the car marker
                            // uses, fallback included.
                            showAddress(new LatLng(dlat, dlng));

                            //mile
                            String countryCode = Util.getCountryCode();
                            // Country codes gb and us get miles per hour; every other code gets
                            // km/h.
                            if (countryCode.equalsIgnoreCase("gb") || countryCode.equalsIgnoreCase("us")) {
                                String speed = driveLogs.get(0).getValue("speed");
                                // Converts km/h to mph, for example 100 km/h × 0.621 rounds to 62;
                                // a decimal speed converts too, and a missing one leaves the text.
                                if (!TextUtils.isEmpty(speed) && !TextUtils.equals(speed, "null")) {
                                    long milePerHour = Math.round(Double.parseDouble(speed) * 0.621);
                                    perHourView.setText(milePerHour + " " + getString(R.string.mile_h));
                                }
                            } else { //km
                                // The raw server value is shown, so an empty or "null" speed is
                                // printed as it is.
                                perHourView.setText(driveLogs.get(0).getValue("speed") + " " + getString(R.string.km_h));
                            }

                            // Only after the first car fix, not after periodic updates, is the
                            // phone position also fetched, when location is on. Its redraw uses
                            // car_location again, so the camera returns to the car at zoom 15.
                            if (TextUtils.equals(type, TYPE_CAR_LOCATION) && LocationUtility.isPlacementInfoOn()) {
                                requestCurrentLocation(type);
                            }
                        }
                    }
                } else {
                    // Empty log list: show the dialog, which also stops polling, then draw the
                    // fallback position without a car marker and look up its address.
                    showNotGPSLocationDialog(); //Location 정보가 비정상적입니다.
                    updateMap(TYPE_CAR_LOCATION);
                    showAddress(new LatLng(Double.parseDouble("37.402171"), Double.parseDouble("127.1083063")));
                }
            } else {
                com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti) + " [" + res_cd + "]");
            }

            // Reached for both success and error codes; the failure callbacks hide it too.
            hideFullProgress();
        }
    }

    @Override
    public void onListFailed(AbstractContentListWorker worker, ContentListRequest req) {
        // Ends quietly: the progress overlay is hidden and no toast is shown, unlike the network
        // and parsing failures below.
        Logger.d("CHECKS", "onListFailed(" + worker + ", " + req + ")");
        hideFullProgress();
    }

    @Override
    public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest req) {
        Logger.d("CHECKS", "onNetworkBlock(" + worker + ", " + req + ")");
        hideFullProgress();
        // Network block, network failure and parse errors all show the same generic network toast
        // without a code.
        com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest req) {
        Logger.d("CHECKS", "onNetworkFailed(" + worker + ", " + req + ")");
        hideFullProgress();
        com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onParsingException(AbstractContentListWorker worker, ContentListRequest req) {
        Logger.d("CHECKS", "onParsingException(" + worker + ", " + req + ")");
        hideFullProgress();
        com.pritabex.lima.common.Util.showToast(DashcamApplication.getContext(), getString(R.string.network_error_noti));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not visible; onResume restarts it.
        handler.removeMessages(MSG_UPDATE_CAR_LOCATION);
    }

    @Override
    public void onResume() {
        super.onResume();
        mTitlebar.setTitle(R.string.car_location_check);
        mTitlebar.setButtons(TitleBarFrag.ButtonType.BACK, TitleBarFrag.ButtonType.HIDDEN, TitleBarFrag.ButtonType.HIDDEN);
        mTitlebar.showBadgeButton(false);
        mTitlebar.setListener(mCommonTitleListener);

        Message msg = new Message();
        msg.what = MSG_UPDATE_CAR_LOCATION;
        // Polling starts 10 seconds after each resume; the initial fetch comes from
        // onActivityCreated.
        handler.sendMessageDelayed(msg, 10000);
    }

    @Override
    public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest req) {
        Logger.d("CHECKS", "onSessionExpired(" + worker + ", " + req + ")");
        // Like onListFailed, only logs and hides the progress overlay.
        hideFullProgress();
    }

    /*****************************************************************
     * Dialog
     ****************************************************************/
    public void showGPSSettingDialog() {
        // Single-button dialog: the second button is hidden, confirm opens the system location
        // settings, and cancelling just dismisses it.
        MessageDialog dlg = new MessageDialog(mActivity);
        dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dlg.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dlg.setTitle(R.string.information);
        dlg.setMainText(getResources().getString(R.string.dialog_gps_body));
        dlg.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                if (index == DialogBase.ButtonIndex.BUTTON_1) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mActivity.startActivity(intent);
                }
                return true;
            }
        });
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Shown at most once per fragment, and it stops polling so the invalid location is not fetched
     * again. It cannot be cancelled; its one visible button goes back to the main cloud tab.
     */
    public void showNotGPSLocationDialog() {
        if (gpsDialogShown) return;
        handler.removeMessages(MSG_UPDATE_CAR_LOCATION);

        MessageDialog dlg = new MessageDialog(mActivity);
        dlg.setButtonText(DialogBase.ButtonIndex.BUTTON_1, R.string.btn_confirm);
        dlg.getButton(DialogBase.ButtonIndex.BUTTON_2).setVisibility(View.GONE);
        dlg.setTitle(R.string.information);
        dlg.setMainText(getResources().getString(R.string.main_map_location_info_noti));
        dlg.setListener(new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                goBackToMainCloudTab();
                return true;
            }
        });
        dlg.setCancelable(false);
        dlg.show();
        gpsDialogShown = true;
    }
}
