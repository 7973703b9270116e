/*
 * Plays one recorded video with libVLC, either streamed from the connected device or from a
 * downloaded local file, and can step through a list of such items. onCreate binds the views, then
 * loadIntentData reads the extras and works out the host and path, possibly after an asynchronous
 * device-status refresh. After a delay it calls startPlayback, which builds a fresh LibVLC and
 * MediaPlayer pair, and resumePlayback, which starts it. From then on, player events drive the
 * time labels, the seek bar, playerState, the move to the next item, and closing on end or error.
 * Across these steps the class shares currentIndex into itemList, videoPath, and
 * savedPosition/resumeOnStart, and it posts two Handler messages for hiding the controls and
 * retrying the start. On mobile data a Timer watchdog closes the player if no video appears in
 * time.
 */
package com.pritabex.lima.player.vlc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.R;
import com.pritabex.lima.activity.BaseActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ParcelableObject;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * The activity is its own video-layout listener, which sizes the surface in onNewVideoLayout. It
 * is also the click listener for every control button and the cancel listener handed to each
 * progress dialog it shows.
 */
public class VlcPlayer extends BaseActivity implements IVLCVout.OnNewVideoLayoutListener, View.OnClickListener, DialogInterface.OnCancelListener {

    private final String TAG = VlcPlayer.class.getSimpleName();
    private LibVLC libVlc;
    /**
     * mediaPlayer and libVlc are created together in startPlayback and released together in
     * releasePlayer. A null mediaPlayer means no player exists, and the seek bar, configuration
     * and resume paths all check for that.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * True while the top and bottom bars are shown. A tap on the video frame flips it, and both
     * message 1 and pausePlayback clear it. setToggleControls reads it to pick its animation
     * targets.
     */
    private boolean controlsVisible = true;
    /**
     * Path or URL handed to startPlayback. It starts from the intent and may be replaced by
     * resolveVideoPath or playSelectedItem. While it is empty, the delayed start falls back to the
     * message-2 retry.
     */
    private String videoPath = "";
    private String videoName = "";
    /**
     * When this equals "low", startPlayback adds LibVLC and media options that keep late frames
     * and cut caching.
     */
    private String frameRateMode = "";
    /**
     * When true, a non-downloaded item keeps the intent path or uses its recordDownUrl instead of
     * a path built from the host, and isSwitchBlocked never blocks.
     */
    private boolean remoteCheck = false;
    private Button backButton;
    private TextView videoNameView;
    private ImageView playButton;
    private Button forwardButton;
    private Button previousButton;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private RelativeLayout topControls;
    private RelativeLayout bottomControls;
    private int startIndex;
    /**
     * Last playback time in ms seen in live mode. While it is 0 or less, the Playing event keeps
     * resetting the seek bar maximum and PositionChanged shows progress 0.
     */
    private int liveTime;
    private SeekBar progressBar;
    private RelativeLayout progressParent;
    private AmbaRemoteStatus.Device deviceStatus;

    private Button speedButton;
    /**
     * Used only as Handler message code 1, which means "hide the controls". It is never used as a
     * delay.
     */
    private final int startDelayMs = 1;

    private static final long DELAY_SHORT_MS = 1000;
    private static final long DELAY_LONG_MS = 3000;

    /**
     * Handler message code 2. It retries startPlayback once videoPath is set, or backs out through
     * onBackPressed while it is still empty.
     */
    private final int normalSpeedFlag = 2;

    private SurfaceView surfaceView;

    /**
     * Delay in ms before message 1 hides the controls. It is rescheduled after each play, seek,
     * switch or tap that shows them.
     */
    private final int timeoutMs = 5000;

    private String host = null;
    /**
     * When set, EndReached moves on to the next item in itemList instead of closing the activity.
     */
    private boolean continuousPlayback;
    /**
     * Index into itemList of the item now playing. It is -1 when the intent has no VIDEO_INDEX,
     * and then resolveVideoPath and isDownloadedVideo treat the video as a non-listed stream.
     */
    private int currentIndex;
    private ArrayList<AmbaFile> recordFiles;
    private ArrayList<ListItem> itemList;
    private AmbaConnection connection;
    /**
     * Last value the user dragged the seek bar to, in the same milliseconds the bar maximum uses.
     * onStopTrackingTouch applies it with setTime.
     */
    private int seekTarget = -1;
    /**
     * Set when the activity pauses while the player is not playing. onResume then only rebuilds
     * the player without starting it, and toggleStartStop's status-0 branch later plays and
     * restores savedPosition.
     */
    private boolean resumeOnStart = false;
    /**
     * Value from MediaPlayer.getPosition, kept across pause, stop and player rebuilds so that
     * setPosition can return to it.
     */
    private float savedPosition = -1;
    /**
     * Set by the Vout event. The watchdog cancels its own timer on the next tick once this is
     * true.
     */
    private boolean playbackEnded = false;
    /**
     * Watchdog ticks counted without video output. The watchdog gives up after it reaches 10.
     */
    private int retryCount = 0;
    private static final long RETRY_DELAY_MS = 3000;
    /**
     * startConnectionWatchdog does nothing while this is set, so at most one watchdog timer runs
     * from it at a time.
     */
    private Timer watchdogTimer = null;


