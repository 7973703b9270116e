/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.android:libvlc-all), whose native libraries do
 * not load on a JVM. It shows no picture: it keeps the player's state (media, playing, paused,
 * stopped, time, length, position, rate), lets the time run with the clock while playing, and fires
 * the events the app's players wait for (Buffering, Playing, Vout, PositionChanged, Paused, Stopped,
 * EndReached, EncounteredError) through the listener set with setEventListener, on the main looper.
 * What opens and what does not: see Media. It is also its own video output (IVLCVout).
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.util.ArrayList;

public class MediaPlayer implements IVLCVout {

    public static class Event {
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int PositionChanged = 268;
        public static final int Vout = 274;

        public final int type;
        private final float value;

        protected Event(int type, float value) {
            this.type = type;
            this.value = value;
        }

        public float getBuffering() {
            return value;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public enum ScaleType {
        SURFACE_BEST_FIT
    }

    /** getPlayerState() values, as libVLC numbers them. */
    private static final int IDLE = 0;
    private static final int OPENING = 1;
    private static final int PLAYING = 3;
    private static final int PAUSED = 4;
    private static final int STOPPED = 5;
    private static final int ENDED = 6;
    private static final int ERROR = 7;
    private static final long TICK_MS = 250;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private EventListener listener;
    private OnNewVideoLayoutListener layoutListener;
    private boolean viewsAttached;
    private boolean videoShown;
    private volatile boolean released;
    private Media media;
    private int state = IDLE;
    /** Time in ms at startedAt (uptime); while not playing, the time itself. */
    private long time;
    private long startedAt;
    private float rate = 1.0f;
    /** A position set while the media is still opening. */
    private float openingPosition = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (state != PLAYING) {
                    return;
                }
                long now = getTime();
                // The end comes only from the clock reaching the length read from the media's
                // header, so a live stream, of length 0, never ends, where libVLC ends it when the
                // stream closes.
                if (media.length > 0 && now >= media.length) {
                    time = media.length;
                    state = ENDED;
                    post(Event.PositionChanged, 1.0f);
                    post(Event.EndReached, 0);
                    return;
                }
                post(Event.PositionChanged, getPosition());
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * The LibVLC argument is ignored and no native player is made, whereas libVLC binds the player
     * to that instance.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return this;
    }

    public synchronized void setMedia(Media media) {
        handler.removeCallbacks(tick);
        this.media = media;
        state = IDLE;
        time = 0;
        videoShown = false;
        openingPosition = -1;
    }

