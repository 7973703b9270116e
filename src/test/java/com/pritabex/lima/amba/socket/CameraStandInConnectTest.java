package com.pritabex.lima.amba.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.camera.CameraStandIn;

/**
 * The app's socket classes, pointed by dashcam.camera.host at the camera stand-in on loopback,
 * connect in client mode to the address the launcher dials, take the session token, the model and
 * setup.cfg from it, answer the hotspot guide's check, and close the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraStandInConnectTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSetting() {
        System.clearProperty("dashcam.camera.host");
    }

    /** Runs the main looper and, as the system does, answers the app's Wi-Fi network requests. */
    private static void runUntil(Enums.AmbaConnectionState state) throws Exception {
        AmbaConnection connection = AmbaConnection.getInstance();
        CameraPhone.runLooperUntil(() -> connection.getConnectionState() == state);
        assertEquals(state, connection.getConnectionState());
    }

    /**
     * Connects in client mode to the stand-in. A loopback address of the test's own: the ports are
     * the app's fixed ones, so a stand-in started by hand on 127.0.0.1 does not get in the way.
     */
    private CameraStandIn connectClient() throws Exception {
        CameraStandIn camera = CameraStandIn.start("127.0.78.78", folder.newFolder("camera").toPath(), "F800PRO");
        System.setProperty("dashcam.camera.host", camera.host());
        Application app = RuntimeEnvironment.getApplication();

        // The phone is joined to the camera's Wi-Fi network.
        CameraPhone.joinCameraWifi(camera);

        AmbaConnection.getInstance().connectClient(app, "192.168.225.10");
        runUntil(Enums.AmbaConnectionState.ClientConnected);
        return camera;
    }

    @Test
    public void clientModeTakesTokenModelAndSettingsFromTheStandIn() throws Exception {
        try (CameraStandIn camera = connectClient()) {
            AmbaConnection connection = AmbaConnection.getInstance();

            assertTrue(camera.token() > 0);
            assertEquals("192.168.225.20", camera.clientAddress());
            assertEquals(Enums.AmbaModel.F800PRO, connection.getModelId());
            AmbaSetting setting = connection.getSetting();
            assertEquals("F800PRO", setting.get_product_name());
            assertEquals("v1.02.00", setting.get_version());
            assertArrayEquals(camera.state().setup(), setting.getBytes());

            connection.disconnect();
            runUntil(Enums.AmbaConnectionState.NotConnected);
            assertEquals(0, camera.token());
        }
    }

    @Test
    public void hotspotCheckAnswersWhenTheListHoldsNoMatchingEntry() throws Exception {
        try (CameraStandIn camera = connectClient()) {
            AmbaConnection connection = AmbaConnection.getInstance();
            CameraPhone.runLooperUntil(connection::isReady);

            // As the hotspot guide writes the phone's hotspot: its password has an equals sign,
            // which the camera's list gives back cut, so no entry matches.
            Boolean[] found = new Boolean[1];
            connection.addHotspot("PhoneAP", "secret=12", added -> connection.infoHotspot("PhoneAP", "secret=12", ok -> found[0] = ok));
            CameraPhone.runLooperUntil(() -> found[0] != null);
            assertEquals(Boolean.FALSE, found[0]);

            connection.disconnect();
            runUntil(Enums.AmbaConnectionState.NotConnected);
        }
    }
}