    /**
     * Intent extra keys. loadIntentData reads VIDEO_INDEX, PARAM_VIDEO_PATH, PARAM_VIDEO_NAME,
     * LOW_FRAME_RATE, PARAM_REMOTE_CHECK, PARAM_VIDEO_DOWNLOAD and PARAM_IS_CONTINUOUS_PLAYBACK,
     * plus the "parcel" item list.
     */
    public static final String STORAGE_TYPE = "StorageType";
    public static final String VIDEO_INDEX = "VideoIndex";
    public static final String VIDEO_POSITION = "VideoPosition";
    public static final String REC_ITEM_LIST = "RecItemList";
    public static final String LOW_FRAME_RATE = "low_frame_rate";
    public static final String VIDEO_FULL_PATH = "VideoFullPath";
    /**
     * isLiveMode compares this with the connection's local id when rtspPlayMode is -1.
     */
    public static final int BB_LOCAL_ID_110 = 110;
    public static final String EXTRA_INT_START_POS = "extra_start_pos";
    public static final String VIDEO_LIST_INDEX = "VideoListIndex";
    public static final String PARAM_IS_CONTINUOUS_PLAYBACK = "isContinuousPlayback";
    public static final String PARAM_VIDEO_DOWNLOAD = "downloadedVideo";
    public static final String PARAM_VIDEO_PATH_CHECK = "videoPathCheck";
    public static final String PARAM_REMOTE_CHECK = "remoteParamCheck";
    public static final String PARAM_VIDEO_PATH = "videoPath";
    public static final String PARAM_VIDEO_NAME = "videoName";
    public static final String VIDEO_SAVE_PATH = "VideoSavePath";
    public static final String VIDEO_REMOTE_PATH = "VideoRemotePath";
    /**
     * Result code returned to the caller when a Timeout notification closes the player.
     */
    public static final int RESULT_CODE_TIMEOUT = 100;

    private static String CONT_REC_TYPE = "cont_rec";
    private static String EVT_REC_TYPE = "evt_rec";
    private static String PARKING_REC_TYPE = "parking_rec";
    private static String MOTION_TIMELAPSE_REC_TYPE = "motion_timelapse_rec";
    private static String MANUAL_REC_TYPE = "manual_rec";
    private static String MOTION_REC_TYPE = "motion_rec";
    private static String SOS_REC_TYPE = "sos_rec";


    /**
     * Tag values stored on speedButton. The tag is what records the chosen rate, and
     * playSelectedItem and toggleStartStop read it to reapply 0.5x after starting playback.
     */
    private static final String NORMAL_SPEED = "normal";
    private static final String SLOW_SPEED = "slow";
    private int displayHeight = 0;
    private int displayWidth = 0;
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int sarNum = 0;
    private int sarDen = 0;
    private View.OnLayoutChangeListener layoutListener;

    /**
     * This only leaves INITIALIZING through player events. Until then onPause, onResume and
     * onDestroy skip their player handling; onBackPressed releases the player and the watchdog.
     */
    private PlayerState playerState = PlayerState.INITIALIZING;

    private enum PlayerState {
        INITIALIZING,
        WAIT_FOR_VIDEO,
        STREAMING,
        SWITCHING,
        FINALIZING,
        STOPPED,
        FINISHED,
        ERROR,
        PAUSED
    }

    /**
     * Uptime in ms of the last tap that isWithinDebounce let through. Blocked taps do not move it.
     */
    private long lastTapTime;
    /**
     * toggleStartStop clears this and every player event sets it again, so only one start/stop tap
     * is acted on per event from the player.
     */
    private boolean stateChangeAllowed = true;

    /**
     * Takes the value mod 60 and left-pads a single digit: 65 gives 5, shown as "05"; 42 stays
     * "42".
     */
    private String padTwoDigits(int value) {
        String padded = String.valueOf(value % 60);
        if (padded.length() != 2) {
            padded = "0" + padded;
        }
        return padded;
    }

    /**
     * Converts milliseconds to hh:mm:ss by integer division. For 90000 ms: 90 s, seconds "30",
     * minutes 1 padded to "01", giving "00:01:30". For 3725000 ms: 3725 s, seconds "05", 62
     * minutes gives "02" after mod 60, hours "01", giving "01:02:05".
     */
    private String formatTime(int formattingTime) {
        int totalSeconds = formattingTime / 1000;
        String s = padTwoDigits(totalSeconds);
        String m = "00";
        String h = "00";
        if (totalSeconds >= 60) {
            if ((totalSeconds / 60) >= 60) {
                m = padTwoDigits(totalSeconds / 60);
                h = padTwoDigits((totalSeconds / 60) / 60);
            } else {
                m = String.valueOf((totalSeconds / 60) % 60);
                if (m.length() != 2) {
                    m = "0" + m;
                }
            }
        }
        return (h + ":" + m + ":" + s);
    }

    /**
     * Builds a new LibVLC and MediaPlayer for the given path and attaches the surface, but does
     * not start playback; callers follow it with resumePlayback or play. It always releases the
     * previous pair first, so only one player exists at a time.
     */
    private void startPlayback(String path) {
        releasePlayer();
        // Local-versus-stream is decided from itemList at currentIndex, so callers must update
        // currentIndex before calling.
        boolean isLocalFile = isDownloadedVideo();
        try {
            ArrayList<String> options = new ArrayList<>();
            options.add("-vvv");
            options.add("--aout=opensles");
            options.add("--audio-time-stretch");

            // Stream-only options: subtitle autodetection, playlist autostart and preparse are
            // turned off, play-and-stop is set, and a larger RTSP frame buffer and 3000 ms network
            // caching are added.
            if (!isLocalFile) {
                options.add("--no-sub-autodetect-file");
                options.add("--no-playlist-autostart");
                options.add("--no-auto-preparse");
                options.add("--play-and-stop");
                options.add("--rtsp-frame-buffer-size=400000");
                options.add("--network-caching=3000");
            }

            if (!TextUtils.isEmpty(frameRateMode) && TextUtils.equals(frameRateMode, "low")) {
                options.add("--no-drop-late-frames");
                options.add("--no-skip-frames");
            }

            libVlc = new LibVLC(this, options);
            mediaPlayer = new MediaPlayer(libVlc);
            mediaPlayer.setEventListener(playerEventListener);
            IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.setVideoView(surfaceView);

            // When the surfaces are created, the aspect ratio is cleared and best-fit scaling is
            // applied. The callback removes itself when the surfaces are destroyed.
            vlcVout.addCallback(new IVLCVout.Callback() {

                @Override
                public void onSurfacesCreated(IVLCVout ivlcVout) {
                    mediaPlayer.setAspectRatio(null);
                    mediaPlayer.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT);
                    mediaPlayer.setVideoTrackEnabled(true);
                }

                @Override
                public void onSurfacesDestroyed(IVLCVout vlcVout) {
                    vlcVout.removeCallback(this);
                }
            });

            // attachViews(this) registers this activity as the OnNewVideoLayoutListener, so
            // onNewVideoLayout sizes the surface once the video dimensions are known. The initial
            // window size comes from the decor view.
            vlcVout.attachViews(this);
            vlcVout.setWindowSize(getWindow().getDecorView().getWidth(), getWindow().getDecorView().getHeight());

            Media media;

            // Streams are parsed as a URI; local copies are passed as a plain file path.
            if (!isLocalFile) {
                media = new Media(libVlc, Uri.parse(path));
            } else {
                media = new Media(libVlc, path);
            }
            media.setHWDecoderEnabled(true, true);

            // Low frame rate mode drops file and TCP caching to 0, sets RTSP and network caching
            // to 1000 ms, and turns clock synchro off.
            if (!TextUtils.isEmpty(frameRateMode) && TextUtils.equals(frameRateMode, "low")) {
                media.addOption(":file-caching=0");
                media.addOption(":tcp-caching=0");
                media.addOption(":rtsp-caching=1000");
                media.addOption(":network-caching=1000");
                media.addOption(":clock-jitter=5000");
                media.addOption(":clock-synchro=0");
            }
            mediaPlayer.setMedia(media);
            media.release();
            // Progress restarts at 0 for the new media. The Playing event sets the bar maximum to
            // the media length.
            progressBar.setProgress(0);
            // The speed button and seek bar are shown only for local files; streams hide both.
            if (isLocalFile) {
                speedButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                speedButton.setTag(NORMAL_SPEED);
                speedButton.setSelected(false);
            } else {
                speedButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // Any failure while building the player releases what was created and closes the
            // activity.
            e.printStackTrace();
            releasePlayer();
            finish();
        }
    }

