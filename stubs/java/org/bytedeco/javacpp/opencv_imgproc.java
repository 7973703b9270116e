/*
 * Stand-in for javacpp-presets' opencv_imgproc (org.bytedeco.javacpp-presets:opencv 2.4.10-0.10),
 * whose OpenCV natives load on neither x86 nor Arm here: the one colour conversion the app uses.
 */
package org.bytedeco.javacpp;

public class opencv_imgproc {
    public static final int CV_BGR2RGBA = 2;

    public static void cvCvtColor(opencv_core.IplImage src, opencv_core.IplImage dst, int code) {
        if (code != CV_BGR2RGBA || src.nChannels() != 3 || dst.nChannels() != 4) {
            throw new IllegalArgumentException("The stand-in converts BGR to RGBA only");
        }
        byte[] from = src.getByteBuffer().array();
        byte[] to = dst.getByteBuffer().array();
        for (int i = 0, j = 0; i + 2 < from.length && j + 3 < to.length; i += 3, j += 4) {
            to[j] = from[i + 2];
            to[j + 1] = from[i + 1];
            to[j + 2] = from[i];
            to[j + 3] = (byte) 255;
        }
    }
}
