package com.pritabex.lima.amba.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import stub.camera.CameraStandIn;

/**
 * The app's socket classes, pointed by dashcam.camera.host at the camera stand-in on loopback,
 * connect in client mode to the address the launcher dials, take the session token, the model and
 * setup.cfg from it, and close the session.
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
    private static void runUntil(ConnectivityManager cm, Enums.AmbaConnectionState state) throws Exception {
        AmbaConnection connection = AmbaConnection.getInstance();
        long deadline = System.currentTimeMillis() + 15000;
        while (connection.getConnectionState() != state && System.currentTimeMillis() < deadline) {
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
                callback.onAvailable(ShadowNetwork.newInstance(100));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertEquals(state, connection.getConnectionState());
    }

    @Test
    public void clientModeTakesTokenModelAndSettingsFromTheStandIn() throws Exception {
        // A loopback address of the test's own: the ports are the app's fixed ones, so a stand-in
        // started by hand on 127.0.0.1 does not get in the way.
        try (CameraStandIn camera = CameraStandIn.start("127.0.78.78", folder.newFolder("camera").toPath(), "F800PRO")) {
            System.setProperty("dashcam.camera.host", camera.host());
            Application app = RuntimeEnvironment.getApplication();

            // The phone is joined to the camera's Wi-Fi network.
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(camera.state().get("wifi.ssid"));
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, (byte) 225, 20}));
            shadowOf(wifi).setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x01e1a8c0; // 192.168.225.1
            shadowOf(wifi).setDhcpInfo(dhcp);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

            AmbaConnection connection = AmbaConnection.getInstance();
            connection.connectClient(app, "192.168.225.10");
            runUntil(cm, Enums.AmbaConnectionState.ClientConnected);

            assertTrue(camera.token() > 0);
            assertEquals("192.168.225.20", camera.clientAddress());
            assertEquals(Enums.AmbaModel.F800PRO, connection.getModelId());
            AmbaSetting setting = connection.getSetting();
            assertEquals("F800PRO", setting.get_product_name());
            assertEquals("v1.02.00", setting.get_version());
            assertArrayEquals(camera.state().setup(), setting.getBytes());

            connection.disconnect();
            runUntil(cm, Enums.AmbaConnectionState.NotConnected);
            assertEquals(0, camera.token());
        }
    }
}
