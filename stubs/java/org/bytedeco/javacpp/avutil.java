/*
 * Stand-in for javacpp-presets' avutil (org.bytedeco.javacpp-presets:ffmpeg 2.5.1-0.10), whose
 * FFmpeg natives load on neither x86 nor Arm here: the sample formats common/VideoRunnable tells
 * apart, and the audio frame it reads the format of. The stand-in grabber delivers no audio.
 */
package org.bytedeco.javacpp;

public class avutil {
    public static final int AV_SAMPLE_FMT_U8 = 0;
    public static final int AV_SAMPLE_FMT_S16 = 1;
    public static final int AV_SAMPLE_FMT_S32 = 2;
    public static final int AV_SAMPLE_FMT_FLT = 3;
    public static final int AV_SAMPLE_FMT_DBL = 4;
    public static final int AV_SAMPLE_FMT_U8P = 5;
    public static final int AV_SAMPLE_FMT_S16P = 6;
    public static final int AV_SAMPLE_FMT_S32P = 7;
    public static final int AV_SAMPLE_FMT_FLTP = 8;
    public static final int AV_SAMPLE_FMT_DBLP = 9;

    /**
     * A frame here holds only its format; the library's frame wraps a native AVFrame with its
     * samples.
     */
    public static class AVFrame {
        private final int format;

        public AVFrame(int format) {
            this.format = format;
        }

        public int format() {
            return format;
        }
    }
}
