/*
 * Drives the account screens end to end against a CloudStandIn serving only CLOUD_PORT, with
 * CloudJobs' helpers to open activities, type, wait and follow the intents they start. Each test
 * begins and ends with CloudJobs.freshInstall() around a new server whose data sits in a temp
 * folder, so no session, key or account carries over. Results are read on both sides: the app's
 * stored session, email and password, toasts and result codes, and the server's CloudState
 * accounts and mail.
 */
package com.pritabex.lima.activity;

import static com.pritabex.lima.activity.CloudJobs.EMAIL;
import static com.pritabex.lima.activity.CloudJobs.PASSWORD;
import static com.pritabex.lima.activity.CloudJobs.app;
import static com.pritabex.lima.activity.CloudJobs.awaitOutcome;
import static com.pritabex.lima.activity.CloudJobs.intent;
import static com.pritabex.lima.activity.CloudJobs.lastToast;
import static com.pritabex.lima.activity.CloudJobs.next;
import static com.pritabex.lima.activity.CloudJobs.open;
import static com.pritabex.lima.activity.CloudJobs.runUntil;
import static com.pritabex.lima.activity.CloudJobs.signIn;
import static com.pritabex.lima.activity.CloudJobs.signUp;
import static com.pritabex.lima.activity.CloudJobs.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.data.NotificationItem;
import com.pritabex.lima.fragment.ManageAccountFrag;
import com.pritabex.lima.fragment.RegistDeviceManageFragment;
import com.pritabex.lima.service.CloudFirebaseMessageingService;
import com.pritabex.lima.util.SecurityKeyGenerator;

import java.time.Duration;
import java.util.List;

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

import stub.cloud.CloudStandIn;
import stub.cloud.CloudState;

