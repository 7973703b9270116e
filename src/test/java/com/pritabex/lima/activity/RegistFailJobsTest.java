/*
 * Runs camera registration failures from SelectBlackboxActivity against a CloudStandIn on the
 * cloud port, with the CameraPhone rule supplying the camera and looper control, and the HotspotOn
 * shadow active. Each test starts and ends with CloudJobs.freshInstall, and the cloud server is
 * restarted on an empty folder whenever a lost session is needed. openList disconnects any earlier
 * connection, opens the list and waits for the camera, register taps the first row and waits for
 * the resulting screen, and close backs out to MainActivity. One test registers under one account,
 * then retries under another; the other checks the model list of a retry while it scrolls.
 */
package com.pritabex.lima.activity;

import static com.pritabex.lima.activity.CloudJobs.EMAIL;
import static com.pritabex.lima.activity.CloudJobs.PASSWORD;
import static com.pritabex.lima.activity.CloudJobs.intent;
import static com.pritabex.lima.activity.CloudJobs.signIn;
import static com.pritabex.lima.activity.CloudJobs.signUp;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.network.entry.BlackboxListEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.cloud.CloudStandIn;

/**
 * Registering the camera from the connect tab's list (SelectBlackboxActivity) on the phone's
 * hotspot, against the cloud stand-in: a camera of another account (330) and any other failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPhone.HotspotOn.class)
public class RegistFailJobsTest {

    @Rule
    public CameraPhone phone = new CameraPhone("127.0.83.1");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Not final, because retryAfterTheServerForgetsTheSession replaces it with a new server.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // Runs before the cloud starts, so no sign-in from an earlier test is still in place.
        CloudJobs.freshInstall();
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder().toPath(), null);
    }

    @After
    public void tearDown() {
        cloud.close();
        // Resets the app again after the server is closed, so the next class starts signed out.
        CloudJobs.freshInstall();
    }

    /** Opens the camera list as the connect tab's MENU does, and waits for the camera to be listed. */
    private ListView openList() throws Exception {
        // What the sign-up and sign-in screens opened (e-mail confirmation, ...) is not stacked here.
        shadowOf(CloudJobs.app()).clearNextStartedActivities();
        AmbaConnection connection = AmbaConnection.getInstance();
        // Any connection made by an earlier registration is closed first, so the list starts from
        // the not-connected state.
        if (connection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
            connection.disconnect();
            phone.runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        }
        // MachLinkFragment's MENU; the tab shows no MENU before a connection.
        phone.main().startActivity(intent(SelectBlackboxActivity.class));
        // The wait ends only when the list is in front and has more than one row.
        phone.runUntil(() -> phone.top() instanceof SelectBlackboxActivity
                && ((ListView) phone.top().findViewById(R.id.blackbox_listview)).getCount() > 1);
        return phone.top().findViewById(R.id.blackbox_listview);
    }

    /** Taps the camera found and waits for the screen that follows. */
    private void register(ListView list, Class<?> outcome) throws Exception {
        // Taps position 0 through performItemClick, as a user tap on that row would.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Waits until the top activity is an instance of the expected outcome class.
        phone.runUntil(() -> outcome.isInstance(phone.top()));
    }

    /** The user closes the screen in front and, when asked, the list below it. */
    private void close(boolean list) throws Exception {
        phone.top().findViewById(R.id.btn_exit).performClick();
        // With list true, the SelectBlackboxActivity under the result screen is closed too.
        if (list) {
            phone.runUntil(() -> phone.top() instanceof SelectBlackboxActivity);
            phone.top().findViewById(R.id.btn_exit).performClick();
        }
        // Closing is complete only when MainActivity is in front again.
        phone.runUntil(() -> phone.top() == phone.main());
    }

    /** The server restarts between the list and the tap and forgets the session: blackbox.create answers 130; the user retries. */
    private void retryAfterTheServerForgetsTheSession() throws Exception {
        ListView list = openList();
        // The restarted server uses a new empty folder, so the session from the sign-in no longer
        // exists there.
        cloud.close();
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder().toPath(), null);
        register(list, RegistFailActivity.class);
        phone.top().findViewById(R.id.blackbox_regi_fail_retry_bt).performClick();
        // Retry leads to SelectRegistrationBlackboxActivity, where the model is chosen again.
        phone.runUntil(() -> phone.top() instanceof SelectRegistrationBlackboxActivity);
    }

    @Test
    public void aCameraOfAnotherAccountShowsItsOwnerAndOtherFailuresOfferARetry() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        signIn(intent(LoginActivity.class), EMAIL, PASSWORD);
        // The first account registers the camera, which becomes its owner.
        register(openList(), BlackboxRegiCompleteActivity.class);
        close(false);

        signUp(cloud, "other@example.org", PASSWORD, true);
        signIn(intent(LoginActivity.class), "other@example.org", PASSWORD);
        // Under the second account, the same camera ends on RegistFailAlreadyExistActivity.
        register(openList(), RegistFailAlreadyExistActivity.class);
        // The failure screen gets the camera's UUID as its INTENT_CALL_UUID extra.
        assertEquals(phone.camera().state().uuid(), phone.top().getIntent().getStringExtra(RegistFailAlreadyExistActivity.INTENT_CALL_UUID));
        EditText owner = phone.top().findViewById(R.id.input_registration_failed_id);
        // The owner's address is filled in only after a server call, so the test waits until it
        // reads the first account's EMAIL.
        phone.runUntil(() -> EMAIL.equals(owner.getText().toString()));
        assertEquals(View.VISIBLE, phone.top().findViewById(R.id.layout_registration_fail).getVisibility());
        // The already-exist screen sits above the list, so both are closed.
        close(true);

        retryAfterTheServerForgetsTheSession();
    }

    @Test
    public void theModelListOfARetryShowsEachModelWhenScrolled() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        signIn(intent(LoginActivity.class), EMAIL, PASSWORD);
        retryAfterTheServerForgetsTheSession();
        // The user scrolls the model list down a page and back up.
        ListView models = phone.top().findViewById(R.id.blackbox_model_listview);
        for (int page : new int[] {1, -1}) {
            // One page is the list's height: page 1 scrolls down a screen and page -1 scrolls back
            // up.
            models.scrollListBy(page * models.getHeight());
            // Lets the list lay out its new rows before they are read.
            phone.idle(100);
            for (int i = 0; i < models.getChildCount(); i++) {
                TextView row = (TextView) ((ViewGroup) models.getChildAt(i)).getChildAt(0);
                // Row i on screen shows the entry at getFirstVisiblePosition() plus i, so each
                // visible row is checked against its own entry.
                BlackboxListEntry entry = (BlackboxListEntry) models.getItemAtPosition(models.getFirstVisiblePosition() + i);
                assertEquals(entry.getValue("model"), row.getText().toString());
            }
        }
    }
}
