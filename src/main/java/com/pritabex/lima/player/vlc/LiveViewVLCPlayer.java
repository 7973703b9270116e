/*
 * Plays a dash camera's live stream with LibVLC on a full-screen SurfaceView, with a control bar
 * and a live info bar over it that fade out after a delay. onStart checks the Amba connection,
 * fetches the device status if none is cached, then starts playback after 500 ms. startPlayback
 * attaches the surface, opens device.liveViewUrl with hardware decoding, watches the frame for
 * layout changes and polls live status every second. onNewVideoLayout stores the stream geometry,
 * and adjustVideoLayout fits the surface and the guideline overlays to the window. onStop and
 * camera switches undo playback through stopPlayback, and onDestroy releases VLC and leaves live
 * mode.
 */
package com.pritabex.lima.player.vlc;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritabex.lima.R;
import com.pritabex.lima.activity.BaseActivity;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.message.AmbaJsonMessage;
import com.pritabex.lima.amba.message.AmbaMessage;
import com.pritabex.lima.amba.protocol.AmbaLiveStatusListener;
import com.pritabex.lima.amba.protocol.AmbaResultListener;
import com.pritabex.lima.amba.protocol.Enums;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.model.function.ModelFunction;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Implementing OnNewVideoLayoutListener lets attachViews(this) in startPlayback route stream
 * geometry to onNewVideoLayout; the click listener serves the four control buttons.
 */
