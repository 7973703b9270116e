/*
 * Stand-in for libVLC's Media (org.videolan.android:libvlc-all): what to play, as a Uri. A local
 * path becomes a file Uri, as in libVLC.
 *
 * It decodes nothing. Opening a local file or an http(s) URL reads its first bytes, which must hold
 * the lines "duration=<seconds>" and "resolution=<width>x<height>", as the camera stand-in's
 * recordings do; anything else does not open. Other schemes (rtsp, ...) are live streams of unknown
 * length and size, and open without being read.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Media {
    private static final Pattern DURATION = Pattern.compile("duration=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("resolution=(\\d+)x(\\d+)");

    private final Uri uri;
    /** Milliseconds; 0 for a live stream. Set by open(). */
    long length;
    int width;
    int height;

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
    }

    public void release() {
    }

    /** True when the media must be read over the network, off the main thread. */
    boolean isRemoteFile() {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    /** Reads the length and size; false when the media cannot be opened. */
    boolean open() {
        String scheme = uri.getScheme();
        if (scheme != null && !"file".equals(scheme) && !isRemoteFile()) {
            return true;
        }
        byte[] head = new byte[512];
        int n;
        try (InputStream in = isRemoteFile() ? new URL(uri.toString()).openStream() : new FileInputStream(uri.getPath())) {
            n = in.readNBytes(head, 0, head.length);
        } catch (IOException e) {
            return false;
        }
        String text = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        Matcher duration = DURATION.matcher(text);
        if (!duration.find()) {
            return false;
        }
        length = Long.parseLong(duration.group(1)) * 1000;
        Matcher resolution = RESOLUTION.matcher(text);
        if (resolution.find()) {
            width = Integer.parseInt(resolution.group(1));
            height = Integer.parseInt(resolution.group(2));
        }
        return true;
    }
}
