/*
 * Plays one recorded dash camera clip full screen: either a file in the local save directory or,
 * when the launching intent asks for remote playback, a stream whose path is built from the
 * connected device's live view host. In local mode the intent's parcelled list is grouped into
 * front and rear pairs by timestamp, and the previous and next buttons walk that list, releasing
 * and rebuilding the MediaPlayer for each clip. The player is first built when the surface reports
 * a change, starts in its prepared callback, and closes the screen when the clip ends. A main
 * thread Handler drives a half second progress loop, which also writes the position into the
 * activity result, and a five second timer that slides the controls away. In remote mode a lost
 * connection shows a dialog that closes the screen.
 */
package com.pritabex.lima.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritabex.lima.R;
import com.pritabex.lima.adapter.RecListBaseAdapter;
import com.pritabex.lima.amba.core.AmbaConnection;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.amba.core.AmbaRemoteStatus;
import com.pritabex.lima.amba.protocol.Enums.AmbaConnectionState;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.widget.DrawSurfaceView;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.util.Logger;
import com.pritabex.lima.util.ParcelableObject;
import com.pritabex.lima.util.ProgressDialogUtility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Registers itself as the SurfaceHolder callback in initViews, so building the player waits for
 * surfaceChanged.
 */
public class LocalMediaActivity extends BaseActivity implements SurfaceHolder.Callback, Serializable, DialogInterface.OnCancelListener
{
	/**
	 * Intent key read at launch and written back into the result intent with the latest playback
	 * position in milliseconds on each progress tick.
	 */
	public static final String EXTRA_INT_START_POS = "extra_start_pos";
	public static final String PARAM_VIDEO_PATH = "videoPath";
	/**
	 * Boolean extra; true selects remote playback, false or absent selects the local file list.
	 */
	public static final String PARAM_VIDEO_PATH_CHECK = "videoPathCheck";
	/**
	 * In local mode the name is shown as the title; in remote mode it is passed to
	 * Util.getRecFilePath to build the stream path.
	 */
	public static final String PARAM_VIDEO_NAME = "videoName";
	/**
	 * Compared against each AmbaFile.index in the parcelled list to find the starting entry;
	 * defaults to -1.
	 */
	public static final String VIDEO_INDEX = "VideoIndex";
	public static final String VIDEO_LIST_INDEX = "VideoListIndex";
	public static final String VIDEO_POSITION = "VideoPosition";
	public static final String VIDEO_FULL_PATH = "VideoFullPath";
	public static final String STORAGE_TYPE = "StorageType";
	public static final String REC_ITEM_LIST = "RecItemList";
	public static final String VIDEO_REMOTE_PATH = "VideoRemotePath";
	public static final String VIDEO_SAVE_PATH = "VideoSavePath";
	private static final String TAG = LocalMediaActivity.class.getSimpleName();

	/**
	 * Chosen from PARAM_VIDEO_PATH_CHECK; Remote turns prev and next into close buttons and
	 * enables the disconnect dialog.
	 */
	private enum PlaybackMode
	{
		Local,
		Remote
	}

	private enum PlayerState
	{
		INITIALIZING, WAIT_FOR_VIDEO, STREAMING, FINALIZING, STOPPED, FINISHED, ERROR
	}

