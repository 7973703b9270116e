/*
 * Runs a DownloadManager on its own thread against a local port with nothing listening, and checks
 * that the run ends within 3 s after reporting exactly one error.
 */
package com.pritabex.lima.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void failedDownloadGivesUpAfterOneError() throws Exception {
        int port;
        // Binding port 0 gets a free port; closing the socket at once leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("manual").toFile();
        AtomicInteger errors = new AtomicInteger();
        DownloadManager dm = new DownloadManager("http://127.0.0.1:" + port + "/manual.pdf", dir.getPath(),
                new DownloadManager.DownloadListener() {
                    @Override public void onError() { errors.incrementAndGet(); }
                    @Override public void onComplete() { }
                    @Override public void onProgress(int progress, int total) { }
                });
        Thread t = new Thread(dm);
        t.setDaemon(true);
        t.start();
        // A daemon thread and a bounded join keep a hung run from holding up the JVM.
        t.join(3000);

        assertFalse(t.isAlive());
        assertEquals(1, errors.get());
    }
}
