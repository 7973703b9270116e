/*
 * Drives four screens with Robolectric and checks where each one leads. Each screen is built from
 * an intent shaped like the one its starter sends, its views are checked, and then a button press
 * is followed either to the activity it starts or to its own finish. The next helper hands one
 * screen's outgoing intent straight to the build of the following screen. That lets the first test
 * chain SelectConnectionModeActivity into ConnectionHelpActivity and WelcomActivity, and then on
 * to GuideLineActivity.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens BlackboxRegiComplete, Welcom, ConfirmEmail and ConnectionHelp with the intents their
 * starters build and follows each on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartedScreensLeadOnTest {

    /**
     * Takes the oldest started intent that the shadow has not yet handed out, and removes it from
     * the queue. It gives null when nothing was started, so a click that starts nothing hands a
     * null intent to the next build.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void connectionModeHelpAndHotspotLeadOn() {
        Activity mode = Robolectric.buildActivity(SelectConnectionModeActivity.class).setup().get();
        mode.findViewById(R.id.btn_help).performClick();
        // The help screen is built from the very intent the help button started, so any extra the
        // button puts on it reaches the screen.
        Activity help = Robolectric.buildActivity(ConnectionHelpActivity.class, next(mode)).setup().get();
        TextView hotspot = help.findViewById(R.id.connection_help_hotspot);
        // A Spanned value shows the hotspot text was set with styling rather than as a plain
        // string.
        assertTrue(hotspot.getText() instanceof Spanned);
        help.findViewById(R.id.btn_exit).performClick();
        assertTrue(help.isFinishing());

        // The mode screen is still alive after help finished. next() now returns this click's
        // intent because the help intent was already taken.
        mode.findViewById(R.id.btn_hotspot_connection).performClick();
        Activity welcome = Robolectric.buildActivity(WelcomActivity.class, next(mode)).setup().get();
        welcome.findViewById(R.id.welcome_next).performClick();
        Intent guide = next(welcome);
        assertEquals(GuideLineActivity.class.getName(), guide.getComponent().getClassName());
        // Both the key and the value are compared as literal strings, so renaming either one where
        // WelcomActivity builds the intent fails here.
        assertEquals("intent_call_hotspot", guide.getStringExtra("intent_call_type"));
    }

    @Test
    public void confirmEmailShowsAddressAndLeadsToLogin() {
        // As RegistInActivity builds it after sign.up answered 000.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmEmailActivity.class)
                .putExtra(RegistInActivity.PARAM_EMAIL, "driver@example.com");
        Activity confirm = Robolectric.buildActivity(ConfirmEmailActivity.class, intent).setup().get();
        // Passes only if the address extra put on the intent ends up inside the content text.
        assertTrue(((TextView) confirm.findViewById(R.id.confirm_email_content)).getText().toString().contains("driver@example.com"));
        confirm.findViewById(R.id.confirm_email_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(confirm).getComponent().getClassName());
        // The login screen is started and the confirm screen finishes itself, so it does not stay
        // under login.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void regiCompleteNamesTheModelAndRefreshesTheMap() {
        // As LoginActivity builds it after blackbox.create answered 000 when opened from the map tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlackboxRegiCompleteActivity.class)
                .putExtra("mapfragmnet_update", true)
                .putExtra("device_name", "DR-X1");
        Activity complete = Robolectric.buildActivity(BlackboxRegiCompleteActivity.class, intent).setup().get();
        // Idling the main looper runs any posted work first, so the text and the broadcast are in
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) complete.findViewById(R.id.regi_complete_content)).getText().toString().contains("DR-X1"));
        // get(0) reads the first broadcast the application recorded in this test, so any broadcast
        // sent earlier during setup would make this fail.
        assertEquals(DashcamApplication.ACTION_MAPFRAGMNET_UPDATE,
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        complete.findViewById(R.id.regi_complete_confirm).performClick();
        assertTrue(complete.isFinishing());
    }
}
