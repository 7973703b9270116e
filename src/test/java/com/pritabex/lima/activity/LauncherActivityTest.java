/*
 * Checks LauncherActivity's first start: it requests permissions and starts nothing while they are
 * missing. Once every permission from Util.getRequestPermissions is granted and battery
 * optimisation is ignored, a pause and resume lead it to start MainActivity.
 */
package com.pritabex.lima.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.pritabex.lima.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** First run: the launcher asks for what it checks, then goes on to MainActivity (not on the camera's Wi-Fi). */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void asksPermissionsThenStartsMain() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();

        // setup() alone is enough to trigger a permission request.
        assertNotNull(shadowOf(launcher).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(launcher).getNextStartedActivity(); // the permission request
        // Null means the launcher does not go on to MainActivity while permissions are missing.
        assertNull(shadowOf(launcher).getNextStartedActivity());

        shadowOf(app).grantPermissions(Util.getRequestPermissions().toArray(new String[0]));
        // Marks the app as ignoring battery optimisations, the other condition the launcher checks
        // besides permissions.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The launcher checks again on resume, so a pause and resume stand in for the user coming
        // back from the permission dialog.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(MainActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
