/*
 * Drives the account flow through the app's own workers against a cloud server started on
 * loopback. send posts one message with RequestHelper.requestSgw, whose listener is called through
 * a main-looper handler. It then idles that looper until onListCompleted fires, and the test reads
 * the worker's header and body. Init supplies the key and salt used by sign-up and sign-in. The
 * session id kept in RuntimeEnv shows whether a sign-in took effect.
 */
package com.pritabex.lima.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pritabex.lima.R;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.InitEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.InitWorker;
import com.pritabex.lima.network.worker.SignInWorker;
import com.pritabex.lima.network.worker.SignUpWorker;
import com.pritabex.lima.util.AES128;
import com.pritabex.lima.util.JsonUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.cloud.CloudStandIn;

/**
 * The app's workers, through RequestHelper at cloud.example:19190 (mapped to loopback by
 * stubs/hosts), take a key and salt from the cloud stand-in, sign up with AES-encrypted fields,
 * are refused sign-in until the mailed link is opened, then sign in and keep the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Sends one message as the screens do and runs the main looper until its result is posted. */
    private <W extends AbstractContentListWorker> W send(String message, int url, Map<String, String> body,
            Class<W> worker) throws Exception {
        // A one-element array lets the anonymous listener hand the worker back to this method.
        final AbstractContentListWorker[] completed = new AbstractContentListWorker[1];
        // Only completion is recorded. Every other callback leaves the slot null, so failures
        // surface as the assertion after the deadline.
        IContentListListener listener = new IContentListListener() {
            @Override public void onListCompleted(AbstractContentListWorker w, ContentListRequest r) { completed[0] = w; }
            @Override public void onListFailed(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onNetworkFailed(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onParsingException(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onNetworkBlock(AbstractContentListWorker w, ContentListRequest r) { }
            @Override public void onSessionExpired(AbstractContentListWorker w, ContentListRequest r) { }
        };
        // The URL is a string resource formatted with the server base URL. A null body sends no
        // JSON, as for init. False means the request was not queued.
        assertTrue(RequestHelper.requestSgw(message, String.format(context.getString(url), RequestHelper.getServerUrl()),
                body == null ? null : JsonUtil.mapToJsonString(body), listener, null, new Handler(Looper.getMainLooper())));
        // The deadline is 15 s of wall time. Each pass runs the main looper's posted work, then
        // sleeps 10 ms so the download thread can progress.
        long deadline = System.currentTimeMillis() + 15000;
        while (completed[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(message + " got no result", completed[0]);
        // Throws ClassCastException if the completed worker is not of the expected class.
        return worker.cast(completed[0]);
    }

    @Test
    public void signUpThenSignInAfterTheMailedLinkIsOpened() throws Exception {
        // Opened in try-with-resources, so the server and its port are released even when an
        // assertion fails.
        try (CloudStandIn cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1,
                folder.newFolder("cloud").toPath(), null)) {
            RuntimeEnv env = RuntimeEnv.getInstance(context);

            InitWorker init = send("init", R.string.request_init, null, InitWorker.class);
            // "000" is the success result code, as the later asserts also expect.
            assertEquals("000", init.getHeaderInfo().get(0).getValue("resultCd"));
            InitEntry keys = init.getBodyInfo().get(0);
            String key = keys.getValue("key");
            String salt = keys.getValue("salt");

            // As RegistInActivity.requestSignUp builds it.
            Map<String, String> signUp = new HashMap<>();
            // Each personal field is encrypted with the salt from init, while the key is sent as
            // it came.
            signUp.put("email", AES128.Encrypt("driver@example.org", salt));
            signUp.put("password", AES128.Encrypt("secret#12", salt));
            signUp.put("nickName", AES128.Encrypt("Driver", salt));
            signUp.put("lang", "en");
            signUp.put("key", key);
            signUp.put("emailReceiveYn", "N");
            assertEquals("000", send("sign.up", R.string.request_sign_up, signUp, SignUpWorker.class)
                    .getHeaderInfo().get(0).getValue("resultCd"));
            assertEquals("Driver", cloud.state().account("driver@example.org").nickName());

            // As LoginActivity.requestSignIn builds it.
            Map<String, String> signIn = new HashMap<>();
            signIn.put("email", AES128.Encrypt("driver@example.org", salt));
            signIn.put("password", AES128.Encrypt("secret#12", salt));
            signIn.put("key", key);
            signIn.put("lang", "en");
            // "220" is the refusal given before the account is verified, and no session id is
            // stored.
            assertEquals("220", send("sign.in", R.string.request_sign_in, signIn, SignInWorker.class)
                    .getHeaderInfo().get(0).getValue("resultCd"));
            assertEquals("", env.getSessionId());

            // The user opens the link of the verification mail.
            HttpURLConnection link = (HttpURLConnection) new URL(
                    cloud.state().mailTo("driver@example.org").get(0).content).openConnection();
            // Opening the mailed link returns 200 and verifies the account on the server side.
            assertEquals(200, link.getResponseCode());

            SignInWorker signedIn = send("sign.in", R.string.request_sign_in, signIn, SignInWorker.class);
            assertEquals("000", signedIn.getHeaderInfo().get(0).getValue("resultCd"));
            // A session id is stored only by the sign-in that succeeds after verification.
            assertFalse(env.getSessionId().isEmpty());
        }
    }
}
