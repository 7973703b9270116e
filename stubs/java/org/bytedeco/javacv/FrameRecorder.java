/*
 * Stand-in for javacv's FrameRecorder (org.bytedeco:javacv): the base of FFmpegFrameRecorder, with
 * its checked Exception.
 */
package org.bytedeco.javacv;

public abstract class FrameRecorder {

    public static class Exception extends java.lang.Exception {
        public Exception(String message) {
            super(message);
        }

        public Exception(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