/**
 * The account jobs through the app's own screens against the cloud stand-in on loopback
 * (cloud.example:19190 through stubs/hosts): sign-up, mail, sign-in, password, withdrawal,
 * sign-out, and a push stored and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        CloudJobs.freshInstall();
        // The same call AppStartTest falls back to, starting only the server on CLOUD_PORT.
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud").toPath(), null);
    }

    @After
    public void tearDown() {
        cloud.close();
        CloudJobs.freshInstall();
    }

    /**
     * The app's RuntimeEnv, read for the stored session id, email id and separator key.
     */
    private static RuntimeEnv env() {
        return RuntimeEnv.getInstance(app());
    }

    @Test
    public void signUpWithTermsLeadsToConfirmEmail() throws Exception {
        RegistInActivity regist = open(RegistInActivity.class, intent(RegistInActivity.class));
        ViewGroup terms = regist.findViewById(R.id.register_terms_layout);
        // The terms come from the server, so the rows appear only after its reply.
        runUntil("no terms listed", () -> terms.findViewById(R.id.regist_terms_title) != null);

        // A term's title opens its page; every term must be checked before the sign-up goes out.
        terms.getChildAt(0).findViewById(R.id.regist_terms_title).performClick();
        // next() gives the intent the screen started for TermsActivity; the page is the server's
        // baseUrl plus /terms/service.
        assertEquals(cloud.state().baseUrl() + "/terms/service", next(regist, TermsActivity.class).getStringExtra("intent_key_url"));
        // Both listed terms are checked; the form must have at least two rows.
        terms.getChildAt(0).findViewById(R.id.regist_terms_checkbox).performClick();
        terms.getChildAt(1).findViewById(R.id.regist_terms_checkbox).performClick();
        type(regist, R.id.regi_id, EMAIL);
        type(regist, R.id.regi_nickname, "Driver");
        type(regist, R.id.regi_password, PASSWORD);
        type(regist, R.id.regi_password_confirm, PASSWORD);
        regist.findViewById(R.id.btn_register).performClick();
        awaitOutcome(regist);

        // The confirm screen receives the address under PARAM_EMAIL.
        assertEquals(EMAIL, next(regist, ConfirmEmailActivity.class).getStringExtra(RegistInActivity.PARAM_EMAIL));
        CloudState.Account account = cloud.state().account(EMAIL);
        assertEquals("Driver", account.nickName());
        // The account stays unverified until CloudState.verifyEmail, and the server has mailed one
        // verify message.
        assertFalse(account.verified());
        assertEquals("verify", cloud.state().mailTo(EMAIL).get(0).kind);
    }

    @Test
    public void requestEmailResendsTheVerificationMail() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, false);
        // The wipe drops the stored key as well, so the resend request starts with init.
        CloudJobs.freshInstall();

        // LoginActivity opens it on 220; init runs first, as the key is gone.
        RequestEmailActivity request = open(RequestEmailActivity.class, intent(RequestEmailActivity.class));
        type(request, R.id.find_password_email, EMAIL);
        request.findViewById(R.id.request_email).performClick();
        awaitOutcome(request);

        assertEquals(EMAIL, next(request, ConfirmEmailActivity.class).getStringExtra("email"));
        // Two mails: the one from sign-up and the resend.
        assertEquals(2, cloud.state().mailTo(EMAIL).size());
    }

    @Test
    public void signInAndItsRefusals() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, false);
        // INTENT_VALUE_MAIN marks a sign-in opened from the live tab.
        Intent fromLiveTab = intent(LoginActivity.class).putExtra(LoginActivity.INTENT_KEY_CALL, LoginActivity.INTENT_VALUE_MAIN);

        // 220: not verified yet
        next(signIn(fromLiveTab, EMAIL, PASSWORD), RequestEmailActivity.class);
        // Verified from here, so the next refusals come from the address and the password alone.
        cloud.state().verifyEmail(EMAIL);
        // 230: no such account; 280: wrong password
        signIn(fromLiveTab, "nobody@example.org", PASSWORD);
        // The toast tells which refusal the server's answer meant: unknown address versus wrong
        // password.
        assertEquals(app().getString(R.string.event_non_identity_email), lastToast());
        signIn(fromLiveTab, EMAIL, "wrong#pass1");
        assertEquals(app().getString(R.string.event_email_password_input), lastToast());
        // No refused sign-in stores a session.
        assertEquals("", env().getSessionId());

        LoginActivity login = signIn(fromLiveTab, EMAIL, PASSWORD);
        // The login screen reports success to its caller through RESULT_CODE_LOGIN_SUCCESS.
        assertEquals(LoginActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(login).getResultCode());
        assertFalse(env().getSessionId().isEmpty());
        // The signed-in email is kept by SecurityKeyGenerator too.
        assertEquals(EMAIL, SecurityKeyGenerator.getInstance(app()).getEmail());
    }

    @Test
    public void findPasswordMailsATemporaryPassword() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);

        FindPassActivity find = open(FindPassActivity.class, intent(FindPassActivity.class));
        type(find, R.id.find_password_email, EMAIL);
        find.findViewById(R.id.find_password_btn).performClick();
        awaitOutcome(find);
        next(find, LoginActivity.class);

        List<CloudState.Mail> mail = cloud.state().mailTo(EMAIL);
        // The newest mail is the reset one; its content is the temporary password that signs in.
        assertEquals("reset", mail.get(mail.size() - 1).kind);
        LoginActivity login = signIn(intent(LoginActivity.class), EMAIL, mail.get(mail.size() - 1).content);
        // A sign-in opened without INTENT_KEY_CALL finishes the screen when it succeeds.
        assertTrue(login.isFinishing());
        assertFalse(env().getSessionId().isEmpty());
    }

    @Test
    public void changePasswordAfterSigningInFromSettings() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        // INTENT_VALUE_SETTING makes a successful sign-in go on to ChangePasswordActivty.
        Intent fromSettings = intent(LoginActivity.class).putExtra(LoginActivity.INTENT_KEY_CALL, LoginActivity.INTENT_VALUE_SETTING);

        ChangePasswordActivty change = open(ChangePasswordActivty.class,
                next(signIn(fromSettings, EMAIL, PASSWORD), ChangePasswordActivty.class));
        type(change, R.id.current_password, PASSWORD);
        type(change, R.id.new_password, "newpass#34");
        type(change, R.id.new_password_confirm, "newpass#34");
        change.findViewById(R.id.change_password_btn).performClick();
        awaitOutcome(change);

        // The change screen closes itself once the server accepted the change.
        assertTrue(change.isFinishing());
        // The new password is changed on the server and in the app's stored login.
        assertEquals("newpass#34", cloud.state().account(EMAIL).password());
        assertEquals("newpass#34", SecurityKeyGenerator.getInstance(app()).getEmailPassword());
    }

    @Test
    public void withdrawalRemovesTheAccountAndTheLogin() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        // INTENT_VALUE_WITHDRAWAL makes a successful sign-in go on to WithDrawalActivity.
        Intent fromSettings = intent(LoginActivity.class).putExtra(LoginActivity.INTENT_KEY_CALL, LoginActivity.INTENT_VALUE_WITHDRAWAL);

        WithDrawalActivity withdrawal = open(WithDrawalActivity.class,
                next(signIn(fromSettings, EMAIL, PASSWORD), WithDrawalActivity.class));
        // The withdraw button opens a DialogBase; its BUTTON_2 confirms.
        withdrawal.findViewById(R.id.withdrawal_btn).performClick();
        ((DialogBase) ShadowDialog.getLatestDialog()).getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        awaitOutcome(withdrawal);

        assertTrue(withdrawal.isFinishing());
        assertNull(cloud.state().account(EMAIL));
        assertEquals("", env().getSessionId());
        // Both the session and the stored email are emptied.
        assertEquals("", env().getEmailId());
        // 232: the account was withdrawn
        signIn(intent(LoginActivity.class), EMAIL, PASSWORD);
        // A withdrawn account is refused with the same toast as a wrong password.
        assertEquals(app().getString(R.string.event_email_password_input), lastToast());
    }

    @Test
    public void signOutFromManageAccount() throws Exception {
        signUp(cloud, EMAIL, PASSWORD, true);
        // setup() brings the main screen to resumed before the cloud-tab sign-in.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        CloudJobs.signInFromCloudTab(controller, EMAIL, PASSWORD);
        assertFalse(env().getSessionId().isEmpty());

        // On a later start, the More tab leads to the account page while the session is held.
        controller.pause().stop().destroy();
        // The first MainActivity is torn down, so this one starts with the session already stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
        // 1.5 s for the startup, then 0.5 s after the menu tap for the list to come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.findViewById(R.id.main_layout_menu_button_setting).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        CameraPhone.selectRow(main, R.string.common_manage_account);
        // Opened as after a cloud-tab sign-in: the device list on top, the account page behind it.
        runUntil("no device list", () -> main.getTopFragment() instanceof RegistDeviceManageFragment);
        // Back closes the device list and uncovers the account page.
        main.onBackPressed();
        runUntil("no account page", () -> main.getTopFragment() instanceof ManageAccountFrag
                && main.findViewById(R.id.frag_list_button_button) != null);
        // The account page's list button signs out.
        main.findViewById(R.id.frag_list_button_button).performClick();

        // Each reply hands on its session header; the sign-out result then clears the stored login.
        runUntil("not signed out", () -> env().getSessionId().isEmpty() && env().getEmailId().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After another 0.5 s the account page is no longer on top.
        assertFalse(main.getTopFragment() instanceof ManageAccountFrag);
    }

    @Test
    public void pushIsStoredAndShownInNotifications() throws Exception {
        // The session is set directly, without a server sign-in.
        env().setSessionId("signed-in");
        Bundle data = new Bundle();
        data.putString("version", "1");
        data.putString("type", "03");
        data.putString("title", "Driving shock");
        data.putString("message", "A driving shock video was uploaded");
        data.putString("dateTime", "20240105123045");
        data.putString("blackbox", "{\"uuid\":\"cam-1\",\"model\":\"F800PRO\",\"nickname\":\"RjgwMFBSTw==\"}");
        // The record's file name and the blackbox uuid come back later in the result of the
        // notifications screen.
        data.putString("record", "{\"recordFileName\":\"EVT_2024_01_05_12_30_40_F.MP4\",\"recordPlayUrl\":\"http://cloud.example:19190/record/1/EVT_2024_01_05_12_30_40_F.MP4\"}");

        // The service is created by hand and handed a message built from the bundle, as the
        // messaging library would deliver it.
        CloudFirebaseMessageingService service = Robolectric.buildService(CloudFirebaseMessageingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        // The service passes the push on as a broadcast that keeps its type.
        assertEquals("03", shadowOf(app()).getBroadcastIntents().get(0).getStringExtra("type"));

        // MainActivity opens it for the title bar's alarm button (request 103)
        NotificationActivity notifications = open(NotificationActivity.class, intent(NotificationActivity.class));
        ListView list = notifications.findViewById(R.id.notification_listview);
        // newest first
        assertEquals("Driving shock", ((NotificationItem) list.getItemAtPosition(0)).getTitle());
        shadowOf(list).performItemClick(0);
        // Tapping the shock row ends the screen with RESULT_CODE_SHOCK_VIDEO and the file name and
        // uuid from the push.
        assertEquals(NotificationActivity.RESULT_CODE_SHOCK_VIDEO, shadowOf(notifications).getResultCode());
        assertEquals("EVT_2024_01_05_12_30_40_F.MP4", shadowOf(notifications).getResultIntent().getStringExtra("videoName"));
        assertEquals("cam-1", shadowOf(notifications).getResultIntent().getStringExtra("uuid"));
    }

    @Test
    public void emptyEmailIsRefusedWithoutARequest() throws Exception {
        LoginActivity login = open(LoginActivity.class, intent(LoginActivity.class));
        // 300 ms for the screen to set up, 500 ms after the tap for the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(app().getString(R.string.event_login_email_input), lastToast());
        // The screen stays open and no sign-in starts.
        assertFalse(login.isFinishing());
        // Any request would have begun with init, which stores the key.
        assertEquals("", env().getSeparatorKey());
    }
}
