/*
 * Provides shared helpers for the cloud job tests: clearing the RuntimeEnv singleton, pumping the
 * main looper until a condition holds, opening activities and acting as the user on the sign-up
 * and sign-in screens. The flows build on one another. signUp and signIn open a screen with open,
 * fill fields with type, click, and then block in awaitOutcome, which polls through runUntil.
 * signInFromCloudTab reuses signIn for the login screen that MainActivity starts and feeds the
 * result back by hand. Everything runs on the test thread, so every wait has to advance the main
 * looper itself.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStandIn;

/** What the cloud job tests share: the user's hands on the app's screens, and the clock. */
final class CloudJobs {

    /**
     * The account the tests sign up and sign in with.
     */
    static final String EMAIL = "driver@example.org";
    static final String PASSWORD = "secret#12";

    /**
     * The private constructor keeps the class to its static helpers.
     */
    private CloudJobs() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** As after a fresh install: no key, salt, session, login or phone id (RuntimeEnv is a singleton). */
    static void freshInstall() {
        // RuntimeEnv is a singleton, so these setters clear whatever earlier tests stored in it.
        RuntimeEnv env = RuntimeEnv.getInstance(app());
        env.setSeparatorKey("");
        env.setEncryptionSalt("");
        env.setSessionId("");
        env.setEmailId("");
        env.setEmailPassword("");
        env.setDeviceUUID("");
    }

    /** Runs the main looper (and its clock) until done holds, as replies come in from the stand-ins. */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        // A 15-second wall-clock limit applies; a condition still false at that point fails the
        // test with the given message.
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes.
        assertTrue(what, done.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent intent(Class<?> cls) {
        return new Intent(app(), cls);
    }

    /** The next screen the activity started, which must be of the class given. */
    static Intent next(Activity activity, Class<?> expected) {
        // The intent is taken off the shadow's queue, so a second call returns the next activity
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getLocalClassName() + " started nothing", intent);
        // Class names are compared through the component, so a failure shows both names.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the activity finishes or shows a toast: the reply to what was clicked has come. */
    static void awaitOutcome(Activity activity) throws InterruptedException {
        // The toast count is read before the wait, so only a toast shown after the click counts.
        int toasts = ShadowToast.shownToastCount();
        runUntil("no outcome on " + activity.getLocalClassName(),
                () -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
    }

    /** Signs up through RegistInActivity with every term checked; with verified, opens the mailed link. */
    static void signUp(CloudStandIn cloud, String email, String password, boolean verified) throws InterruptedException {
        RegistInActivity regist = open(RegistInActivity.class, intent(RegistInActivity.class));
        ViewGroup terms = regist.findViewById(R.id.register_terms_layout);
        // Terms rows are added after a server reply, so running the loop below at once could find
        // none.
        runUntil("no terms listed", () -> terms.findViewById(R.id.regist_terms_checkbox) != null);
        // Each row's checkbox is clicked once, ticking every term; rows without a checkbox are
        // skipped.
        for (int i = 0; i < terms.getChildCount(); i++) {
            View checkbox = terms.getChildAt(i).findViewById(R.id.regist_terms_checkbox);
            if (checkbox != null) checkbox.performClick();
        }
        type(regist, R.id.regi_id, email);
        type(regist, R.id.regi_nickname, "Driver");
        type(regist, R.id.regi_password, password);
        type(regist, R.id.regi_password_confirm, password);
        regist.findViewById(R.id.btn_register).performClick();
        awaitOutcome(regist);
        assertNotNull("not signed up: " + lastToast(), cloud.state().account(email));
        if (verified) cloud.state().verifyEmail(email);
    }

    /** Opens LoginActivity with the intent given, types the login and waits for the outcome. */
    static LoginActivity signIn(Intent intent, String email, String password) throws InterruptedException {
        LoginActivity login = open(LoginActivity.class, intent);
        // LoginActivity takes clicks only 300 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        type(login, R.id.login_id, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_btn).performClick();
        // The wait ends on either a finish or a toast; the caller checks which of the two
        // happened.
        awaitOutcome(login);
        return login;
    }

    /**
     * Signs in from MainActivity's cloud tab (LoginActivity for request 104); on success MainActivity
     * opens the account's device management (PENDING_MANAGE_ACCOUNT).
     */
    static void signInFromCloudTab(ActivityController<MainActivity> controller, String email, String password) throws InterruptedException {
        // Expects the controller to be set up already, so MainActivity's views and startup notices
        // exist.
        MainActivity main = controller.get();
        // The user answers the notices MainActivity opens with (recording notice, cloud registration offer).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Dismisses up to five dialogs with BUTTON_1, stopping early when the latest dialog is not
        // a DialogBase or is no longer showing; the cap ends the loop if a dialog keeps
        // reappearing.
        for (int i = 0; i < 5 && ShadowDialog.getLatestDialog() instanceof DialogBase && ShadowDialog.getLatestDialog().isShowing(); i++) {
            ((DialogBase) ShadowDialog.getLatestDialog()).getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // The live tab must be opened first so its notice button exists to be clicked.
        main.findViewById(R.id.main_layout_menu_button_live).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        main.findViewById(R.id.frag_main_menu_live_noti_view_button).performClick();
        // The login screen, after whatever else MainActivity opened before.
        Intent intent;
        // Skips earlier started-for-result intents; the loop ends only on the one aimed at
        // LoginActivity.
        do {
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!LoginActivity.class.getName().equals(intent.getComponent().getClassName()));
        LoginActivity login = signIn(intent, email, password);
        // Robolectric does not pass results between activities, so the login's result code is
        // delivered to MainActivity with the same intent.
        shadowOf(main).receiveResult(intent, shadowOf(login).getResultCode(), null);
        // Cycling through pause and resume runs MainActivity's onPause and onResume after the
        // result, as returning from the login screen would.
        controller.pause().resume();
    }
}