	/**
	 * 녹화된 영상 미디어 관련 기능
	 */
	private MediaPlayer mediaPlayer;
	private String videoName = "";
	/**
	 * Path or stream address used by the next preparePlayer call; switchVideo rebuilds it as
	 * saveDirectory plus the chosen file name.
	 */
	private String videoPath;
	private boolean isRemote = false;
	private SurfaceHolder surfaceHolder;
	/**
	 * Taken from the top bar's layout params in initViews; showControls slides the bar up by this
	 * amount to hide it.
	 */
	private int topControlsHeight = -1;
	/**
	 * Starts true because the controls are shown on launch; a tap flips it and the hide timer
	 * clears it.
	 */
	private boolean controlsVisible = true;
	private PlayerState playerState = PlayerState.INITIALIZING;
	/**
	 * Message ids for the Handler built in onCreate; each queued message is one progress tick or
	 * one hide request.
	 */
	private static final int UPDATE_PROGRESS_MSG = 1;
	private final int HIDE_CONTROLS_MSG = 2;
	private final int HIDE_CONTROLS_DELAY_MS = 5000;
	private PlaybackMode playbackMode = PlaybackMode.Local;
	private int videoIndex;
	/**
	 * Position in videoEntries of the clip now playing; prev and next change it before switchVideo
	 * reads it.
	 */
	private int currentListIndex;
	/**
	 * Playback position in milliseconds stored on pause and sought back to on resume.
	 */
	private int savedPosition = 0;
	/**
	 * One-shot flag: when set, the next play or pause press only clears it.
	 */
	private boolean skipNextToggle = false;
	private int startPosition = 0;
	private ArrayList<AmbaFile> recordItems;
	/**
	 * The list prev and next walk; a front and a rear recording with the same timestamp share one
	 * entry.
	 */
	private ArrayList<VideoEntry> videoEntries;
	/**
	 * Prefix joined directly to AmbaFile.file names in switchVideo.
	 */
	private String saveDirectory;
	private AmbaRemoteStatus.Device deviceStatus = null;
	private String liveViewHost = null;
	/**
	 * Resting Y of the bottom bar, -1 until showControls first reads it.
	 */
	private float bottomControlsY = -1;
	private Handler handler;
	/**
	 * 컨트롤 영역
	 */
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView videoNameView;
	private ImageView playImage;
	private Button prevButton, nextButton;
	private RelativeLayout topControls, bottomControls;
	/**
	 * 블랙박스 연결 관련 기능
	 */
	private AmbaConnection ambaConnection;
	/**
	 * Surface 뷰
	 */
	protected DrawSurfaceView mDrawSurfaceView;
	private Button backButton;

	/**
	 * Returns the argument modulo 60, zero padded to two characters, so 5 gives "05" and 125 also
	 * gives "05"; formatTime passes it seconds, minutes and hours.
	 */
	private String twoDigits(int totalMillis)
	{
		String seconds = String.valueOf(totalMillis % 60);
		if (seconds.length() != 2)
		{
			seconds = "0" + seconds;
		}

		return seconds;
	}

	/**
	 * For 3725000 ms: 3725 s gives seconds "05", 62 minutes takes the hour branch giving minutes
	 * "02" and hours "01", so "01:02:05"; 125000 ms takes the minute branch and gives "00:02:05".
	 */
	private String formatTime(int totalMillis)
	{
		int totalSeconds = totalMillis / 1000;
		String hours = "00";
		String minutes = "00";
		String seconds = twoDigits(totalSeconds);

		if (totalSeconds >= 60)
		{
			int totalMinute = totalSeconds / 60;
			if (totalMinute >= 60)
			{
				minutes = twoDigits(totalMinute);
				int totalHours = totalMinute / 60;
				hours = twoDigits(totalHours);
			}
			else
			{
				minutes = String.valueOf(totalMinute % 60);
				if (minutes.length() != 2)
				{
					minutes = "0" + minutes;
				}
			}
		}
		return hours + ":" + minutes + ":" + seconds;
	}

	/**
	 * Keeps a single tick queued, so when onPrepared or togglePlayback send an extra immediate
	 * tick while one is pending, the two chains merge on the next tick.
	 */
	private void scheduleProgressUpdate()
	{
		if (handler.hasMessages(UPDATE_PROGRESS_MSG))
		{
			return;
		}
		handler.sendEmptyMessageDelayed(UPDATE_PROGRESS_MSG, 500);

	}

