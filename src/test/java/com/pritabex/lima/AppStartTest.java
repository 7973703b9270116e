/*
 * Drives a whole launch under Robolectric: the camera and cloud servers start on loopback, the
 * phone's Wi-Fi and cellular networks are set through shadows, DeviceDataInfoService is bound by
 * hand, and the launcher intent is opened. step() then plays the system, turn by turn, until
 * MainActivity shows BlackboxConnectFrag in frag_main and AmbaConnection reports ClientConnected,
 * or 30 s pass. The field current holds the front activity's controller, which launch() replaces
 * and step(), connectTab() and the asserts read. The camera host property is remembered at
 * construction and put back after each test, and the static AmbaConnection is disconnected in a
 * finally block.
 */
package com.pritabex.lima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.fragment.BlackboxConnectFrag;
import com.pritabex.lima.service.DeviceDataInfoService;
import com.pritabex.lima.service.Networks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Properties;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.camera.CameraStandIn;
import stub.cloud.CloudStandIn;

/**
 * The app's start, as Android starts it: DashcamApplication, then the MAIN/LAUNCHER activity, then
 * on by the app's own code, on a phone joined to the camera's Wi-Fi, with the camera and cloud
 * stand-ins on loopback. The user grants what the app asks for. Prints each screen reached and
 * saves the last one as target/start/last-screen.png where native graphics runs.
 */
@RunWith(AppStartTest.Runner.class)
public class AppStartTest {

    /**
     * Robolectric's runner in @GraphicsMode(NATIVE) where Robolectric ships its native runtime
     * (x86-64, macOS); elsewhere that mode cannot load, so the start runs in legacy mode, without PNG.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            // Binding Properties in the injector gives Robolectric this set in place of the system
            // properties, so the graphics mode is picked per host rather than by annotation.
            super(testClass, defaultInjector().bind(Properties.class, properties()).build());
        }

        private static Properties properties() {
            Properties properties = new Properties(System.getProperties());
            String arch = System.getProperty("os.arch");
            // Any macOS, or a JVM reporting amd64 or x86_64, counts as native; a Linux aarch64
            // host, for example, falls to LEGACY.
            boolean nativeRuntime = System.getProperty("os.name").startsWith("Mac") || arch.equals("amd64") || arch.equals("x86_64");
            properties.setProperty("robolectric.graphicsMode", nativeRuntime ? "NATIVE" : "LEGACY");
            return properties;
        }
    }

    /**
     * Fixed network ids: step() hands WIFI or CELLULAR to each callback, and CameraPhone answers
     * with a network of id 100 as well.
     */
    private static final Network WIFI = ShadowNetwork.newInstance(100);
    private static final Network CELLULAR = ShadowNetwork.newInstance(101);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Identity-based, so each registered callback is answered exactly once even though every step
     * lists all of them again.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private ActivityController<? extends Activity> current;
    private final String cameraHost = System.getProperty("dashcam.camera.host");

    @After
    public void restore() {
        // An unset property is cleared instead of set, since System.setProperty rejects a null
        // value.
        if (cameraHost == null) {
            System.clearProperty("dashcam.camera.host");
        } else {
            System.setProperty("dashcam.camera.host", cameraHost);
        }
    }

    @Test
    public void startReachesTheConnectTabConnectedToTheCamera() throws Exception {
        try (CameraStandIn camera = CameraStandIn.start("127.0.0.1", folder.newFolder("camera").toPath(), "F800PRO");
             CloudStandIn cloud = startCloud()) {
            // The app's socket layer dials the camera stand-in.
            System.setProperty("dashcam.camera.host", camera.host());
            // Networks are faked before any activity exists, so the app's first connectivity check
            // already sees Wi-Fi.
            joinCameraWifi(camera);
            printScreens();

            // The system creates DeviceDataInfoService when MainActivity binds it.
            Intent bind = new Intent(app, DeviceDataInfoService.class).setAction(IDeviceDataInfoService.class.getName());
            DeviceDataInfoService service = Robolectric.buildService(DeviceDataInfoService.class, bind).create().get();
            // From here a bindService with an intent equal to bind, action included, gets this
            // service's binder.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

            try {
                // The user taps the app's icon.
                launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                // Wall-clock deadline: each turn sleeps 20 ms on top of its work, so 30 s allows
                // at most 1500 turns.
                long deadline = System.currentTimeMillis() + 30000;
                // Both the fragment and the connection state must hold at once; the asserts below
                // say which one was missing at the deadline.
                while (!(connectTab() != null && AmbaConnection.getInstance().getConnectionState() == Enums.AmbaConnectionState.ClientConnected)
                        && System.currentTimeMillis() < deadline) {
                    step();
                }
                // The screen settles (MainActivity's popup queue runs after 200 ms).
                for (int i = 0; i < 25; i++) {
                    // 25 turns of 20 ms give 500 ms of looper time, well past that 200 ms delay.
                    step();
                }
                // Saved before the asserts, so a failing run still leaves its last screen.
                saveScreen(current.get());

                assertTrue("reached " + current.get().getClass().getSimpleName(), current.get() instanceof MainActivity);
                assertTrue("connect tab shown", connectTab() != null && connectTab().isResumed());
                assertEquals(Enums.AmbaConnectionState.ClientConnected, AmbaConnection.getInstance().getConnectionState());
                assertTrue(camera.isAppConnected());
            } finally {
                // AmbaConnection is static: leave it not connected for the tests that follow.
                AmbaConnection.getInstance().disconnect();
                // Up to 10 s for the state to reach NotConnected; the turns keep the looper and
                // network callbacks running meanwhile, and a timeout is not an error here.
                long deadline = System.currentTimeMillis() + 10000;
                while (AmbaConnection.getInstance().getConnectionState() != Enums.AmbaConnectionState.NotConnected
                        && System.currentTimeMillis() < deadline) {
                    step();
                }
            }
        }
    }

