/*
 * Stand-in for javacv's FFmpegFrameRecorder (org.bytedeco:javacv), whose FFmpeg natives load on
 * neither x86 nor Arm here. It encodes nothing: the file it makes holds the raw bytes of each
 * recorded picture, one after another.
 */
package org.bytedeco.javacv;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class FFmpegFrameRecorder extends FrameRecorder {
    private final String filename;
    private OutputStream out;

    /**
     * Size and channels, and the format and rates set below, are ignored, whereas javacv
     * configures its encoder from them.
     */
    public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
        this.filename = filename;
    }

    public void setFormat(String format) {
    }

    public void setFrameRate(double frameRate) {
    }

    public void setSampleRate(int sampleRate) {
    }

    public void start() throws Exception {
        try {
            out = new FileOutputStream(filename);
        } catch (IOException e) {
            throw new Exception("Could not open '" + filename + "'", e);
        }
    }

    public void record(Frame frame) throws Exception {
        if (out == null) {
            throw new Exception("Recorder not started: " + filename);
        }
        // Audio frames are dropped, where javacv would encode their samples.
        if (frame.image == null) {
            return;
        }
        ByteBuffer pixels = frame.image.getByteBuffer();
        try {
            out.write(pixels.array(), pixels.arrayOffset(), pixels.remaining());
        } catch (IOException e) {
            throw new Exception("Could not write '" + filename + "'", e);
        }
    }

    public void stop() throws Exception {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            throw new Exception("Could not close '" + filename + "'", e);
        } finally {
            out = null;
        }
    }

    public void release() throws Exception {
        stop();
    }
}