    /**
     * Returns true only when every condition holds: a connection exists, remoteCheck is off, the
     * item is not downloaded, the model is U1000 or QUANTUM_4K, and the tap falls inside the
     * debounce window. The debounce check runs last, so taps in the other cases never move
     * lastTapTime.
     */
    private boolean isSwitchBlocked() {
        if (connection == null) {
            return false;
        }

        if (remoteCheck) {
            return false;
        }

        if (isDownloadedVideo()) {
            return false;
        }

        Enums.AmbaModel model = Enums.parseModel(connection.getModelName());
        if (!Enums.AmbaModel.U1000.equals(model) && !Enums.AmbaModel.QUANTUM_4K.equals(model)) {
            return false;
        }

        return isWithinDebounce();
    }

    /**
     * Must run after initViews, because it writes to speedButton, videoNameView and the navigation
     * buttons. It fills itemList, derives host when connected, then schedules the first start.
     * That start happens either from the device-status callback after 3000 ms or directly after
     * 1000 ms.
     */
    private void loadIntentData() {
        recordFiles = new ArrayList<>();
        itemList = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // currentIndex and startIndex both start from VIDEO_INDEX, or -1 when it is absent.
            currentIndex = startIndex = intent.getIntExtra(VIDEO_INDEX, -1);
            String videoPathCheck = intent.getStringExtra(PARAM_VIDEO_PATH);
            String videoNameCheck = intent.getStringExtra(PARAM_VIDEO_NAME);
            String lowframeRateCheck = intent.getStringExtra(LOW_FRAME_RATE);
            boolean remoteParamCheck = intent.getBooleanExtra(PARAM_REMOTE_CHECK, false);
            boolean isDownload = intent.getBooleanExtra(PARAM_VIDEO_DOWNLOAD, false);
            continuousPlayback = intent.getBooleanExtra(PARAM_IS_CONTINUOUS_PLAYBACK, false);
            if (isDownload) {
                speedButton.setVisibility(View.VISIBLE);
                speedButton.bringToFront();
            }

            String filename = videoNameCheck;
            videoPath = videoPathCheck;
            videoName = videoNameCheck;
            frameRateMode = lowframeRateCheck;
            remoteCheck = remoteParamCheck;
            // The label is the part after the first "_" up to the last ".": "REC_0012.mp4" shows
            // "0012". A name without "_" keeps everything before the extension. PARAM_VIDEO_NAME
            // must be present and have a "." after its first "_", otherwise substring throws.
            filename = filename.substring((videoNameCheck.indexOf("_") + 1), videoName.lastIndexOf("."));

            videoNameView.setText(filename);

            // The "parcel" extra wraps an ArrayList of ListItem, which is cast unchecked. Without
            // it, itemList stays empty and only videoPath from the intent can play.
            ParcelableObject parcelableObject = intent.getParcelableExtra("parcel");
            if (parcelableObject != null) {
                ArrayList<ListItem> tempRecItem = (ArrayList<ListItem>) parcelableObject.getObject();
                itemList.addAll(tempRecItem);
            }
            updateNavButtons();
        }

        connection = AmbaConnection.getInstance();

