package com.pritabex.lima.fragment;

import static com.pritabex.lima.fragment.CloudServiceJobs.app;
import static com.pritabex.lima.fragment.CloudServiceJobs.cameraPages;
import static com.pritabex.lima.fragment.CloudServiceJobs.mapOf;
import static com.pritabex.lima.fragment.CloudServiceJobs.open;
import static com.pritabex.lima.fragment.CloudServiceJobs.openCameraRow;
import static com.pritabex.lima.fragment.CloudServiceJobs.openCloudTab;
import static com.pritabex.lima.fragment.CloudServiceJobs.openMain;
import static com.pritabex.lima.fragment.CloudServiceJobs.page;
import static com.pritabex.lima.fragment.CloudServiceJobs.runUntil;
import static com.pritabex.lima.fragment.CloudServiceJobs.secondLater;
import static com.pritabex.lima.fragment.CloudServiceJobs.send;
import static com.pritabex.lima.fragment.CloudServiceJobs.shown;
import static com.pritabex.lima.fragment.CloudServiceJobs.shows;
import static com.pritabex.lima.fragment.CloudServiceJobs.signedInOwnerOf;
import static com.pritabex.lima.fragment.CloudServiceJobs.tapDialogButton;
import static com.pritabex.lima.fragment.CloudServiceJobs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.player.mediaplayer.DashcamMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStandIn;

