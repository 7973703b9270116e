/*
 * Feeds reply bodies straight into RecordListWorker.handleStream, as the download thread would,
 * without any network. The test then checks the header and body lists the worker parses. The same
 * singleton worker is fed twice, showing that a failure reply replaces the previous result instead
 * of adding to it.
 */
package com.pritabex.lima.network.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.RecordListEntry;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordListWorkerTest {

    private static boolean feed(RecordListWorker worker, String reply) throws Exception {
        // The URL is never opened; the request only carries the worker into handleStream.
        ContentListRequest request = new ContentListRequest(
                new URL("http://127.0.0.1/record.recordlist"), worker, null);
        // The download thread hands the reply body to the worker this way.
        return worker.handleStream(0,
                new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), request);
    }

    @Test
    public void parsesRecordUploadListAndKeepsHeaderOfFailure() throws Exception {
        // getSingleton returns the same worker both times, so the second feed lands on the state
        // the first one left.
        RecordListWorker worker = RecordListWorker.getSingleton();

        assertTrue(feed(worker, "{\"resultCd\":\"000\",\"resultType\":\"S\",\"recordUploadList\":["
                + "{\"recordId\":\"17\",\"recordFileStatus\":\"1\","
                + "\"recordPlayUrl\":\"http://cloud.example/p/17\",\"recordDownUrl\":\"http://cloud.example/d/17\","
                + "\"recordFileName\":\"EVT_2024_05_01_10_20_30_F.mp4\",\"recordFilePath\":\"/rec/\","
                + "\"createdDt\":\"20240501102030\",\"sendDt\":\"20240501102100\"}]}"));
        assertEquals("000", worker.getHeaderInfo().get(0).getValue("resultCd"));
        ArrayList<RecordListEntry> body = worker.getBodyInfo();
        // Each element of recordUploadList becomes one RecordListEntry, read back by its JSON key.
        assertEquals(1, body.size());
        assertEquals("17", body.get(0).getValue("recordId"));
        assertEquals("EVT_2024_05_01_10_20_30_F.mp4", body.get(0).getValue("recordFileName"));
        assertEquals("http://cloud.example/d/17", body.get(0).getValue("recordDownUrl"));

        // handleStream still returns true for a failure code. The header then shows 130 and the
        // body is empty, so the earlier entry is not kept.
        assertTrue(feed(worker, "{\"resultCd\":\"130\",\"resultType\":\"F\"}"));
        assertEquals("130", worker.getHeaderInfo().get(0).getValue("resultCd"));
        assertEquals(0, worker.getBodyInfo().size());
    }
}
