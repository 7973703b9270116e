/*
 * onCreate reads the stream URL and uuid extras, builds the views and calls startStream, which
 * runs VideoRunnable on its own thread with streamHandler receiving its events. Those events come
 * back on the main thread: the first frame dismisses the progress dialog, a failure shows a dialog
 * whose button exits, and the end of the stream exits directly. Every exit runs exitLiveView,
 * which the exiting flag limits to a single run. onDestroy stops the stream again in case the
 * activity closed another way. The network callbacks only log the two replies sent on exit.
 */
package com.pritabex.lima.player.mediaplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritabex.lima.R;
import com.pritabex.lima.activity.BaseActivity;
import com.pritabex.lima.common.RuntimeEnv;
import com.pritabex.lima.common.Util;
import com.pritabex.lima.common.VideoRunnable;
import com.pritabex.lima.common.dialog.DialogBase;
import com.pritabex.lima.common.dialog.MessageDialog;
import com.pritabex.lima.common.widget.DrawSurfaceView;
import com.pritabex.lima.fragment.MainMenuLiveFrag;
import com.pritabex.lima.network.controller.RequestHelper;
import com.pritabex.lima.network.downloader.ContentListRequest;
import com.pritabex.lima.network.entry.BlackboxStreamReportingEntry;
import com.pritabex.lima.network.listener.IContentListListener;
import com.pritabex.lima.network.worker.AbstractContentListWorker;
import com.pritabex.lima.network.worker.BlackboxStreamReportingWorker;
import com.pritabex.lima.network.worker.BlackboxStreamWorker;
import com.pritabex.lima.util.DownloadProgressDialogUtility;
import com.pritabex.lima.util.JsonUtil;
import com.pritabex.lima.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remote live view of a registered blackbox through the cloud, opened by the map tab after
 * blackbox.stream START answered with the stream URL. The stream is grabbed and drawn by
 * VideoRunnable on the DrawSurfaceView. Leaving the screen stops the stream on the server
 * (blackbox.stream STOP), reports the viewing time (blackbox.stream.reporting) and records the
 * exit time that the map tab reads when the blackbox is not yet available again.
 */
public class DashcamMediaPlayer extends BaseActivity implements IContentListListener {
	private static final String TAG = DashcamMediaPlayer.class.getSimpleName();

	private DrawSurfaceView surfaceView;
	private Button backButton;

	private VideoRunnable videoRunnable;
	private String streamUrl;
	/**
	 * Comes from the REMOTE_LIVE_UUID extra and may be null, in which case exitLiveView sends no
	 * server requests.
	 */
	private String uuid;
	/**
	 * Wall-clock milliseconds when the grab thread was started; it stays 0 if startStream returned
	 * early.
	 */
	private long startTime;
	/**
	 * Set on the first exitLiveView and never reset, so any later exit trigger returns at once.
	 */
	private boolean exiting = false;

	/**
	 * Passed to both requests made on exit. Its no-argument constructor ties it to the Looper of
	 * the thread that builds the activity.
	 */
	private Handler requestHandler = new Handler();

