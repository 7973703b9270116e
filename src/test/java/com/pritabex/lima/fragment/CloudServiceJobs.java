/*
 * Shared helpers for the cloud job tests, all static, run on Robolectric's main looper. Screens
 * opened with open are kept in SCREENS, newest first, until closeScreens destroys them. runUntil
 * is the single wait loop: it gives the network to any pending request, advances the looper clock
 * and sleeps a little so background threads can run, until a condition holds or 20 s pass. On top
 * of it, send posts one request through RequestHelper, and signedInOwnerOf signs an account up,
 * signs it in and registers its cameras. The view and dialog helpers wait with runUntil before
 * reading or tapping.
 */
package com.pritabex.lima.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.LoginActivity;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxCreateWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.cloud.CloudStandIn;

/** What the cloud-service job tests share: a signed-in owner of cameras, the user's taps, the clock. */
final class CloudServiceJobs {

    /**
     * Used both for the sign-up message and for typing into LoginActivity, so the two always
     * match.
     */
    static final String EMAIL = "owner@example.org";
    static final String PASSWORD = "secret#12";
    /**
     * A stack: open pushes, and closeScreens pops, so the newest screen is closed first.
     */
    private static final Deque<ActivityController<? extends Activity>> SCREENS = new ArrayDeque<>();
    /**
     * Keeps callbacks by identity. ANSWERED::add yields true only for one not yet in the set.
     */
    private static final Set<ConnectivityManager.NetworkCallback> ANSWERED = Collections.newSetFromMap(new IdentityHashMap<>());

    private CloudServiceJobs() {
    }

    static Context app() {
        // The current test's application; RuntimeEnv and the requests are built from it.
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a screen as the app starts it; closeScreens closes it after the test. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the screen through create, start and resume before it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        SCREENS.push(screen);
        return screen.get();
    }

    /**
     * Closes the screens a test opened: the app's singletons (AmbaConnection's listeners) outlive
     * each test's application, and must not call into them in the next.
     */
    static void closeScreens() {
        while (!SCREENS.isEmpty()) {
            ActivityController<? extends Activity> screen = SCREENS.pop();
            // Screens the app already destroyed are skipped, so each controller is torn down once.
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
    }

    /** As after a fresh install (RuntimeEnv is a singleton that outlives each test's application). */
    static void freshInstall() {
        // Every stored credential and key is cleared, geofence monitoring is turned off, and the
        // start-up notice is allowed again.
        RuntimeEnv env = RuntimeEnv.getInstance(app());
        env.setSeparatorKey("");
        env.setEncryptionSalt("");
        env.setSessionId("");
        env.setEmailId("");
        env.setEmailPassword("");
        env.setUUID("");
        env.setMonitoringGeofence(false);
        env.setPopupDisable(RuntimeEnv.DisabledPopup.ADAS_AND_RECORDING, false);
    }

    /**
     * Runs the main looper (and its clock) until done holds, as replies come in from the stand-ins;
     * the network each request of the app asks for (the camera's Wi-Fi, the cellular data
     * DeviceDataInfoService waits for) is given, as the phone's system gives it.
     */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The 20,000 ms deadline is wall-clock time, while idleFor advances only the looper's
        // clock. Each pass moves the looper 20 ms and sleeps 10 ms for real.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            CameraPhone.answerNetworkRequests(ANSWERED::add);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails with the message given.
        assertTrue(what, done.getAsBoolean());
    }

