/*
 * Holds one process-wide, lazily created instance with a map of streaming files; creating the
 * instance and clearing the map both take a lock, so callers on any thread share one map.
 */
package com.pritabex.lima.web;

import java.io.File;
import java.util.HashMap;

/**
 * Local web server state shared by the record lists: the files offered to an external player by
 * request path while they stream from the camera. RecordListFrag clears it when the player exits
 * or the partly downloaded play file is dropped.
 */
public class SimpleWebServer {
    private static SimpleWebServer mSharedServer;
    private final HashMap<String, File> mStreamingFiles = new HashMap<String, File>();

    private SimpleWebServer() {
    }

    /**
     * Locks the class, so two first callers cannot each create an instance.
     */
    public static synchronized SimpleWebServer sharedServer() {
        if (mSharedServer == null) {
            mSharedServer = new SimpleWebServer();
        }
        return mSharedServer;
    }

    /**
     * Drops the streaming info, so no file stays offered after its playback ended.
     */
    public synchronized void clear() {
        mStreamingFiles.clear();
    }
}
