/*
 * Runs the recording jobs through MainActivity's screens against a camera reached through the
 * CameraPhone rule. The rule connects in client mode, pumps the looper with idle and runUntil, and
 * exposes the camera's state. Each test navigates with the helpers at the end: openList, then
 * select, rowMenu and confirm. It then waits on the camera's folder listing, the phone's files or
 * the list contents. Results are compared with the camera's own files, found by cameraFile. The
 * export test registers Gallery, an in-memory media store that keeps its rows in a list and backs
 * each row id with a cache file.
 */
package com.pritabex.lima.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.MainActivity;
import com.pritabex.lima.adapter.PopupListAdapter;
import com.pritabex.lima.adapter.RecListBaseAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.data.PrefListItem;
import com.pritabex.lima.player.vlc.VlcPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The recording jobs through the app's screens against the camera stand-in, connected in client
 * mode: the lists by type (sort, info), download, export to the gallery, delete, dual save, and
 * playing a downloaded recording from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesJobsTest {

    /** The phone's media store, as far as ExportFile uses it: rows, and their files. */
    public static class Gallery extends ContentProvider {
        /**
         * Row i has id i + 1. Since delete removes nothing, ids follow insert order and are never
         * reused.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the id and display-name columns are offered to callers.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME});
            for (int i = 0; i < rows.size(); i++) {
                cursor.addRow(new Object[] {i + 1, rows.get(i).getAsString(MediaStore.MediaColumns.DISPLAY_NAME)});
            }
            return cursor;
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The new id equals the new row count, so the first insert gets id 1, which is the id
            // the export test reads through file(1).
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Maps the id back to list index id - 1, and putAll merges the values, so a later
            // change such as IS_PENDING lands on the row that already exists.
            rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
            return 1;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed, and 0 rows are reported as deleted.
            return 0;
        }

        @Override public String getType(Uri uri) {
            return "video/*";
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // A mode of "w" parses to include create and truncate, so the export's first write
            // creates media-<id>.
            return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
        }

        File file(long id) {
            // One file per row id, kept in the provider's cache directory.
            return new File(getContext().getCacheDir(), "media-" + id);
        }
    }

    @Rule
    public CameraPhone phone = new CameraPhone("127.0.82.1");

    private MainActivity main;

    @Before
    public void connect() throws Exception {
        // The launcher sets the download folder up; the phone has room for downloads.
        AmbaFile.init(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1_000_000, 900_000, 900_000);
        phone.connectClient();
        main = phone.main();
    }

    @Test
    public void recordingListsByTypeSortAndInfo() throws Exception {
        // Folder 0 holds the continuous recordings and folder 1 the event recordings, as the lists
        // opened below show. Folder 7 holds the dual saves.
        List<String> continuous = phone.camera().state().recordingNames(0);
        openList(R.string.common_continuous);
        // Newest first, front before rear; the sort button turns it round.
        assertEquals(continuous.get(continuous.size() - 2), shown().get(0));
        main.findViewById(R.id.btn_titlebar_right1).performClick();
        // After the sort is reversed, the list must equal the camera's own order.
        assertEquals(continuous, shown());

        rowMenu(0, R.string.common_video_info);
        // The dialog can appear after the tap, so the wait covers its showing and the presence of
        // its text view.
        phone.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message_sub_left_text) != null);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_sub_left_text)).getText().toString();
        // The info text must name the file, a one-minute length and the resolution. The info text
        // itself is used as the failure message.
        assertTrue(info, info.contains(continuous.get(0)) && info.contains("00:01:00") && info.contains("1920x1080"));

        // Back to the folders: the event list holds the event recordings.
        ShadowDialog.getLatestDialog().dismiss();
        main.onBackPressed();
        // Idles 1.1 s of looper time so the back navigation settles before the next row is tapped.
        phone.idle(1100);
        select(R.string.common_cont_event);
        phone.runUntil(() -> shown().equals(phone.camera().state().recordingNames(1)));

        // The camera goes: the folders left are the phone's downloads.
        main.onBackPressed();
        phone.idle(1100);
        AmbaConnection.getInstance().disconnect();
        // With the camera gone, exactly one folder row is left. row() throws if that row is not
        // Downloads.
        phone.runUntil(() -> ((ListView) main.getTopFragment().getView().findViewById(R.id.lv_listview)).getCount() == 1);
        row(R.string.common_downloads);
    }

    @Test
    public void downloadPutsTheCameraBytesOnThePhone() throws Exception {
        // The name is read before the list opens, so it is the camera's first event recording.
        String name = phone.camera().state().recordingNames(1).get(0);
        openList(R.string.common_cont_event);
        rowMenu(0, R.string.common_download);
        confirm();
        File local = new File(AmbaFile.getLocalSaveDirectory() + name);
        byte[] bytes = Files.readAllBytes(cameraFile(name));
        // Waits for both the full length and the downloaded flag, so a partly written file does
        // not pass.
        phone.runUntil(() -> local.length() == bytes.length && listItem(0).downloaded);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void exportCopiesADownloadedRecordingToTheGallery() throws Exception {
        // Registered under MediaStore.AUTHORITY, so media-store calls made in this test reach
        // Gallery.
        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The file is already in the download folder before the export is asked for.
        String name = downloaded();
        openList(R.string.common_cont_event);
        rowMenu(0, R.string.video_export);
        confirm();
        phone.idle(100);
        assertEquals(1, gallery.rows.size());
        assertEquals(name, gallery.rows.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // IS_PENDING is back to 0, so the export's final update reached the row after the bytes
        // were written.
        assertEquals(0, (int) gallery.rows.get(0).getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertArrayEquals(Files.readAllBytes(cameraFile(name)), Files.readAllBytes(gallery.file(1).toPath()));
    }

    @Test
    public void deleteRemovesTheRecordingFromTheCamera() throws Exception {
        String name = phone.camera().state().recordingNames(1).get(0);
        openList(R.string.common_cont_event);
        rowMenu(0, R.string.common_delete);
        confirm();
        // Both the camera's folder and the shown list must drop the name.
        phone.runUntil(() -> !phone.camera().state().recordingNames(1).contains(name) && !shown().contains(name));
    }

    @Test
    public void deletingARearFileOfALaterDateSortedOldestFirstDeletesItsRecording() throws Exception {
        // The card also holds a recording of an earlier day; the user sorts oldest first, edits,
        // ticks the rear file of today's first recording and deletes.
        List<String> today = phone.camera().state().recordingNames(0);
        // The camera listing expected after the delete.
        List<String> left = new ArrayList<>();
        for (String name : today.subList(0, 2)) {
            // substring(23) keeps what follows the prefix and time: "REC_2024_01_01_10_00_00" is
            // 23 characters, so a suffix such as "_F.MP4" carries over with its channel.
            left.add("REC_2024_01_01_10_00_00" + name.substring(23));
            Files.copy(cameraFile(name), cameraFile(name).resolveSibling(left.get(left.size() - 1)));
        }
        // The expected listing is the two copies plus today's entries from index 2 on. Today's
        // whole first pair goes, although only its rear file, at index 1, was ticked.
        left.addAll(today.subList(2, 4));
        openList(R.string.common_continuous);
        // right1 turns the sort round to oldest first, and right2 opens editing, as the comment
        // above describes.
        main.findViewById(R.id.btn_titlebar_right1).performClick();
        main.findViewById(R.id.btn_titlebar_right2).performClick();
        phone.idle(100);
        CameraPhone.select(main.findViewById(R.id.lv_rec_list), ListItem.class,
                item -> item.mItem != null && today.get(1).equals(item.mItem.file));
        main.findViewById(R.id.file_list_menu_delete).performClick();
        confirm();
        // equals also checks the order of the camera's listing.
        phone.runUntil(() -> phone.camera().state().recordingNames(0).equals(left));
    }

    @Test
    public void dualSavesCopiedToTheCardThenDeleted() throws Exception {
        List<String> dualSaves = phone.camera().state().recordingNames(7);
        main.findViewById(R.id.main_layout_menu_button_setting).performClick();
        phone.idle(500);
        select(R.string.menu_label_memmanage);
        select(R.string.menu_dualsave_manage);
        assertTrue(main.getTopFragment() instanceof ManageDualsaveFrag);
        // The menu row's sub text must show the number of dual saves.
        phone.runUntil(() -> row(R.string.menu_dualsave_manage).mSubText.contains(String.valueOf(dualSaves.size())));

        select(R.string.pref_name_dualsave_copy);
        confirm();
        // A copied file appears in the event folder as "EVT" plus the dual-save name from
        // character 5. "DSEVT" is five characters long, so a DSEVT_ name becomes an EVT_ name.
        phone.runUntil(() -> phone.camera().state().recordingNames(1).contains("EVT" + dualSaves.get(0).substring(5)));
        phone.idle(200);
        // A second confirm answers the dialog shown after the copy.
        confirm();

        select(R.string.pref_name_dualsave_delete);
        confirm();
        // Done when the dual-save folder is empty and the delete row is disabled. The count then
        // reads 0.
        phone.runUntil(() -> phone.camera().state().recordingNames(7).isEmpty() && !row(R.string.pref_name_dualsave_delete).isEnabled());
        assertTrue(row(R.string.menu_dualsave_manage).mSubText.contains("0"));
    }

    @Test
    public void downloadedRecordingPlaysFromTheList() throws Exception {
        String name = downloaded();
        openList(R.string.common_cont_event);
        ListView list = main.findViewById(R.id.lv_rec_list);
        // Position 1 is the first recording under the date header at position 0. getChildAt counts
        // only visible rows, hence the subtraction.
        list.performItemClick(list.getChildAt(1 - list.getFirstVisiblePosition()), 1, 1);
        phone.runUntil(() -> phone.top() instanceof VlcPlayer
                && "00:00:20".equals(((TextView) phone.top().findViewById(R.id.text_total_time)).getText().toString()));
        assertEquals(name, phone.top().getIntent().getStringExtra(VlcPlayer.PARAM_VIDEO_NAME));
    }

    // ---------------------------------------------------------------------------------------------

    private Path cameraFile(String name) throws Exception {
        // Searches each folder under SD0, returns the first match, and fails the test if no folder
        // holds the name.
        for (Path folder : Files.newDirectoryStream(phone.camera().dataDir().resolve("SD0"))) {
            if (Files.exists(folder.resolve(name))) {
                return folder.resolve(name);
            }
        }
        throw new AssertionError("no " + name + " on the camera");
    }

    /** The first event recording, downloaded before: its bytes are in the phone's download folder. */
    private String downloaded() throws Exception {
        String name = phone.camera().state().recordingNames(1).get(0);
        File local = new File(AmbaFile.getLocalSaveDirectory() + name);
        // Files.copy throws if the target already exists, so this helper can run only once per
        // name in a test.
        local.getParentFile().mkdirs();
        Files.copy(cameraFile(name), local.toPath());
        return name;
    }

    /** The connect tab's record-list button, then the folder named. */
    private void openList(int folder) throws Exception {
        main.findViewById(R.id.blackbox_record_list).performClick();
        // Waits for the fragment to be in place before idling and tapping the folder.
        phone.runUntil(() -> main.getTopFragment() instanceof MainMenuRecordListFrag);
        phone.idle(1100);
        select(folder);
        // A non-empty list means the camera's listing has arrived.
        phone.runUntil(() -> main.getTopFragment() instanceof RecordListFrag && !shown().isEmpty());
    }

    /** Taps the row of the top page's settings-style list that shows the text. */
    private void select(int text) throws Exception {
        CameraPhone.selectRow(main, text);
        phone.idle(500);
    }

    private PrefListItem row(int text) {
        ListView list = main.getTopFragment().getView().findViewById(R.id.lv_listview);
        for (int i = 0; i < list.getCount(); i++) {
            PrefListItem item = (PrefListItem) list.getItemAtPosition(i);
            // Matches on the row's main text against the resolved string.
            if (main.getString(text).equals(item.mMainText)) {
                return item;
            }
        }
        throw new AssertionError("no row " + main.getString(text));
    }

    /** The file names the record list shows, in order. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ListView list = main.findViewById(R.id.lv_rec_list);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            ListItem item = (ListItem) list.getItemAtPosition(i);
            // Date headers are skipped, so only recording names are collected.
            if (item.mType == RecListBaseAdapter.ItemType.RECORD_ITEM) {
                names.add(item.mItem.file);
            }
        }
        return names;
    }

    private AmbaFile listItem(int index) {
        ListView list = main.findViewById(R.id.lv_rec_list);
        // index + 1 skips the date header at position 0, so the index counts recordings under the
        // first header only.
        return ((ListItem) list.getItemAtPosition(index + 1)).mItem;
    }

    /** Taps the menu button of the index-th recording (under the first date header), then the action. */
    private void rowMenu(int index, int action) throws Exception {
        phone.idle(100);
        ListView list = main.findViewById(R.id.lv_rec_list);
        // getChildAt takes a position relative to the first visible row, so a row scrolled out of
        // view gives null.
        list.getChildAt(index + 1 - list.getFirstVisiblePosition()).findViewById(R.id.btn_item_menu).performClick();
        phone.idle(100);
        // Picks the popup entry whose main text is the action's string.
        CameraPhone.select(ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_list), PopupListAdapter.PopupListItem.class,
                item -> main.getString(action).equals(item.mainText));
        phone.idle(100);
    }

    /** The confirm button of the dialog shown. */
    private void confirm() throws Exception {
        ((DialogBase) ShadowDialog.getLatestDialog()).getButton(DialogBase.ButtonIndex.BUTTON_2).performClick();
        // Idles after the click so the work that confirming posts runs before the caller goes on.
        phone.idle(100);
    }
}