	/**
	 * Disconnecting is ignored so only a finished loss reacts, and local files need no device, so
	 * only remote playback shows the dialog.
	 */
	@Override
	public void onAmbaStateChanged()
	{
		AmbaConnectionState currentState = ambaConnection.getConnectionState();
		if (currentState == AmbaConnectionState.Disconnecting)
		{
			return;
		}
		if (currentState == AmbaConnectionState.NotConnected)
		{
			if (playbackMode.equals(PlaybackMode.Remote))
			{
				showDisconnectDialog();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Only a STREAMING player is stopped and released here; otherwise release is left to
		// onDestroy after finish.
		if (playerState == PlayerState.STREAMING)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
		}
		else
		{
			Logger.d(TAG, "onBackPressed(), mCurrState = " + playerState);
		}
		finish();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}

	/**
	 * Views must exist before initFromIntent writes the title and button states, and
	 * initFromIntent runs last because remote mode needs liveViewHost from the block below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTheme(R.style.AppFullscreenTheme);
		setContentView(R.layout.activity_mediaplayer);
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

		ambaConnection = AmbaConnection.getInstance();
		if (ambaConnection.getConnectionState().equals(AmbaConnectionState.Connected) || ambaConnection.getConnectionState().equals(AmbaConnectionState.ClientConnected))
		{
			deviceStatus = ambaConnection.getCachedDeviceStatus();
			liveViewHost = deviceStatus.liveViewUrl;
			final int lastSlashIndex = liveViewHost.lastIndexOf("/");
			liveViewHost = liveViewHost.substring(0, lastSlashIndex);
			liveViewHost = liveViewHost.replace("rtsp://", "");
		}

		recordItems = new ArrayList<AmbaFile>();
		videoEntries = new ArrayList<VideoEntry>();

		initViews();

		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(@NonNull Message msg)
			{
				switch (msg.what)
				{
					// While the player is playing, each tick moves the seek bar and time label,
					// stores the position in the result intent, and queues the next tick; once
					// playback pauses or stops no tick is queued and the loop ends.
					case UPDATE_PROGRESS_MSG:
						// A player stopped or released between ticks throws IllegalStateException,
						// and that tick is dropped.
						try
						{
							if (mediaPlayer != null && mediaPlayer.isPlaying())
							{
								int pos = mediaPlayer.getCurrentPosition();
								seekBar.setProgress(pos);
								currentTimeView.setText(formatTime(pos));
								Intent returnIntent = getIntent();
								returnIntent.putExtra(EXTRA_INT_START_POS, pos);
								setResult(RESULT_OK, returnIntent);
								scheduleProgressUpdate();
							}
						}
						catch (IllegalStateException e)
						{
						}
						break;
					// The flag is cleared before showControls so the animation runs toward hidden;
					// if the controls are already hidden the message does nothing.
					case HIDE_CONTROLS_MSG:
						if (controlsVisible)
						{
							controlsVisible = false;
							showControls();
						}
						break;
				}
				// Returning false lets Handler.handleMessage run as well, which does nothing for
				// this plain Handler.
				return false;
			}
		});

		initFromIntent();
	}

	/**
	 * Only RECORD_ITEM entries are used; the grouping also sets currentListIndex to the entry
	 * holding videoIndex.
	 */
	private void buildVideoList(ArrayList<ListItem> itemList)
	{
		for (ListItem e : itemList)
		{
			if (e.mType == RecListBaseAdapter.ItemType.RECORD_ITEM)
			{
				recordItems.add(e.mItem);

				// An item joins the first entry with only one side filled whose filled side has
				// the same timeInMillis; entries with both sides are never matched again. A front
				// clip at time T with index 3 opens an entry, and a rear clip at T with index 4
				// fills its rear slot.
				if (videoEntries.size() > 0)
				{
					boolean addItem = true;
					VideoEntry matchedEntry = null;

					for (VideoEntry videoEntry : videoEntries)
					{
						if (videoEntry.getRearFile() == null)
						{
							if (e.mItem.timeInMillis == videoEntry.getFrontFile().timeInMillis)
							{
								// The item's channel picks the slot, so a second front clip at the
								// same time replaces the stored one.
								if (e.mItem.channel != AmbaFile.Channel.Front)
								{
									videoEntry.setRearFile(e.mItem);
								}
								else
								{
									videoEntry.setFrontFile(e.mItem);
								}

								addItem = false;
								matchedEntry = videoEntry;
								break;
							}
						}
						else
						{
							if (videoEntry.getFrontFile() == null)
							{
								if (e.mItem.timeInMillis == videoEntry.getRearFile().timeInMillis)
								{
									if (e.mItem.channel != AmbaFile.Channel.Front)
									{
										videoEntry.setRearFile(e.mItem);
									}
									else
									{
										videoEntry.setFrontFile(e.mItem);
									}
									addItem = false;
									matchedEntry = videoEntry;
									break;
								}
							}
						}
					}

					// When the merged item is the requested clip, its entry becomes current and
					// the front flag follows that item's channel, so opening index 4 above plays
					// the rear recording.
					if (!addItem)
					{
						if (videoIndex == e.mItem.index)
						{
							currentListIndex = videoEntries.indexOf(matchedEntry);
							if (e.mItem.channel == AmbaFile.Channel.Front)
							{
								videoEntries.get(currentListIndex).setFront(true);
							}
							else
							{
								videoEntries.get(currentListIndex).setFront(false);
							}
						}
						continue;
					}
				}
				// Reached for the first item and for any item with no open partner.
				addVideoItem(e);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.stop();
		}
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Repeats the disconnect check when the screen returns to the front, so a lost connection
		// is caught here as well as through onAmbaStateChanged.
		if (ambaConnection.getConnectionState().equals(AmbaConnectionState.NotConnected))
		{
			if (playbackMode.equals(PlaybackMode.Remote))
			{
				showDisconnectDialog();
			}
		}
	}

	/**
	 * Any pending hide is cancelled, and a new five second hide is queued only when the tap left
	 * the controls shown.
	 */
	protected boolean onSingleTap()
	{
		controlsVisible = !controlsVisible;
		showControls();
		if (handler.hasMessages(HIDE_CONTROLS_MSG))
		{
			handler.removeMessages(HIDE_CONTROLS_MSG);
		}
		if (controlsVisible)
		{
			handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MSG, HIDE_CONTROLS_DELAY_MS);
		}
		return true;
	}

	protected void showControls()
	{
		// The resting Y is read once, before any animation moves the bar, and reused as the shown
		// position.
		if (bottomControlsY == -1)
		{
			bottomControlsY = bottomControls.getY();
		}

		Logger.v(TAG, "setToggleControls(): mbShowControls=" + controlsVisible);

		// Hidden: both bars fade out while the top slides up by its height and the bottom slides
		// down by the control container height; shown: they return to full alpha and their resting
		// positions.
		ObjectAnimator topAlphaAnimator = ObjectAnimator.ofFloat(topControls, "alpha", controlsVisible ? 1 : 0);
		ObjectAnimator bottomAlphaAnimator = ObjectAnimator.ofFloat(bottomControls, "alpha", controlsVisible ? 1 : 0);
		ObjectAnimator topSlideAnimator = ObjectAnimator.ofFloat(topControls, "y", controlsVisible ? 0 : topControlsHeight * -1);
		ObjectAnimator bottomSlideAnimator = ObjectAnimator.ofFloat(bottomControls, "y", controlsVisible ? bottomControlsY : bottomControlsY + getResources().getDimensionPixelSize(R.dimen.video_player_control_container_height));
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(topSlideAnimator, bottomSlideAnimator, topAlphaAnimator, bottomAlphaAnimator);
		animatorSet.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3)
	{
		// An existing player is only pointed at the changed surface.
		if (mediaPlayer != null)
		{
			mediaPlayer.setDisplay(arg0);
			return;
		}
		try
		{
			// A new player is built on the first surface change, because the player needs a
			// surface to draw on; later changes only reattach the display.
			preparePlayer();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// As in switchVideo, a file that cannot be prepared closes the screen.
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0)
	{

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{

	}

	private void initViews()
	{
		backButton = (Button) findViewById(R.id.btn_back);
		topControls = (RelativeLayout) findViewById(R.id.vg_player_controls_top);
		bottomControls = (RelativeLayout) findViewById(R.id.vg_player_controls_bottom);
		seekBar = findViewById(R.id.player_progress);
		// Only user drags seek; progress set by the tick loop arrives with fromUser false. The
		// hide timer is cancelled while dragging and queued again when the touch ends.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					if (handler.hasMessages(HIDE_CONTROLS_MSG))
					{
						handler.removeMessages(HIDE_CONTROLS_MSG);
					}
					mediaPlayer.seekTo(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MSG, HIDE_CONTROLS_DELAY_MS);
			}
		});

		playImage = (ImageView) findViewById(R.id.btn_player_start);
		prevButton = (Button) findViewById(R.id.btn_player_before);
		nextButton = (Button) findViewById(R.id.btn_player_forwad);
		currentTimeView = (TextView) findViewById(R.id.text_current_time);
		totalTimeView = (TextView) findViewById(R.id.text_total_time);

		videoNameView = (TextView) findViewById(R.id.text_video_name);
		playImage.setOnClickListener(clickListener);
		// Selected stands for playing; onPrepared and togglePlayback keep it in step with the
		// player.
		playImage.setSelected(true);
		prevButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		mDrawSurfaceView = (DrawSurfaceView) findViewById(R.id.surface_view);
		mDrawSurfaceView.setOnGestureListener(new DrawSurfaceView.IGestureListener()
		{
			@Override
			public void onSingleTap()
			{
				LocalMediaActivity.this.onSingleTap();
			}
		});

		mDrawSurfaceView.resetImageIndex();
		surfaceHolder = mDrawSurfaceView.getHolder();
		// This registration is what later leads to preparePlayer through surfaceChanged.
		surfaceHolder.addCallback(this);

		topControlsHeight = topControls.getLayoutParams().height;

		// Default result so the caller gets RESULT_OK even if no tick adds a position.
		setResult(RESULT_OK);
	}

