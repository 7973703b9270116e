package com.pritabex.lima.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.LauncherActivity;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.activity.NetworkAddActivity;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.service.DeviceDataInfoService;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.camera.CameraState;
import stub.cloud.CloudStandIn;

/**
 * The camera's Wi-Fi jobs on the camera stand-in: its own SSID and password with a Wi-Fi
 * restart, and the home-hotspot list (the way to NetworkAddActivity, rename, delete).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraWifiJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConnectedCamera cam;
    private CameraState state;

    @Before
    public void startCamera() throws Exception {
        cam = new ConnectedCamera("127.0.8.3", folder.newFolder("camera").toPath());
        state = cam.camera.state();
    }

    @After
    public void stopCamera() throws Exception {
        cam.close();
    }

    private void type(int id, String text) {
        ((EditText) cam.main.findViewById(id)).setText(text);
    }

    @Test
    public void cameraWifiSavesSsidAndPasswordThenRestarts() throws Exception {
        cam.connect();
        cam.click(R.id.blackbox_ap);
        assertTrue(cam.top() instanceof WifiSettingFrag);
        cam.runUntil(() -> !cam.text(R.id.et_wifi_ssid).isEmpty());
        String prefix = cam.text(R.id.wifi_prefix_label);
        assertEquals(state.get("wifi.ssid"), prefix + cam.text(R.id.et_wifi_ssid));

        type(R.id.et_wifi_ssid, "car2");
        type(R.id.et_new_password, "newpass99");
        type(R.id.et_verify_password, "newpass99");
        cam.click(R.id.btn_apply);
        cam.runUntil(() -> cam.main.getString(R.string.str_wifi_setting_changed_1).equals(ConnectedCamera.dialogText()));
        assertEquals(prefix + "car2", state.get("wifi.ssid"));
        assertEquals("newpass99", state.get("wifi.password"));

        // Restart: the camera comes back under the new name, so the app lets go of it.
        cam.answer(DialogBase.ButtonIndex.BUTTON_1);
        cam.runUntil(() -> cam.connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
        assertEquals("1", state.get("count.wifi_restart"));
    }

    @Test
    public void confirmedPasswordRequestLetsTheNextPopupShow() throws Exception {
        // The camera's Wi-Fi has no password; the vendor's firmware and safe-drive data are the
        // camera's own, so the checks after the start-up notice end at the password request.
        state.put("wifi.password", "");
        CloudServiceJobs.freshInstall();
        Intent bind = new Intent(cam.app, DeviceDataInfoService.class).setAction(IDeviceDataInfoService.class.getName());
        ServiceController<DeviceDataInfoService> service = Robolectric.buildService(DeviceDataInfoService.class, bind).create();
        shadowOf(cam.app).setComponentNameAndServiceForBindService(
                new ComponentName(cam.app, DeviceDataInfoService.class), service.get().onBind(bind));
        try (CloudStandIn vendor = CloudStandIn.start(folder.newFolder("vendor").toPath())) {
            vendor.vendor().publishSafeDrive("1", "1.00.00");
            vendor.vendor().publishFirmware("F800PRO", "1", "1.02.00");
            cam.connect();
            String request = cam.main.getString(R.string.str_request_change_of_password_1);
            BooleanSupplier requestShown = () -> request.equals(ConnectedCamera.dialogText());

            // The user confirms the start-up notice (a progress dialog came after it), then the
            // password request, which opens the camera's Wi-Fi settings.
            String notice = cam.main.getString(R.string.msg_adas_rec_warning_title);
            ((DialogBase) ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                    && CloudServiceJobs.shows(d.getWindow().getDecorView(), notice)).findFirst().get())
                    .getButton(DialogBase.ButtonIndex.BUTTON_1).performClick();
            cam.runUntil(requestShown);
            cam.answer(DialogBase.ButtonIndex.BUTTON_1);
            assertTrue(cam.top() instanceof WifiSettingFrag);

            // The app loses the camera and connects again: the password still unset, it asks again.
            cam.connection.disconnect();
            cam.runUntil(() -> cam.connection.getConnectionState() == Enums.AmbaConnectionState.NotConnected);
            cam.runUntil(CameraPhone.dialCamera(cam.app));
            cam.runUntil(requestShown);
        } finally {
            service.destroy();
        }
    }

    /** MainActivity as the launcher opens it for a camera joined in client mode: the hotspot list. */
    private ListView openHotspotList() throws Exception {
        cam.connect(new Intent(cam.app, MainActivity.class)
                .putExtra(LauncherActivity.INTENT_KEY_CALL, LauncherActivity.INTENT_HOTSPOT_CONFIG));
        assertTrue(cam.top() instanceof HotspotSettingFrag);
        return cam.main.findViewById(R.id.hotspot_listview);
    }

    /** On a network's info screen: types a new name and leaves; back on the list, which the camera fills again. */
    private ListView leaveWithName(String name) throws Exception {
        assertTrue(cam.top() instanceof HotspotInfoFrag);
        type(R.id.et_network_name, name);
        cam.click(R.id.btn_titlebar_left);
        cam.runUntil(() -> cam.top() instanceof HotspotSettingFrag);
        return cam.main.findViewById(R.id.hotspot_listview);
    }

    private static String rowText(ListView list, int position) {
        return ((PrefListItem) list.getItemAtPosition(position)).mMainText;
    }

    @Test
    public void hotspotListAddRenameAndDelete() throws Exception {
        // The camera already keeps one home network.
        Files.write(state.path("/tmp/FL0/wifi_hotspot.txt"), "ESSID=home,PASSWORD=homepass1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(state.path("/tmp/FL0/phone_id.txt"), "ESSID=home,PASSWORD=homepass1,PHONE_ID=\n".getBytes(StandardCharsets.UTF_8));
        ListView list = openHotspotList();
        cam.runUntil(() -> list.getCount() == 1 && "home".equals(rowText(list, 0)));

        // The title bar's ADD opens NetworkAddActivity (its add, after the location terms, is a
        // job of the cloud tests).
        cam.click(R.id.btn_titlebar_right2);
        assertEquals(NetworkAddActivity.class.getName(), shadowOf(cam.main).getNextStartedActivity().getComponent().getClassName());

        // Its info button opens the network; a new name is sent when leaving it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.pref_sub_arrow).performClick();
        ConnectedCamera.idle();
        ListView shown = leaveWithName("home2");
        cam.runUntil(() -> shown.getCount() == 1 && "home2".equals(rowText(shown, 0)));
        assertEquals(Arrays.asList("ESSID=home2,PASSWORD=homepass1"), state.hotspots());

        // Delete.
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.pref_sub_arrow).performClick();
        ConnectedCamera.idle();
        cam.click(R.id.delete_network);
        cam.runUntil(() -> cam.top() instanceof HotspotSettingFrag);
        ListView after = cam.main.findViewById(R.id.hotspot_listview);
        cam.runUntil(() -> after.getCount() == 0);
        assertTrue(state.hotspots().isEmpty());
        assertTrue(state.phoneIds().isEmpty());
    }

    @Test
    public void connectedHotspotRenameChangesItsOwnEntry() throws Exception {
        // The camera keeps two home networks and has joined the second, the phone's own hotspot.
        Files.write(state.path("/tmp/FL0/wifi_hotspot.txt"),
                "ESSID=home,PASSWORD=homepass1\nESSID=phone,PASSWORD=phonepass1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(state.path("/tmp/FL0/phone_id.txt"),
                "ESSID=home,PASSWORD=homepass1,PHONE_ID=\nESSID=phone,PASSWORD=phonepass1,PHONE_ID=\n".getBytes(StandardCharsets.UTF_8));
        state.put("ap.index", "2");
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "phone";
        hotspot.preSharedKey = "phonepass1";
        ((WifiManager) cam.app.getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
        ListView list = openHotspotList();
        cam.runUntil(() -> list.getCount() == 1 && "home".equals(rowText(list, 0)));

        // The connected network's info button opens it; a new name is sent when leaving it.
        cam.click(R.id.connected_hotspot_info);
        ListView shown = leaveWithName("phone2");
        cam.runUntil(() -> shown.getCount() == 1 && "home".equals(rowText(shown, 0)));
        assertEquals(Arrays.asList("ESSID=home,PASSWORD=homepass1", "ESSID=phone2,PASSWORD=phonepass1"), state.hotspots());
    }
}
