package com.pritabex.lima.activity;

import static com.pritabex.lima.activity.CloudJobs.EMAIL;
import static com.pritabex.lima.activity.CloudJobs.PASSWORD;
import static com.pritabex.lima.activity.CloudJobs.app;
import static com.pritabex.lima.activity.CloudJobs.intent;
import static com.pritabex.lima.activity.CloudJobs.next;
import static com.pritabex.lima.activity.CloudJobs.open;
import static com.pritabex.lima.activity.CloudJobs.runUntil;
import static com.pritabex.lima.activity.CloudJobs.signIn;
import static com.pritabex.lima.activity.CloudJobs.signUp;
import static com.pritabex.lima.activity.CloudJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.EditTextDialog;
import com.pritabex.lima.data.PrefListItem;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.CameraStandIn;
import stub.cloud.CloudStandIn;

/**
 * The cloud jobs that need the camera: registering it to the account, managing the registered
 * cameras, and the location terms before a network is added to it; the app's screens against the
 * cloud stand-in and the camera stand-in (reached through dashcam.camera.host), both on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCloudJobsTest {

    /**
     * Gives each server its own fresh data directory, deleted after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started anew in each setUp and closed in tearDown; the tests assert on cloud.state() and
     * camera.state(), which expose what each server stored.
     */
    private CloudStandIn cloud;
    private CameraStandIn camera;

    @Before
    public void setUp() throws Exception {
        // Clears any stored app state an earlier test left, before anything is started.
        CloudJobs.freshInstall();
        // As LauncherActivity stores the phone's ANDROID_ID.
        RuntimeEnv.getInstance(app()).setDeviceUUID("phone-1");
        // Bound to CLOUD_PORT on loopback, the port the app's cloud requests are expected on.
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud").toPath(), null);
        // The model name F800PRO is what the completion screen and the device list are later
        // expected to show.
        camera = CameraStandIn.start("127.0.0.1", folder.newFolder("camera").toPath(), "F800PRO");
        // Must be set before the first connect, since the camera sockets take their host from it;
        // tearDown clears it.
        System.setProperty("dashcam.camera.host", camera.host());

        // The phone's Wi-Fi as the socket layer checks it.
        CameraPhone.joinCameraWifi(camera);
        connectCamera();

        // The camera joins the phone's hotspot, as the hotspot guide sets it up; the app meets it there.
        AmbaConnection connection = AmbaConnection.getInstance();
        // A one-element array, because the callback lambda can only write into an effectively
        // final holder.
        boolean[] joined = new boolean[1];
        // The select of entry 1 runs inside the add's callback, so it is only sent after the add
        // has been answered.
        connection.addHotspot("Phone_AP", "phonepass1", added -> connection.setHotspotIndex(1, selected -> joined[0] = true));
        runUntil("camera not on the phone's hotspot", () -> joined[0]);
        // Moving to the hotspot ends the current link; waiting for NotConnected first means the
        // next connect starts from a closed connection.
        awaitCamera(Enums.AmbaConnectionState.NotConnected);
        connectCamera();
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects and waits for the state change before closing the camera, so the next setUp
        // connects from NotConnected.
        AmbaConnection.getInstance().disconnect();
        awaitCamera(Enums.AmbaConnectionState.NotConnected);
        System.clearProperty("dashcam.camera.host");
        camera.close();
        cloud.close();
        // Resets the install again, so the next test class finds no login or settings from this
        // one.
        CloudJobs.freshInstall();
    }

    /**
     * A connection counts as usable only after two waits: the state reaching Connected, then
     * isReady.
     */
    private static void connectCamera() throws InterruptedException {
        AmbaConnection.getInstance().connect(app(), null);
        awaitCamera(Enums.AmbaConnectionState.Connected);
        runUntil("camera busy", AmbaConnection.getInstance()::isReady);
    }

    /** Runs the main looper and, as the system does, answers the app's Wi-Fi network requests. */
    private static void awaitCamera(Enums.AmbaConnectionState state) throws InterruptedException {
        // Network requests are granted on every poll (request -> true), so a request the app makes
        // at any point of the connect is answered before the state is read.
        runUntil("camera not " + state, () -> {
            CameraPhone.answerNetworkRequests(request -> true);
            return AmbaConnection.getInstance().getConnectionState() == state;
        });
    }

    /** Waits for the list of the screen on top to show a row with the text (main or sub), or any row. */
    private static ListView awaitList(MainActivity main, int id, String text) throws InterruptedException {
        // Looks the ListView up again on each poll because it may not exist yet; a null text
        // matches as soon as the list has any row.
        runUntil("no row " + text, () -> {
            ListView list = main.findViewById(id);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                PrefListItem item = (PrefListItem) list.getItemAtPosition(i);
                // Every row is cast to PrefListItem; matching either the main or the sub text
                // finds a name on whichever line the screen puts it.
                if (text == null || text.equals(item.mMainText) || text.equals(item.mSubText)) return true;
            }
            return false;
        });
        // Returns a new lookup of the view after the wait has succeeded.
        return main.findViewById(id);
    }

    /**
     * The INTENT_VALUE_MAIN extra opens LoginActivity as called from the main screen, the path
     * these tests expect to register the connected camera after sign-in.
     */
    private static Intent fromLiveTab() {
        return intent(LoginActivity.class).putExtra(LoginActivity.INTENT_KEY_CALL, LoginActivity.INTENT_VALUE_MAIN);
    }

    @Test
    public void signingInWithTheCameraConnectedRegistersIt() throws Exception {
        // The account must exist on the cloud before signIn, which only logs in.
        signUp(cloud, EMAIL, PASSWORD, true);

        // next waits for the login to start BlackboxRegiCompleteActivity and returns its intent;
        // the extras carry the camera's model name and a map-update flag.
        Intent complete = next(signIn(fromLiveTab(), EMAIL, PASSWORD), BlackboxRegiCompleteActivity.class);
        assertEquals("F800PRO", complete.getStringExtra(BlackboxRegiCompleteActivity.INTENT_KEY_DEVICE_NAME));
        assertTrue(complete.getBooleanExtra(BlackboxRegiCompleteActivity.INTENT_KEY_MAPFRAGMENT_UPDATE, false));
        // The account holds exactly one camera, the uuid of the connected one.
        assertEquals(Collections.singletonList(camera.state().uuid()), cloud.state().cameraUuids(EMAIL));
        // The first phone-id entry pairs the hotspot added in setUp with the device UUID "phone-1"
        // set there.
        assertEquals("ESSID=Phone_AP,PASSWORD=phonepass1,PHONE_ID=phone-1", camera.state().phoneIds().get(0));

        // 330: the camera is already another account's; the login still ends.
        signUp(cloud, "other@example.org", PASSWORD, true);
        // Same camera, second account: the result is still RESULT_CODE_LOGIN_SUCCESS, the camera
        // stays connected, and the second account gets no camera.
        LoginActivity other = signIn(fromLiveTab(), "other@example.org", PASSWORD);
        assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(other).getResultCode());
        assertEquals(Enums.AmbaConnectionState.Connected, AmbaConnection.getInstance().getConnectionState());
        assertTrue(cloud.state().cameraUuids("other@example.org").isEmpty());
    }

    @Test
    public void registeredCamerasAreListedRenamedAndDeleted() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        // Registers the camera to EMAIL as in the first test, then drops the camera link so the
        // list below is filled from the server alone.
        next(signIn(fromLiveTab(), EMAIL, PASSWORD), BlackboxRegiCompleteActivity.class);
        AmbaConnection.getInstance().disconnect();
        awaitCamera(Enums.AmbaConnectionState.NotConnected);

        // Later, on a new install, signed in from the cloud tab: MainActivity shows the account's cameras.
        CloudJobs.freshInstall();
        // setup() runs create, start and resume, so MainActivity is on screen before signing in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        CloudJobs.signInFromCloudTab(controller, EMAIL, PASSWORD);
        MainActivity main = controller.get();
        // Rows read "name (model)"; before the rename both parts are F800PRO.
        ListView cameras = awaitList(main, R.id.lv_listview, "F800PRO (F800PRO)");

        // The first camera row opens the device screen, whose first row opens an EditTextDialog
        // for the name.
        shadowOf(cameras).performItemClick(0);
        ListView device = awaitList(main, R.id.frag_device_listview, null);
        shadowOf(device).performItemClick(0);
        EditTextDialog edit = (EditTextDialog) ShadowDialog.getLatestDialog();
        edit.setEditTextString("Front cam");
        // BUTTON_2 confirms, here and in the delete confirmation below.
        edit.getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        // Waits for the device screen to show the new name before going back to the list.
        awaitList(main, R.id.frag_device_listview, "Front cam");

        // Back on the list, which the server fills again.
        main.getSupportFragmentManager().popBackStack();
        cameras = awaitList(main, R.id.lv_listview, "Front cam (F800PRO)");
        shadowOf(cameras).performItemClick(0);
        awaitList(main, R.id.frag_device_listview, null);
        // The delete is checked on the cloud's state rather than on the screen.
        main.findViewById(R.id.frag_device_del_button).performClick();
        ((DialogBase) ShadowDialog.getLatestDialog()).getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        runUntil("not deleted", () -> cloud.state().cameraUuids(EMAIL).isEmpty());
    }

    @Test
    public void locationTermsAreAcceptedBeforeANetworkIsAdded() throws Exception {
        // HotspotSettingFrag opens it while the camera is connected.
        NetworkAddActivity add = open(NetworkAddActivity.class, intent(NetworkAddActivity.class));
        type(add, R.id.input_ssid, "HomeNet");
        type(add, R.id.input_password, "homepass1");
        // Saving does not add the network yet: it starts AcceptTermsActivity for a result first.
        add.findViewById(R.id.hotspot_add_save_access).performClick();
        // peek leaves the started intent in place, so the next line can take it.
        runUntil("no terms screen", () -> shadowOf(add).peekNextStartedActivityForResult() != null);
        Intent termsIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(AcceptTermsActivity.class.getName(), termsIntent.getComponent().getClassName());

        // Robolectric only records the started activity, so the terms screen is built here from
        // the intent the add screen sent.
        AcceptTermsActivity terms = open(AcceptTermsActivity.class, termsIntent);
        ViewGroup rows = terms.findViewById(R.id.accept_terms_layout);
        // The terms rows appear only once the terms are loaded, so the checkbox is waited for.
        runUntil("no terms listed", () -> rows.findViewById(R.id.regist_terms_checkbox) != null);
        rows.findViewById(R.id.regist_terms_checkbox).performClick();
        terms.findViewById(R.id.accept_terms_btn).performClick();
        runUntil("consent not registered", terms::isFinishing);
        assertEquals(AcceptTermsActivity.RESULT_CODE_DONE, shadowOf(terms).getResultCode());

        // Feeds the terms result back to the add screen by hand; this is what lets it send the
        // network to the camera.
        shadowOf(add).receiveResult(termsIntent, AcceptTermsActivity.RESULT_CODE_DONE, null);
        runUntil("network not added", add::isFinishing);
        assertTrue(camera.state().hotspots().contains("ESSID=HomeNet,PASSWORD=homepass1"));
        // The second phone-id entry follows the hotspot's from setUp; its PHONE_ID is "phone-1"
        // directly followed by the SSID "HomeNet".
        assertEquals("ESSID=HomeNet,PASSWORD=homepass1,PHONE_ID=phone-1HomeNet", camera.state().phoneIds().get(1));
    }

    @Test
    public void locationTermsCheckThatCannotReachTheServerClosesItsProgress() throws Exception {
        NetworkAddActivity add = open(NetworkAddActivity.class, intent(NetworkAddActivity.class));
        type(add, R.id.input_ssid, "HomeNet");
        type(add, R.id.input_password, "homepass1");
        // The server cannot be reached when the user saves the network.
        cloud.close();
        add.findViewById(R.id.hotspot_add_save_access).performClick();
        // The failed check shows network_error_noti as a toast.
        runUntil("no network error shown", () -> app().getString(R.string.network_error_noti).equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog, the progress shown during the check, has been closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The add screen stays open rather than finishing with the network unsaved.
        assertFalse(add.isFinishing());
    }
}
