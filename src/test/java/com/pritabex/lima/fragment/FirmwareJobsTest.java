package com.pritabex.lima.fragment;

import static com.pritabex.lima.fragment.CloudServiceJobs.app;
import static com.pritabex.lima.fragment.CloudServiceJobs.dialogSaying;
import static com.pritabex.lima.fragment.CloudServiceJobs.openMain;
import static com.pritabex.lima.fragment.CloudServiceJobs.runUntil;
import static com.pritabex.lima.fragment.CloudServiceJobs.shown;
import static com.pritabex.lima.fragment.CloudServiceJobs.tapDialogButton;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.LauncherActivity;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.NotificationActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaSetting;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.firmware.FirmwareManager;
import com.pritabex.lima.service.DeviceDataInfoService;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import stub.camera.CameraStandIn;
import stub.cloud.CloudStandIn;

/**
 * The firmware and safe-drive data jobs as they run when the app connects to the camera: the phone
 * on the camera's Wi-Fi (the camera stand-in, dialled through dashcam.camera.host), the vendor web
 * servers played by the cloud stand-in (https 443, http 80) and reached through
 * DeviceDataInfoService over the cellular network it asks for; the files end up burnt on the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn vendor;
    private CameraStandIn camera;
    private ServiceController<DeviceDataInfoService> service;

    @Before
    public void setUp() throws Exception {
        CloudServiceJobs.freshInstall();
        vendor = CloudStandIn.start(folder.newFolder("vendor").toPath());
        camera = CameraStandIn.start("127.0.0.1", folder.newFolder("camera").toPath(), "F800PRO");
        System.setProperty("dashcam.camera.host", camera.host());
        AmbaFile.init(app());
        ShadowStatFs.registerStats(app().getExternalFilesDir(null), 1_000_000, 900_000, 900_000);

        // The phone is joined to the camera's Wi-Fi.
        CameraPhone.joinCameraWifi(camera);

        // DeviceDataInfoService runs in a process of its own on a phone; here the app's bindService
        // gets the binder of the service created in this one.
        Intent bind = new Intent(app(), DeviceDataInfoService.class).setAction(IDeviceDataInfoService.class.getName());
        service = Robolectric.buildService(DeviceDataInfoService.class, bind).create();
        shadowOf((Application) app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), DeviceDataInfoService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() throws Exception {
        try {
            AmbaConnection connection = AmbaConnection.getInstance();
            if (connection.getConnectionState() != Enums.AmbaConnectionState.NotConnected) {
                connection.disconnect();
                runUntil("not disconnected", () -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
            }
        } finally {
            CloudServiceJobs.closeScreens();
            if (service != null) service.destroy();
            if (camera != null) camera.close();
            if (vendor != null) vendor.close();
            System.clearProperty("dashcam.camera.host");
            CloudServiceJobs.freshInstall();
        }
    }

    /** MainActivity as the launcher opens it, and the connection the launcher starts, in client mode. */
    private void connect() throws InterruptedException {
        openMain();
        AmbaConnection connection = AmbaConnection.getInstance();
        connection.connectClient(app(), "192.168.225.10");
        runUntil("not connected", () -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
    }

    /**
     * The camera reboots after fwup; the app's next connection reads its setup.cfg again, the
     * setting the app takes the camera's firmware and safe-drive data versions from.
     */
    private AmbaSetting reconnectAfterReboot() throws InterruptedException {
        AmbaConnection connection = AmbaConnection.getInstance();
        runUntil("not rebooted", () -> connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        AmbaSetting before = connection.getSetting();
        connection.connectClient(app(), "192.168.225.10");
        runUntil("setup.cfg not read again", () -> connection.getSetting() != before);
        return connection.getSetting();
    }

    /** Clicks the row showing the text once the page is on top. */
    private static void selectRow(MainActivity main, Class<?> page, int textId) throws InterruptedException {
        runUntil("no " + page, () -> page.isInstance(main.getTopFragment()) && main.getTopFragment().getView() != null);
        CameraPhone.selectRow(main, textId);
    }

    /** A file the camera burnt at its first fwup. */
    private Path burnt(String name) {
        return camera.dataDir().resolve("firmware").resolve("1").resolve(name);
    }

    /**
     * A fresh install finds the vendor's newer firmware at its first connection and downloads it;
     * the user puts the upgrade off. Returns the main screen.
     */
    private MainActivity newerFirmwareDownloadedAndPutOff() throws Exception {
        // The camera (v1.02.00, local id 1) has the vendor's safe-drive data already.
        vendor.vendor().publishSafeDrive("1", "1.00.00");
        vendor.vendor().publishFirmware("F800PRO", "1", "1.03.00");
        // A fresh install as the launcher opens it: connected, no session (so the registration
        // offer, with nothing to offer, is queued first) and the recording notice on top.
        AmbaConnection connection = AmbaConnection.getInstance();
        connection.connectClient(app(), "192.168.225.10");
        runUntil("not connected", () -> connection.getConnectionState() == Enums.AmbaConnectionState.ClientConnected);
        MainActivity main = CloudServiceJobs.open(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(LauncherActivity.INTENT_KEY_CALL, LauncherActivity.INTENT_ACCEPT_TERMS));
        // The notice is not the latest dialog: a progress dialog made after it has closed.
        String notice = app().getString(R.string.msg_adas_rec_warning_title);
        runUntil("no recording notice", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && CloudServiceJobs.shows(d.getWindow().getDecorView(), notice)));
        // The user reads it a moment before tapping OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((DialogBase) ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get())
                .getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();

        dialogSaying(app().getString(R.string.str_siginificant_dailog_popup_1));
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);
        dialogSaying(app().getString(R.string.note_firmware_download));
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);

        dialogSaying(app().getString(R.string.msg_firmware_new_ver_upgrade));
        String zip = FirmwareManager.getInstance().getFirmwareDownloadFile("F800PRO", 1);
        assertTrue(zip, zip.endsWith("/firmware/f800pro/1/f800pro_1_1.03.00.zip"));
        byte[] published = new URL(FirmwareManager.getInstance().getFirmwareUrl(Enums.AmbaModel.F800PRO)).openStream().readAllBytes();
        assertArrayEquals(published, Files.readAllBytes(new File(zip).toPath()));

        // The user puts it off.
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_1);
        return main;
    }

    /** The user asks the upgrade again from More > Firmware > Firmware upgrade and confirms it. */
    private static void askUpgradeAgain(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.main_layout_menu_button_setting).performClick();
        selectRow(main, MainMenuSettingFrag.class, R.string.menu_firmware);
        selectRow(main, FirmwareFrag.class, R.string.firmware_upgrade);
        dialogSaying(app().getString(R.string.msg_firmware_new_ver_upgrade));
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);
    }

    @Test
    public void newerFirmwareIsFoundDownloadedAndBurntOnTheCamera() throws Exception {
        // Put off, the upgrade is asked again from More > Firmware > Firmware upgrade.
        askUpgradeAgain(newerFirmwareDownloadedAndPutOff());

        // Unzipped and uploaded with 1286; the confirm sends fwup.
        dialogSaying(app().getString(R.string.msg_firmware_upgrade_complete) + "\n\n" + app().getString(R.string.msg_firmware_bb_re_boot));
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_1);
        runUntil("not burnt", () -> Files.exists(burnt("firmware.bin")));
        assertEquals("F800PRO 1 1.03.00", new String(Files.readAllBytes(burnt("version.txt"))).trim());
        // The camera now runs the version it was sent, so no update is offered again.
        assertEquals("v1.03.00", reconnectAfterReboot().get_version());
    }

    @Test
    public void truncatedFirmwareZipIsNotBurntOnTheCamera() throws Exception {
        MainActivity main = newerFirmwareDownloadedAndPutOff();
        // The downloaded zip is cut short (say the phone died while it was saved), then the user
        // asks the upgrade again: it stops with the download-failed dialog, and nothing is burnt.
        try (RandomAccessFile zip = new RandomAccessFile(FirmwareManager.getInstance().getFirmwareDownloadFile("F800PRO", 1), "rw")) {
            zip.setLength(zip.length() / 2);
        }
        askUpgradeAgain(main);
        dialogSaying(app().getString(R.string.firmeare_download_failed_general));
        assertFalse(Files.exists(burnt("firmware.bin")));
    }

    @Test
    public void firmwareNotificationOpensTheDownloadScreenWithTheServersModels() throws Exception {
        // No camera connected: the user opens the app from a notification and taps the firmware one.
        RuntimeEnv.getInstance(app()).setPopupDisable(RuntimeEnv.DisabledPopup.ADAS_AND_RECORDING, true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(LauncherActivity.INTENT_KEY_CALL, LauncherActivity.INTENT_NOTIFICATION)).setup();
        try {
            MainActivity main = screen.get();
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, NotificationActivity.RESULT_CODE_FIRMWARE, null);
            screen.pause().resume();
            // The download screen stays on top and offers the models of the vendor's list.
            FirmwareDownloadFrag download = shown(main, FirmwareDownloadFrag.class);
            Spinner models = download.getView().findViewById(R.id.spinner_product_name);
            runUntil("no models offered", () -> models.getAdapter() != null && models.getAdapter().getCount() == 2);
            assertEquals(Enums.AmbaModel.F200, models.getAdapter().getItem(0));
            assertEquals(Enums.AmbaModel.T700QT5ESI, models.getAdapter().getItem(1));
            // The vendor lists by local id; the first model still offers each of its countries.
            Spinner localIds = download.getView().findViewById(R.id.spinner_local_id);
            runUntil("no countries offered", () -> localIds.getAdapter() != null && localIds.getAdapter().getCount() > 0);
            assertEquals(8, localIds.getAdapter().getCount());
            String latest = app().getString(R.string.msg_newest_version, app().getString(R.string.version, "1.03.00"));
            runUntil("no latest version shown", () -> CloudServiceJobs.shows(download.getView(), latest));
            assertSame(download, main.getTopFragment());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void newerSafeDriveDataIsDownloadedAndBurntOnTheCamera() throws Exception {
        // The camera's safe-drive data is 1.00.00; its firmware is the vendor's latest.
        vendor.vendor().publishSafeDrive("1", "1.01.00");
        vendor.vendor().publishFirmware("F800PRO", "1", "1.02.00");
        connect();

        dialogSaying(app().getString(R.string.msg_safedrive_upgrade_complete));
        byte[] published = new URL("http://download.nav-vendor.example/dashcam/driveinfo/1/smartguidepoint.dx2").openStream().readAllBytes();
        assertArrayEquals(published, Files.readAllBytes(burnt("smartguidepoint.dx2")));
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_1);
        // The camera's safe-drive data is now the version it was sent, so no update is offered again.
        reconnectAfterReboot();
        assertFalse("safe-drive data 1.01.00 offered again", FirmwareManager.getInstance().compareToVersion("1.01.00"));
    }
}
