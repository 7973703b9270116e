/*
 * Opens screens from intents like the ones their starters send and checks that each stays open and
 * shows a key view. open() runs the full lifecycle through setup(), asserts the activity did not
 * finish itself, asserts the view is shown, and returns the activity for further checks. The
 * notification test first stores one push row through DatabaseManager so the list has something to
 * show. The login tests use LoginActivity as a context, or click through it to get the intent.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pritabex.lima.R;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.PushShockVideoEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Each screen opens from the intent its starter builds and shows its views (no server). */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensShowTheirViewsTest {

    /**
     * isShown is true only when the view and every one of its ancestors are visible and attached,
     * so a view left hidden for want of an extra fails here.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent, int viewId) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Checked before the view, so a screen that finished during setup is reported as finishing
        // rather than as a missing view.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(viewId).isShown());
        return activity;
    }

    @Test
    public void acceptTermsFromNetworkAdd() {
        // NetworkAddActivity.onListCompleted: terms not agreed
        Activity starter = Robolectric.buildActivity(NetworkAddActivity.class).setup().get();
        // The keys come from NetworkAddActivity's own constants, so renaming them there carries
        // through to this test.
        Intent intent = new Intent(starter, AcceptTermsActivity.class);
        intent.putExtra(NetworkAddActivity.INTENT_KEY_TERMS, "network_add");
        intent.putExtra(NetworkAddActivity.INTENT_KEY_SSID, "home");
        open(AcceptTermsActivity.class, intent, R.id.accept_terms_btn);
    }

    @Test
    public void notificationFromLiveTabShowsStoredPush() {
        // Only created, never set up: the activity serves as a context for the database and the
        // intent, so none of its lifecycle runs.
        Activity starter = Robolectric.buildActivity(MainActivity.class).get();
        PushShockVideoEntry push = new PushShockVideoEntry();
        push.setValue("type", "03");
        push.setValue("title", "Impact");
        push.setValue("is_new", "Y");
        // One row marked as new ("is_new" Y) is stored before the screen opens, so the list should
        // show exactly one entry.
        DatabaseManager.getSingleton(starter).requestDataBase(RequestTypeDb.insertNotification, push);

        // MainMenuLiveFrag: ALARM button with a session, request 103
        NotificationActivity activity = open(NotificationActivity.class,
                new Intent(starter, NotificationActivity.class), R.id.notification_listview);
        assertEquals(1, ((ListView) activity.findViewById(R.id.notification_listview)).getCount());
        // After the screen has opened, no row is still marked new, so opening the list marks the
        // stored notifications as read.
        assertTrue(DatabaseManager.getSingleton(starter).requestDataBase(RequestTypeDb.readNotification, "is_new == 'Y'").isEmpty());
    }

    @Test
    public void findPassFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the main-looper tasks that come due within 300 ms of setup before the click is
        // made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        login.findViewById(R.id.find_password_text).performClick();
        // The started intent is passed on unchanged, so FindPassActivity sees exactly the extras
        // that login put on it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        open(FindPassActivity.class, intent, R.id.find_password_btn);
    }

    @Test
    public void accountScreensFromLogin() {
        // LoginActivity.launchAndFinish after sign.in with call=setting / call=withdrawal
        Activity login = Robolectric.buildActivity(LoginActivity.class).get();
        // Plain intents with no extras. Each screen must still open and show its button without
        // any input from login.
        open(ChangePasswordActivty.class, new Intent(login, ChangePasswordActivty.class), R.id.change_password_btn);
        open(WithDrawalActivity.class, new Intent(login, WithDrawalActivity.class), R.id.withdrawal_btn);
    }
}
