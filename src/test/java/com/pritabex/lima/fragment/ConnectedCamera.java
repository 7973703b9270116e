package com.pritabex.lima.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.dialog.DialogBase;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraStandIn;

/**
 * For the camera job tests: the camera stand-in on a loopback address of the test class's own,
 * the phone joined to its Wi-Fi, the app connected to it in client mode as the launcher connects,
 * and MainActivity on top; plus the taps a user makes on the app's screens.
 */
final class ConnectedCamera {

    final Application app = RuntimeEnvironment.getApplication();
    final AmbaConnection connection = AmbaConnection.getInstance();
    final CameraStandIn camera;
    MainActivity main;

    ConnectedCamera(String host, Path dataDir) throws IOException {
        camera = CameraStandIn.start(host, dataDir, "F800PRO");
        System.setProperty("dashcam.camera.host", camera.host());
    }

    /** The phone joins the camera's Wi-Fi; the app connects as LauncherActivity does, then MainActivity opens with the intent. */
    ConnectedCamera connect(Intent mainIntent) throws Exception {
        CameraPhone.joinCameraWifi(camera);
        runUntil(CameraPhone.dialCamera(app));
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        // The user looks at the screen a moment: taps within a second are dropped as repeats.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return this;
    }

    ConnectedCamera connect() throws Exception {
        return connect(new Intent(app, MainActivity.class));
    }

    /** Leaves AmbaConnection (a static) not connected for the tests that follow. */
    void close() throws Exception {
        try {
            if (connection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
                connection.disconnect();
                runUntil(() -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
            }
        } finally {
            camera.close();
            System.clearProperty("dashcam.camera.host");
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the main looper until done, answering the app's Wi-Fi network requests as the system does. */
    void runUntil(BooleanSupplier done) throws Exception {
        assertTrue(CameraPhone.runLooperUntil(done));
    }

    MachLinkFragment top() {
        return main.getTopFragment();
    }

    void click(int viewId) {
        main.findViewById(viewId).performClick();
        idle();
    }

    String text(int viewId) {
        return ((TextView) main.findViewById(viewId)).getText().toString();
    }

    /** Clicks the row of the top page's list that shows the text. */
    void select(int textId) {
        CameraPhone.selectRow(main, textId);
        idle();
    }

    /** Clicks a button of the dialog on top. */
    void answer(DialogBase.ButtonIndex button) {
        ((DialogBase) topDialog()).getButton(button).performClick();
        idle();
    }

    /** The dialog on top: the latest shown that still shows (a progress shown later may be gone). */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /** The main text of the message dialog on top, null while another dialog (a progress) is. */
    static String dialogText() {
        Dialog top = topDialog();
        TextView text = top == null ? null : top.findViewById(R.id.message_main_text);
        return text == null ? null : text.getText().toString();
    }
}