	private void initFromIntent()
	{
		saveDirectory = AmbaFile.getLocalSaveDirectory();
		Intent videoIntent = getIntent();

		startPosition = videoIntent.getIntExtra(LocalMediaActivity.EXTRA_INT_START_POS, 0);
		isRemote = videoIntent.getBooleanExtra(LocalMediaActivity.PARAM_VIDEO_PATH_CHECK, false);

		if (!isRemote)
		{
			playbackMode = PlaybackMode.Local;
			final String localPath = videoIntent.getStringExtra(LocalMediaActivity.PARAM_VIDEO_PATH);
			final String fileName = videoIntent.getStringExtra(LocalMediaActivity.PARAM_VIDEO_NAME);
			videoIndex = videoIntent.getIntExtra(LocalMediaActivity.VIDEO_INDEX, -1);
			videoPath = localPath;
			videoName = fileName;
			videoNameView.setText(fileName);
			// The list arrives wrapped in a ParcelableObject under "parcel" and is grouped before
			// updateNavButtons reads currentListIndex.
			ParcelableObject obj = videoIntent.getParcelableExtra("parcel");
			ArrayList<ListItem> listItems = (ArrayList<ListItem>) obj.getObject();
			buildVideoList(listItems);
			updateNavButtons();
		}
		else
		{
			// Remote mode keeps no list; the path comes from the connection and liveViewHost, and
			// is kept only when non-empty.
			playbackMode = PlaybackMode.Remote;
			videoName = videoIntent.getStringExtra(LocalMediaActivity.PARAM_VIDEO_NAME);
			final String remotePath = Util.getRecFilePath(ambaConnection, liveViewHost, videoName);
			if (!TextUtils.isEmpty(remotePath))
			{
				videoPath = remotePath;
			}
		}
	}

