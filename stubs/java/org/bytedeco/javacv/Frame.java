/*
 * Stand-in for javacv 0.10's Frame (org.bytedeco:javacv), whose image is an opencv_core.IplImage
 * (javacv 0.11 on made it a Buffer[]): the fields common/VideoRunnable reads. FFmpegFrameGrabber
 * fills it.
 */
package org.bytedeco.javacv;

import org.bytedeco.javacpp.opencv_core;

import java.nio.Buffer;

public class Frame {
    /** The picture of a video frame; null in an audio frame. */
    public opencv_core.IplImage image;
    public int audioChannels;
    public Buffer[] samples;
    /** The decoder's own frame (an avutil.AVFrame in an audio frame). */
    public Object opaque;
}
