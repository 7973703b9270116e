/*
 * Tests the cloud-video screens under Robolectric. Each test starts a CloudStandIn, uploads
 * recordings for one or two cameras straight into its state, and walks MainActivity down to a
 * RecordListFrag subclass. The helpers read the list fragment's own fields (mTotalList,
 * mListAdapter, mEmptyView, mListView) to find rows by file name and open their menus. A download
 * is checked three ways: by the toast, by the server's download count and by the file under
 * AmbaFile's save directory. A delete is checked by the count becoming -1, and playback by the
 * started intent and the length VlcPlayer shows.
 */
package com.pritabex.lima.fragment;

import static com.pritabex.lima.fragment.CloudServiceJobs.app;
import static com.pritabex.lima.fragment.CloudServiceJobs.dialogSaying;
import static com.pritabex.lima.fragment.CloudServiceJobs.dialogWith;
import static com.pritabex.lima.fragment.CloudServiceJobs.open;
import static com.pritabex.lima.fragment.CloudServiceJobs.openCameraRow;
import static com.pritabex.lima.fragment.CloudServiceJobs.openMain;
import static com.pritabex.lima.fragment.CloudServiceJobs.runUntil;
import static com.pritabex.lima.fragment.CloudServiceJobs.shown;
import static com.pritabex.lima.fragment.CloudServiceJobs.signedInOwnerOf;
import static com.pritabex.lima.fragment.CloudServiceJobs.tapDialogButton;
import static com.pritabex.lima.fragment.CloudServiceJobs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.adapter.RecListBaseAdapter;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.player.vlc.VlcPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudStandIn;

