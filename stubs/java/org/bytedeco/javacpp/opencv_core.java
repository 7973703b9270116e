/*
 * Stand-in for javacpp-presets' opencv_core (org.bytedeco.javacpp-presets:opencv 2.4.10-0.10),
 * whose OpenCV natives load on neither x86 nor Arm here: an IplImage is a Java byte array of
 * width x height x channels 8-bit samples.
 */
package org.bytedeco.javacpp;

import java.nio.ByteBuffer;

public class opencv_core {
    public static final int IPL_DEPTH_8U = 8;

    public static class IplImage {
        private final int width;
        private final int height;
        private final int channels;
        private byte[] data;

        private IplImage(int width, int height, int channels, byte[] data) {
            this.width = width;
            this.height = height;
            this.channels = channels;
            this.data = data;
        }

        /** Only 8-bit depth (IPL_DEPTH_8U) is kept. */
        public static IplImage create(int width, int height, int depth, int channels) {
            return new IplImage(width, height, channels, new byte[width * height * channels]);
        }

        public int width() {
            return width;
        }

        public int height() {
            return height;
        }

        public int nChannels() {
            return channels;
        }

        @Override
        public IplImage clone() {
            return new IplImage(width, height, channels, data.clone());
        }

        public ByteBuffer getByteBuffer() {
            return ByteBuffer.wrap(data);
        }

        /**
         * Drops the array, so a later getByteBuffer or clone here throws NullPointerException; the
         * library frees the native image instead.
         */
        public void release() {
            data = null;
        }
    }
}
