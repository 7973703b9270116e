/*
 * Starts MainActivity fresh for each test and reaches screens through tab buttons, menu rows
 * selected by text, and back presses, with waits run on the main looper. The cloud test feeds
 * LoginActivity's success result back to MainActivity and checks the account screens that follow.
 * The camera test joins a CameraStandIn's Wi-Fi, dials it, changes two camera settings, and
 * compares both the camera's stored setup and the app's own copy. The test disconnects the
 * AmbaConnection before its try block closes the camera, and clear() removes only the camera host
 * property.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.widget.CheckPreference;
import com.pritabex.lima.fragment.BlackboxSettingFrag;
import com.pritabex.lima.fragment.MainMenuLiveFrag;
import com.pritabex.lima.fragment.ManageAccountFrag;
import com.pritabex.lima.fragment.RegistDeviceManageFragment;
import com.pritabex.lima.fragment.tiger.CameraSettingFrag;
import com.pritabex.lima.scene.ifunit.ui.IFUnitFrag;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

import stub.camera.CameraStandIn;

/**
 * From MainActivity as the launcher starts it off the camera's Wi-Fi, the app's own tabs and menu
 * rows lead to these screens: the cloud tab and the account screens after a sign-in
 * from it; and, once the camera stand-in is connected, the dashcam settings (the changes saved to
 * the camera) and the IF unit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuReachTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs MainActivity through create, start and resume, and idle() then runs its
        // startup work.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        main = controller.get();
        idle();
    }

    @After
    public void clear() {
        System.clearProperty("dashcam.camera.host");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Clicks the row of the top page's list that shows the text. */
    private void select(int textId) {
        CameraPhone.selectRow(main, textId);
        idle();
    }

    private void tab(int buttonId) {
        main.findViewById(buttonId).performClick();
        idle();
    }

    private void back() {
        // Back is pressed directly on the activity, which pops its top fragment.
        main.onBackPressed();
        idle();
    }

    @Test
    public void cloudTabLeadsToTheAccountScreens() {
        tab(R.id.main_layout_menu_button_live);
        assertTrue(main.getTopFragment() instanceof MainMenuLiveFrag);

        // The cloud tab offers sign-in; signed in, the account's devices are shown.
        main.findViewById(R.id.frag_main_menu_live_noti_view_button).performClick();
        // The sign-in button starts LoginActivity for a result, read here from the for-result
        // queue.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The result code LoginActivity.RESULT_CODE_LOGIN_SUCCESS is delivered with no data.
        shadowOf(main).receiveResult(login, LoginActivity.RESULT_CODE_LOGIN_SUCCESS, null);
        // The pause and resume let MainActivity act on the sign-in as it would when returning to
        // the front.
        controller.pause().resume();
        idle();
        assertTrue(main.getTopFragment() instanceof RegistDeviceManageFragment);
        // The device screen sits above ManageAccountFrag, so one back press uncovers it.
        back();
        assertTrue(main.getTopFragment() instanceof ManageAccountFrag);
    }

    /** Runs the main looper, answering the app's Wi-Fi network requests as the system does. */
    private static void runUntil(BooleanSupplier done) throws Exception {
        assertTrue(CameraPhone.runLooperUntil(done));
    }

    @Test
    public void cameraMenusOnceConnected() throws Exception {
        try (CameraStandIn camera = CameraStandIn.start("127.0.0.1", folder.newFolder("camera").toPath(), "F800PRO")) {
            // The property has to be set before the app dials, since it points the app at the
            // camera's address.
            System.setProperty("dashcam.camera.host", camera.host());
            // The phone joins the camera's Wi-Fi and the app connects to it.
            CameraPhone.joinCameraWifi(camera);
            // CameraPhone.dialCamera returns the condition that runUntil waits on.
            runUntil(CameraPhone.dialCamera(main));
            AmbaConnection connection = AmbaConnection.getInstance();

            // Dashcam settings > camera: the changes made are saved to the camera when leaving.
            tab(R.id.main_layout_menu_button_setting);
            select(R.string.menu_blackbox_setting);
            assertTrue(main.getTopFragment() instanceof BlackboxSettingFrag);
            select(R.string.pref_name_camera_setting);
            assertTrue(main.getTopFragment() instanceof CameraSettingFrag);
            // The values are read before any change, so they can be compared with the saved ones
            // afterwards.
            int wdr = connection.getSetting().get_wdr();
            int brightness = connection.getSetting().get_front_brightness();
            ((CheckPreference) main.findViewById(R.id.setting_wide_dr)).performClick();
            // The brightness button is chosen so the value can move: below 2 it is raised,
            // otherwise lowered, so 1 becomes 2 and 2 becomes 1.
            main.findViewById(R.id.setting_fr_bright).findViewById(brightness < 2 ? R.id.btn_plus : R.id.btn_minus).performClick();
            main.findViewById(R.id.btn_titlebar_left).performClick();
            // The settings are saved when the screen is left, and the wait ends once
            // BlackboxSettingFrag is back on top.
            runUntil(() -> main.getTopFragment() instanceof BlackboxSettingFrag);
            // The camera's stored setup is parsed with AmbaSetting, so the check reads what the
            // camera itself kept.
            AmbaSetting saved = new AmbaSetting(camera.state().setup());
            assertNotEquals(wdr, saved.get_wdr());
            assertNotEquals(brightness, saved.get_front_brightness());
            // The app's own copy of the setting must differ from its starting value as well.
            assertNotEquals(wdr, connection.getSetting().get_wdr());

            // App info > IF unit.
            back();
            select(R.string.menu_app_info);
            select(R.string.title_ifunit_info);
            assertTrue(main.getTopFragment() instanceof IFUnitFrag);

            // The connection is closed before the try block shuts the camera, so the singleton is
            // left NotConnected.
            connection.disconnect();
            runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        }
    }
}