        if (connection.getConnectionState().equals(Enums.AmbaConnectionState.Connected) || connection.getConnectionState().equals(Enums.AmbaConnectionState.ClientConnected)) {
            deviceStatus = connection.getCachedDeviceStatus();
            if (deviceStatus != null) {
                host = deviceStatus.liveViewUrl;
                int lastIndex = host.lastIndexOf("/");
                host = host.substring(0, lastIndex);
                host = host.replace("rtsp://", "");
            } else {
                // With no cached status, the status is refreshed asynchronously. Path resolution
                // and the delayed start run from its callback, and the return below skips the 1000
                // ms start path.
                connection.updateDeviceStatus(new AmbaResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        deviceStatus = connection.getCachedDeviceStatus();
                        if (deviceStatus != null) {
                            host = deviceStatus.liveViewUrl;
                            int lastIndex = host.lastIndexOf("/");
                            host = host.substring(0, lastIndex);
                            host = host.replace("rtsp://", "");
                        }
                        resolveVideoPath(videoName);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The start is skipped if a player already exists or the activity
                                // is finishing. If there is still no path, a progress dialog is
                                // shown and message 2 retries once after 2000 ms.
                                if (mediaPlayer == null && !isFinishing()) {
                                    if (TextUtils.isEmpty(videoPath)) {
                                        ProgressDialogUtility.showProgressDialog(VlcPlayer.this, VlcPlayer.this);
                                        handler.sendEmptyMessageDelayed(normalSpeedFlag, 2000);
                                    } else {
                                        startPlayback(videoPath);
                                        resumePlayback();
                                    }
                                }
                            }
                        }, DELAY_LONG_MS);
                    }
                });
                return;
            }
        }

        // Reached when not connected or when a cached status exists: the path is resolved now and
        // playback starts after 1000 ms.
        resolveVideoPath(videoName);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mediaPlayer == null && !isFinishing()) {
                    if (TextUtils.isEmpty(videoPath)) {
                        ProgressDialogUtility.showProgressDialog(VlcPlayer.this, VlcPlayer.this);
                        handler.sendEmptyMessageDelayed(normalSpeedFlag, 2000);
                    } else {
                        startPlayback(videoPath);
                        resumePlayback();
                    }
                }
            }
        }, DELAY_SHORT_MS);
    }

    /**
     * Leaves videoPath unchanged when the name is empty, currentIndex is outside itemList, the
     * item is remote with remoteCheck on, or Util.getRecFilePath returns empty. Downloaded items
     * map to the local save directory plus the item's file name. Only the host-based branch also
     * updates videoName.
     */
    private void resolveVideoPath(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return;
        }

        if (currentIndex < 0 || currentIndex >= itemList.size()) {
            return;
        }

        String videoPathCheck = "";

        if (itemList.get(currentIndex).mItem.downloaded) {
            videoPathCheck = AmbaFile.getLocalSaveDirectory() + itemList.get(currentIndex).mItem.file;
        } else {
            if (remoteCheck) {
                return;
            }

            videoName = filename;
            videoPathCheck = Util.getRecFilePath(connection, host, filename);

            if (TextUtils.isEmpty(videoPathCheck)) {
                return;
            }
        }

        videoPath = videoPathCheck;
    }

    /**
     * Receives every libVLC player event for the current player and updates the labels, seek bar
     * and playerState. It sets stateChangeAllowed to true before the switch, so the next
     * start/stop tap is accepted whatever the event type.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<VlcPlayer> playerRef;

        private PlayerEventListener(VlcPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {

            final VlcPlayer player = playerRef.get();

            stateChangeAllowed = true;

            switch (event.type) {

                case MediaPlayer.Event.EndReached:
                    // 미디어 재생이 끝났을 때: 연속 재생이면 다음 항목, 아니면 종료
                    Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer EndReached");
                    // At the end, the current-time label and seek bar are set to the full length,
                    // so both show complete.
                    player.currentTimeView.setText(player.formatTime((int) player.mediaPlayer.getLength()));
                    player.progressBar.setProgress((int) player.mediaPlayer.getLength());

                    // The player moves on only when continuous playback is on and this is not the
                    // last item. The pending hide message is removed because playSelectedItem
                    // schedules its own.
                    if (player.continuousPlayback && player.currentIndex < player.itemList.size() - 1) {
                        if (player.handler.hasMessages(startDelayMs)) {
                            player.handler.removeMessages(startDelayMs);
                        }
                        player.currentIndex++;
                        player.playSelectedItem();
                    } else {
                        // Otherwise the activity marks FINISHED, releases the player and closes
                        // after 500 ms.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player.playerState = PlayerState.FINISHED;
                                player.releasePlayer();
                                player.finish();
                            }
                        }, 500);
                    }
                    break;

                case MediaPlayer.Event.Paused:
                    Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer Paused");
                    player.playerState = PlayerState.PAUSED;
                    break;
                case MediaPlayer.Event.Stopped:
                    Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer Stopped");
                    player.playerState = PlayerState.STOPPED;
                    break;
                case MediaPlayer.Event.PositionChanged:
                    // 재생 위치 갱신
                    if (!player.mediaPlayer.isPlaying()) {
                        return;
                    }

                    // In live mode the time is also stored in liveTime, and the bar stays at 0
                    // until a positive time is seen.
                    if (isLiveMode()) {
                        liveTime = (int) player.mediaPlayer.getTime();
                        player.currentTimeView.setText(player.formatTime((int) player.mediaPlayer.getTime()));
                        player.totalTimeView.setText(player.formatTime((int) player.mediaPlayer.getLength()));
                        player.progressBar.setProgress(
                                liveTime <= 0 ?
                                        0 :
                                        (int) player.mediaPlayer.getTime()
                        );
                    } else {
                        player.currentTimeView.setText(player.formatTime((int) player.mediaPlayer.getTime()));
                        player.totalTimeView.setText(player.formatTime((int) player.mediaPlayer.getLength()));
                        player.progressBar.setProgress((int) player.mediaPlayer.getTime());
                        Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play position time - " + player.mediaPlayer.getTime());
                    }
                    break;
                case MediaPlayer.Event.Vout:
                    // 영상 출력이 준비되면 연결 감시 타이머를 멈춘다
                    player.playbackEnded = true;
                    break;
                case MediaPlayer.Event.Playing:
                    player.playerState = PlayerState.STREAMING;
                    // Dismisses the progress dialog shown by the initial start, switches, seeks
                    // and resumes.
                    ProgressDialogUtility.dismissProgressDialog();

                    // The seek bar maximum is the length in ms, so progress, seekTarget and
                    // setTime all share units. In live mode it is set only while liveTime is still
                    // 0 or less.
                    if (isLiveMode()) {
                        if (VlcPlayer.this.liveTime <= 0) {
                            player.totalTimeView.setText(player.formatTime((int) player.mediaPlayer.getLength()));
                            player.progressBar.setMax((int) player.mediaPlayer.getLength());
                        }
                    } else {
                        player.totalTimeView.setText(player.formatTime((int) player.mediaPlayer.getLength()));
                        player.progressBar.setMax((int) player.mediaPlayer.getLength());
                        Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play Playing time - " + player.mediaPlayer.getTime());
                    }
                    break;
                case MediaPlayer.Event.EncounteredError:
                    // 재생 오류 시 플레이어를 해제하고 화면을 닫는다
                    ProgressDialogUtility.dismissProgressDialog();
                    player.playerState = PlayerState.ERROR;
                    player.releasePlayer();
                    Util.showToast(DashcamApplication.getContext(),
                            DashcamApplication.getContext().getResources().getString(R.string.common_rec_list_empty)
                    );
                    player.finish();
                    break;
                case MediaPlayer.Event.Buffering:
                    // 현재 버퍼링 진행률 로그
                    Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play Buffering  %%%%%" + event.getBuffering() + " time :" + player.mediaPlayer.getTime());
                    break;
            }
        }
    }

    private int getNavigationBarHeight() {
        Resources resources = this.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private boolean hasSoftNavigationBar() {
        boolean hasPermanentMenuKey = ViewConfiguration.get(getApplicationContext())
                .hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasPermanentMenuKey && !hasBackKey;
    }

    /**
     * Returns false for a negative index, a null list or an index past the end; otherwise it
     * returns the item's downloaded flag.
     */
    private boolean isDownloadedVideo() {
        if (currentIndex < 0) {
            return false;
        }

        if (itemList == null) {
            return false;
        }

        if (currentIndex >= itemList.size()) {
            return false;
        }

        return itemList.get(currentIndex).mItem.downloaded;
    }

    /**
     * Looks up and wires the controls. The play button starts selected because playback begins
     * without a tap. The seek bar stays hidden until startPlayback knows whether the file is
     * local.
     */
    private void initViews() {
        topControls = findViewById(R.id.vlc_player_controls_top);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        videoNameView = findViewById(R.id.text_video_name);
        bottomControls = findViewById(R.id.vlc_player_controls_bottom);
        currentTimeView = findViewById(R.id.text_current_time);
        totalTimeView = findViewById(R.id.text_total_time);
        previousButton = findViewById(R.id.btn_player_before);
        previousButton.setOnClickListener(this);
        forwardButton = findViewById(R.id.btn_player_forwad);
        forwardButton.setOnClickListener(this);
        playButton = findViewById(R.id.btn_player_start);
        playButton.setSelected(true);
        playButton.setOnClickListener(this);

        surfaceView = findViewById(R.id.vlc_texture_view);
        // The frame consumes every touch and acts only on ACTION_DOWN. Each tap flips the bars,
        // cancels the pending hide, and schedules a new one only when the bars are now visible.
        findViewById(R.id.vlc_texture_view_frame).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    controlsVisible = !controlsVisible;
                    setToggleControls();

                    if (handler.hasMessages(startDelayMs)) {
                        handler.removeMessages(startDelayMs);
                    }
                    if (controlsVisible) {
                        handler.sendEmptyMessageDelayed(startDelayMs, timeoutMs);
                    }
                }
                return true;
            }
        });

        progressParent = findViewById(R.id.player_progress_parent);
        progressBar = findViewById(R.id.player_progress);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setOnSeekBarChangeListener(seekBarListener);

        speedButton = findViewById(R.id.player_speed_button);
        speedButton.setOnClickListener(this);
        speedButton.setTag(NORMAL_SPEED);
    }

    /**
     * Returns false when the connection or device status is missing. With rtspPlayMode -1, live
     * mode requires a Connected or ClientConnected state and a local id of 110. With any other
     * rtspPlayMode, live mode means rtspPlayMode is 0.
     */
    private boolean isLiveMode() {
        boolean liveMode = false;
        if (connection != null && deviceStatus != null) {
            boolean p2pMode = deviceStatus.rtspPlayMode == -1;
            if (p2pMode) {
                Enums.AmbaConnectionState state = connection.getConnectionState();
                if (Enums.AmbaConnectionState.ClientConnected == state
                        || Enums.AmbaConnectionState.Connected == state) {
                    if (BB_LOCAL_ID_110 == connection.getSetting().get_local_id()) {
                        liveMode = true;
                    }
                }
            } else {
                liveMode = deviceStatus.rtspPlayMode == 0;
            }
        }
        return liveMode;
    }

    /**
     * Blocks taps within 3000 ms of the last accepted one. With lastTapTime 10000: a tap at 12000
     * (2000 ms later) is blocked, and a tap at 13500 (3500 ms later) is accepted and moves
     * lastTapTime to 13500.
     */
    private boolean isWithinDebounce() {
        long now = SystemClock.uptimeMillis();
        if (now - lastTapTime <= DELAY_LONG_MS) {
            return true;
        }
        lastTapTime = now;
        return false;
    }

    /**
     * Hides the controls and saves the position. A playing player is stopped or paused. An idle
     * one is left alone, with resumeOnStart set so onResume does not start it. With no player
     * nothing is saved.
     */
    private void pausePlayback() {
        if (handler.hasMessages(startDelayMs)) {
            handler.removeMessages(startDelayMs);
        }
        controlsVisible = false;
        setToggleControls();

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> playing state");
            savedPosition = mediaPlayer.getPosition();
            stopOrPausePlayback();
        } else if (mediaPlayer != null && !mediaPlayer.isPlaying()) {

            Logger.d(TAG, ">>>>>>>>>>>>>>>>>>>>>> pause state");
            savedPosition = mediaPlayer.getPosition();
            resumeOnStart = true;
        }
    }

    /**
     * Builds a player first if none exists, then plays, marks the play button and schedules the
     * controls to hide. For non-live media started fresh (not PAUSED or STOPPED), the seek bar is
     * reset; the Playing event sets its maximum again.
     */
    private void resumePlayback() {
        if (libVlc == null) {
            startPlayback(videoPath);
        }

        if (!isLiveMode()) {
            if (!playerState.equals(PlayerState.PAUSED) &&
                    !playerState.equals(PlayerState.STOPPED)) {
                progressBar.setMax((int) mediaPlayer.getLength());
                progressBar.setProgress(0);
            }
        }

        mediaPlayer.play();
        playButton.setSelected(true);
        handler.sendEmptyMessageDelayed(startDelayMs, timeoutMs);
    }

    /**
     * Toggles between 1.0x and 0.5x, keeping the tag and the button's selected look in step with
     * the rate.
     */
    private void toggleSpeed() {
        if (NORMAL_SPEED.equals(speedButton.getTag())) {
            speedButton.setTag(SLOW_SPEED);
            speedButton.setSelected(true);
            savedPosition = mediaPlayer.getPosition();
            mediaPlayer.setRate(0.5f);
        } else {
            speedButton.setTag(NORMAL_SPEED);
            speedButton.setSelected(false);
            savedPosition = mediaPlayer.getPosition();
            mediaPlayer.setRate(1.0f);
        }
    }

    /**
     * Live streams are stopped and everything else is paused. onResume and toggleStartStop rely on
     * the resulting STOPPED or PAUSED state.
     */
    private void stopOrPausePlayback() {
        if (isLiveMode()) {
            mediaPlayer.stop();
            playerState = PlayerState.STOPPED;
        } else {
            mediaPlayer.pause();
            playerState = PlayerState.PAUSED;
        }
    }

    /**
     * Forward is disabled on the last item and back on the first or a negative index. With an
     * empty list and index -1, size - 1 is -1, so both are disabled.
     */
    private void updateNavButtons() {
        if (currentIndex == (itemList.size() - 1)) {
            forwardButton.setEnabled(false);
        } else {
            forwardButton.setEnabled(true);
        }
        if (currentIndex == 0 || currentIndex < 0) {
            previousButton.setEnabled(false);
        } else {
            previousButton.setEnabled(true);
        }
    }

    /**
     * Stops the player, detaches its views and releases it before releasing LibVLC. Each is nulled
     * afterwards so later calls and null checks see no player.
     */
    private void releasePlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.getVLCVout().detachViews();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (libVlc != null) {
                libVlc.release();
                libVlc = null;
            }

            if (layoutListener != null) {
                surfaceView.removeOnLayoutChangeListener(layoutListener);
                layoutListener = null;
            }
        } catch (Exception e) {
            // If release throws, the activity is closed.
            e.printStackTrace();
            finish();
        }
        displayWidth = 0;
        displayHeight = 0;
    }

    /**
     * Runs only on mobile data. It checks every 1 s after a 1 s start. If no video appears within
     * 10 checks, about 11 s, it releases the player and shows a timeout dialog. The release and
     * the dialog are posted to the main thread because TimerTask runs on its own thread.
     */
    private void startConnectionWatchdog() {
        if (watchdogTimer == null) {
            // The local final timer lets the task and the posted runnable refer to this timer even
            // after watchdogTimer has been replaced.
            final Timer timer = new Timer();
            watchdogTimer = timer;
            TimerTask task = new TimerTask() {
                @Override
                public boolean cancel() {
                    return super.cancel();
                }

                @Override
                public void run() {
                    if (!playbackEnded) {
                        if (retryCount < 10) {
                            retryCount++;
                        } else {
                            timer.cancel();

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Clears the field only if it still holds this timer, so a
                                    // newer watchdog is not dropped.
                                    if (watchdogTimer == timer) {
                                        watchdogTimer = null;
                                    }
                                    releasePlayer();
                                    ProgressDialogUtility.dismissProgressDialog();
                                    if (!isFinishing()) {
                                        showTimeoutDialog();
                                    }
                                }
                            });
                        }
                    } else {
                        timer.cancel();
                    }
                }
            };

            watchdogTimer.scheduleAtFixedRate(task, DELAY_SHORT_MS, DELAY_SHORT_MS);
        }
    }

    /**
     * Runs on the thread that creates the activity. Message 1 hides visible controls, and message
     * 2 retries playback or backs out when no path exists. Returning false lets
     * Handler.handleMessage also run.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case startDelayMs:
                    if (controlsVisible) {
                        controlsVisible = false;
                        setToggleControls();
                    }
                    break;
                case normalSpeedFlag:
                    if (TextUtils.isEmpty(videoPath)) {
                        onBackPressed();
                        return false;
                    }
                    startPlayback(videoPath);
                    resumePlayback();
                    break;
            }

            return false;
        }
    });
    /**
     * The listener holds the activity through a WeakReference.
     */
    private MediaPlayer.EventListener playerEventListener = new PlayerEventListener(this);

    /**
     * Switches to the item at currentIndex. It stops a playing player, resolves the new path,
     * updates the label and navigation buttons, and starts the new player after 3000 ms.
     * currentIndex must already be inside itemList; the callers move it only while the matching
     * navigation button is enabled.
     */
    private void playSelectedItem() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            playerState = PlayerState.STOPPED;
        }
        resumeOnStart = false;
        ProgressDialogUtility.showProgressDialog(this, this);
        if (itemList.get(currentIndex) != null) {
            String videoPathCheck = "";
            if (itemList.get(currentIndex).mItem.downloaded) {
                videoPathCheck = AmbaFile.getLocalSaveDirectory() + itemList.get(currentIndex).mItem.file;
            } else {
                if (remoteCheck) {
                    // Remote mode plays the item's recordDownUrl directly.
                    videoPathCheck = itemList.get(currentIndex).mItem.recordDownUrl;
                } else {
                    resolveVideoPath(Util.getFilename(itemList.get(currentIndex).mItem.path));
                    videoPathCheck = parentDirectory(videoPath) + itemList.get(currentIndex).mItem.file;
                }
            }
            videoPath = videoPathCheck;
            String filename = itemList.get(currentIndex).mItem.file;
            filename = filename.substring((filename.indexOf("_") + 1), filename.lastIndexOf("."));
            videoNameView.setText(filename);
            updateNavButtons();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        startPlayback(videoPath);
                        resumePlayback();
                        // The new player is created without the slow rate, so 0.5x is reapplied
                        // from the speed button's tag.
                        if (SLOW_SPEED.equals(speedButton.getTag())) {
                            mediaPlayer.setRate(0.5f);
                        }
                    }
                }
            }, DELAY_LONG_MS);
        }
        handler.sendEmptyMessageDelayed(startDelayMs, timeoutMs);
    }

    /**
     * A confirm dialog whose button dismisses it and closes the activity.
     */
    private void showTimeoutDialog() {
        MessageDialog.makeConfirmDialog(this, R.string.menu_notification, R.string.str_vlc_mobile_data_connection_timeout, new DialogBase.DialogListener() {
            @Override
            public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
                dialog.dismiss();
                finish();
                return true;
            }
        }).show();
    }

    private String parentDirectory(String urlPath) {
        int idx = urlPath.lastIndexOf("/");
        String parentPath = urlPath.substring(0, idx + 1);
        return parentPath;
    }

    /**
     * Acts on the numeric status from getPlayerState and then schedules the controls to hide. Taps
     * are ignored until a player event sets stateChangeAllowed again after the previous tap.
     */
    private void toggleStartStop() {
        if (!stateChangeAllowed) {
            return;
        }
        stateChangeAllowed = false;

        int playerStatus = mediaPlayer.getPlayerState();
        // Status 3 saves the position and pauses or stops. Status 0 plays only when resumeOnStart
        // is set, restoring rate and position. Status 4 plays. Status 5 plays and restores
        // savedPosition.
        if (playerStatus == 3) {
            playButton.setSelected(false);
            savedPosition = mediaPlayer.getPosition();
            stopOrPausePlayback();
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play switchStartStop current time :" + mediaPlayer.getTime());
        } else if (playerStatus == 0) {
            playButton.setSelected(true);
            ProgressDialogUtility.showProgressDialog(this, this);
            if (resumeOnStart) {
                if (SLOW_SPEED.equals(speedButton.getTag())) {
                    mediaPlayer.setRate(0.5f);
                }
                mediaPlayer.play();
                mediaPlayer.setPosition(savedPosition);
                resumeOnStart = false;
            }
        } else if (playerStatus == 4) {
            playButton.setSelected(true);
            ProgressDialogUtility.showProgressDialog(this, this);
            mediaPlayer.play();
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play switchStartStop pause time :" + mediaPlayer.getTime());

        } else if (playerStatus == 5) {
            playButton.setSelected(true);
            ProgressDialogUtility.showProgressDialog(this, this);
            mediaPlayer.play();
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>> Mediaplayer play switchStartStop stop time :" + mediaPlayer.getTime());
            mediaPlayer.setPosition(savedPosition);
        }
        handler.sendEmptyMessageDelayed(startDelayMs, timeoutMs);
    }

    private void updateVideoLayout() {
        int screenWidth = getWindow().getDecorView().getWidth();
        int screenHeight = getWindow().getDecorView().getHeight();

        if (screenWidth * screenHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mediaPlayer.setAspectRatio(null);
            mediaPlayer.setScale(0);
        }
        double dw = screenWidth;
        double dh = screenHeight;
        boolean isPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if ((screenWidth > screenHeight && isPortrait) || (screenWidth < screenHeight && !isPortrait)) {
            dw = screenHeight;
            dh = screenWidth;
        }
        double aspectRatio;
        if (sarDen == sarNum) {
            aspectRatio = videoWidth / (double) videoHeight;
        } else {
            aspectRatio = videoWidth * (double) sarNum / sarDen / videoHeight;
        }
        if (dw / dh < aspectRatio)
            dh = dw / aspectRatio;
        else
            dw = dh * aspectRatio;

        lp.width = (int) Math.ceil(dw * displayWidth / videoWidth);
        lp.height = (int) Math.ceil(dh * displayHeight / videoHeight);
        surfaceView.setLayoutParams(lp);
        mediaPlayer.getVLCVout().setWindowSize(lp.width, lp.height);
        surfaceView.invalidate();
    }

    /**
     * Losing the connection releases the player and closes the activity; other states are only
     * logged.
     */
    @Override
    public void onAmbaStateChanged() {
        Enums.AmbaConnectionState connectionState = connection.getConnectionState();
        if (connectionState == Enums.AmbaConnectionState.NotConnected) {
            if (!isFinishing()) {
                releasePlayer();
                finish();
            }
        } else {
            Logger.v(TAG, "onAmbaStateChanged: " + connectionState);
        }
    }

    /**
     * Before the player has reported any event, the default back handling runs and the player and
     * watchdog are released without a second finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (playerState == PlayerState.INITIALIZING) {
            if (watchdogTimer != null) {
                watchdogTimer.cancel();
                watchdogTimer = null;
            }
            releasePlayer();
            return;
        }
        // Once the player has reported an event, back also releases the player and calls finish
        // itself.
        releasePlayer();
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Back, previous, start and forward share one click handler. The three playback buttons go
     * through isSwitchBlocked and cancel the pending hide; the speed button is not debounced.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_player_before:
                if (isSwitchBlocked()) {
                    return;
                }
                if (handler.hasMessages(startDelayMs)) {
                    handler.removeMessages(startDelayMs);
                }
                // Moving the index before playSelectedItem relies on the navigation buttons being
                // disabled at each end of the list.
                currentIndex--;
                playSelectedItem();
                break;
            case R.id.btn_player_start:
                if (isSwitchBlocked()) {
                    return;
                }
                if (handler.hasMessages(startDelayMs)) {
                    handler.removeMessages(startDelayMs);
                }
                toggleStartStop();
                break;
            case R.id.btn_player_forwad:
                if (isSwitchBlocked()) {
                    return;
                }
                if (handler.hasMessages(startDelayMs)) {
                    handler.removeMessages(startDelayMs);
                }
                currentIndex++;
                playSelectedItem();
                break;
            case R.id.player_speed_button:
                toggleSpeed();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null == mediaPlayer) {
            return;
        }

        float surfaceHeight = surfaceView.getHeight();
        float surfaceWidth = surfaceView.getWidth();

        // sanity check
        if (surfaceHeight * surfaceWidth == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        IVLCVout vlcVout = mediaPlayer.getVLCVout();
        if (vlcVout != null) {
            vlcVout.setWindowSize((int) surfaceHeight, (int) surfaceWidth);
        }
    }

    /**
     * The progress dialog is shown first and stays up until a Playing event or an error dismisses
     * it. The watchdog starts only on mobile data. initViews must come before loadIntentData,
     * which writes into the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppFullscreenTheme);
        setContentView(R.layout.activity_vlc_remoteview);
        ProgressDialogUtility.showProgressDialog(this, this);

        if (com.pritabex.lima.util.Util.isMobileConnected()) {
            startConnectionWatchdog();
        }

        initViews();
        loadIntentData();
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
        Util.applyTypefaceRecursive(rootView, RuntimeEnv.getInstance(this).getTypeface());
    }

    /**
     * Dismisses any progress dialog. After the first player event it also cancels the watchdog,
     * and it releases the player only when the activity is not finishing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialogUtility.dismissProgressDialog();
        if (playerState == PlayerState.INITIALIZING) {
            return;
        }

        if (watchdogTimer != null) {
            watchdogTimer.cancel();
            watchdogTimer = null;
        }

        if (!isFinishing()) {
            releasePlayer();
        }
    }

    /**
     * A Timeout notification returns RESULT_CODE_TIMEOUT to the caller, releases the player and
     * closes.
     */
    @Override
    public void onGeneralNotification(Enums.AmbaNotification notificationType) {
        switch (notificationType) {
            case Timeout:
                setResult(RESULT_CODE_TIMEOUT);
                releasePlayer();
                finish();
                break;
        }
    }

    /**
     * Shrinks the surface to the largest box with the video's display aspect. On a 1080x1920
     * surface with 1280x720 visible and SAR 1:1, the ratio is about 1.778. Since 1080/1920 =
     * 0.5625 is smaller, the height becomes 1080/1.778, giving 1080x607.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Logger.d(TAG, "onNewVideoLayout(" + width + ", " + height + ", " + visibleWidth + ", " + visibleHeight + ", " + sarNum + ", " + sarDen + ")");

        float displayWidth = surfaceView.getWidth();
        float displayHeight = surfaceView.getHeight();

        if (displayWidth * displayHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // Without known video dimensions, the window size is just set to the whole surface.
        if (width == 0 || height == 0) {
            mediaPlayer.getVLCVout().setWindowSize((int) displayWidth, (int) displayHeight);
            return;
        }

        double displayAspectRatio;
        // Equal SAR terms, including both 0, mean square pixels, so only the visible size sets the
        // ratio.
        if (sarDen == sarNum) {
            displayAspectRatio = visibleWidth / (double) visibleHeight;
        } else {
            displayAspectRatio = (double) (visibleWidth * sarNum) / sarDen / visibleHeight;
        }

        if (displayWidth / displayHeight < displayAspectRatio)
            displayHeight = (float) (displayWidth / displayAspectRatio);
        else
            displayWidth = (float) (displayHeight * displayAspectRatio);

        ViewGroup.LayoutParams surfaceAttributes = surfaceView.getLayoutParams();
        surfaceAttributes.width = (int) displayWidth;
        surfaceAttributes.height = (int) displayHeight;
        surfaceView.setLayoutParams(surfaceAttributes);
        mediaPlayer.getVLCVout().setWindowSize(surfaceAttributes.width, surfaceAttributes.height);
    }

    /**
     * Does nothing until the player has reported an event; after that it pauses and saves the
     * position.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerState == PlayerState.INITIALIZING) {
            return;
        }
        pausePlayback();
    }

    /**
     * Only a PAUSED or STOPPED player is rebuilt, 1000 ms later, with the controls shown. If it
     * was idle at pause time it is rebuilt without playing. Otherwise it is played and returned to
     * savedPosition.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playerState == PlayerState.INITIALIZING) {
            return;
        }

        if (playerState == PlayerState.PAUSED
                || playerState == PlayerState.STOPPED) {
            controlsVisible = true;
            setToggleControls();

            if (resumeOnStart) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startPlayback(videoPath);
                        }
                    }
                }, DELAY_SHORT_MS);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startPlayback(videoPath);
                            resumePlayback();
                            mediaPlayer.setPosition(savedPosition);
                        }
                    }
                }, DELAY_SHORT_MS);
            }
        }
    }

    /**
     * Fades both bars and slides them off screen or back. With a 1080 px display and a 150 px
     * bottom bar, the bottom bar moves between y 930 (shown) and 1080 (hidden). The top bar moves
     * between 0 and minus the title height.
     */
    protected void setToggleControls() {
        ObjectAnimator controlsAlphaAnimator = ObjectAnimator.ofFloat(topControls, "alpha", controlsVisible ? 1.0f : 0.0f);
        ObjectAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(bottomControls, "alpha", controlsVisible ? 1.0f : 0.0f);
        ObjectAnimator controlsTranslisionAnimator = ObjectAnimator.ofFloat(
                topControls,
                "y",
                controlsVisible ?
                        0 :
                        (float) -getResources().getDimensionPixelSize(R.dimen.video_player_title_height)
        );

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        float currentY = height;
        float translatedY = height - bottomControls.getHeight();
        ObjectAnimator bottomTranslisionAnimator = ObjectAnimator.ofFloat(
                bottomControls,
                "y",
                controlsVisible ?
                        translatedY :
                        currentY
        );

        AnimatorSet set = new AnimatorSet();
        set.playTogether(controlsAlphaAnimator, controlsTranslisionAnimator, bottomAlphaAnimator, bottomTranslisionAnimator);
        set.start();
    }


    /**
     * Dragging records the target and cancels the hide message. Touching the bar pauses a playing
     * player, and releasing it seeks to the target in ms, plays and reschedules the hide.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                if (handler.hasMessages(startDelayMs)) {
                    handler.removeMessages(startDelayMs);
                }
                seekTarget = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer == null) {
                return;
            }

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mediaPlayer == null) {
                return;
            }
            ProgressDialogUtility.showProgressDialog(VlcPlayer.this, VlcPlayer.this);
            mediaPlayer.setTime(seekTarget);
            mediaPlayer.play();
            playButton.setSelected(true);
            handler.sendEmptyMessageDelayed(startDelayMs, timeoutMs);
        }
    };

}
