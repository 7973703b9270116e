/*
 * Stand-in for org.bytedeco.javacv.RTMP, a class that no javacv release has (common/VideoRunnable
 * calls RTMP.init only when its rtmpEnabled flag is set, which nothing does). There is no RTMP
 * session here: init fails (the caller takes 4 as success).
 */
package org.bytedeco.javacv;

public class RTMP {

    private RTMP() {
    }

    public static int init(String url, String options) {
        return -1;
    }
}
