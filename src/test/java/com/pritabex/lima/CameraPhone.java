/*
 * Plays the phone around the app for camera tests as a JUnit rule: before() starts a CameraStandIn
 * on the given host, points dashcam.camera.host at it and sets up MainActivity; after()
 * disconnects AmbaConnection, destroys every screen and deletes the camera's temp folder. The
 * screens deque is the activity stack, front at its head and MainActivity at its tail, and step()
 * is the one turn that answers network callbacks, runs 20 ms of the main looper, pushes in-app
 * activities and pops finished ones. idle() and runUntil() repeat step(); the static helpers work
 * without the rule, and AppStartTest reuses joinCameraWifi.
 */
package com.pritabex.lima;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.util.Util;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import stub.camera.CameraStandIn;

/**
 * For the camera jobs' tests: the camera stand-in on a loopback address of the test's own, the app
 * dialling it (dashcam.camera.host), and MainActivity as the launcher opens it. The system's part
 * is played here: the phone's Wi-Fi state set through Robolectric's shadows, the app's network
 * requests answered, each activity the app starts brought up over the one below, which pauses and
 * resumes when it finishes. Afterwards the camera is disconnected and the setting cleared.
 */
public class CameraPhone extends ExternalResource {

    /** The phone's Wi-Fi hotspot is on, as util.Util.isApOn reads it (AP_STATE_ENABLED). */
    @Implements(WifiManager.class)
    public static class HotspotOn extends ShadowWifiManager {
        /**
         * Only takes effect in a test that lists HotspotOn among its Robolectric shadows.
         */
        @Implementation
        protected int getWifiApState() {
            return Util.AP_STATE_ENABLED;
        }
    }

    private final String host;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * push and peek work at the head, the front screen; peekLast is the bottom one, MainActivity.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Identity set filled by step(), so each callback gets onAvailable once over the rule's life.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private Path data;
    private CameraStandIn camera;

    public CameraPhone(String host) {
        this.host = host;
    }

    @Override
    protected void before() throws Throwable {
        data = Files.createTempDirectory("camera");
        camera = CameraStandIn.start(host, data, "F800PRO");
        System.setProperty("dashcam.camera.host", camera.host());
        // MainActivity is built directly with an explicit intent, not through the launcher, and
        // sits at the bottom of the stack.
        screens.push(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup());
        // MachLinkFragment drops taps that come within 1 s of the last one.
        idle(1100);
    }

