/*
 * Tests FirmwareManager's choice among its downloaded files, its cancel of a running download, and
 * the firmware table after a database upgrade; each test builds its files or database by hand and
 * then calls one entry point. Files live under AmbaFile's local save directory, so AmbaFile.init
 * runs first in each test that touches it. The download test is fed by a local HttpServer that
 * pauses halfway, which keeps the download in flight while it is cancelled.
 */
package com.pritabex.lima.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.pritabex.lima.CameraPhone;
import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.IDeviceDataInfoService;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.database.DatabaseManager;
import com.pritabex.lima.database.DatabaseValue;
import com.pritabex.lima.database.RequestTypeDb;
import com.pritabex.lima.network.entry.FirmwareEntry;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SafeDrivingFileTest {

    @Test
    public void safeDrivingDownloadFileIsTheNewest() throws Exception {
        AmbaFile.init(DashcamApplication.getContext());
        // The safe-driving folder under the local save directory; mkdirs creates it if it is not
        // there yet.
        File dir = new File(AmbaFile.getLocalSaveDirectory() + FirmwareManager.SAVE_DRIVING_DIR);
        dir.mkdirs();
        File older = new File(dir, "old.dx2");
        File newest = new File(dir, "new.dx2");
        File middle = new File(dir, "mid.dx2");
        // Created in the order old, new, mid, and alphabetical order is mid, new, old; neither
        // order puts new.dx2 first or last, so only the modification times can pick it.
        older.createNewFile();
        newest.createNewFile();
        middle.createNewFile();
        // Milliseconds since the epoch; new.dx2, at 3,000,000, is the latest of the three.
        older.setLastModified(1_000_000L);
        middle.setLastModified(2_000_000L);
        newest.setLastModified(3_000_000L);

        assertEquals(newest.getAbsolutePath(), FirmwareManager.getInstance().getSafeDrivingDownloadFile());
    }

    /** A firmware still downloading (its .tmp file) is not the downloaded one a check offers to burn. */
    @Test
    public void firmwareStillDownloadingIsNotOffered() throws Exception {
        AmbaFile.init(DashcamApplication.getContext());
        // The model name is lower case in the path, while the lookup below passes "F800PRO" and
        // index 1.
        File dir = new File(AmbaFile.getLocalSaveDirectory() + FirmwareManager.FIRMWARE_DIR + "/f800pro/1");
        dir.mkdirs();
        // Only the partial .tmp file exists, so no downloaded version is expected.
        new File(dir, "f800pro_1_1.03.00.zip.tmp").createNewFile();

        assertNull(FirmwareManager.getInstance().getFirmwareDownloadVersion("F800PRO", 1));
    }

    /** Off the camera's Wi-Fi the file comes straight from the server, even with the service bound. */
    @Test
    public void cancelStopsADirectDownloadGivenTheService() throws Exception {
        AmbaFile.init(DashcamApplication.getContext());
        // Registers 1,000,000 blocks, with 900,000 free and available, for the external files
        // directory, so free space is reported there.
        ShadowStatFs.registerStats(DashcamApplication.getContext().getExternalFilesDir(null), 1_000_000, 900_000, 900_000);
        CountDownLatch cancelled = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // Declares 2048 bytes but sends 1024, then blocks on the latch for up to 20 seconds;
            // the app sees progress but cannot finish until the latch is released.
            x.sendResponseHeaders(200, 2048);
            try (OutputStream out = x.getResponseBody()) {
                out.write(new byte[1024]);
                out.flush();
                cancelled.await(20, TimeUnit.SECONDS);
                out.write(new byte[1024]);
            } catch (Exception e) {
                // The app hung up.
            }
        });
        server.start();
        try {
            List<String> seen = new ArrayList<>();
            // Model Safe with a .dx2 URL; the assertions below expect the file in the safe-driving
            // folder, written as smartguidepoint.dx2.tmp first, and the listener records each
            // event by name in seen.
            FirmwareManager.getInstance().startDownload(new Handler(Looper.getMainLooper()), DashcamApplication.getContext(), Enums.AmbaModel.Safe,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/smartguidepoint.dx2", new IDeviceDataInfoService.Default(),
                    new FirmwareManager.DownloadListener() {
                        @Override public void onProgress(int progress, int max) { seen.add("progress"); }
                        @Override public void onResult(FirmwareManager.DownloadResult result, String url) { seen.add(result.name()); }
                        @Override public void onNextDownloadReady(FirmwareManager activity, int index) { seen.add("next"); }
                    });
            File dir = new File(AmbaFile.getLocalSaveDirectory() + FirmwareManager.SAVE_DRIVING_DIR);
            File temp = new File(dir, "smartguidepoint.dx2.tmp");
            // Cancelling only after progress makes sure the download is in flight.
            assertTrue(CameraPhone.runLooperUntil(() -> seen.contains("progress")));

            // Cancel first, then release the server, so the rest of the body arrives only after
            // the cancel.
            FirmwareManager.getInstance().cancelDownloading();
            cancelled.countDown();
            // Waits for the .tmp to be removed, then idles the main looper so any listener calls
            // still posted run before the checks.
            assertTrue(CameraPhone.runLooperUntil(() -> !temp.exists()));
            shadowOf(Looper.getMainLooper()).idle();
            // No NoError result and no final file: the cancelled download was not completed; seen
            // is printed on failure.
            assertFalse(seen.toString(), seen.contains("NoError"));
            assertFalse(new File(dir, "smartguidepoint.dx2").exists());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    /** An install updated from a version 2 database keeps the firmware it downloaded, with its local id. */
    @Test
    public void firmwareRecordKeepsItsLocalIdAfterAnUpdateFromVersion2() {
        Context context = DashcamApplication.getContext();
        File file = context.getDatabasePath(DatabaseValue.DATABASE_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table ta_notification (_id integer primary key autoincrement, type text, title text)");
        // The version 2 ta_firmware has only name and version; local_id is not a column yet.
        old.execSQL("create table ta_firmware (name text primary key, version text)");
        // The file declares version 2, so opening it through DatabaseManager goes through the
        // upgrade from version 2.
        old.setVersion(2);
        old.close();

        FirmwareEntry entry = new FirmwareEntry();
        entry.setValue("name", "F800PRO");
        entry.setValue("version", "1.03.00");
        entry.setValue("local_id", "1");
        DatabaseManager database = new DatabaseManager(context) { };
        database.requestDataBase(RequestTypeDb.insertFirmware, entry);
        // Reads the row back by name; "1" can only come back if the upgraded table has a local_id
        // column.
        assertEquals("1", database.requestDataBase(RequestTypeDb.readFirmware, "name == 'F800PRO'").get(0).get("local_id"));
    }
}