	/**
	 * Receives VideoRunnable's events. Returning false from the callback lets
	 * Handler.handleMessage run too, and this plain Handler leaves that empty.
	 */
	private Handler streamHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			switch (msg.what) {
				case VideoRunnable.STREAM_SUCCESS:
					Logger.d(TAG, "stream opened");
					break;
				case VideoRunnable.STREAM_FIRST_FRAME_DRAWED:
					// The progress dialog shown by startStream stays up until this event, a
					// failure or a stop.
					DownloadProgressDialogUtility.dismissDownloadProgressDialog();
					break;
				case VideoRunnable.STREAM_FAIL:
					// arg2 is VideoRunnable's reason: -3 the stream did not open, -4 it broke off.
					Logger.e(TAG, "stream failed, reason " + msg.arg2);
					showStreamFailDialog();
					break;
				// Ending goes through exitLiveView so that the server stop, the viewing report and
				// the exit time are all recorded, as on a manual exit.
				case VideoRunnable.STREAM_END:
					exitLiveView();
					break;
				default:
					break;
			}
			return false;
		}
	});

	private void initViews() {
		surfaceView = (DrawSurfaceView) findViewById(R.id.surface_view);
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitLiveView();
			}
		});
		((TextView) findViewById(R.id.text_video_name)).setText(R.string.str_service_usage_info_remote_live_view);
		// A live stream has no position to seek to, so the playback controls are hidden.
		findViewById(R.id.vg_player_controls_bottom).setVisibility(View.GONE);
	}

	private void startStream() {
		// A null or empty URL, such as a missing extra, goes straight to the failure dialog. No
		// thread starts and videoRunnable stays null.
		if (TextUtils.isEmpty(streamUrl)) {
			showStreamFailDialog();
			return;
		}
		DownloadProgressDialogUtility.showDownloadProgressDialog(this, null);

		videoRunnable = new VideoRunnable();
		videoRunnable.setStreamUrl(streamUrl);
		// RTMP streams are FLV; VideoRunnable reads anything else as RTSP.
		if (streamUrl.startsWith("rtmp")) {
			// The prefix match is case-sensitive, so a URL starting with "RTMP" keeps
			// VideoRunnable's default format.
			videoRunnable.setStreamFormat("flv");
		}
		// The surface and handler are set before the thread starts, so the first events already
		// have somewhere to go.
		videoRunnable.setVideoView(surfaceView);
		videoRunnable.setEventHandler(streamHandler);
		new Thread(videoRunnable).start();
		// Taken just after the thread starts; requestStreamReporting measures the viewing time
		// from here.
		startTime = System.currentTimeMillis();
	}

	private void stopStream() {
		// The null check and reset let stopStream run twice, from exitLiveView and then onDestroy,
		// with the second call only dismissing the dialog.
		if (videoRunnable != null) {
			videoRunnable.stop();
			videoRunnable = null;
		}
		DownloadProgressDialogUtility.dismissDownloadProgressDialog();
	}

	/**
	 * Every way out of the live view goes through here once: back, the back button, the end of the
	 * stream and the failure dialog.
	 */
	private void exitLiveView() {
		if (exiting) {
			return;
		}
		exiting = true;

		// The local grab stops first, before the server is told to stop its stream.
		stopStream();
		// The uuid extra is only passed when the map tab knew the blackbox; without it the server
		// cannot be told which stream ended.
		if (!TextUtils.isEmpty(uuid)) {
			requestBlackboxStreamStop();
			requestStreamReporting();
		}
		// Written whether or not a uuid was present, so the map tab sees an exit time for every
		// closed live view.
		saveExitTime();

		finish();
		// Must follow finish; 0 means no enter animation for the screen underneath.
		overridePendingTransition(0, R.animator.slide_down_info);
	}

	private void saveExitTime() {
		// The map tab reads this file name and key back, so changing them here alone breaks that
		// lookup.
		SharedPreferences prefs = getSharedPreferences("REMOTE_LIVEVIEW", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as a decimal string of epoch milliseconds, so readers have to parse it back to a
		// long.
		editor.putString("PREFS_KEY_REMOTE_LIVEVIEW_EXIT_TIME", String.valueOf(System.currentTimeMillis()));
		// commit writes synchronously, so the value is saved before finish runs.
		editor.commit();
	}

	private void requestBlackboxStreamStop() {
		// The server URL fills the placeholder in the request_blackbox_stream string resource.
		String url = String.format(getResources().getString(R.string.request_blackbox_stream), RequestHelper.getServerUrl());

		try {
			JSONObject request = new JSONObject();
			request.put("uuid", uuid);
			request.put("position", StreamConst.FRONT_POSITION);
			request.put("status", StreamConst.STREAM_STOP);
			request.put("reqTime", "");
			// This activity is the listener, so the reply lands in onListCompleted or one of the
			// failure callbacks below.
			RequestHelper.requestSgw("blackbox.stream", url, JsonUtil.replaceJsonchar(request.toString()), this, null, requestHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestStreamReporting() {
		String url = String.format(getResources().getString(R.string.request_blackbox_stream_reporting), RequestHelper.getServerUrl());

		try {
			JSONObject request = new JSONObject();
			request.put("uuid", uuid);
			request.put("position", StreamConst.FRONT_POSITION);
			// Seconds the live view was open.
			request.put("playTime", String.valueOf((System.currentTimeMillis() - startTime) / 1000));
			RequestHelper.requestSgw("blackbox.stream.reporting", url, JsonUtil.replaceJsonchar(request.toString()), this, null, requestHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showStreamFailDialog() {
		// A failure arriving after exit has begun shows nothing, because the activity is already
		// finishing.
		if (isFinishing()) {
			return;
		}
		// The spinner is dropped first so it does not stay over the dialog.
		DownloadProgressDialogUtility.dismissDownloadProgressDialog();
		MessageDialog dialog = MessageDialog.makeConfirmDialog(this, R.string.information, R.string.msg_remote_live_fail,
				new DialogBase.DialogListener() {
					@Override
					public boolean onButtonClicked(Dialog dialog, DialogBase.ButtonIndex index) {
						exitLiveView();
						return true;
					}
				});
		// The dialog is not cancelable, so its button is the only way to close it, and that always
		// runs exitLiveView.
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before setContentView so the inflated views pick up the fullscreen theme.
		setTheme(R.style.AppFullscreenTheme);
		setContentView(R.layout.activity_mediaplayer);
		Util.applyTypefaceRecursive((ViewGroup) getWindow().getDecorView().getRootView(), RuntimeEnv.getInstance(this).getTypeface());

		// Either extra may be absent; startStream and exitLiveView both handle null or empty
		// values.
		streamUrl = getIntent().getStringExtra(MainMenuLiveFrag.REMOTE_LIVE_URL);
		uuid = getIntent().getStringExtra(MainMenuLiveFrag.REMOTE_LIVE_UUID);
		Logger.d(TAG, "remote live " + uuid + " " + streamUrl);

		// The views must exist before startStream, which hands surfaceView to VideoRunnable.
		initViews();
		startStream();
	}

	@Override
	public void onBackPressed() {
		// Takes the place of the default back handling, so leaving also stops the server stream
		// and records the exit time.
		exitLiveView();
	}

	@Override
	protected void onDestroy() {
		// The grab thread must not outlive the screen, whichever way it closes.
		stopStream();
		super.onDestroy();
	}

	////////////////////////////////////////////////////////////////////////
	// Network request callbacks
	////////////////////////////////////////////////////////////////////////
	@Override
	public void onListCompleted(AbstractContentListWorker worker, ContentListRequest request) {
		// Both exit requests report here. The replies are only logged, since the screen that sent
		// them is closing.
		if (worker instanceof BlackboxStreamWorker) {
			Logger.d(TAG, "blackbox.stream STOP " + ((BlackboxStreamWorker) worker).getHeaderInfo().get(0).getValue("resultCd"));
		} else if (worker instanceof BlackboxStreamReportingWorker) {
			BlackboxStreamReportingWorker reportingWorker = (BlackboxStreamReportingWorker) worker;
			String resultCode = reportingWorker.getHeaderInfo().get(0).getValue("resultCd");
			ArrayList<BlackboxStreamReportingEntry> body = reportingWorker.getBodyInfo();
			// The body is read only when the result code is "000" and at least one entry came
			// back; otherwise only the code is logged.
			if (resultCode.equals("000") && body != null && body.size() > 0) {
				// Logs the stream status, then the use and limit values joined by a slash.
				Logger.d(TAG, "blackbox.stream.reporting " + body.get(0).getValue(BlackboxStreamReportingEntry.FIELD_BLACKBOX_STREAM_STATUS)
						+ " " + body.get(0).getValue(BlackboxStreamReportingEntry.FIELD_BLACKBOX_USE_LIVE_VIEW)
						+ "/" + body.get(0).getValue(BlackboxStreamReportingEntry.FIELD_BLACKBOX_LIMIT_LIVE_VIEW));
			} else {
				Logger.d(TAG, "blackbox.stream.reporting " + resultCode);
			}
		}
	}

	@Override
	public void onListFailed(AbstractContentListWorker worker, ContentListRequest request) {
		// None of the failure callbacks retries or changes the exit, which exitLiveView has
		// already carried out.
		Logger.d(TAG, "onListFailed(" + worker + ", " + request + ")");
	}

	@Override
	public void onNetworkBlock(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d(TAG, "onNetworkBlock(" + worker + ", " + request + ")");
	}

	@Override
	public void onNetworkFailed(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d(TAG, "onNetworkFailed(" + worker + ", " + request + ")");
	}

	@Override
	public void onParsingException(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d(TAG, "onParsingException(" + worker + ", " + request + ")");
	}

	@Override
	public void onSessionExpired(AbstractContentListWorker worker, ContentListRequest request) {
		Logger.d(TAG, "onSessionExpired(" + worker + ", " + request + ")");
	}
}