/**
 * The cloud-service jobs through the app's own screens against the cloud stand-in on loopback
 * (cloud.example:19190 through stubs/hosts), with what the camera reports fed to the stand-in as
 * the camera would: the cloud tab with drive logs and remote live view, car location, geofences,
 * service usage and the manuals.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServicesJobsTest {

    /**
     * Camera uuid used in drive logs, geofences, limits and the expected live URL.
     */
    private static final String CAR = "0A1B2C3D4E5F6071";
    /**
     * The only address PhoneGeocoder returns; tests expect it on the geofence add screen and in
     * the fence list.
     */
    private static final String HOME = "12 Garden Road, Springfield";

    /** The phone's geocoder (a network service on a phone): it knows the one place the tests put the phone. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Answers every coordinate with one US-locale Address whose first line is HOME and whose
         * position is the one asked, whatever maxResults is.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, HOME);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return Collections.singletonList(address);
        }
    }

    /**
     * Holds the server's files; the manual test lists cloud/manual inside it to see what was
     * written.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Resets stored app state before the server starts; tearDown resets it again.
        CloudServiceJobs.freshInstall();
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud").toPath(), null);
    }

    @After
    public void tearDown() {
        CloudServiceJobs.closeScreens();
        cloud.close();
        CloudServiceJobs.freshInstall();
    }

    /** The camera reports a position. */
    private void driveLog(String dateTime, String lat, String lng, String speed) {
        // The azimuth is always 90, which the car-location test expects as the marker rotation;
        // dateTime has fourteen digits, year down to second, so a value ending in 123000 means
        // 12:30:00.
        Map<String, String> log = new HashMap<>();
        log.put("dateTime", dateTime);
        log.put("lat", lat);
        log.put("lng", lng);
        log.put("azimuth", "90");
        log.put("speed", speed);
        cloud.state().addDriveLog(CAR, log);
    }

    /** A geofence as GeoFenceAddFrag creates it. */
    private void geofence(String lat, String lng) throws InterruptedException {
        Map<String, String> fence = new HashMap<>();
        fence.put("uuid", CAR);
        // The name is sent Base64-encoded, as GeoFenceAddFrag sends it.
        fence.put("name", new String(Base64.encode(HOME.getBytes(), Base64.DEFAULT)));
        fence.put("lat", lat);
        fence.put("lng", lng);
        // 5000 is also the circle radius, in metres, that the add-screen test expects.
        fence.put("radius", "5000");
        fence.put("notificationType", "1");
        // Sent through the app's own request, so the fence is on the server before any screen
        // opens.
        send("geofence.create", R.string.request_geofence_create, fence);
    }

    private static void setGps(boolean on) {
        // Switches the GPS provider in the shadowed LocationManager before MainActivity opens; the
        // car-location tests turn it off, the geofence add test on.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    @Test
    public void cloudTabShowsTheDriveLogOnTheMapAndStartsRemoteLiveView() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        // The single drive log's position is the one the map marker is expected at.
        driveLog("20240105103000", "37.5665", "126.978", "42");
        cloud.state().setLive(CAR, 0, "1");
        // 64 KiB of zero bytes served as the live stream the player reads.
        cloud.state().setLiveVideo(CAR, new byte[64 * 1024]);

        MainActivity main = openMain();
        // cameraPages(..., 1) waits for one camera page; page 0 is CAR's.
        ViewPager pager = cameraPages(openCloudTab(main), 1);
        GoogleMap map = mapOf(page(pager, 0).findViewById(R.id.frag_main_menu_live_map_layout));
        assertEquals(new LatLng(37.5665, 126.978), map.getMarkers().get(0).getPosition());

        secondLater();
        page(pager, 0).findViewById(R.id.frag_main_menu_live_button).performClick();
        runUntil("no live view", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DashcamMediaPlayer.class.getName(), intent.getComponent().getClassName());
        // The live URL is the server's baseUrl followed by /live/, the camera uuid and /F.
        assertEquals(cloud.state().baseUrl() + "/live/" + CAR + "/F", intent.getStringExtra(MainMenuLiveFrag.REMOTE_LIVE_URL));

        // The player grabs the stream; its first frame closes the waiting dialog.
        DashcamMediaPlayer player = open(DashcamMediaPlayer.class, intent);
        runUntil("no frame drawn", () -> !ShadowDialog.getLatestDialog().isShowing());
        // Back closes the player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void cloudTabDatesANoonDriveLogPm() throws Exception {
        // The camera last reported at 12:30; the user opens the cloud tab.
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105123000", "37.5665", "126.978", "42");

        TextView date = page(cameraPages(openCloudTab(openMain()), 1), 0).findViewById(R.id.frag_main_menu_live_map_date);
        // A 12:30 log shows as PM 12:30 on a 12-hour clock, neither AM 12:30 nor PM 00:30.
        assertEquals("2024.01.05 PM 12:30", date.getText().toString());
    }

    @Test
    public void carLocationShowsTheCarAtItsLastReportedPosition() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105103000", "37.5665", "126.978", "42");
        // The 10:45 log is later than the 10:30 one, so its position and speed of 60 are expected.
        driveLog("20240105104500", "37.4021", "127.1083", "60");
        setGps(false);

        MainActivity main = openMain();
        // Tapping the live view area opens CarLocationFrag.
        page(cameraPages(openCloudTab(main), 1), 0).findViewById(R.id.frag_main_menu_live_view).performClick();
        CarLocationFrag carLocation = shown(main, CarLocationFrag.class);
        GoogleMap map = mapOf((MapFragment) main.getFragmentManager().findFragmentById(R.id.frag_car_location_map));
        // Exactly one marker: only the last reported position is drawn.
        runUntil("no car on the map", () -> map.getMarkers().size() == 1);
        assertEquals(new LatLng(37.4021, 127.1083), map.getMarkers().get(0).getPosition());
        // Rotation 90 comes from the azimuth driveLog always sends.
        assertEquals(90f, map.getMarkers().get(0).getRotation(), 0f);
        // Only the number 60 is checked; the unit after the space is not.
        assertTrue(((TextView) carLocation.getView().findViewById(R.id.frag_car_location_per_hour)).getText().toString().startsWith("60 "));
    }

    @Test
    public void carLocationInMilesConvertsADecimalSpeed() throws Exception {
        // The phone is on a US network; the camera reported 62.5 km/h.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("us");
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105104500", "37.4021", "127.1083", "62.5");
        setGps(false);

        MainActivity main = openMain();
        page(cameraPages(openCloudTab(main), 1), 0).findViewById(R.id.frag_main_menu_live_view).performClick();
        CarLocationFrag carLocation = shown(main, CarLocationFrag.class);
        TextView perHour = carLocation.getView().findViewById(R.id.frag_car_location_per_hour);
        runUntil("no speed shown", () -> perHour.getText().length() > 0);
        // 62.5 km/h is about 38.8 mph; the expected 39 is that value rounded to a whole number,
        // followed by the mile_h unit.
        assertEquals("39 " + app().getString(R.string.mile_h), perHour.getText().toString());
    }

    @Test
    public void carLocationUnreachableServerClosesTheProgress() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105104500", "37.4021", "127.1083", "60");
        setGps(false);

        MainActivity main = openMain();
        // Looked up while the server is still up, so only the car-location request meets the
        // closed server.
        View liveView = page(cameraPages(openCloudTab(main), 1), 0).findViewById(R.id.frag_main_menu_live_view);
        // The server goes away before the user opens the car's location.
        cloud.close();
        liveView.performClick();
        shown(main, CarLocationFrag.class);
        runUntil("no network error shown", () -> app().getString(R.string.network_error_noti).equals(ShadowToast.getTextOfLatestToast()));
        secondLater();
        // Passes unless the latest dialog is a ProgressDialog still showing, i.e. the failed
        // request's progress was closed.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void geofenceAddedAtThePhonesPositionIsListed() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105103000", "37.5665", "126.978", "42");
        setGps(true);

        MainActivity main = openMain();
        openCameraRow(main, 0, 1, "Geo-fence");
        GeoFenceSettingFrag fences = shown(main, GeoFenceSettingFrag.class);
        // An empty fence list shows its text view; seeing it means the list request returned with
        // no fences.
        runUntil("no empty list", () -> fences.getView().findViewById(R.id.frag_list_button_textview).getVisibility() == View.VISIBLE);
        // btn_titlebar_right2 is the add button here and the save button on the add screen below.
        main.findViewById(R.id.btn_titlebar_right2).performClick();
        shown(main, GeoFenceAddFrag.class);

        // The phone's GPS gives its position; the fence is drawn there, with its address.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.3943);
        here.setLongitude(127.1107);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The location is simulated again on every poll, so it reaches the add screen whenever it
        // starts listening; the address text starts with HOME once the geocoder has answered.
        runUntil("no location asked", () -> {
            shadowOf(locationManager).simulateLocation(here);
            return ((TextView) main.findViewById(R.id.frag_geo_fence_add_address)).getText().toString().startsWith(HOME);
        });
        // The circle is centred on the GPS position with radius 5000.
        Circle fence = mapOf((MapFragment) main.getFragmentManager().findFragmentById(R.id.frag_geo_fence_add_map)).getCircles().get(0);
        assertEquals(new LatLng(37.3943, 127.1107), fence.getCenter());
        assertEquals(5000, fence.getRadius(), 0);

        main.findViewById(R.id.btn_titlebar_right2).performClick();
        GeoFenceSettingFrag listed = shown(main, GeoFenceSettingFrag.class);
        ListView list = listed.getView().findViewById(R.id.frag_list_button_listview);
        // One row once the fence is saved, and it shows HOME.
        runUntil("fence not listed", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(shows(list.getAdapter().getView(0, null, list), HOME));
    }

    /** The geofence screen of a camera that has one fence, once the fence is listed. */
    private GeoFenceSettingFrag openFenceListed() throws InterruptedException {
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105103000", "37.5665", "126.978", "42");
        // Created through the app's request before MainActivity opens, so the list loads with
        // exactly one fence.
        geofence("37.3943", "127.1107");

        MainActivity main = openMain();
        openCameraRow(main, 0, 1, "Geo-fence");
        GeoFenceSettingFrag fences = shown(main, GeoFenceSettingFrag.class);
        ListView list = fences.getView().findViewById(R.id.frag_list_button_listview);
        runUntil("no fence listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return fences;
    }

    @Test
    public void geofenceMonitoringTurnsOnAndOff() throws Exception {
        Button monitoring = openFenceListed().getView().findViewById(R.id.frag_list_button_button);
        // With monitoring off, the button offers to start it.
        assertEquals(app().getString(R.string.geo_fence_monitoring_start), monitoring.getText().toString());

        monitoring.performClick();
        // BUTTON_2 confirms the start; stopping below needs no dialog.
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);
        runUntil("monitoring not started", () -> app().getString(R.string.geo_fence_monitoring_stop).equals(monitoring.getText().toString()));
        // RuntimeEnv's monitoring flag follows the button text.
        assertTrue(RuntimeEnv.getInstance(app()).getMonitoringGeofence());

        monitoring.performClick();
        runUntil("monitoring not stopped", () -> app().getString(R.string.geo_fence_monitoring_start).equals(monitoring.getText().toString()));
        assertFalse(RuntimeEnv.getInstance(app()).getMonitoringGeofence());
    }

    @Test
    public void geofenceMonitoringThatFailsToStartStaysOff() throws Exception {
        Button monitoring = openFenceListed().getView().findViewById(R.id.frag_list_button_button);
        // The server cannot be reached when the user starts monitoring.
        cloud.close();
        monitoring.performClick();
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);
        runUntil("no network error shown", () -> app().getString(R.string.network_error_noti).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button still offers start, and the flag stays false.
        assertEquals(app().getString(R.string.geo_fence_monitoring_start), monitoring.getText().toString());
        assertFalse(RuntimeEnv.getInstance(app()).getMonitoringGeofence());
    }

    @Test
    public void geofenceDeletedLeavesTheListEmpty() throws Exception {
        GeoFenceSettingFrag fences = openFenceListed();
        ListView list = fences.getView().findViewById(R.id.frag_list_button_listview);
        // populateItems lays out the rows, so getChildAt(0) exists for the tap.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.list_item_geofence_setting_delete_button).performClick();
        // The empty state shows the text view and hides the list (GONE).
        runUntil("fence not deleted", () -> fences.getView().findViewById(R.id.frag_list_button_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void serviceUsageShowsThisMonthsUseAndLimits() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        driveLog("20240105103000", "37.5665", "126.978", "42");
        // Only the download limit is set, to 20.
        cloud.state().setLimit(CAR, "limitDownNum", "20");

        MainActivity main = openMain();
        openCameraRow(main, 0, 1, "Service usage");
        ServiceUsageInformationFrag usage = shown(main, ServiceUsageInformationFrag.class);
        ListView list = usage.getView().findViewById(R.id.frag_listview);
        // Expects "0" used of "20" in the monthly-times format.
        String downloads = String.format(app().getString(R.string.str_service_usage_info_times_month), "0", "20");
        runUntil("no usage shown", () -> shows(list.getAdapter().getView(ServiceUsageInformationFrag.ROW_INDEX_DOWN_CLOUD_VIDEO, null, list), downloads));
        // The live-view row expects 30 minutes, a limit this test never sets.
        String liveView = String.format(app().getString(R.string.str_service_usage_info_minutes_month), "0", "30");
        assertTrue(shows(list.getAdapter().getView(ServiceUsageInformationFrag.ROW_INDEX_REMOTE_LIVE_VIEW, null, list), liveView));
    }

    /** Opens the manuals from the settings tab, picks a model and a language, and taps download. */
    private static ManualDownloadFrag downloadManual(String model, String language) throws InterruptedException {
        MainActivity main = openMain();
        main.findViewById(R.id.main_layout_menu_button_setting).performClick();
        MainMenuSettingFrag settings = shown(main, MainMenuSettingFrag.class);
        tapRow(settings.getView().findViewById(R.id.lv_listview), app().getString(R.string.menu_customer_support));
        CustomerSupportFrag support = shown(main, CustomerSupportFrag.class);
        tapRow(support.getView().findViewById(R.id.lv_listview), app().getString(R.string.menu_manual_download));
        ManualDownloadFrag manual = shown(main, ManualDownloadFrag.class);

        View download = manual.getView().findViewById(R.id.btn_download_firmware);
        // The download button is waited on until enabled, which marks the manual list as loaded.
        runUntil("no manuals listed", download::isEnabled);
        Spinner models = manual.getView().findViewById(R.id.manual_spinner_product_name);
        // Selects by the adapter's position of the text; the looper is idled so the model
        // selection is handled before the language is picked.
        models.setSelection(((ArrayAdapter<String>) models.getAdapter()).getPosition(model));
        shadowOf(Looper.getMainLooper()).idle();
        Spinner languages = manual.getView().findViewById(R.id.manual_spinner_language);
        languages.setSelection(((ArrayAdapter<String>) languages.getAdapter()).getPosition(language));
        download.performClick();
        return manual;
    }

    @Test
    public void manualListedDownloadedAndShown() throws Exception {
        ManualDownloadFrag manual = downloadManual("U1000", "English");

        PDFView pdf = manual.getView().findViewById(R.id.idPDFView);
        // One page drawn means the PDF was downloaded and opened.
        runUntil("manual not shown", () -> pdf.getPageCount() == 1);
        assertEquals(View.VISIBLE, pdf.getVisibility());
    }

    @Test
    public void manualOfAModelListedAfterARepeatedModelIsItsOwn() throws Exception {
        // The user picks EM1, which the list names just before M1 appears a second time (after BLACK_M1G).
        ManualDownloadFrag manual = downloadManual("EM1", "English");

        PDFView pdf = manual.getView().findViewById(R.id.idPDFView);
        runUntil("manual not shown", () -> pdf.getPageCount() == 1);
        // The vendor server's files: only the manual fetched has been written.
        String[] fetched = new File(folder.getRoot(), "cloud/manual").list();
        // Exactly one file, EM1_English.pdf: the manual fetched is EM1's own, not that of the
        // model listed next to it.
        assertEquals(Collections.singletonList("EM1_English.pdf"), Arrays.asList(fetched));
    }
}