public class LiveViewVLCPlayer extends BaseActivity implements IVLCVout.OnNewVideoLayoutListener,
        View.OnClickListener {

    private static final String TAG = "LiveViewVLCPlayer";

    // Live buttons
    private Button guidelineButton;
    private Button audioButton;
    private Button switchCameraButton;
    // Live info Layout.
    private RelativeLayout liveInfoLayout;
    private ImageView gpsIcon;
    private TextView voltageText;
    private TextView speedText;
    private TextView dateText;
    private TextView timeText;
    // Controls and guide line layouts
    private RelativeLayout controlsLayout;
    private View bonnetLine;
    private RelativeLayout ldwsLayout;
    private RelativeLayout rearGuideLayout;


    private AmbaRemoteStatus.Device device;
    private AmbaRemoteStatus.LiveView liveView;
    private Timer liveStatusTimer;
    /**
     * The message code for auto-hide. handleMessage calls toggleControls, so the message flips
     * whatever state the controls are in when it is delivered.
     */
    private final int HIDE_MESSAGE = 2;
    /**
     * Delay in milliseconds before the controls are toggled again by HIDE_MESSAGE.
     */
    private final int HIDE_DELAY = 5000;
    private FrameLayout surfaceFrame = null;
    private SurfaceView surfaceView = null;
    private View.OnLayoutChangeListener layoutChangeListener = null;
    private LibVLC libVlc = null;
    private MediaPlayer mediaPlayer = null;
    /**
     * Stream geometry from the latest onNewVideoLayout call, read by adjustVideoLayout; all stay
     * zero until that first call.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;
    private int visibleHeight = 0;
    private int visibleWidth = 0;
    private int sarNum = 0;
    private int sarDen = 0;

    /**
     * One handler carries the auto-hide message and the posted UI work (camera switch results,
     * delayed playback start, relayouts). Returning false lets the Handler's own handleMessage run
     * as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == HIDE_MESSAGE) {
                toggleControls();
            }
            return false;
        }
    });

    /**
     * Starts true because the layout shows the controls at first; onCreate schedules the first
     * hide.
     */
    private boolean controlsVisible = true;

    /**
     * Hides every guideline view and shows a progress dialog before asking the camera to switch.
     * The Playing or EncounteredError player event dismisses the dialog. When the reply arrives,
     * the cached device status is re-read so that startPlayback opens the new liveViewUrl.
     * Playback is then restarted on the handler's thread.
     */
    private void requestSwitchCamera(boolean front) {
        guidelineButton.setVisibility(View.GONE);
        ldwsLayout.setVisibility(View.GONE);
        rearGuideLayout.setVisibility(View.GONE);

        ProgressDialogUtility.showProgressDialog(LiveViewVLCPlayer.this, null);
        final AmbaConnection connection = AmbaConnection.getInstance();

        Logger.v(TAG, "Sending SwitchCam");

        connection.switchCamera(front,  new AmbaResultListener() {
            @Override
            public void onResult(final boolean result) {
                device = connection.getCachedDeviceStatus();
                Logger.v(TAG, "Result of SwitchCam");
                Logger.v(TAG, "Channel Count=" + device.channelCount + " Front=" + device.front);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the camera reply was pending;
                        // restarting playback then would reattach views to a closing window.
                        if (LiveViewVLCPlayer.this.isFinishing()) {
                            return;
                        }
                        // stopPlayback must come before startPlayback, because startPlayback
                        // returns early while views are still attached or the player is still
                        // playing.
                        toggleControls();
                        stopPlayback();
                        startPlayback();
                    }
                });
            } // End of OnResult(boolean)
        });   // End of connection.switchCamera()
    }

    /**
     * Flips controlsVisible and animates both bars together. Any pending hide is cancelled first,
     * and a new one is scheduled only when the bars become visible, so the controls hide
     * HIDE_DELAY ms after the last time they were shown.
     */
    private void toggleControls() {
        // Safety check for if the Activity is just about to be killed.
        if (isFinishing()) {
            return;
        }

        if (handler.hasMessages(HIDE_MESSAGE)) {
            handler.removeMessages(HIDE_MESSAGE);
        }
        controlsVisible = !controlsVisible;

        ObjectAnimator controlsFade = ObjectAnimator.ofFloat(controlsLayout, "alpha", controlsVisible?1f:0f);
        // Hidden means the control bar slides up by its own height. For example, a 120 px bar
        // moves to y = -120; shown, it returns to y = 0.
        ObjectAnimator controlsSlide = ObjectAnimator.ofFloat(controlsLayout, "y", controlsVisible?0:-controlsLayout.getHeight());

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;

        ObjectAnimator liveInfoFade = ObjectAnimator.ofFloat(liveInfoLayout, "alpha",
                controlsVisible?1f:0f);
        // The info bar sits at the bottom edge when shown and just below the screen when hidden.
        // For example, with screenHeight 1080 and an 80 px bar, y is 1000 when shown and 1080 when
        // hidden.
        ObjectAnimator liveInfoSlide= ObjectAnimator.ofFloat(liveInfoLayout, "y", controlsVisible?screenHeight -
                liveInfoLayout.getHeight() : screenHeight);

        AnimatorSet as = new AnimatorSet();
        as.playTogether(controlsFade, liveInfoFade, liveInfoSlide, controlsSlide);
        as.start();

        if (controlsVisible) {
            handler.sendEmptyMessageDelayed(HIDE_MESSAGE, HIDE_DELAY);
        }
    }

    /**
     * The requested mic state is the opposite of the last polled micEnabled. If no live status has
     * been polled yet, liveView is null and the request is to turn recording off. The hide timer
     * is re-armed at once, without waiting for the reply.
     */
    private void toggleVoiceRecording() {
        final boolean recording = (liveView != null) && !liveView.micEnabled;
        final AmbaConnection connection = AmbaConnection.getInstance();
        connection.setVoiceRecording(recording, new AmbaResultListener() {
            @Override
            public void onResult(boolean result) {
                // Save setting
                connection.getSetting().set_audio_record(recording?1:0);
                audioButton.setSelected(recording?true:false);
            }
        });
        handler.sendEmptyMessageDelayed(HIDE_MESSAGE, HIDE_DELAY);
    }

    /**
     * Does nothing until the device status is known. The guideline button shows only for the front
     * camera, and the switch button is selected while on the rear camera. The switch button is
     * hidden when the camera reports one channel or none.
     */
    private void updateCameraButtons() {
        if (device == null) {
            return;
        }
        guidelineButton.setVisibility(device.front? View.VISIBLE: View.GONE);
        switchCameraButton.setSelected(!device.front);
        switchCameraButton.setVisibility(device.channelCount <= 1 ?
                View.GONE : View.VISIBLE);
    }

    /**
     * Fits the visible part of the video into the decor view at its true aspect ratio. It then
     * enlarges the surface by the ratio of the full buffer to the visible area, so padding rows or
     * columns fall outside the fitted box. The LDWS and rear guide layouts get the same size so
     * the overlays line up with the picture.
     */
    private void adjustVideoLayout() {
        int decorWidth = getWindow().getDecorView().getWidth();
        int decorHeight = getWindow().getDecorView().getHeight();

        int decorArea = decorWidth * decorHeight;
        // A zero area means the decor view has not been measured yet; the layout listener or the
        // next onNewVideoLayout will call this again.
        if (decorArea == 0) {
            Log.e("LiveViewVLCPlayer", "Invalid surface size");
            return;
        }

        this.mediaPlayer.getVLCVout().setWindowSize(decorWidth, decorHeight);
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // -1 is MATCH_PARENT. While the surface still fills its parent in both axes, VLC's own
        // aspect and scale are reset to defaults; once this method sets explicit sizes, that
        // branch is skipped.
        if (lp.width == lp.height && lp.width == -1) {
            this.mediaPlayer.setAspectRatio(null);
            this.mediaPlayer.setScale(0.0f);
        }

        double decorIR = ((double) decorWidth) / decorHeight;
        // The aspect of the visible area, scaled by the sample aspect ratio when it is not square.
        // For example, visible 1920x1080 with SAR 1:1 gives 1.778.
        double videoIR = this.sarDen == this.sarNum ? ((double) this.visibleWidth) / this.visibleHeight :
                ((((double) this.visibleWidth) * this.sarNum) / this.sarDen) / this.visibleHeight;
        double adjustedWidth;
        double adjustedHeight;

        // If the window is relatively narrower than the video, width is the limit. For example, a
        // 1080x1920 window (0.5625) with video 1.778 gives 1080 x 607.5. A 2340x1080 window
        // (2.167) instead gives height 1080 and width 1920.
        if (decorIR < videoIR) {
            // Black bars on top and bottom.
            adjustedWidth = decorWidth;
            adjustedHeight = decorWidth / videoIR;
        } else {
            adjustedHeight = decorHeight;
            adjustedWidth = decorHeight * videoIR;
        }

        ViewGroup.LayoutParams surfaceViewLayoutParams = surfaceView.getLayoutParams();
        // For example, a 1920x1088 buffer with 1920x1080 visible, fitted to 1920x1080, gives a
        // surface of ceil(1088*1080/1080) = 1088 px tall.
        surfaceViewLayoutParams.width = (int) Math.ceil(this.videoWidth * adjustedWidth / this.visibleWidth);
        surfaceViewLayoutParams.height = (int) Math.ceil(this.videoHeight * adjustedHeight / this.visibleHeight);
        surfaceView.setLayoutParams(surfaceViewLayoutParams);

        ViewGroup.LayoutParams liveViewLayoutParams = ldwsLayout.getLayoutParams();
        liveViewLayoutParams.width = (int) Math.ceil(this.videoWidth * adjustedWidth / this.visibleWidth);
        liveViewLayoutParams.height = (int) Math.ceil(this.videoHeight * adjustedHeight / this.visibleHeight);
        ldwsLayout.setLayoutParams(liveViewLayoutParams);

        // Where the bonnet is on the screen.
        float bonnetBottomProportion = 0.18f;
        RelativeLayout.LayoutParams bonnetLayoutParams = (RelativeLayout.LayoutParams) bonnetLine.getLayoutParams();
        // The margin is a fixed share of the overlay height; for an overlay 1088 px tall it is
        // (int)(1088*0.18) = 195 px.
        bonnetLayoutParams.bottomMargin = (int) (liveViewLayoutParams.height * bonnetBottomProportion);
        bonnetLine.setLayoutParams(bonnetLayoutParams);

        // Sync the rear guide lines layout params.
        ViewGroup.LayoutParams guidelineLayoutParams = rearGuideLayout.getLayoutParams();
        // Same formula as the surface size, so the rear guide lines cover exactly the video area.
        guidelineLayoutParams.width =   (int) Math.ceil(adjustedWidth * this.videoWidth / this.visibleWidth);
        guidelineLayoutParams.height =  (int) Math.ceil(adjustedHeight * this.videoHeight / this.visibleHeight);
        rearGuideLayout.setLayoutParams(guidelineLayoutParams);

        // Refreshing visibility here also re-arms the hide message after every relayout.
        updateGuidelines();

        surfaceView.invalidate();
    }

    /**
     * Voltage and speed are shown as the camera sent them. The time string is split only when it
     * is longer than 10 characters: the first 10 characters become the date, and characters 11 to
     * 15 become the time. The string must then be at least 16 characters long, or substring
     * throws. Any gps value other than "connected", null included, shows the blinking icon.
     */
    private void updateLiveInfo(AmbaRemoteStatus.LiveView liveStatus) {
        voltageText.setText(liveStatus.voltage);
        speedText.setText(liveStatus.speed);
        if (liveStatus.time.length() > 10) {
            dateText.setText(liveStatus.time.substring(0, 10));
            timeText.setText(liveStatus.time.substring(11, 16));
        }
        if ("connected".equals(liveStatus.gps)) {
            gpsIcon.setImageResource(R.drawable.live_info_gps_connect);
        } else {
            gpsIcon.setImageResource(R.drawable.gps_blink);
            // The cast expects gps_blink to be an animation drawable; start() makes it blink.
            AnimationDrawable gpsAD = (AnimationDrawable)gpsIcon.getDrawable();
            gpsAD.start();
        }
    }

    /**
     * Reads the system's navigation bar height in pixels by its framework resource name; returns 0
     * when the platform does not define it.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    private boolean hasNoHardwareMenuKey() {
        boolean hasMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // True only when the device has neither a permanent menu key nor a hardware back key.
        return !hasMenuKey && !hasBackKey;

    }

    /**
     * Hides all three guideline views, then shows the button plus the overlay that fits the
     * current camera: LDWS lines on the front camera, rear guide lines on the rear camera only if
     * the model supports them. Needs device to be non-null. The saved preference decides whether
     * the overlay is shown, and the button's selected state follows that preference even when the
     * button stays hidden.
     */
    private void updateGuidelines() {
        guidelineButton.setVisibility(View.GONE);
        ldwsLayout.setVisibility(View.GONE);
        rearGuideLayout.setVisibility(View.GONE);
        boolean show = RuntimeEnv.getInstance(this).getLDWSLineYn();
        ModelFunction f = ModelFunction.get();
        if (f.supportsLiveGuidelines()) {
            if (device.front) {
                guidelineButton.setVisibility(View.VISIBLE);
                ldwsLayout.setVisibility(show?View.VISIBLE:View.GONE);
            } else if (f.supportsLiveGuidelinesOnRearCamera()) {
                guidelineButton.setVisibility(View.VISIBLE);
                rearGuideLayout.setVisibility(show?View.VISIBLE:View.GONE);
            }
        }

        guidelineButton.setSelected(show);

        handler.sendEmptyMessageDelayed(HIDE_MESSAGE, HIDE_DELAY);
    }

    @Override
    public void onAmbaStateChanged() {
        Enums.AmbaConnectionState connectionState = AmbaConnection.getInstance().getConnectionState();
        Logger.v(TAG, "onAmbaStateChanged: " + connectionState);
        // Only a drop to NotConnected ends the activity; other state changes are only logged.
        if (connectionState == Enums.AmbaConnectionState.NotConnected) {
            finish();
            return;
        }
    }

    /**
     * Each button acts only while the controls are visible. A tap while they are hidden falls
     * through to toggleControls, which shows them instead. Acting cancels the pending hide; the
     * action re-arms it later, through updateGuidelines, toggleVoiceRecording or the switch
     * result. Unknown ids return without toggling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_front_rear:
                if (controlsVisible) {
                    if (handler.hasMessages(HIDE_MESSAGE)) {
                        handler.removeMessages(HIDE_MESSAGE);
                    }
                    // Selected means the rear camera is live (see updateCameraButtons), so a
                    // selected button asks for the front camera.
                    if (switchCameraButton.isSelected()) {
                        requestSwitchCamera(true);
                    } else {
                        requestSwitchCamera(false);
                    }
                    return;
                }
                break;
            case R.id.btn_liveview_audio:
                if (controlsVisible) {
                    if (handler.hasMessages(HIDE_MESSAGE)) {
                        handler.removeMessages(HIDE_MESSAGE);
                    }
                    toggleVoiceRecording();
                    return;
                }
                break;
            case R.id.btn_liveview_back:
                if (controlsVisible) {
                    finish();
                    return;
                }
                break;
            case R.id.btn_switch_guideline: {
                if (controlsVisible) {
                    if (handler.hasMessages(HIDE_MESSAGE)) {
                        handler.removeMessages(HIDE_MESSAGE);
                    }
                    // Flips the stored LDWS line preference, then updateGuidelines applies it to
                    // the overlays and the button.
                    boolean curState = RuntimeEnv.getInstance(this).getLDWSLineYn();
                    RuntimeEnv.getInstance(this).setLDWSLineYn(!curState);
                    updateGuidelines();
                    return;
                }
            }
            break;
            default:
                return;
        }

        toggleControls();
    }

    /**
     * Creates the LibVLC instance and player, wires all views and listeners, and schedules the
     * first auto-hide. Playback itself starts in onStart. RESULT_OK is the default result; a
     * camera Timeout replaces it with 100.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is always fullscreen
        setTheme(R.style.AppFullscreenTheme);

        setContentView(R.layout.activity_liveview_vlcplayer);

        ArrayList<String> argList = new ArrayList<>();
        // Verbose VLC logging and Android display output for the video.
        argList.add("-vvv");
        argList.add("--vout=android-display");
        libVlc = new LibVLC(this, argList);

        mediaPlayer = new MediaPlayer(libVlc);
        // Playing closes the progress dialog opened by startPlayback or requestSwitchCamera. End
        // of stream stops playback, and a player error closes the dialog and the activity.
        mediaPlayer.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    default:
                        break;
                    case MediaPlayer.Event.Playing:
                        ProgressDialogUtility.dismissProgressDialog();
                        break;
                    case MediaPlayer.Event.EndReached:    // End of Video
                        stopPlayback();
                        break;
                    case MediaPlayer.Event.EncounteredError:
                        // Error Callback
                        ProgressDialogUtility.dismissProgressDialog();
                        finish();
                        break;
                }
            }
        });

        surfaceFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
        // Tapping anywhere on the video shows or hides the control and info bars.
        surfaceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.video_surface_view);

        ldwsLayout = (RelativeLayout) findViewById(R.id.ldws_layout);
        bonnetLine =  findViewById(R.id.ldws_bonnet_line);

        controlsLayout = (RelativeLayout) findViewById(R.id.vg_liveview_controls);

        findViewById(R.id.btn_liveview_back).setOnClickListener(this);

        audioButton = (Button) findViewById(R.id.btn_liveview_audio);
        switchCameraButton = (Button) findViewById(R.id.btn_switch_front_rear);

        guidelineButton = (Button) findViewById(R.id.btn_switch_guideline);

        liveInfoLayout = (RelativeLayout) findViewById(R.id.vg_live_info);
        gpsIcon = (ImageView) findViewById(R.id.iv_live_gps_state);
        speedText = (TextView) findViewById(R.id.tv_live_speed);
        voltageText = (TextView) findViewById(R.id.tv_live_voltage);
        dateText = (TextView) findViewById(R.id.tv_live_date);
        timeText = (TextView) findViewById(R.id.tv_live_time);

        rearGuideLayout = (RelativeLayout) findViewById(R.id.ldws_rear_guide_line_layout);

        switchCameraButton.setOnClickListener(this);
        guidelineButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);

        // Set Typeface
        Util.applyTypefaceRecursive((ViewGroup)getWindow().getDecorView().getRootView(),
                RuntimeEnv.getInstance(this).getTypeface());

        handler.sendEmptyMessageDelayed(HIDE_MESSAGE, HIDE_DELAY);
        setResult(RESULT_OK);
    } // End of onCreate()

    /**
     * The player is released before the LibVLC instance it was built from. The camera is then told
     * to leave live mode, with no result listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != this.mediaPlayer) {
            this.mediaPlayer.release();
        }
        if (null != this.libVlc) {
            this.libVlc.release();
        }
        AmbaConnection connection = AmbaConnection.getInstance();
        if (null != connection) {
            connection.stopLiveMode(null);
        }
    }
    @Override
    public void onGeneralNotification(Enums.AmbaNotification type) {
        switch (type){
            // Reports code 100 to the caller and closes on timeout.
            case Timeout:
                setResult(100);
                finish();
                break;
            case RearCamDisconnection: {
                Logger.w(TAG, "RearCamDisconnection");
                // Falls back to the front camera. updateCameraButtons runs right away with the
                // previously cached device; the switch reply later refreshes device and restarts
                // playback.
                requestSwitchCamera(true);
                updateCameraButtons();
            }
            break;

            default:
                break;
        }
    }

    /**
     * Called by VLC through the listener given to attachViews; stores the new geometry and refits
     * the surface at once.
     */
    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        Logger.d("LiveViewVLCPlayer", "onNewVideoLayout(" + width + ", " + height + ", " + visibleWidth + ", " + visibleHeight + ", " + sarNum + ", " + sarDen + ")");
        this.videoWidth = width;
        this.videoHeight = height;
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.sarNum = sarNum;
        this.sarDen = sarDen;
        adjustVideoLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();

        final AmbaConnection connection = AmbaConnection.getInstance();
        // Live view needs a Connected or ClientConnected link; in any other state the activity
        // closes.
        if (connection.getConnectionState() != Enums.AmbaConnectionState.Connected &&
                connection.getConnectionState() != Enums.AmbaConnectionState.ClientConnected) {
            Logger.e(TAG, "LiveViewVLCPlayer.onResume() while connectioState is not Connected");
            finish();
            return;
        }
        // The device status is fetched only once, because device stays set across stop and start.
        // Each path starts playback 500 ms later through the handler.
        if (device == null) {
            connection.getStatus("device", new AmbaMessage.AmbaResponseBlock() {
                @Override
                public void onResponse(AmbaJsonMessage response) {
                    device = connection.getCachedDeviceStatus();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPlayback();
                        }
                    }, 500);
                }
            });
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            }, 500);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the surface, the layout listener and the polling timer while the activity is
        // off screen; onStart reverses this.
        stopPlayback();
    }

    /**
     * Each call makes a new Timer. Its task runs at once and then every 1000 ms on the timer's
     * thread, asking the camera for live status. The listener stores the reply in liveView, shows
     * the audio button and refreshes the info bar. stopPlayback cancels the timer.
     */
    private void startLiveStatusPolling() {
        TimerTask liveUpdateTask = new TimerTask() {
            @Override
            public void run() {
                AmbaConnection connection = AmbaConnection.getInstance();
                connection.getLiveStatus(new AmbaLiveStatusListener() {
                    @Override
                    public void onLiveStatus(AmbaRemoteStatus.LiveView rawLiveView) {
                        liveView = rawLiveView;
                        audioButton.setVisibility(View.VISIBLE);
                        audioButton.setSelected(liveView.micEnabled ? true : false);

                        updateLiveInfo(rawLiveView);
                    }
                });
            }
        };
        liveStatusTimer= new Timer();
        liveStatusTimer.schedule(liveUpdateTask, 0L, 1000L);
    }

    private void startPlayback() {
        // Each guard makes a repeated call harmless: a closing activity, a player already playing,
        // or views still attached from an earlier start with no stopPlayback since.
        if (isFinishing()) return;
        if (mediaPlayer.isPlaying()) return;

        IVLCVout vlcOut = mediaPlayer.getVLCVout();
        if (vlcOut.areViewsAttached()) {
            return;
        }

        if (surfaceView != null) {
            vlcOut.setVideoView(surfaceView);
        }
        vlcOut.attachViews(this);

        Uri uri = Uri.parse(device.liveViewUrl);
        Media media = new Media(libVlc ,uri);
        // Enables hardware decoding and forces it. The player keeps its own reference to the
        // media, so the local one is released right after setMedia.
        media.setHWDecoderEnabled(true, true);
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.play();

        // Made once per playback session. Any change in the frame's bounds queues a single
        // adjustVideoLayout; removeCallbacks merges a burst of layout passes into one relayout.
        if (layoutChangeListener == null) {
            layoutChangeListener = new View.OnLayoutChangeListener() {
                private final Runnable relayout = new Runnable() {
                    @Override
                    public void run() {
                        adjustVideoLayout();
                    }
                };

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop,
                                           int oldRight, int oldBottom) {
                    if (left != oldLeft || top != oldTop || right != oldRight ||
                            bottom != oldBottom) {
                        handler.removeCallbacks(relayout);
                        handler.post(relayout);
                    }
                }
            };
        }
        // stopPlayback removes this listener and clears the field, so repeated sessions never
        // stack duplicate listeners.
        surfaceFrame.addOnLayoutChangeListener(layoutChangeListener);

        updateCameraButtons();
        startLiveStatusPolling();

        // Stays up until the player reports Playing or an error.
        ProgressDialogUtility.showProgressDialog(this, null);
    } // End of startPlayback()

    /**
     * Detaching the views lets the next startPlayback pass its areViewsAttached guard. The timer
     * is cancelled but the field is kept; calling cancel on a cancelled Timer has no effect.
     */
    private void stopPlayback() {
        if (layoutChangeListener != null) {
            surfaceFrame.removeOnLayoutChangeListener(layoutChangeListener);
            layoutChangeListener = null;
        }

        // Stop VLC and detach Vout
        mediaPlayer.stop();
        final IVLCVout vlcVout = mediaPlayer.getVLCVout();
        vlcVout.detachViews();
        if (liveStatusTimer!=null)
            liveStatusTimer.cancel();
    }

}