	/**
	 * Builds a fresh player for videoPath on the stored surfaceHolder; callers release any
	 * previous one first. Playback begins in the prepared callback registered below.
	 */
	private void preparePlayer() throws IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.reset();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		if (isRemote)
		{
			mediaPlayer.setDataSource(videoPath);
		}
		else
		{
			File mFile = new File(videoPath);

			// A missing local file dismisses any progress dialog and returns before a data source
			// or listeners are set.
			if (!mFile.exists())
			{
				ProgressDialogUtility.dismissProgressDialog();
				Log.d("check", "file not exist");
				return;
			}

			// The stream is closed right after setDataSource, which keeps its own duplicate of the
			// descriptor, so the file is not held open for the player's life.
			FileInputStream lStream = new FileInputStream(mFile);
			FileDescriptor mFd = lStream.getFD();
			mediaPlayer.setDataSource(mFd);
			lStream.close();
		}
		mediaPlayer.setDisplay(surfaceHolder);
		// prepare() blocks until the source is ready, including network time for a stream, and
		// throws IOException for an unreadable source.
		mediaPlayer.prepare();
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener()
		{
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra)
			{
				// Buffering start and end show and hide the progress dialog; returning false marks
				// the event as not handled.
				switch (what)
				{
					case MediaPlayer.MEDIA_INFO_BUFFERING_START:
						ProgressDialogUtility.showProgressDialog(LocalMediaActivity.this, LocalMediaActivity.this);
						break;
					case MediaPlayer.MEDIA_INFO_BUFFERING_END:
						ProgressDialogUtility.dismissProgressDialog();
						break;
					default:
						break;
				}

				return false;
			}
		});

		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{

			@Override
			public void onPrepared(MediaPlayer mp)
			{
				Log.d(TAG, "mMediaPlayer onPrepared");

				// getDuration gives -1 when the length is unknown; then the total shows zeros and
				// the seek bar maximum is left as it was.
				playImage.setSelected(true);
				mediaPlayer.setVolume(1, 1);
				mediaPlayer.start();
				handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
				int totalDuration = mediaPlayer.getDuration();
				if (totalDuration == -1)
				{
					totalTimeView.setText("00:00:00");
				}
				else
				{
					seekBar.setMax(totalDuration);
					totalTimeView.setText(formatTime(totalDuration));
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			// Reaching the end closes the screen; the next clip is not played automatically.
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});

		// Controls hide five seconds after each new clip is set up.
		handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MSG, HIDE_CONTROLS_DELAY_MS);
	}

	/**
	 * Pairs the front and rear clips of one timestamp, each entry starting with one side set from
	 * its item. The front flag picks the side switchVideo plays and is set only on the entry
	 * opened from the intent; others start false and play their rear clip when one exists.
	 */
	private class VideoEntry
	{
		private AmbaFile rearFile;
		private AmbaFile frontFile;
		private boolean front;

		public AmbaFile getFrontFile()
		{
			return frontFile;
		}

		public AmbaFile getRearFile()
		{
			return rearFile;
		}

		public boolean isFront()
		{
			return front;
		}

		public void setFrontFile(final AmbaFile frontFile)
		{
			this.frontFile = frontFile;
		}

		public void setFront(final boolean front)
		{
			this.front = front;
		}

		public void setRearFile(final AmbaFile rearFile)
		{
			this.rearFile = rearFile;
		}
	}

	/**
	 * For three entries: index 0 gives prev off and next on, index 1 both on, index 2 prev on and
	 * next off; a single entry disables both.
	 */
	private void updateNavButtons()
	{
		if (videoEntries.size() == 1)
		{
			prevButton.setEnabled(false);
			nextButton.setEnabled(false);
		}
		else if (currentListIndex <= 0)
		{
			prevButton.setEnabled(false);
			nextButton.setEnabled(true);
		}
		else
		{
			if (videoEntries.size() - 1 == currentListIndex)
			{
				nextButton.setEnabled(false);
			}
			else
			{
				nextButton.setEnabled(true);
			}
			prevButton.setEnabled(true);
		}
	}

	/**
	 * The flagged side is chosen; if it has no clip the other side is used and the flag flipped,
	 * so the entry keeps pointing at a real file.
	 */
	private void switchVideo()
	{
		if (videoEntries.get(currentListIndex) != null)
		{
			if (videoEntries.get(currentListIndex).isFront())
			{
				if (videoEntries.get(currentListIndex).getFrontFile() == null)
				{
					videoPath = saveDirectory + videoEntries.get(currentListIndex).getRearFile().file;
					videoEntries.get(currentListIndex).setFront(false);
				}
				else
				{
					videoPath = saveDirectory + videoEntries.get(currentListIndex).getFrontFile().file;
				}
			}
			else
			{
				if (videoEntries.get(currentListIndex).getRearFile() == null)
				{
					videoPath = saveDirectory + videoEntries.get(currentListIndex).getFrontFile().file;
					videoEntries.get(currentListIndex).setFront(true);
				}
				else
				{
					videoPath = saveDirectory + videoEntries.get(currentListIndex).getRearFile().file;
				}
			}

			// Entries recorded only on the rear channel have no front file to name
			AmbaFile shownFile = videoEntries.get(currentListIndex).getFrontFile();
			if (shownFile == null)
			{
				shownFile = videoEntries.get(currentListIndex).getRearFile();
			}
			videoNameView.setText(shownFile.file);
			// stop throws IllegalStateException for a player that is not in a stoppable state, so
			// the exception is swallowed before release.
			try
			{
				mediaPlayer.stop();
			}
			catch (IllegalStateException e)
			{
			}
			mediaPlayer.release();
			mediaPlayer = null;

			// preparePlayer reuses the stored surfaceHolder, so the new player needs no fresh
			// surface event.
			updateNavButtons();
			try
			{
				preparePlayer();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A file that cannot be prepared leaves a player that cannot play, so the screen
				// closes as it does when playback ends.
				finish();
			}
		}
	}

	private void showDisconnectDialog()
	{
		MessageDialog.makeConfirmDialog(LocalMediaActivity.this, R.string.common_notice, R.string.msg_blackbox_not_response, new DialogBase.DialogListener()
		{
			@Override
			public boolean onButtonClicked(final Dialog dialog, final DialogBase.ButtonIndex index)
			{
				dialog.dismiss();
				LocalMediaActivity.this.finish();
				return true;
			}
		}).show();
	}

	/**
	 * Pausing stores the position and lets the progress loop end; resuming seeks back, starts the
	 * player and sends an immediate tick to restart the loop. Either way the hide timer is queued
	 * again.
	 */
	private void togglePlayback() throws IOException
	{
		if (skipNextToggle)
		{
			skipNextToggle = false;
			return;
		}

		if (mediaPlayer.isPlaying())
		{
			playImage.setSelected(false);
			mediaPlayer.pause();
			savedPosition = mediaPlayer.getCurrentPosition();
		}
		else
		{
			playImage.setSelected(true);
			mediaPlayer.seekTo(savedPosition);
			mediaPlayer.start();
			handler.sendEmptyMessage(UPDATE_PROGRESS_MSG);
		}

		handler.sendEmptyMessageDelayed(HIDE_CONTROLS_MSG, HIDE_CONTROLS_DELAY_MS);
	}

	/**
	 * When the item is the requested clip, currentListIndex takes the list size before the add,
	 * which is the new entry's index; with two entries present it becomes 2.
	 */
	private void addVideoItem(ListItem item)
	{
		VideoEntry videoEntry = new VideoEntry();
		if (videoIndex == item.mItem.index)
		{
			currentListIndex = videoEntries.size();
			if (item.mItem.channel == AmbaFile.Channel.Front)
			{
				videoEntry.setFront(true);
			}
			else
			{
				videoEntry.setFront(false);
			}
		}
		if (item.mItem.channel == AmbaFile.Channel.Front)
		{
			videoEntry.setFrontFile(item.mItem);
		}
		else
		{
			videoEntry.setRearFile(item.mItem);
		}
		videoEntries.add(videoEntry);
	}

	/**
	 * 클릭 이벤트 리스너
	 */
	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					onBackPressed();
					break;
				/**
				 * 재생/일시정지 버튼
				 */
				case R.id.btn_player_start:
				{
					// Cancelling first and letting togglePlayback queue a fresh hide restarts the
					// five second countdown from this press.
					if (handler.hasMessages(HIDE_CONTROLS_MSG))
					{
						handler.removeMessages(HIDE_CONTROLS_MSG);
					}

					try
					{
						togglePlayback();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					break;
				}

				/**
				 * 이전 동영상 버튼
				 */
				case R.id.btn_player_before:
					// Remote playback has no list, so previous and next close the screen.
					if (playbackMode.equals(PlaybackMode.Remote))
					{
						finish();
						return;
					}
					else if (handler.hasMessages(HIDE_CONTROLS_MSG))
					{
						handler.removeMessages(HIDE_CONTROLS_MSG);
					}
					// Prev is disabled at the first entry, which keeps the index from going below
					// zero.
					currentListIndex--;

					switchVideo();
					break;

				/**
				 * 다음 동영상 버튼
				 */
				case R.id.btn_player_forwad:
					if (playbackMode.equals(PlaybackMode.Remote))
					{
						finish();
						return;
					}
					else if (handler.hasMessages(HIDE_CONTROLS_MSG))
					{
						handler.removeMessages(HIDE_CONTROLS_MSG);
					}
					// Next is disabled at the last entry, so the index stays within videoEntries.
					currentListIndex++;

					switchVideo();
					break;
			}
		}
	};
}
