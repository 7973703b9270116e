/*
 * Runs the settings jobs against a simulated camera. Unlike the info tests, setup only builds the
 * camera, and each test calls connect itself. This lets a test change the camera's setup file
 * before the app reads it. Results are checked both in the app's AmbaSetting (cam.connection) and
 * in a fresh AmbaSetting built from the camera's stored setup bytes. Several tests drive the web
 * settings page through its JavaScript bridge, calling the bridge methods the page would call. The
 * time-sync tests check the camera's clock.offset after the page asks for the current time.
 */
package com.pritabex.lima.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.data.PrefListItem;

import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings jobs on the camera stand-in, each from MainActivity connected to it: the web
 * settings page, settings reset, memory format, partition and overwrite, and time sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Built unconnected in startCamera; each test connects when it needs to.
     */
    private ConnectedCamera cam;

    @Before
    public void startCamera() throws Exception {
        // No connect() here, so settingsResetRestoresTheFactorySettings can write the setup file
        // first.
        cam = new ConnectedCamera("127.0.8.1", folder.newFolder("camera").toPath());
    }

    @After
    public void stopCamera() throws Exception {
        cam.close();
    }

    private AmbaSetting cameraSetting() throws Exception {
        // Parses the camera's current setup bytes on every call, so it always reflects what the
        // camera holds now, not a cached copy.
        return new AmbaSetting(cam.camera.state().setup());
    }

    /** The connect tab's settings button opens the web page; the page's bridge calls run as the page makes them. */
    private WebSettingFragment.JsBridge openWebSettings() throws Exception {
        // Waits for WebSettingFragment and checks that the WebView loaded the bundled index.html.
        // It returns the object registered under the JavaScript name "Dashcam", whose methods the
        // test then calls as the page would.
        cam.click(R.id.blackbox_config);
        cam.runUntil(() -> cam.top() instanceof WebSettingFragment);
        WebView web = cam.main.findViewById(R.id.webView);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        return (WebSettingFragment.JsBridge) shadowOf(web).getJavascriptInterface("Dashcam");
    }

    @Test
    public void webSettingsPageSavesTheSetting() throws Exception {
        cam.connect();
        WebSettingFragment.JsBridge page = openWebSettings();
        // Signals that the page has loaded; the app answers by pushing the language into the page.
        page.doc_load_complete();
        ConnectedCamera.idle();
        WebView web = cam.main.findViewById(R.id.webView);
        assertEquals("javascript:setLanguage('en')", shadowOf(web).getLastLoadedUrl());

        // The page hands back the setting it was given (set_cfg), with the brightness changed.
        AmbaSetting edited = cam.connection.getSetting().getCopy();
        edited.set_lcd_brightness(4);
        page.get_cfg(edited.toString());
        // Waits for the app to take brightness 4, then checks the camera got it too and that both
        // hold identical bytes.
        cam.runUntil(() -> cam.connection.getSetting().get_lcd_brightness() == 4);
        assertEquals(4, cameraSetting().get_lcd_brightness());
        assertArrayEquals(cam.camera.state().setup(), cam.connection.getSetting().getBytes());
    }

    @Test
    public void settingsResetRestoresTheFactorySettings() throws Exception {
        // Brightness 5 is written to the setup file before connect, so the app starts from a
        // changed setting and the reset has something to undo.
        AmbaSetting changed = cameraSetting();
        changed.set_lcd_brightness(5);
        Files.write(cam.camera.state().setupFile(), changed.getBytes());
        cam.connect();
        cam.click(R.id.main_layout_menu_button_setting);
        cam.select(R.string.menu_blackbox_setting);
        cam.click(R.id.btn_titlebar_right2);
        // BUTTON_2 confirms the reset dialog; the test then waits for the completion message.
        cam.answer(DialogBase.ButtonIndex.BUTTON_2);
        cam.runUntil(() -> cam.main.getString(R.string.msg_reset_completed).equals(ConnectedCamera.dialogText()));
        // After the reset, both the camera's brightness (expected 2) and the app's bytes must
        // match the camera's setup.
        assertEquals(2, cameraSetting().get_lcd_brightness());
        assertArrayEquals(cam.camera.state().setup(), cam.connection.getSetting().getBytes());
    }

    private void openMemory() {
        cam.click(R.id.main_layout_menu_button_setting);
        cam.select(R.string.menu_blackbox_setting);
        // Memory management is two levels down: settings, then the camera settings list.
        cam.select(R.string.menu_mem_mamage);
        assertTrue(cam.top() instanceof ManageMemFrag);
    }

    @Test
    public void formatEmptiesTheMemoryCard() throws Exception {
        cam.connect();
        openMemory();
        cam.select(R.string.pref_name_memory_format);
        cam.answer(DialogBase.ButtonIndex.BUTTON_2);
        cam.runUntil(() -> cam.main.getString(R.string.msg_format_completed).equals(ConnectedCamera.dialogText()));
        // The camera counts one format and has no recordings left under index 0.
        assertEquals("1", cam.camera.state().get("count.format"));
        assertTrue(cam.camera.state().recordingNames(0).isEmpty());
    }

    @Test
    public void webSettingsPageFormatsTheMemoryCard() throws Exception {
        cam.connect();
        // The user taps format on the web page; the WebView calls the bridge on a thread of its own.
        FutureTask<Void> bridgeCall = new FutureTask<>(openWebSettings()::format, null);
        new Thread(bridgeCall).start();
        bridgeCall.get();
        // The format itself completes only while runUntil runs the looper.
        cam.runUntil(() -> "1".equals(cam.camera.state().get("count.format")));
        assertTrue(cam.camera.state().recordingNames(0).isEmpty());
    }

    @Test
    public void partitionSavesTheChosenLayout() throws Exception {
        cam.connect();
        openMemory();
        cam.select(R.string.pref_name_memory_partition_setting);
        assertTrue(cam.top() instanceof PartitionFrag);
        LinearLayout tabs = cam.main.findViewById(R.id.vg_partition_list);
        String manual = cam.main.getString(R.string.label_type_manual);
        // Clicks every tab whose label equals the manual text and checks it becomes selected.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (manual.equals(((Button) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                assertTrue(tabs.getChildAt(i).isSelected());
            }
        }
        // The test expects partition type 4 in both the app and the camera after choosing manual.
        cam.runUntil(() -> cam.connection.getSetting().get_partition_type() == 4);
        assertEquals(4, cameraSetting().get_partition_type());
        // Back on the memory list, the partition row shows the layout now on the camera.
        cam.click(R.id.btn_titlebar_left);
        assertTrue(cam.top() instanceof ManageMemFrag);
        ListView list = cam.top().getView().findViewById(R.id.lv_listview);
        // Row 0 of the memory list must show the manual label as its sub-text once the screen is
        // back.
        assertEquals(manual, ((PrefListItem) list.getItemAtPosition(0)).mSubText);
    }

    @Test
    public void overwriteTogglesTwice() throws Exception {
        cam.connect();
        openMemory();
        cam.select(R.string.pref_name_memory_overwrite);
        assertTrue(cam.top() instanceof MemoryOverwriteFrag);
        int before = cameraSetting().get_record_cevent_overwrite();
        // Toggles twice, so the camera ends where it began. For example, before = 0 gives 1 and
        // then 0. The expected value must be 0 or 1.
        for (int expected : new int[] {1 - before, before}) {
            cam.select(R.string.pref_overwrite_always_event);
            cam.runUntil(() -> cam.connection.getSetting().get_record_cevent_overwrite() == expected);
            assertEquals(expected, cameraSetting().get_record_cevent_overwrite());
            ListView list = cam.top().getView().findViewById(R.id.lv_listview);
            // Row 1's check mark must follow the value: checked only when it is 1.
            assertEquals(expected == 1, ((PrefListItem) list.getItemAtPosition(1)).isChecked());
        }
    }

    @Test
    public void timeSyncSetsTheCameraClock() throws Exception {
        cam.connect();
        // The camera's clock has drifted a day behind.
        cam.camera.state().put("clock.offset", String.valueOf(-24 * 3600 * 1000L));
        openWebSettings().setCurrentTime();
        // The sync passes once the remaining offset is under 60,000 ms (one minute) either way,
        // and the zone is stored as +0000.
        cam.runUntil(() -> Math.abs(Long.parseLong(cam.camera.state().get("clock.offset"))) < 60_000);
        assertEquals("+0000", cam.camera.state().get("clock.zone"));
    }

    @Test
    public void timeSyncOutsideDaylightSavingTimeSetsTheCameraClock() throws Exception {
        // The phone is in a zone with daylight saving time, but its DST months are still ahead.
        TimeZone phoneZone = TimeZone.getDefault();
        int month = Calendar.getInstance().get(Calendar.MONTH);
        // Raw offset +1 h, with DST from day 1 of the month four ahead to day 1 of the month six
        // ahead, wrapping mod 12. In January (0), for example, that is May 1 to July 1, so today
        // is never inside it.
        TimeZone zone = new SimpleTimeZone(3600_000, "DST later", (month + 4) % 12, 1, 0, 0, (month + 6) % 12, 1, 0, 0);
        assertFalse(zone.inDaylightTime(new Date()));
        TimeZone.setDefault(zone);
        try {
            cam.connect();
            // The camera's clock has drifted a day behind; the user syncs the time from the web page.
            String drifted = String.valueOf(-24 * 3600 * 1000L);
            cam.camera.state().put("clock.offset", drifted);
            openWebSettings().setCurrentTime();
            // Waits only for the offset to change from the drifted value; the size is checked
            // next.
            cam.runUntil(() -> !drifted.equals(cam.camera.state().get("clock.offset")));
            // The camera keeps the phone's time (its gmt offset is 0): no minutes off.
            assertEquals(0, Long.parseLong(cam.camera.state().get("clock.offset")) / 60_000);
        } finally {
            // The default zone is JVM-wide, so it is restored even on failure to keep later tests
            // in the phone's own zone.
            TimeZone.setDefault(phoneZone);
        }
    }
}
