/*
 * Drives the app's info screens against a simulated connected camera and checks each screen
 * against that camera's CameraState. Before each test the camera is connected; after it, it is
 * closed. Most tests first go through openInfo, which waits until the GPS row reports connected.
 * Some values are read from the screen and compared with the state. Others are read back from the
 * state after a tap, as counters such as count.gps_reset or flags such as ifunit.test_mode. The IF
 * unit test reaches its screens through the settings menu rather than the info screen.
 */
package com.pritabex.lima.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.pritabex.lima.R;
import com.pritabex.lima.databinding.FragServerConfigInfoBinding;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFrag;
import com.pritabex.lima.scene.ifunitnfc.ui.IFUnitNfcFrag;
import com.pritabex.lima.scene.serverconfig.ui.ServerConfigInfoFrag;

import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.camera.CameraState;

/**
 * The status jobs on the camera stand-in, from MainActivity connected to it: camera info, GPS
 * info and GPS reset, modem info, server config, and the IF unit screens with their test mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraInfoJobsTest {

    /**
     * A fresh folder per test holds the camera's files, so no state carries over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Connected in connect() and closed in disconnect(); every test drives the app through it.
     */
    private ConnectedCamera cam;
    /**
     * The camera's state, used both to read the expected values and to see the counters and flags
     * the app's requests change.
     */
    private CameraState state;

    @Before
    public void connect() throws Exception {
        // connect() returns the helper itself, so cam is already connected when a test starts.
        cam = new ConnectedCamera("127.0.8.2", folder.newFolder("camera").toPath()).connect();
        state = cam.camera.state();
    }

    @After
    public void disconnect() throws Exception {
        // Runs even when a test fails, so the camera is always released for the next test.
        cam.close();
    }

    /** The connect tab's info button. */
    private void openInfo() throws Exception {
        // Opens the info screen from the connect tab and waits until its GPS row shows the
        // connected string, so later reads see the camera's reply rather than the initial text.
        cam.click(R.id.blackbox_info);
        assertTrue(cam.top() instanceof BlackboxInfoFrag);
        cam.runUntil(() -> cam.text(R.id.pref_gps_info).equals(cam.main.getString(R.string.gps_connected)));
    }

    @Test
    public void cameraInfoShowsModelVersionsAndCard() throws Exception {
        openInfo();
        // The model, version and id strings are fixed expectations for this camera's default
        // state.
        assertEquals("F800PRO", cam.text(R.id.pref_model_name));
        assertEquals(CameraState.DEFAULT_VERSION, cam.text(R.id.pref_firmware_ver));
        assertEquals("1.00.00.00", cam.text(R.id.pref_safe_camera_ver));
        assertEquals("1", cam.text(R.id.pref_local_id));
        // Only the suffix is checked, so any used size before the slash passes; the full text is
        // the failure message.
        assertTrue(cam.text(R.id.pref_memory_size), cam.text(R.id.pref_memory_size).endsWith("GB/29.7GB"));
    }

    @Test
    public void gpsInfoAndGpsReset() throws Exception {
        openInfo();
        // The GPS screen is opened from the info screen, and the test waits for its own connected
        // state before reading altitude and HDOP.
        cam.click(R.id.relative_gps_info);
        assertTrue(cam.top() instanceof GpsInfoFrag);
        cam.runUntil(() -> cam.text(R.id.pref_conn_state).equals(cam.main.getString(R.string.gps_connected)));
        assertEquals(state.get("gps.altitude"), cam.text(R.id.pref_gps_altitude));
        assertEquals(state.get("gps.hdop"), cam.text(R.id.pref_gps_hdop));

        // REFRESH resets the receiver, which searches again.
        cam.click(R.id.btn_titlebar_right2);
        // After REFRESH the state must pass through connecting, and the camera must have counted
        // exactly one reset.
        cam.runUntil(() -> cam.text(R.id.pref_conn_state).equals(cam.main.getString(R.string.gps_connecting)));
        assertEquals("1", state.get("count.gps_reset"));
    }

    @Test
    public void modemInfo() throws Exception {
        openInfo();
        // This build leaves modem info closed (BuildConfig.isModemInfoSupported); the screen is
        // then opened as a build with the flag opens it.
        cam.click(R.id.relative_modem_info);
        // Tapping the modem row leaves BlackboxInfoFrag on top, which confirms the row is closed
        // in this build.
        assertTrue(cam.top() instanceof BlackboxInfoFrag);
        // Pushes the screen directly, and idle() lets the fragment transaction finish before its
        // buttons are clicked.
        cam.main.stackFragment(new ModemInfoFrag());
        ConnectedCamera.idle();
        cam.click(R.id.btn_modem_info);
        // The IMEI must appear as a whole line, framed by newlines, somewhere inside the longer
        // info text.
        cam.runUntil(() -> cam.text(R.id.tv_info).contains("\n IMEI: " + state.get("modem.IMEI") + "\n"));
        cam.click(R.id.btn_rsrp_info);
        // The RSRP button replaces the whole text, so it is compared with equals.
        cam.runUntil(() -> cam.text(R.id.tv_info).equals(" RSRP: " + state.get("modem.RSRP")));
    }

    @Test
    public void serverConfig() throws Exception {
        openInfo();
        // The row is clicked only once its arrow is visible.
        cam.runUntil(() -> cam.main.findViewById(R.id.pref_server_config_arrow).getVisibility() == View.VISIBLE);
        cam.click(R.id.relative_server_config);
        assertTrue(cam.top() instanceof ServerConfigInfoFrag);
        ConnectedCamera.idle();
        // Reads the screen's values through its data binding instead of looking up each view.
        FragServerConfigInfoBinding shown = DataBindingUtil.getBinding(cam.top().getView());
        // The expected values come from the camera's own server_config.json, decoded as UTF-8, so
        // the test follows whatever that file holds.
        JSONObject config = new JSONObject(new String(Files.readAllBytes(state.dir().resolve("server_config.json")), "UTF-8"));
        assertEquals(config.getString("version"), shown.tvServerConfigVersion.getText().toString());
        assertEquals(config.getJSONObject("server_config").getString("server_url"), shown.tvServerUrl.getText().toString());
        assertEquals(config.getJSONObject("server_config").getJSONObject("authstring").getString("region"),
                shown.tvAuthstringRegion.getText().toString());
        // This value is a fixed expectation, not read from the file.
        assertEquals("mid,high", shown.tvLdwsSensitivity.getText().toString());
    }

    @Test
    public void ifUnitScreensAndTestMode() throws Exception {
        // The IF unit screen is reached through settings, then app info; the test does not call
        // openInfo here.
        cam.click(R.id.main_layout_menu_button_setting);
        cam.select(R.string.menu_app_info);
        cam.select(R.string.title_ifunit_info);
        assertTrue(cam.top() instanceof IFUnitFrag);
        ViewGroup unit = (ViewGroup) cam.top().getView();
        // The screen's children are read by position: the name at index 0 and the version at index
        // 1.
        cam.runUntil(() -> ((TextView) unit.getChildAt(0)).getText().toString().equals(state.get("ifunit.name")));
        assertEquals(state.get("ifunit.version"), ((TextView) unit.getChildAt(1)).getText().toString());
        // Opening the screen switches the unit's test mode on.
        assertEquals("1", state.get("ifunit.test_mode"));

        // The NFC row, once a card is read, opens it.
        ViewGroup nfcRow = (ViewGroup) unit.getChildAt(6);
        cam.runUntil(() -> ((TextView) nfcRow.getChildAt(0)).getText().toString()
                .equals(cam.main.getString(R.string.ifunit_nfc_status_read)));
        nfcRow.performClick();
        ConnectedCamera.idle();
        assertTrue(cam.top() instanceof IFUnitNfcFrag);
        ViewGroup nfc = (ViewGroup) cam.top().getView();
        // On the NFC screen the chip id is child 3.
        cam.runUntil(() -> ((TextView) nfc.getChildAt(3)).getText().toString().equals(state.get("nfc.chip_id")));

        // Leaving the IF unit turns its test mode off.
        cam.main.onBackPressed();
        ConnectedCamera.idle();
        assertTrue(cam.top() instanceof IFUnitFrag);
        cam.main.onBackPressed();
        cam.runUntil(() -> state.get("ifunit.test_mode").equals("0"));
    }
}
