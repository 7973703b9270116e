/*
 * Stand-in for libVLC's LibVLC (org.videolan.android:libvlc-all). The served class loads Android
 * native libraries and calls System.exit when they fail to load, as they do on any JVM. This one
 * takes the app's options and needs nothing; MediaPlayer does the playing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {

    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void release() {
    }
}