    public synchronized void play() {
        if (released || media == null || state == PLAYING || state == OPENING) {
            return;
        }
        if (state == PAUSED) {
            run();
            return;
        }
        state = OPENING;
        time = 0;
        videoShown = false;
        final Media opening = media;
        if (opening.isRemoteFile()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    opened(opening, opening.open());
                }
            }).start();
        } else {
            opened(opening, opening.open());
        }
    }

    private synchronized void opened(Media opened, boolean success) {
        if (released || opened != media || state != OPENING) {
            return;
        }
        if (!success) {
            state = ERROR;
            post(Event.EncounteredError, 0);
            return;
        }
        // One Buffering event at 100 replaces the run of rising Buffering percentages that libVLC
        // sends while it fills its cache.
        post(Event.Buffering, 100.0f);
        if (openingPosition >= 0) {
            time = (long) (openingPosition * media.length);
            openingPosition = -1;
        }
        run();
    }

    /** Starts or resumes the clock from the current time. */
    private void run() {
        startedAt = SystemClock.uptimeMillis();
        state = PLAYING;
        post(Event.Playing, 0);
        showVideo();
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    /** Once playing with the views attached: the Vout event and the picture's layout. */
    private void showVideo() {
        if (state != PLAYING || !viewsAttached || videoShown) {
            return;
        }
        videoShown = true;
        post(Event.Vout, 0);
        final OnNewVideoLayoutListener layout = layoutListener;
        final int width = media.width;
        final int height = media.height;
        // The layout comes from the header's resolution line, so media without one, such as any
        // live stream, gets no onNewVideoLayout call, where libVLC reports the decoded picture
        // size.
        if (layout != null && width > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!released) {
                        layout.onNewVideoLayout(MediaPlayer.this, width, height, width, height, 1, 1);
                    }
                }
            });
        }
    }

    public synchronized void pause() {
        if (state != PLAYING) {
            return;
        }
        time = getTime();
        state = PAUSED;
        handler.removeCallbacks(tick);
        post(Event.Paused, 0);
    }

    public synchronized void stop() {
        if (state == IDLE || state == STOPPED) {
            return;
        }
        state = STOPPED;
        time = 0;
        videoShown = false;
        handler.removeCallbacks(tick);
        post(Event.Stopped, 0);
    }

    public synchronized void release() {
        released = true;
        state = IDLE;
        listener = null;
        handler.removeCallbacks(tick);
    }

    public synchronized boolean isPlaying() {
        return state == PLAYING;
    }

    public synchronized int getPlayerState() {
        return state;
    }

    public synchronized long getLength() {
        return media == null ? 0 : media.length;
    }

    public synchronized long getTime() {
        if (state != PLAYING) {
            return time;
        }
        // Time is uptime since the last start, scaled by rate, not decoded timestamps: with time
        // 1000 and 2000 ms elapsed at rate 1.5 it reads 4000, capped at the length when one is
        // known.
        long now = time + (long) ((SystemClock.uptimeMillis() - startedAt) * rate);
        return media.length > 0 ? Math.min(now, media.length) : now;
    }

    /** Seeks while playing or paused; returns the new time. */
    public synchronized long setTime(long newTime) {
        if (state == PLAYING || state == PAUSED) {
            time = media.length > 0 ? Math.max(0, Math.min(newTime, media.length)) : Math.max(0, newTime);
            startedAt = SystemClock.uptimeMillis();
        }
        return time;
    }

    public synchronized float getPosition() {
        return getLength() > 0 ? (float) getTime() / media.length : 0;
    }

    public synchronized void setPosition(float position) {
        if (state == OPENING) {
            openingPosition = position;
        } else if (position >= 0) {
            setTime((long) (position * getLength()));
        }
    }

    public synchronized void setRate(float rate) {
        time = getTime();
        startedAt = SystemClock.uptimeMillis();
        this.rate = rate;
    }

    /**
     * This and the three setters below do nothing here, since no picture is drawn, whereas in
     * libVLC they change the video output.
     */
    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public void setVideoScale(ScaleType type) {
    }

    public void setVideoTrackEnabled(boolean enabled) {
    }

    /** Delivers an event on the main looper, unless the player was released by then. */
    private void post(int type, float value) {
        final Event event = new Event(type, value);
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventListener target;
                synchronized (MediaPlayer.this) {
                    target = released ? null : listener;
                }
                if (target != null) {
                    target.onEvent(event);
                }
            }
        });
    }

    // IVLCVout: the player is its own video output.

    @Override
    public void setVideoView(SurfaceView videoView) {
    }

    @Override
    public synchronized void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
        layoutListener = onNewVideoLayoutListener;
        viewsAttached = true;
        final ArrayList<Callback> targets = new ArrayList<>(callbacks);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released || !areViewsAttached()) {
                    return;
                }
                for (Callback callback : targets) {
                    callback.onSurfacesCreated(MediaPlayer.this);
                }
            }
        });
        showVideo();
    }

    @Override
    public synchronized void detachViews() {
        if (!viewsAttached) {
            return;
        }
        viewsAttached = false;
        layoutListener = null;
        videoShown = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onSurfacesDestroyed(this);
        }
    }

    @Override
    public synchronized boolean areViewsAttached() {
        return viewsAttached;
    }

    @Override
    public synchronized void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public synchronized void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * Ignored, like setVideoView, because nothing is drawn, whereas libVLC sizes its video output
     * to the window.
     */
    @Override
    public void setWindowSize(int width, int height) {
    }
}