    /** The cloud and vendor servers; the vendor ones (ports 80, 443) are left out where they cannot bind. */
    private CloudStandIn startCloud() throws Exception {
        try {
            return CloudStandIn.start(folder.newFolder("cloud").toPath());
        } catch (BindException e) {
            System.out.println("[start] vendor web servers left out (ports 80 and 443): " + e.getMessage());
            // The folder cloud already exists after the failed try and newFolder refuses an
            // existing name, so the fallback takes cloud-only and starts just the server on
            // CLOUD_PORT.
            return CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud-only").toPath(), null);
        }
    }

    /** The phone is on the camera's Wi-Fi network: SSID, address, DHCP gateway, active network. */
    private void joinCameraWifi(CameraStandIn camera) throws Exception {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // The SSID, address and gateway are set by the helper CameraPhone shares with the camera
        // tests.
        CameraPhone.joinCameraWifi(camera);

        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo cellularInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Both networks exist, so Networks can be handed a cellular one, while the active network
        // info stays Wi-Fi for the app's connectivity checks.
        shadowOf(cm).addNetwork(WIFI, wifiInfo);
        shadowOf(cm).addNetwork(CELLULAR, cellularInfo);
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        shadowOf(cm).setNetworkCapabilities(WIFI, capabilities(NetworkCapabilities.TRANSPORT_WIFI));
        shadowOf(cm).setNetworkCapabilities(CELLULAR, capabilities(NetworkCapabilities.TRANSPORT_CELLULAR));
    }

    private static NetworkCapabilities capabilities(int transport) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(transport);
        return capabilities;
    }

    /** Prints each activity resumed and each fragment shown in MainActivity's frag_main. */
    private void printScreens() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) {
                // Registered at creation, before fragments are added, so the first fragment shown
                // is caught; false limits it to the activity's own fragments, not child ones.
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override public void onFragmentResumed(FragmentManager fm, Fragment f) {
                                    if (f.getId() == R.id.frag_main) {
                                        System.out.println("[start]   frag_main: " + f.getClass().getSimpleName());
                                    }
                                }
                            }, false);
                }
            }
            @Override public void onActivityResumed(Activity activity) {
                System.out.println("[start] screen: " + activity.getClass().getSimpleName());
            }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    /** As the system does: the new activity comes up, the one below pauses, and goes if finished. */
    private void launch(Intent intent) throws Exception {
        // The old activity pauses before the new one is created and stops only after it is
        // resumed, as on a device.
        ActivityController<? extends Activity> below = current;
        if (below != null) {
            below.pause();
        }
        // The intent needs an explicit component; setup() runs create, start and resume and makes
        // the window visible.
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        if (below != null) {
            below.stop();
            // An unfinished activity is left stopped and no longer referenced, since current now
            // points at the new one.
            if (below.get().isFinishing()) {
                below.destroy();
            }
        }
    }

    /** One turn of the phone: the system answers network requests, the main looper runs, activities start. */
    private void step() throws Exception {
        // Copied, so callbacks registered or removed inside onAvailable do not break the loop.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            // DeviceDataInfoService (Networks) asks for a cellular network, the socket layer for Wi-Fi.
            if (answered.add(callback)) {
                // A callback declared inside Networks, such as Networks$1, has a class name
                // starting with Networks' name and so gets CELLULAR.
                callback.onAvailable(callback.getClass().getName().startsWith(Networks.class.getName()) ? CELLULAR : WIFI);
            }
        }
        // 20 ms of looper time plus 20 ms of real time, so background threads get to run and the
        // real-time deadlines advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Thread.sleep(20);
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            // The system's permission dialog covers the app; the user allows every permission asked.
            String[] names = next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            current.pause();
            shadowOf(app).grantPermissions(names);
            // new int[n] is all zeros, which is PERMISSION_GRANTED for every name.
            Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]);
            // Answered against the started intent, so the request code the app used comes back
            // with the result.
            shadowOf(current.get()).receiveResult(next, Activity.RESULT_OK, answer);
            current.resume();
        } else if (Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(next.getAction())) {
            // The system's dialog covers the app; the user allows it.
            current.pause();
            PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
            // Robolectric's PowerManager then reports the app as exempt, as after the user allowed
            // it.
            shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
            current.resume();
        } else if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
            launch(next);
        } else {
            System.out.println("[start] not opened (outside the app): " + next);
        }
    }

    private BlackboxConnectFrag connectTab() {
        // Null while any other activity is in front or frag_main holds another fragment; the start
        // loop treats null as not there yet.
        if (!(current.get() instanceof MainActivity)) {
            return null;
        }
        Fragment f = ((MainActivity) current.get()).getSupportFragmentManager().findFragmentById(R.id.frag_main);
        return f instanceof BlackboxConnectFrag ? (BlackboxConnectFrag) f : null;
    }

    /** Draws the screen's root view into target/start/last-screen.png, where native graphics runs. */
    private static void saveScreen(Activity activity) {
        File png = new File("target/start/last-screen.png");
        png.getParentFile().mkdirs();
        // Reads the mode Robolectric actually runs this test in, which Runner chose above.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("[start] no PNG: Robolectric's native graphics does not run on " + System.getProperty("os.arch"));
            return;
        }
        try (OutputStream out = new FileOutputStream(png)) {
            View root = activity.getWindow().getDecorView().getRootView();
            // A zero-sized root view makes createBitmap throw, which the catch turns into a no-PNG
            // line.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("[start] last screen: " + png);
        } catch (Throwable e) {
            System.out.println("[start] no PNG: " + e);
        }
    }
}