    /** Sends one message through RequestHelper with the body its screen builds, and waits for the reply. */
    static AbstractContentListWorker send(String key, int url, Map<String, String> body) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand the worker back.
        final AbstractContentListWorker[] reply = new AbstractContentListWorker[1];
        IContentListListener listener = new IContentListListener() {
            // Only a completed reply is recorded. A failure leaves the slot null, and the wait
            // ends in the "no reply to key" assertion.
            @Override public void onListCompleted(AbstractContentListWorker w, ContentListRequest r) { reply[0] = w; }
            @Override public void onListFailed(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onNetworkFailed(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onParsingException(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onNetworkBlock(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onSessionExpired(AbstractContentListWorker w, ContentListRequest r) { }
        };
        // The URL resource is a format string filled with the server URL. A null body is sent as
        // null rather than as JSON.
        RequestHelper.requestSgw(key, String.format(app().getString(url), RequestHelper.getServerUrl()),
                body == null ? null : JsonUtil.mapToJsonString(body), listener, null, new Handler(Looper.getMainLooper()));
        runUntil("no reply to " + key, () -> reply[0] != null);
        return reply[0];
    }

    /**
     * The owner's account, made through the app's sign-up message and verified through the mailed
     * link, signed in through LoginActivity; then each camera (uuid, model pairs) registered with
     * blackbox.create as LoginActivity registers a connected camera.
     */
    static void signedInOwnerOf(CloudStandIn cloud, String... uuidAndModel) throws InterruptedException {
        InitWorker init = (InitWorker) send("init", R.string.request_init, null);
        // The init reply gives the key sent with the sign-up and the salt that encrypts its
        // fields.
        String key = init.getBodyInfo().get(0).getValue("key");
        String salt = init.getBodyInfo().get(0).getValue("salt");
        Map<String, String> signUp = new HashMap<>();
        signUp.put("email", AES128.Encrypt(EMAIL, salt));
        signUp.put("password", AES128.Encrypt(PASSWORD, salt));
        signUp.put("nickName", AES128.Encrypt("Owner", salt));
        signUp.put("lang", "en");
        signUp.put("key", key);
        signUp.put("emailReceiveYn", "N");
        send("sign.up", R.string.request_sign_up, signUp);
        // The account must be verified before LoginActivity can sign it in.
        assertTrue(cloud.state().verifyEmail(EMAIL));

        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // LoginActivity takes clicks 300 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) login.findViewById(R.id.login_id)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.login_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // LoginActivity finishes once sign-in succeeds; that is what the wait looks for.
        runUntil("not signed in", login::isFinishing);

        // The arguments are read in pairs: uuid at i and model at i + 1. An odd count throws on
        // the last model.
        for (int i = 0; i < uuidAndModel.length; i += 2) {
            Map<String, String> create = new HashMap<>();
            create.put("uuid", uuidAndModel[i]);
            create.put("model", uuidAndModel[i + 1]);
            // The nickname is the model's bytes in Base64 with flags 0 (Base64.DEFAULT).
            create.put("nickname", new String(Base64.encode(uuidAndModel[i + 1].getBytes(), 0)));
            create.put("communicationYn", "Y");
            // "000" is the result code the test expects for a created camera.
            assertEquals("000", ((BlackboxCreateWorker) send("blackbox.create", R.string.request_blackbox_create, create))
                    .getHeaderInfo().get(0).getValue("resultCd"));
        }
    }

    /** MainActivity as the launcher opens it, with the start-up notice ticked "don't show again". */
    static MainActivity openMain() {
        // Marking the notice as disabled before the activity opens keeps its dialog from covering
        // the tab.
        RuntimeEnv.getInstance(app()).setPopupDisable(RuntimeEnv.DisabledPopup.ADAS_AND_RECORDING, true);
        return open(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /** The cloud tab of MainActivity's bottom menu. */
    static MainMenuLiveFrag openCloudTab(MainActivity main) throws InterruptedException {
        // Taps the live button only when another screen is on top, then waits until the tab is
        // shown and resumed.
        if (!(main.getTopFragment() instanceof MainMenuLiveFrag)) main.findViewById(R.id.main_layout_menu_button_live).performClick();
        return shown(main, MainMenuLiveFrag.class);
    }

    /** The cloud tab's pager, once it holds a page per camera and the page that offers registering another. */
    static ViewPager cameraPages(MainMenuLiveFrag tab, int cameras) throws InterruptedException {
        ViewPager pager = tab.getView().findViewById(R.id.frag_main_menu_live_map_viewpager);
        // With two cameras, for example, the adapter must count 3 pages, and page 0 must already
        // be attached.
        runUntil("no drive-log pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == cameras + 1
                && pager.findViewWithTag(0) != null);
        return pager;
    }

    /** The pager's page for entry i (each page carries its position as its tag). */
    static View page(ViewPager pager, int i) {
        // Returns null while the page for i has not been created yet.
        return pager.findViewWithTag(i);
    }

    /**
     * Opens the settings (MapSettingFrag) of one of the cameras from its page of the cloud tab,
     * then its row with the text given.
     */
    static void openCameraRow(MainActivity main, int camera, int cameras, String row) throws InterruptedException {
        ViewPager pager = cameraPages(openCloudTab(main), cameras);
        // Paging to a camera creates its page later, so the test waits for it before tapping its
        // more button.
        pager.setCurrentItem(camera);
        runUntil("no page " + camera, () -> page(pager, camera) != null);
        page(pager, camera).findViewById(R.id.frag_main_menu_live_map_more_button).performClick();
        MapSettingFrag settings = shown(main, MapSettingFrag.class);
        tapRow(settings.getView().findViewById(R.id.frag_list_button_listview), row);
    }

    /** The map stand-in a map view or map fragment hands out. */
    static GoogleMap mapOf(MapView view) {
        GoogleMap[] map = new GoogleMap[1];
        // The callback is delivered through the main looper, so the map is set only after idle().
        // It is null if the callback never ran.
        view.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static GoogleMap mapOf(MapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** A tap a second later, past MachLinkFragment's double-tap guard (the clock starts near 0 here). */
    static void secondLater() {
        // Advances only the looper's clock by one second; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen on top of MainActivity's page area, once it is of the class given. */
    static <T extends MachLinkFragment> T shown(MainActivity main, Class<T> cls) throws InterruptedException {
        // The screen must be both of the class given and resumed before it is cast and returned.
        runUntil(cls.getSimpleName() + " not shown", () -> cls.isInstance(main.getTopFragment()) && main.getTopFragment().isResumed());
        return cls.cast(main.getTopFragment());
    }

    /** Taps the row of a list on screen that shows the text given. */
    static void tapRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows scrolled out of view are found
            // too.
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test rather than returning, so a missing row is reported with its text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Searches the view tree depth first. A TextView, EditText included, matches only when its
     * whole text equals the given one; other leaf views never match.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.contentEquals(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The latest dialog, once it shows the view given. */
    static Dialog dialogWith(int viewId) throws InterruptedException {
        // Waits until the latest dialog is showing and holds a view with this id.
        runUntil("no dialog with " + viewId, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog, once it is showing and shows the text given. */
    static Dialog dialogSaying(String text) throws InterruptedException {
        // The text is looked for anywhere in the dialog's window, using shows.
        runUntil("no dialog saying " + text, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the latest DialogBase on screen. */
    static void tapDialogButton(DialogBase.ButtonIndex button) throws InterruptedException {
        // Only a DialogBase that is showing qualifies. The button must exist, or the assertion
        // fails before the click.
        runUntil("no dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogBase && ShadowDialog.getLatestDialog().isShowing());
        View b = ((DialogBase) ShadowDialog.getLatestDialog()).getButton(button);
        assertNotNull(b);
        b.performClick();
    }
}
