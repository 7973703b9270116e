/*
 * Drives MainActivity through the connect tab's model choice, the Wi-Fi and hotspot setup guide,
 * the settings menu's screens, and disconnecting, using a CameraStandIn and, in some tests, a
 * CloudStandIn. Each test first resets the RuntimeEnv and ModelFunction singletons, then builds
 * MainActivity in startMain; stop() disconnects the shared AmbaConnection, closes the camera and
 * restores the saved singletons. Helpers form the shared path: startCamera publishes the camera's
 * host through a system property, chooseModel reaches the connection-mode screen, joinFromGuide
 * handles the guide's first page, and connectFromConnectTab connects while already on the camera's
 * Wi-Fi. runUntil advances the main looper until a condition holds and fails the test if it never
 * does.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pritabex.lima.BuildConfig;
import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.apmanager.AccessPoint;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.dialog.WifiListDialog;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.fragment.AppInfoFrag;
import com.pritabex.lima.fragment.BetaTestSettingFrag;
import com.pritabex.lima.fragment.ConnectionSettingFrag;
import com.pritabex.lima.fragment.MainMenuSettingFrag;
import com.pritabex.lima.fragment.WifiSettingFrag;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.service.DeviceDataInfoService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.camera.CameraStandIn;
import stub.cloud.CloudStandIn;

/**
 * The Wi-Fi setup guide and the settings menu's own screens, each walked from MainActivity as the
 * app joins them, with the camera stand-in on a loopback address of this class.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideAndSettingsMenuJobsTest {

    /**
     * Each test gets a fresh folder, so the camera's files from one test never carry over to the
     * next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application is shared by every activity, service and shadow the tests
     * inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's WifiManager; its shadow supplies scan results, and the hotspot test writes the
     * phone's hotspot configuration through it.
     */
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Used to pause and resume MainActivity as the system would when other screens cover it and
     * close again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Null until startCamera runs, which is why stop() checks it before closing.
     */
    private CameraStandIn camera;

    // App singletons this class changes (connections store the camera's model and uuid), kept
    // for the test classes that follow: each test starts with a RuntimeEnv of its own.
    private RuntimeEnv savedEnv;
    /**
     * Saved by reflection in startMain and written back in stop(), because these tests replace the
     * current model function when they connect.
     */
    private ModelFunction savedFunction;

    @Before
    public void startMain() throws Exception {
        // The statics are read before anything touches RuntimeEnv, so stop() restores the exact
        // objects the earlier tests left in place.
        savedEnv = ReflectionHelpers.getStaticField(RuntimeEnv.class, "instance");
        savedFunction = ReflectionHelpers.getStaticField(ModelFunction.class, "currentFunction");
        // Clearing the instance makes the getInstance call below build a new RuntimeEnv.
        ReflectionHelpers.setStaticField(RuntimeEnv.class, "instance", null);
        // The launcher stores the phone's ANDROID_ID on the first start.
        RuntimeEnv.getInstance(app).setDeviceUUID("5a1e0c2b9d8f7a61");
        // setup() takes MainActivity through create, start and resume before the test begins.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        // Lets the work MainActivity posted at startup run before any test clicks.
        idle();
    }

    @After
    public void stop() throws Exception {
        // AmbaConnection is a process-wide singleton, so a connection left open here would carry
        // into the next test.
        AmbaConnection connection = AmbaConnection.getInstance();
        if (connection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
            connection.disconnect();
            // disconnect() is awaited through the looper; the property and singletons are only
            // reset once the state reads NotConnected.
            runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        }
        if (camera != null) {
            camera.close();
        }
        // Clearing the property keeps later classes from dialling this class's camera address.
        System.clearProperty("dashcam.camera.host");
        ReflectionHelpers.setStaticField(RuntimeEnv.class, "instance", savedEnv);
        ReflectionHelpers.setStaticField(ModelFunction.class, "currentFunction", savedFunction);
    }

    /** The camera stand-in, on this class's own loopback address. */
    private void startCamera(String model) throws Exception {
        camera = CameraStandIn.start("127.0.61.1", folder.newFolder("camera").toPath(), model);
        // The app reads this property to find the camera, so it must be set before any screen
        // tries to connect.
        System.setProperty("dashcam.camera.host", camera.host());
    }

    private static void idle() {
        // Advances the main looper's clock by half a second, running whatever falls due in that
        // time, and not only tasks already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper, answering the app's Wi-Fi network requests as the system does. */
    private void runUntil(BooleanSupplier done) throws Exception {
        // assertTrue turns a false result from runLooperUntil into a test failure, so the waits in
        // these tests never pass silently.
        assertTrue(CameraPhone.runLooperUntil(done));
    }

    private static ScanResult scanned(String ssid, String bssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        // A WPA2-PSK capabilities string, a -50 dBm level and 2437 MHz (2.4 GHz channel 6) make
        // the result look like a secured, strong access point.
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        result.level = -50;
        result.frequency = 2437;
        return result;
    }

    /** Opens the activity the screen started, as the system would. */
    private <T extends Activity> ActivityController<T> follow(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so successive follow calls
        // take the started activities in the order they were launched.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the new screen the same extras the app sent it.
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        idle();
        return next;
    }

    /** Connect tab, then F800PRO in the model list: the connection-mode choice. */
    private SelectConnectionModeActivity chooseModel() {
        // A tap a second after the tab shows (the tab drops taps closer together).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // MainActivity is paused, as the system would pause it, before the model list covers it;
        // the tests resume the controller when they come back to the tab.
        controller.pause();
        main.findViewById(R.id.blackbox_connnect).performClick();
        SelectModelActivity models = follow(SelectModelActivity.class).get();
        // Picks the BlackboxListEntry whose "model" value is F800PRO.
        CameraPhone.select(models.findViewById(R.id.blackbox_model_listview), BlackboxListEntry.class,
                entry -> "F800PRO".equals(entry.getValue("model")));
        // Choosing a model finishes the list, and the next started activity must be the
        // connection-mode screen.
        assertTrue(models.isFinishing());
        return follow(SelectConnectionModeActivity.class).get();
    }

    /** Page 1 of the guide: the scanned camera networks, then the system's Wi-Fi settings. */
    private void joinFromGuide(ActivityController<GuideLineActivity> controller) throws Exception {
        GuideLineActivity guide = controller.get();
        // Two networks are scanned, the camera's SSID and one named HomeNetwork; the assertions
        // below show the guide lists only the camera's.
        shadowOf(wifi).setScanResults(Arrays.asList(scanned(camera.state().get("wifi.ssid"), "02:00:00:00:00:01"),
                scanned("HomeNetwork", "02:00:00:00:00:02")));
        // The GPS provider is switched on before next is tapped.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        guide.findViewById(R.id.next_btn).performClick();
        idle();
        ViewPager pager = guide.findViewById(R.id.guide_line_viewpager);
        // Page index 1 is the guide's second page, the one with the network list.
        assertEquals(1, pager.getCurrentItem());

        // The network list is a WifiListDialog fragment tagged "GuideLineActivity" in the guide's
        // fragment manager.
        WifiListDialog dialog = (WifiListDialog) guide.getSupportFragmentManager().findFragmentByTag("GuideLineActivity");
        ListView aps = dialog.getView().findViewById(R.id.wifi_list_listview);
        // A count of one means HomeNetwork was filtered out of the two scan results.
        assertEquals(1, aps.getCount());
        assertEquals(camera.state().get("wifi.ssid"), ((AccessPoint) aps.getItemAtPosition(0)).getSsid());

        guide.findViewById(R.id.guide_line_detail_2_wifi_setting_btn).performClick();
        // The Wi-Fi settings button starts the system settings for a result, so it is read from
        // the for-result queue and not from the plain one used by follow.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(guide).getNextStartedActivityForResult().intent.getAction());

        // In the system's Wi-Fi settings the phone joins the camera; back in the guide, it connects.
        controller.pause();
        // The join happens while the guide is paused, so resume() is the guide's first sign of the
        // new network.
        CameraPhone.joinCameraWifi(camera);
        controller.resume();
    }

    @Test
    public void wifiGuideConnectsOnceThePhoneJoinsTheCamera() throws Exception {
        startCamera("F800PRO");
        SelectConnectionModeActivity mode = chooseModel();
        mode.findViewById(R.id.btn_help).performClick();
        // Only the help screen's launch is checked; the test does not open it.
        assertEquals(ConnectionHelpActivity.class.getName(), shadowOf(mode).getNextStartedActivity().getComponent().getClassName());
        mode.findViewById(R.id.btn_wifi_connection).performClick();
        // The Wi-Fi button starts the guide directly.
        ActivityController<GuideLineActivity> guide = follow(GuideLineActivity.class);
        joinFromGuide(guide);
        AmbaConnection connection = AmbaConnection.getInstance();
        // The wait ends only when the client connection is up and the guide has finished, since
        // the guide closes once it is connected.
        runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected && guide.get().isFinishing());
        // Also checks the camera's side, that it counts the app as connected.
        assertTrue(camera.isAppConnected());

        // Back on the connect tab, the camera is shown connected.
        controller.resume();
        idle();
        // The connected indicator replaces the connect button once MainActivity resumes.
        assertTrue(main.findViewById(R.id.blackbox_client_connected).isShown());
    }

    @Test
    public void hotspotGuideWritesThePhoneHotspotToTheCamera() throws Exception {
        startCamera("F800PRO");
        // The phone's own hotspot, as set in its settings.
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "PhoneAP";
        hotspot.preSharedKey = "secret12";
        // setWifiApConfiguration is not part of the public SDK, so it is called by reflection to
        // store the hotspot the guide later reads.
        WifiManager.class.getMethod("setWifiApConfiguration", WifiConfiguration.class).invoke(wifi, hotspot);

        SelectConnectionModeActivity mode = chooseModel();
        mode.findViewById(R.id.btn_hotspot_connection).performClick();
        // The hotspot path passes through WelcomActivity before the guide.
        WelcomActivity welcome = follow(WelcomActivity.class).get();
        welcome.findViewById(R.id.welcome_next).performClick();
        ActivityController<GuideLineActivity> guide = follow(GuideLineActivity.class);
        joinFromGuide(guide);

        // Connected on the camera's Wi-Fi, the guide writes the hotspot to the camera and moves on
        // to the page that asks for the hotspot to be turned on.
        ViewPager pager = guide.get().findViewById(R.id.guide_line_viewpager);
        // Page index 2 is reached only after the guide has written the hotspot to the camera.
        runUntil(() -> pager.getCurrentItem() == 2);
        // The camera records the hotspot in the form ESSID=<ssid>,PASSWORD=<key>, here built from
        // PhoneAP and secret12.
        assertEquals(Arrays.asList("ESSID=PhoneAP,PASSWORD=secret12"), camera.state().hotspots());
        assertEquals("1", camera.state().get("ap.index"));
        // The phone ID the guide sends ends with the device UUID that startMain stored.
        assertTrue(camera.state().phoneIds().get(0).endsWith(",PHONE_ID=" + RuntimeEnv.getInstance(app).getDeviceUUID()));

        // Its button opens the system's tethering settings, where the phone's hotspot is turned on.
        guide.get().findViewById(R.id.guide_line_detail_4_hotspot_on_btn).performClick();
        // The hotspot-on button opens the settings app's TetherSettings component by class name.
        assertEquals("com.android.settings.TetherSettings", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** On the camera's Wi-Fi, the connect tab's connection-mode screen connects and closes. */
    private void connectFromConnectTab() throws Exception {
        // Joining first means the connection-mode screen finds the phone already on the camera's
        // Wi-Fi and connects without the guide.
        CameraPhone.joinCameraWifi(camera);
        SelectConnectionModeActivity mode = chooseModel();
        AmbaConnection connection = AmbaConnection.getInstance();
        // isReady is awaited as well as ClientConnected, so the settings tests start with a usable
        // connection.
        runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                && connection.isReady() && mode.isFinishing());
        // Resuming brings MainActivity back in front after the mode screen closes.
        controller.resume();
        idle();
    }

    private void tab(int buttonId) {
        main.findViewById(buttonId).performClick();
        idle();
    }

    private List<String> rows() {
        // Reads the list of whichever fragment is on top of MainActivity's stack.
        ListView list = main.getTopFragment().getView().findViewById(R.id.lv_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only mMainText is collected, in list order, so assertions on rows() check both the
            // rows and their order.
            rows.add(((PrefListItem) list.getItemAtPosition(i)).mMainText);
        }
        return rows;
    }

    /** Clicks the row of the top page's list that shows the text. */
    private void select(int textId) {
        // CameraPhone.selectRow finds the row by its text resource, so the tests do not depend on
        // row positions.
        CameraPhone.selectRow(main, textId);
        idle();
    }

    private static String mainText(Dialog dialog) {
        // Dialogs are checked by their message_main_text view alone.
        return ((TextView) dialog.findViewById(R.id.message_main_text)).getText().toString();
    }

    @Test
    public void customerSupportOffersSafeDriveDataAndTheManualNotice() throws Exception {
        startCamera("F800PRO");
        // The vendor server listens only on CloudStandIn.HTTP_PORT, with -1 for the other two
        // ports; try-with-resources closes it even when an assertion fails.
        try (CloudStandIn vendor = CloudStandIn.start("127.0.0.1", -1, -1, CloudStandIn.HTTP_PORT, folder.newFolder("vendor").toPath(), null)) {
            // The system creates DeviceDataInfoService when the screen binds it.
            Intent bind = new Intent(app, DeviceDataInfoService.class).setAction(IDeviceDataInfoService.class.getName());
            // Robolectric does not create bound services, so the service is built by hand and its
            // binder is registered for this exact intent.
            DeviceDataInfoService service = Robolectric.buildService(DeviceDataInfoService.class, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

            // Customer support's rows depend on a connected camera, so the connection comes first.
            connectFromConnectTab();
            tab(R.id.main_layout_menu_button_setting);
            select(R.string.menu_customer_support);
            assertEquals(Arrays.asList(main.getString(R.string.firmware_download), main.getString(R.string.common_safedrive_data_download),
                    main.getString(R.string.menu_manual_download)), rows());

            // The vendor's newer safe-drive data (1.01.00 over the camera's 1.00.00) is offered with its size.
            select(R.string.common_safedrive_data_download);
            // The offer arrives only after the vendor has answered, so the test waits for a
            // MessageDialog that is showing.
            runUntil(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            // The format is split around %s, so around[0] is the text before the size and
            // around[1] the text after it.
            String[] around = main.getString(R.string.confirm_safedrive_download_fmt).split("%s");
            // Pattern.quote keeps the format's own characters literal; the size must be digits
            // followed by KB, and the message is given as the failure text.
            assertTrue(mainText(offer), mainText(offer).matches(Pattern.quote(around[0]) + "\\d+KB" + Pattern.quote(around[1])));
            ((MessageDialog) offer).getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();

            // Manuals cannot be fetched on the camera's Wi-Fi: a notice, then back to the menu.
            select(R.string.menu_manual_download);
            // The notice is shown at once, with no waiting, because it needs no network call.
            Dialog notice = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.manual_wifi_noti), mainText(notice));
            ((MessageDialog) notice).getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
            idle();
            // Closing the notice leaves the settings menu on top, not the customer-support page.
            assertTrue(main.getTopFragment() instanceof MainMenuSettingFrag);
        }
    }

    @Test
    public void appInfoShowsBothVersionsAndTheLicence() throws Exception {
        // Only the cloud port is opened here, and no camera is started, since app info needs
        // neither a camera nor a connection.
        try (CloudStandIn cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud").toPath(), null)) {
            cloud.state().setAppVersion("1.2.0");
            tab(R.id.main_layout_menu_button_setting);
            select(R.string.menu_app_info);
            ListView list = main.getTopFragment().getView().findViewById(R.id.lv_listview);
            // Row 0 shows the installed version right away, as "V." plus BuildConfig.VERSION_NAME.
            assertEquals("V." + BuildConfig.VERSION_NAME, ((PrefListItem) list.getItemAtPosition(0)).mSubText);
            // Row 1 fills in only after the cloud answers, so it is awaited until it reads
            // V.1.2.0, the version set above.
            runUntil(() -> "V.1.2.0".equals(((PrefListItem) list.getItemAtPosition(1)).mSubText));

            select(R.string.open_source_license);
            // The licence row starts TermsActivity, which is built from the recorded intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
            assertTrue(terms.findViewById(R.id.terms_textview_layout).isShown());
            // The licence is shown in the text layout, and the web view stays GONE.
            assertEquals(View.GONE, terms.findViewById(R.id.terms_webview).getVisibility());
        }
    }

    @Test
    public void connectionSettingsLeadToTheCameraWifiWhileConnected() throws Exception {
        startCamera("F800PRO");
        connectFromConnectTab();
        tab(R.id.main_layout_menu_button_setting);
        select(R.string.str_connection_setting);
        assertTrue(main.getTopFragment() instanceof ConnectionSettingFrag);
        // While connected, the connection settings hold a single row, Wi-Fi settings.
        assertEquals(Arrays.asList(main.getString(R.string.menu_wifi_setting)), rows());
        select(R.string.menu_wifi_setting);
        assertTrue(main.getTopFragment() instanceof WifiSettingFrag);

        // Once the camera is gone, the settings menu no longer offers them.
        AmbaConnection.getInstance().disconnect();
        runUntil(() -> AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        idle();
        // The disconnect pops the stack back to the settings menu on its own, without any back
        // press.
        assertTrue(main.getTopFragment() instanceof MainMenuSettingFrag);
        assertFalse(rows().contains(main.getString(R.string.str_connection_setting)));
    }

    @Test
    public void experimentalModeLetsAnUnlistedCameraStayConnected() throws Exception {
        // DR-X9 is used as the unlisted model.
        startCamera("DR-X9");
        // App info: five taps on the current version leave this build (no experimental mode) on
        // app info; the screen is then opened as a build with BuildConfig.isExperimentalModeSupported
        // opens it.
        tab(R.id.main_layout_menu_button_setting);
        select(R.string.menu_app_info);
        // Five taps on the current-version row.
        for (int i = 0; i < 5; i++) {
            select(R.string.common_current_version);
        }
        assertTrue(main.getTopFragment() instanceof AppInfoFrag);
        // The beta-test screen is pushed by hand, because this build stays on app info after the
        // taps.
        main.stackFragment(new BetaTestSettingFrag());
        idle();
        assertTrue(main.getTopFragment() instanceof BetaTestSettingFrag);
        main.findViewById(R.id.pref_sub_toggle).performClick();
        // The toggle stores PREF_CONNECTION_MODE as true in the PREFS_DEVICE preferences.
        assertTrue(app.getSharedPreferences("PREFS_DEVICE", Context.MODE_PRIVATE).getBoolean("PREF_CONNECTION_MODE", false));

        // A camera the app does not list is kept connected.
        tab(R.id.main_layout_menu_button_record_list);
        connectFromConnectTab();
        // The state is checked after connectFromConnectTab returns, so a disconnect of the
        // unlisted camera after connecting would fail here.
        assertEquals(Enums.AmbaConnectionState.ClientConnected, AmbaConnection.getInstance().getConnectionState());
        assertTrue(main.findViewById(R.id.blackbox_client_connected).isShown());
    }

    @Test
    public void disconnectFromTheConnectTab() throws Exception {
        startCamera("F800PRO");
        connectFromConnectTab();
        // Waits a second before tapping, because the tab drops taps that come too close together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.blackbox_client_connected).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disconnect_message), mainText(confirm));
        ((MessageDialog) confirm).getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        runUntil(() -> AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        // The camera's token drops to 0 once the app has disconnected.
        assertEquals(0, camera.token());

        // The connect tab offers to connect again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.blackbox_connnect).isShown());
        assertFalse(main.findViewById(R.id.blackbox_client_connected).isShown());
    }
}