    @Override
    protected void after() {
        try {
            AmbaConnection connection = AmbaConnection.getInstance();
            // Skipped when already NotConnected; otherwise runUntil asserts that the state gets
            // there within 15 s.
            if (connection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
                connection.disconnect();
                runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
            }
            // Only the first screen popped is in front and resumed, so it is paused and stopped
            // first; the others are stopped already and are just destroyed.
            for (boolean front = true; !screens.isEmpty(); front = false) {
                ActivityController<? extends Activity> screen = screens.pop();
                if (!screen.get().isDestroyed()) {
                    (front ? screen.pause().stop() : screen).destroy();
                }
            }
        } catch (Exception e) {
            // Wrapped, as after() cannot throw checked exceptions; the finally block still runs.
            throw new IllegalStateException(e);
        } finally {
            camera.close();
            System.clearProperty("dashcam.camera.host");
            try (Stream<Path> files = Files.walk(data)) {
                // Reverse order puts a directory's contents before the directory itself, so each
                // is empty when deleted; failed deletes are ignored.
                files.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (Exception ignored) {
            }
        }
    }

    public CameraStandIn camera() {
        return camera;
    }

    public MainActivity main() {
        return (MainActivity) screens.peekLast().get();
    }

    /** The activity in front. */
    public Activity top() {
        return screens.peek().get();
    }

    /** The phone joins the camera's Wi-Fi: SSID, address, DHCP gateway. */
    public static void joinCameraWifi(CameraStandIn camera) throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(camera.state().get("wifi.ssid"));
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, (byte) 225, 20}));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo keeps the address low byte first: 0xc0 is 192, 0xa8 is 168, 0xe1 is 225 and
        // 0x01 is 1.
        dhcp.gateway = 0x01e1a8c0; // 192.168.225.1
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /** The app dials the camera in client mode as the launcher does; the condition holds once it is connected and ready. */
    public static BooleanSupplier dialCamera(Context context) {
        AmbaConnection connection = AmbaConnection.getInstance();
        connection.connectClient(context, "192.168.225.10");
        // The state alone is not enough; isReady() must hold too.
        return () -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected
                && connection.isReady();
    }

    /** Answers the app's network requests as the system does: each one answer lets through gets the Wi-Fi. */
    public static void answerNetworkRequests(Predicate<ConnectivityManager.NetworkCallback> answer) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (answer.test(callback)) {
                // Each accepted callback gets a fresh Network with id 100, the id AppStartTest
                // uses for Wi-Fi.
                callback.onAvailable(ShadowNetwork.newInstance(100));
            }
        }
    }

    /** Runs the main looper until done, for at most 15 s, answering every network request on each turn; whether done. */
    public static boolean runLooperUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Every callback is answered on every turn, so one may see onAvailable many times;
            // step() answers each only once.
            answerNetworkRequests(request -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // Checked once more, so a condition met at the deadline still counts; unlike runUntil this
        // returns false instead of failing.
        return done.getAsBoolean();
    }

    /** Joined to the camera's Wi-Fi, the app connects to it in client mode as the launcher does. */
    public void connectClient() throws Exception {
        joinCameraWifi(camera);
        // The method reference turns the BooleanSupplier into a Condition; runUntil fails the test
        // if the camera is not ready within 15 s.
        runUntil(dialCamera(main())::getAsBoolean);
        // The same 1.1 s as in before(), so the next tap is not dropped.
        idle(1100);
    }

    /** Runs the phone for ms of the main looper's time. */
    public void idle(long ms) throws Exception {
        // 20 ms per turn, rounded up: 1100 gives 55 turns, 30 gives 2 turns (40 ms), and 0 gives
        // none.
        for (long t = 0; t < ms; t += 20) {
            step();
        }
    }

    /** What a test waits for; it may read the stand-in's files. */
    public interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the phone until done, for at most 15 s. */
    public void runUntil(Condition done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.met() && System.currentTimeMillis() < deadline) {
            step();
        }
        // Checked once more after the deadline; the message names the activity in front.
        assertTrue("not reached on " + top().getClass().getSimpleName(), done.met());
    }

    /** One turn: network requests answered, 20 ms of the main looper, activities started or finished. */
    private void step() throws Exception {
        answerNetworkRequests(answered::add);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Only explicit intents for this package open; the one below pauses before the new one is
        // set up and stops after it is resumed.
        if (next != null && next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            ActivityController<? extends Activity> below = screens.peek();
            below.pause();
            screens.push(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
            below.stop();
        } else if (next != null) {
            System.out.println("[phone] not opened (outside the app): " + next);
        }
        // Finished screens go; the one that comes to the front resumes.
        for (Iterator<ActivityController<? extends Activity>> it = screens.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> screen = it.next();
            // The bottom screen is never removed, even when finishing, so main() always has a
            // MainActivity.
            if (screen != screens.peekLast() && screen.get().isFinishing()) {
                // A finishing front screen is still resumed and must pause and stop before
                // destroy; one behind it is stopped already and is just destroyed.
                boolean front = screen == screens.peek();
                it.remove();
                (front ? screen.pause().stop() : screen).destroy();
                if (front) {
                    // The new head comes back from stopped: restart, then resume.
                    screens.peek().restart().resume();
                }
            }
        }
    }

    /** Taps the row of a list whose item matches. */
    public static <T> void select(ListView list, Class<T> type, Predicate<T> row) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (type.isInstance(item) && row.test(type.cast(item))) {
                // getChildAt takes the index among laid-out rows, so position i minus the first
                // visible one; the row must be on screen. The id passed is the position.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                return;
            }
        }
        fail("no such row in " + list);
    }

    /** Taps the row of the top page's settings-style list that shows the text. */
    public static void selectRow(MainActivity main, int textId) {
        String text = main.getString(textId);
        select(main.getTopFragment().getView().findViewById(R.id.lv_listview), PrefListItem.class,
                item -> text.equals(item.mMainText));
    }
}