/**
 * The cloud videos (the shock and SOS recordings a camera uploads, fed to the cloud stand-in as the
 * camera would) through the app's own screens: listed, downloaded within the monthly limit and
 * refused past it, deleted, and played.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudVideoJobsTest {

    private static final String CAR = "0A1B2C3D4E5F6071";
    private static final String VAN = "0A1B2C3D4E5F6072";
    private static final String DRIVING = "DRIVINGSHOCK_2024_01_05_10_30_00_F.MP4";
    /**
     * Same camera and mode "01" as DRIVING, so with a monthly limit of one, downloading it second
     * is refused.
     */
    private static final String DRIVING_2 = "DRIVINGSHOCK_2024_01_05_11_00_00_F.MP4";
    private static final String PARKING = "PARKINGSHOCK_2024_01_06_02_10_00_F.MP4";
    private static final String SOS = "SOS_2024_01_07_08_15_00_F.MP4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        CloudServiceJobs.freshInstall();
        cloud = CloudStandIn.start("127.0.0.1", CloudStandIn.CLOUD_PORT, -1, -1, folder.newFolder("cloud").toPath(), null);
        // AmbaFile is set up with the app before the tests read AmbaFile.getLocalSaveDirectory.
        AmbaFile.init(app());
        // The phone has room for downloads.
        ShadowStatFs.registerStats(app().getExternalFilesDir(null), 1_000_000, 900_000, 900_000);
    }

    @After
    public void tearDown() {
        CloudServiceJobs.closeScreens();
        cloud.close();
        CloudServiceJobs.freshInstall();
    }

    /** The camera uploads a recording; the VLC stand-in reads its length from its first bytes. */
    private String upload(String uuid, String mode, String name) {
        // The body's duration=3 line is what the playback test expects to see as a total time of
        // 00:00:03.
        byte[] video = ("STAND-IN RECORDING " + name + "\nduration=3\nresolution=1280x720\n").getBytes(StandardCharsets.US_ASCII);
        // Returns the id the server assigns, which the tests pass to downloads() to read the
        // record's count.
        return cloud.state().uploadRecord(uuid, mode, name, video);
    }

    /** The names a cloud list shows, once its reply is in. */
    private static List<String> listed(RecordListFrag list) throws InterruptedException {
        // Waits until either the list has arrived or the empty view shows, so an empty reply also
        // ends the wait and yields an empty list.
        runUntil("no list", () -> list.mTotalList != null || list.mEmptyView.getVisibility() == View.VISIBLE);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.mListAdapter.getCount(); i++) {
            ListItem item = list.mListAdapter.getItem(i);
            // The adapter can hold rows of other item types; only RECORD_ITEM rows carry a file
            // name and are collected.
            if (item.mType == RecListBaseAdapter.ItemType.RECORD_ITEM) names.add(item.mItem.recordFileName);
        }
        return names;
    }

    /** The position of a recording's row. */
    private static int position(RecordListFrag list, String name) {
        // The index counts every adapter row, including non-record ones, because getView and
        // performItemClick take adapter positions.
        for (int i = 0; i < list.mListAdapter.getCount(); i++) {
            ListItem item = list.mListAdapter.getItem(i);
            if (item.mType == RecListBaseAdapter.ItemType.RECORD_ITEM && name.equals(item.mItem.recordFileName)) return i;
        }
        // Fails the test, rather than returning -1, when the name is not in the list.
        throw new AssertionError(name + " not listed");
    }

    /** The row of a recording, as the list shows it. */
    private static View row(RecordListFrag list, String name) {
        // A fresh view built with a null convertView. Clicking its button still runs the listeners
        // the adapter set, even though the view is not attached to the list.
        return list.mListAdapter.getView(position(list, name), null, list.mListView);
    }

    /** The row's menu, then the entry given. */
    private static void rowMenu(RecordListFrag list, String name, int entry) throws InterruptedException {
        // The row's menu button opens a dialog holding lv_popup_list, and the entry is then
        // matched by its string text.
        row(list, name).findViewById(R.id.btn_item_menu).performClick();
        Dialog menu = dialogWith(R.id.lv_popup_list);
        tapRow(menu.findViewById(R.id.lv_popup_list), app().getString(entry));
    }

    private static DrivingShocksFrag openDrivingShocks(MainActivity main) throws InterruptedException {
        openCameraRow(main, 0, 1, "Cloud videos");
        CloudVideoFrag videos = shown(main, CloudVideoFrag.class);
        tapRow(videos.getView().findViewById(R.id.lv_listview), app().getString(R.string.str_driving_shock_video));
        return shown(main, DrivingShocksFrag.class);
    }

    private static void backTo(MainActivity main, Class<? extends MachLinkFragment> cls) throws InterruptedException {
        // Presses back until the wanted fragment is on top, idling the looper after each press so
        // the pop has run before the check.
        while (!cls.isInstance(main.getTopFragment())) {
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // shown then confirms the fragment is displayed, as it does after every other navigation.
        shown(main, cls);
    }

    @Test
    public void shockParkingAndSosVideosAreListedPerCamera() throws Exception {
        // Two cameras with different models. Modes "01", "02" and "03" put the uploads in the
        // driving-shock, parking-shock and SOS lists respectively.
        signedInOwnerOf(cloud, CAR, "U1000", VAN, "T700");
        upload(CAR, "01", DRIVING);
        upload(CAR, "02", PARKING);
        upload(VAN, "03", SOS);
        // The van has reported its position, so its page carries its model (a camera without drive
        // logs gets it only from the settings page's detail request).
        cloud.state().addDriveLog(VAN, Map.of("lat", "37.5665", "lng", "126.978"));

        MainActivity main = openMain();
        openCameraRow(main, 0, 2, "Cloud videos");
        ListView kinds = shown(main, CloudVideoFrag.class).getView().findViewById(R.id.lv_listview);
        tapRow(kinds, app().getString(R.string.str_driving_shock_video));
        assertEquals(List.of(DRIVING), listed(shown(main, DrivingShocksFrag.class)));
        backTo(main, CloudVideoFrag.class);
        tapRow(shown(main, CloudVideoFrag.class).getView().findViewById(R.id.lv_listview), app().getString(R.string.str_parking_shock_video));
        assertEquals(List.of(PARKING), listed(shown(main, ParkingShocksFrag.class)));

        // The other camera's model keeps SOS videos only.
        backTo(main, MainMenuLiveFrag.class);
        openCameraRow(main, 1, 2, "Cloud videos");
        ListView vanKinds = shown(main, CloudVideoFrag.class).getView().findViewById(R.id.lv_listview);
        // The van's model offers a single kind, the SOS entry.
        assertEquals(1, vanKinds.getAdapter().getCount());
        tapRow(vanKinds, app().getString(R.string.menu_sos_video));
        assertEquals(List.of(SOS), listed(shown(main, SOSFrag.class)));
    }

    @Test
    public void videoDownloadedWithinTheMonthlyLimitAndRefusedPastIt() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        String first = upload(CAR, "01", DRIVING);
        upload(CAR, "01", DRIVING_2);
        // Allows one download this month, so the first download succeeds and the second is
        // refused.
        cloud.state().setLimit(CAR, "limitDownNum", "1");

        MainActivity main = openMain();
        DrivingShocksFrag list = openDrivingShocks(main);
        listed(list);
        rowMenu(list, DRIVING, R.string.common_download);
        // BUTTON_2 confirms the download dialog.
        tapDialogButton(DialogBase.ButtonIndex.BUTTON_2);
        String done = app().getString(R.string.str_driving_shock_down_success);
        // Both conditions must hold: the success toast is the latest toast and the server has
        // counted exactly one download of the first upload.
        runUntil("not downloaded", () -> done.equals(ShadowToast.getTextOfLatestToast()) && cloud.state().downloads(first) == 1);
        File file = new File(AmbaFile.getLocalSaveDirectory() + DRIVING);
        assertTrue(file.getPath(), file.isFile());
        // The list's own data must also mark that file as downloaded, not just the server.
        runUntil("not shown downloaded", () -> list.mTotalList.stream().anyMatch(f -> DRIVING.equals(f.recordFileName) && f.downloaded));

        // This month's one download is used.
        rowMenu(list, DRIVING_2, R.string.common_download);
        // The refusal appears as a dialog with the monthly-limit text, and no file is written for
        // the second recording.
        dialogSaying(app().getString(R.string.str_usage_limit_month));
        assertFalse(new File(AmbaFile.getLocalSaveDirectory() + DRIVING_2).exists());
    }

    @Test
    public void videoDeletedFromTheCloud() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        String id = upload(CAR, "01", DRIVING);

        MainActivity main = openMain();
        DrivingShocksFrag list = openDrivingShocks(main);
        assertEquals(List.of(DRIVING), listed(list));
        rowMenu(list, DRIVING, R.string.common_delete);
        runUntil("not deleted", () -> list.mEmptyView.getVisibility() == View.VISIBLE);
        // Once the record is gone from the server, downloads(id) is expected to return -1.
        assertEquals(-1, cloud.state().downloads(id));
    }

    @Test
    public void videoPlaysFromTheCloud() throws Exception {
        signedInOwnerOf(cloud, CAR, "U1000");
        upload(CAR, "01", DRIVING);

        MainActivity main = openMain();
        DrivingShocksFrag list = openDrivingShocks(main);
        listed(list);
        // Clicks the row at its adapter position with id 0, as a tap on the list would, and the
        // app starts the player.
        list.mListView.performItemClick(row(list, DRIVING), position(list, DRIVING), 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VlcPlayer.class.getName(), intent.getComponent().getClassName());
        // The video path is baseUrl + "/record/1/" + the file name.
        assertEquals(cloud.state().baseUrl() + "/record/1/" + DRIVING, intent.getStringExtra(VlcPlayer.PARAM_VIDEO_PATH));

        // The VLC stand-in opens the http video and reports its length.
        VlcPlayer player = open(VlcPlayer.class, intent);
        // The 3 from the upload's duration line shows as 00:00:03.
        runUntil("not playing", () -> "00:00:03".equals(((TextView) player.findViewById(R.id.text_total_time)).getText().toString()));
    }
}
