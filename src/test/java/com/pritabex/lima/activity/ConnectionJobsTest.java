package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.ListView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.blackbox.BroadcastDeviceEntry;
import com.pritabex.lima.network.entry.BlackboxListEntry;
import com.pritabex.lima.player.vlc.LiveViewVLCPlayer;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import stub.Json;
import stub.camera.CameraStandIn;

/**
 * The connection jobs through the app's screens against the camera stand-in: hotspot mode found
 * by discovery, leaving the app, and the live view with its controls.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {

    /**
     * Each test gets its own phone and camera at this loopback address, which later appears in the
     * live stream URI.
     */
    @Rule
    public CameraPhone phone = new CameraPhone("127.0.81.1");

    /**
     * Because AmbaConnection is a singleton, this is the same instance the app's screens use.
     */
    private final AmbaConnection connection = AmbaConnection.getInstance();

    @Test
    @Config(shadows = CameraPhone.HotspotOn.class)
    public void hotspotModeConnectsToTheCameraDiscovery() throws Exception {
        connectInHotspotMode();
        assertTrue(phone.camera().isAppConnected());
        // Once the camera is connected, the connect button is no longer shown.
        assertFalse(phone.main().findViewById(R.id.blackbox_connnect).isShown());

        // Connected, the connect tab's MENU lists the cameras on the hotspot, this one as connected.
        phone.idle(400);
        phone.main().findViewById(R.id.btn_titlebar_left).performClick();
        // The wait needs more than one row before the first is read; that first row must be this
        // camera, marked as connected.
        phone.runUntil(() -> phone.top() instanceof SelectBlackboxActivity
                && ((ListView) phone.top().findViewById(R.id.blackbox_listview)).getCount() > 1);
        BroadcastDeviceEntry found = (BroadcastDeviceEntry)
                ((ListView) phone.top().findViewById(R.id.blackbox_listview)).getItemAtPosition(0);
        assertEquals(phone.camera().state().uuid(), found.getValue(BroadcastDeviceEntry.BLACKBOX_UUID));
        assertEquals("connected", found.getValue(BroadcastDeviceEntry.CURRENT_CONNECTED_STATE));
    }

    /**
     * Connect tab, the connect prompt, then the camera's model: the mode screen searches the
     * phone's hotspot and connects to the one camera that answers.
     */
    private void connectInHotspotMode() throws Exception {
        phone.main().findViewById(R.id.blackbox_connnect).performClick();
        phone.runUntil(() -> phone.top() instanceof SelectModelActivity);
        CameraPhone.select(phone.top().findViewById(R.id.blackbox_model_listview), BlackboxListEntry.class,
                e -> "F800PRO".equals(e.getValue("model")));
        // Connected alone is not enough; the wait also holds until the mode screens close and
        // MainActivity is back on top.
        phone.runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.Connected
                && phone.top() == phone.main());
    }

    @Test
    @Config(shadows = CameraPhone.HotspotOn.class)
    public void hotspotSearchFindsACameraWhoseHelloComesAMomentLate() throws Exception {
        // Connected in hotspot mode, the user opens the connect tab's MENU, which searches again.
        // Another camera on the hotspot connects to the app and, as over real Wi-Fi, sends its
        // hello a moment after the handshake.
        connectInHotspotMode();
        phone.idle(400);
        phone.main().findViewById(R.id.btn_titlebar_left).performClick();
        phone.runUntil(() -> phone.top() instanceof SelectBlackboxActivity);
        // The list lets the lambda keep the socket, and the poll retries until the app's listener
        // accepts it.
        List<Socket> second = new ArrayList<>();
        phone.runUntil(() -> {
            try {
                // ConnectException means nothing listens on APP_PORT yet, so the next round tries
                // again.
                second.add(new Socket(InetAddress.getLoopbackAddress(), CameraStandIn.APP_PORT));
            } catch (ConnectException notListeningYet) {
            }
            return !second.isEmpty();
        });
        // try-with-resources closes the second camera's socket when the check ends.
        try (Socket camera = second.get(0)) {
            // The hello goes out only after a pause, so the app has to keep waiting for it after
            // accepting the connection.
            phone.idle(200);
            // The hello is a JSON object carrying the second camera's uuid, model and ip.
            camera.getOutputStream().write(Json.write(Json.object("uuid", "0123456789ABCDEF", "model", "F800PRO",
                    "ip", "127.0.81.2")).getBytes(StandardCharsets.UTF_8));
            ListView found = phone.top().findViewById(R.id.blackbox_listview);
            // The wait ends once any row is a BroadcastDeviceEntry with the second camera's uuid.
            phone.runUntil(() -> IntStream.range(0, found.getCount()).mapToObj(found::getItemAtPosition)
                    .anyMatch(e -> e instanceof BroadcastDeviceEntry && "0123456789ABCDEF".equals(
                            ((BroadcastDeviceEntry) e).getValue(BroadcastDeviceEntry.BLACKBOX_UUID))));
        }
    }

    @Test
    public void backTwiceLeavesTheAppAndDisconnects() throws Exception {
        phone.connectClient();
        // One back press does not leave; a second one shortly after finishes MainActivity and
        // disconnects.
        phone.main().onBackPressed();
        phone.idle(100);
        phone.main().onBackPressed();
        phone.runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        assertTrue(phone.main().isFinishing());
        assertEquals(0, phone.camera().token());
    }

    @Test
    public void liveViewPlaysTheCameraStreamWithItsControls() throws Exception {
        phone.connectClient();
        phone.main().findViewById(R.id.blackbox_live_button).performClick();
        // Waits until the live view is on top and its player reports that it is playing.
        phone.runUntil(() -> phone.top() instanceof LiveViewVLCPlayer && player().isPlaying());
        // The private media field is read by reflection; the stream is RTSP at the rule's camera
        // address under /live.
        assertEquals(Uri.parse("rtsp://127.0.81.1/live"), ReflectionHelpers.<Media>getField(player(), "media").getUri());

        // The microphone toggle and the camera switch reach the camera.
        assertEquals("on", phone.camera().state().get("voice_rec"));
        // The audio button turns voice_rec on the camera from on to off.
        phone.top().findViewById(R.id.btn_liveview_audio).performClick();
        phone.runUntil(() -> "off".equals(phone.camera().state().get("voice_rec")));
        phone.idle(200);
        phone.top().findViewById(R.id.btn_switch_front_rear).performClick();
        // The switch asks the camera for the rear preview; playback has to resume afterwards with
        // the live view still open.
        phone.runUntil(() -> "preview_rear".equals(phone.camera().state().get("preview")));
        phone.runUntil(() -> player().isPlaying());
        assertFalse(phone.top().isFinishing());
    }

    private MediaPlayer player() {
        // Reads the activity's private mediaPlayer field by reflection, so phone.top() must be the
        // live view when this is called.
        return ReflectionHelpers.getField(phone.top(), "mediaPlayer");
    }
}
