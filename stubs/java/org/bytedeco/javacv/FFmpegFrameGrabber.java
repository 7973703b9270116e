/*
 * Stand-in for javacv's FFmpegFrameGrabber (org.bytedeco:javacv), whose FFmpeg natives
 * (javacpp-presets) load on neither x86 nor Arm here. It decodes nothing and makes no sound: it
 * reads the source (an http, https or file URL, or a path; other schemes, such as rtsp, do not
 * open) and turns each 4096 bytes it reads into one black 320x180 BGR video frame, 30 to the
 * second, until the source ends. A source of known size (a file, or a Content-Length) has a length;
 * a live one has none.
 */
package org.bytedeco.javacv;

import org.bytedeco.javacpp.opencv_core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FFmpegFrameGrabber {
    private static final int BYTES_PER_FRAME = 4096;
    private static final double FRAME_RATE = 30;
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;

    private final String filename;
    private InputStream in;
    private long size;
    private int frameNumber = -1;
    private final Frame frame = new Frame();

    public FFmpegFrameGrabber(String filename) {
        this.filename = filename;
    }

    public void setFormat(String format) {
    }

    public void start() throws IOException {
        if (filename.matches("(?i)(https?|file)://.*")) {
            URLConnection connection = new URL(filename).openConnection();
            in = connection.getInputStream();
            size = connection.getContentLengthLong();
        } else if (!filename.contains("://")) {
            in = new FileInputStream(filename);
            size = new File(filename).length();
        } else {
            throw new IOException("Could not open input \"" + filename + "\": the stand-in reads http, https, file and paths");
        }
        frame.image = opencv_core.IplImage.create(WIDTH, HEIGHT, opencv_core.IPL_DEPTH_8U, 3);
    }

    /** The next frame (the same Frame each time, as in javacv), or null at the end of the source. */
    public Frame grabFrame() throws IOException {
        if (in.readNBytes(BYTES_PER_FRAME).length == 0) {
            return null;
        }
        frameNumber++;
        return frame;
    }

    public void stop() throws IOException {
        if (in != null) {
            in.close();
            in = null;
        }
    }

    public void release() throws IOException {
        stop();
    }

    /** Microseconds, of the frame grabbed last. */
    public long getTimestamp() {
        return Math.max(0, frameNumber) * 1000000L / (long) FRAME_RATE;
    }

    public int getFrameNumber() {
        return Math.max(0, frameNumber);
    }

    /** 0 for a source of unknown size. */
    public int getLengthInFrames() {
        return size > 0 ? (int) ((size + BYTES_PER_FRAME - 1) / BYTES_PER_FRAME) : 0;
    }

    /** Microseconds; 0 for a source of unknown size. */
    public long getLengthInTime() {
        return getLengthInFrames() * 1000000L / (long) FRAME_RATE;
    }

    public double getFrameRate() {
        return FRAME_RATE;
    }

    public int getImageWidth() {
        return WIDTH;
    }

    public int getImageHeight() {
        return HEIGHT;
    }

    /** 0: the stand-in delivers no audio. */
    public int getSampleRate() {
        return 0;
    }
}
