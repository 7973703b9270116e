/*
 * Pulls frames from a stream URL with an FFmpeg grabber on the thread that calls run. Each decoded
 * picture goes to one of a pool of renderer threads, which convert it to a bitmap and draw it on a
 * surface view. Audio samples go into a ring of buffers that a separate player thread writes to an
 * AudioTrack. Recording to an MP4 in the Pictures folder is driven by a state field: the public
 * start and stop methods only move that state, and the grab loop does the recorder work as frames
 * arrive. Progress, failures, recording changes and stream end are posted to an optional Handler.
 * Call the setters, then run on its own thread; the grab, render and audio loops all poll the
 * shared running flag that stop clears.
 */
package com.pritabex.lima.common;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.common.widget.DrawSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.bytedeco.javacpp.avutil;
import org.bytedeco.javacpp.opencv_core;
import org.bytedeco.javacpp.opencv_imgproc;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacv.RTMP;

public class VideoRunnable implements Runnable 
{
	
	/**
	 * Resolved once, when the class loads, so every recording lands in the same Pictures
	 * directory.
	 */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	private static final String picturesDir = externalStorageDir + "/Pictures/";
	
	/**
	 * These codes go out as msg.what, and most carry channelId in arg1. For STREAM_FAIL, arg2
	 * tells where it failed: -1 and -2 for the RTMP check, -3 for grabber start, -4 for an early
	 * stream end. STREAM_TIME_UPDATED instead carries whole seconds and leftover milliseconds.
	 */
	public static final int STREAM_START                = 2;
	public static final int STREAM_SUCCESS              = 1;	  
	public static final int STREAM_FAIL                 = 0;
	public static final int STREAM_TIME_UPDATED         = 3;
	public static final int STREAM_FIRST_FRAME_DRAWED   = 5;
	public static final int STREAM_END                  = 4;	
	public static final int STREAM_RECORD_START         = 10;
	public static final int STREAM_RECORD_STOP          = 11;
	
	/**
	 * One slot of the audio ring. sampleType says which array holds the data. The arrays are kept
	 * between uses and replaced only when the sample count changes.
	 */
	class SampleBuffer 
	{
		public static final int TYPE_BYTE  = 0;
		public static final int TYPE_SHORT = 1;
		public static final int TYPE_INT   = 2;
		public static final int TYPE_FLOAT = 3;
		
		byte[]  bytes  = null;	
		short[] shorts = null;
		int[]   ints   = null;
		float[] floats = null;
		
		int sampleType = TYPE_SHORT;
		int format = 0;
		int channelCount = 0;
	}
	
	/**
	 * Consumer side of the audio ring: it plays slot readIndex % bufferCount whenever the grab
	 * loop's writeIndex is ahead of readIndex.
	 */
	class AudioPlayer implements Runnable 
	{
		
		int sampleRate = 0;
		int channels = 0;
		/**
		 * Set only after the AudioTrack is playing; the grab loop drops audio frames until then,
		 * so nothing is queued before the track exists.
		 */
		boolean playing = false;

		/**
		 * Short pause so the polling loops don't spin at full CPU while waiting for data.
		 */
		private void sleepBriefly() 
		{
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) { e.printStackTrace(); }
		}

		@Override
		public void run() 
		{
			int format = AudioFormat.ENCODING_PCM_16BIT;
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); // raise to audio priority
			// The channel count is the value the grab loop assigned to channels: mono for planar
			// formats, whose first plane alone is queued.
			int channelConfig = (channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO);
			
			// The track buffer is the platform minimum for this rate, channel layout and 16-bit
			// PCM.
			int size = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
			AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, size, AudioTrack.MODE_STREAM);
			audioTrack.play();
			
			playing = true;
			
			short[] buffer = null;
			
			while (running) 
			{
				// The two indexes are plain ints that the grab thread and this thread share
				// without locking.
				if ((writeIndex > readIndex)) 
				{
					SampleBuffer sampels = sampleBuffers.get(readIndex % bufferCount);
					switch (sampels.sampleType) 
					{
						// When audioPlay is off, the slot is still consumed but nothing is
						// written; the short sleep takes the place of the write.
						case SampleBuffer.TYPE_BYTE:
							{
								// continue skips readIndex++, so an empty slot is checked again on
								// the next pass instead of being skipped.
								if (sampels.bytes == null) {
									sleepBriefly();
									continue;
								}
								// write byte buffer ...
								if (audioPlay) audioTrack.write(sampels.bytes, 0, sampels.bytes.length);
								else sleepBriefly();
							}
							break;
							
						case SampleBuffer.TYPE_SHORT:
							{
								if (sampels.shorts == null) {
									sleepBriefly();
									continue;
								}
								// write short buffer ...								
								if (audioPlay) audioTrack.write(sampels.shorts, 0, sampels.shorts.length);
								else sleepBriefly();
							}
							break;
							
						// 32-bit integer slots are consumed without producing any output.
						case SampleBuffer.TYPE_INT:
							{
								// ... skip ...
							}
							break;
							
						case SampleBuffer.TYPE_FLOAT:
							{
								if (sampels.floats == null) {
									sleepBriefly();
									continue;
								}
								// transform float buffer to short buffer ...
								if (buffer == null) buffer = new short[sampels.floats.length];
								// The conversion buffer is reused and reallocated only when the
								// sample count changes.
								if (buffer.length != sampels.floats.length)
									buffer = new short[sampels.floats.length];
								for (int i=0; i < sampels.floats.length; i++) {
									float v = sampels.floats[i];
									// Clamp to [-1, 1], then scale to 16-bit. For example, 0.5
									// becomes 16383 (0.5*32767 truncated), and 1.5 clamps to
									// 32767.
									if (v < -1.0f) v = -1.0f;
									if (v > 1.0f) v = 1.0f;
									buffer[i] = (short)(v*Short.MAX_VALUE);
								}
								// write short buffer ...								
								if (audioPlay) audioTrack.write(buffer, 0, buffer.length);
								else sleepBriefly();
							}
							break;
					}
					readIndex++;
					// Resets to zero if the increment overflows; the writer resets writeIndex the
					// same way.
					if (readIndex < 0) readIndex = 0;
				}
				else {
					sleepBriefly();
				}
			}
			
			playing = false;

			// Reached only after running goes false; the track is then stopped and released on
			// this thread.
			audioTrack.stop();
			audioTrack.release();
			
		}
	}
	
	/**
	 * A one-image mailbox: the grab loop fills image only while it is null, and this thread nulls
	 * it after drawing, so null means free.
	 */
	class VideoFrameRenderer implements Runnable 
	{
		public opencv_core.IplImage image = null;
		public long timestamp = 0;

		@Override
		public void run() 
		{
			// Allocated from the first image's size and reused for every later frame.
			opencv_core.IplImage rgbaImage = null;
			while (running) {
				if (image != null && videoView != null) 
				{
					int w = image.width();
					int h = image.height();
					if (rgbaImage == null) 
						rgbaImage = opencv_core.IplImage.create(w, h, opencv_core.IPL_DEPTH_8U, 4);
					
					// Converts BGR to RGBA, matching the byte order ARGB_8888 bitmaps keep in
					// memory, so copyPixelsFromBuffer can copy the bytes directly.
					opencv_imgproc.cvCvtColor(image, rgbaImage, opencv_imgproc.CV_BGR2RGBA);
					Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(rgbaImage.getByteBuffer());
					// timestamp is the grab loop's sequential frame number, so 0 marks the first
					// frame handed out. That frame sends STREAM_START before drawing and
					// STREAM_FIRST_FRAME_DRAWED, with its size, after drawing.
					if (timestamp == 0 && eventHandler != null) {
						Message msg = eventHandler.obtainMessage(STREAM_START, channelId, 0, 0);
						eventHandler.sendMessage(msg);
					}
					videoView.Draw(bitmap, timestamp);
					bitmap.recycle();
					// Releasing and nulling the image frees this renderer for the next frame.
					image.release();
					image = null;
					if (timestamp == 0 && eventHandler != null) 
						Message.obtain(eventHandler, STREAM_FIRST_FRAME_DRAWED, bitmap.getWidth(), bitmap.getHeight()).sendToTarget();
				} 
				else {
					try { Thread.sleep(3); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
			
			if (rgbaImage != null) 
				rgbaImage.release();
		}
	}
	
	private String streamUrl = null;
	private String streamFormat = "rtsp";
	
	/**
	 * Holds bufferCount slots, created in run and cleared when run ends.
	 */
	private ArrayList<SampleBuffer> sampleBuffers = new ArrayList<SampleBuffer>();
	private int bufferCount = 60;
	/**
	 * If the writer gets more than maxLag slots ahead, it jumps back to readIndex. For example,
	 * with read at 100 and write at 141, write restarts at 100 and the unread samples are
	 * overwritten.
	 */
	private int maxLag = 40;
	private int writeIndex = 0;
	private int readIndex = 0;
	
	private DrawSurfaceView videoView = null;	
	private boolean running = true;	
	private Handler eventHandler = null;
	private int channelId = 0;
	
	private boolean audioPlay = true;
	
	private boolean rtmpEnabled = false;
	
	public void setAudioPlay(boolean enable) 
	{
		this.audioPlay = enable;
	}
	
	/**
	 * Number of renderer threads run starts; change it with setMaxThread before run.
	 */
	private long maxThreads = 10;
	
	private FFmpegFrameRecorder recorder = null;         		
	private int audioChannels   = 0;
	private int audioSampleRate = 0;
	
	/**
	 * Captured from the grabber on the first video frame; startRecording sizes the recorder from
	 * them.
	 */
	private double frameRate = 0;
	private int frameWidth = 0;
	private int frameHeight = 0;
		
	/**
	 * Formats the current time as yyyyMMdd-HHmmss, which becomes the recording's file name.
	 */
	private String formatTimestamp() {
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.KOREA);
		return sdf.format(date);
	}
	
	private String recordFilePath;
	private String buildRecordPath() {
		return String.format("%s%s.mp4", picturesDir, formatTimestamp());
	}

	private void scanRecordedFile() {
		MediaScanner.newInstance(DashcamApplication.getContext()).mediaScanning("file://" + recordFilePath);		
	}

	/**
	 * Returns null before any recording, after a recording stops, and after a failed start.
	 */
	public String getRecordFileName() 
	{
		return recordFilePath;
	}
	
	/**
	 * NONE to START on request, START to RECORDING once the recorder opens, RECORDING to END on
	 * request, and END back to NONE after the file is closed.
	 */
	private enum RecordState 
	{
		NONE, START, RECORDING, END, 
	}
	
	private RecordState state = RecordState.NONE;
	
	/**
	 * Runs only in START. It creates the recorder from the stream properties captured earlier,
	 * then moves to RECORDING, or back to NONE if recorder.start threw.
	 */
	private void startRecording() 
	{		
		if (state != RecordState.START) return;
		
		recordFilePath = buildRecordPath();
		
		// audioChannels and audioSampleRate are still 0 if no audio frame has been seen yet.
		recorder = new FFmpegFrameRecorder(recordFilePath, frameWidth, frameHeight, audioChannels);		
		recorder.setFormat("mp4");
		recorder.setFrameRate(frameRate);
		recorder.setSampleRate(audioSampleRate);
		
		try {
			recorder.start();
		} catch (FrameRecorder.Exception e) {
			e.printStackTrace();
			try {
				recorder.release();
			} catch (FrameRecorder.Exception e2) { e2.printStackTrace(); }
			recorder = null;
			recordFilePath = null;
			state = RecordState.NONE;
			return;
		}
		
		if (eventHandler != null) {
			Message msg = eventHandler.obtainMessage(STREAM_RECORD_START, channelId, 0, 0);
			eventHandler.sendMessage(msg);
		}
		state = RecordState.RECORDING;
	}

	/**
	 * Does something only in END with a live recorder. It closes the file, scans it, reports
	 * STREAM_RECORD_STOP and returns to NONE.
	 */
	private void stopRecording() 
	{
		if (recorder == null) return;
		if (state != RecordState.END) return;
		
		try {
			recorder.stop();
			recorder.release();
		} catch (FrameRecorder.Exception e) { e.printStackTrace(); }
		// Cleared even if stop or release threw, so a new recording can begin.
		recorder = null;

		scanRecordedFile();
		recordFilePath = null;
		
		if (eventHandler != null) {
			Message msg = eventHandler.obtainMessage(STREAM_RECORD_STOP, channelId, 0, 0);
			eventHandler.sendMessage(msg);
		}
		state = RecordState.NONE;
	}

	/**
	 * Only requests a recording; the grab loop creates the recorder on the next frame it gets.
	 */
	public void startSimpleRecording() 
	{
		if (state != RecordState.NONE) return;
		state = RecordState.START;
	}
	
	public void stopSimpleRecording() 
	{
		// Ignored unless already RECORDING, so a stop asked for while still in START has no
		// effect.
		if (state != RecordState.RECORDING) return;
		state = RecordState.END;
	}
	
	/**
	 * currentMsec follows each video frame's grabber timestamp (microseconds divided by 1000).
	 * durationMsec is read from the stream length and stays 0 while that length is unknown.
	 */
	public int currentMsec = 0;
	public int durationMsec = 0;
	
	@Override
	public void run() 
	{
		// When rtmpEnabled is set, RTMP.init runs on the URL first. Any result other than 4 ends
		// run with STREAM_FAIL.
		if (rtmpEnabled) 
		{
			if (streamFormat.equalsIgnoreCase("flv")) 
			{
				int ret = RTMP.init(streamUrl, "");
				if (ret != 4) {
					if (eventHandler != null) {
						Message msg = eventHandler.obtainMessage(STREAM_FAIL, channelId, -1, 0);
						eventHandler.sendMessage(msg);
					}
					return;
				}
			} 
			else if (streamFormat.equalsIgnoreCase("rtsp")) 
			{
				int ret = RTMP.init(streamUrl, "");
				if (ret != 4) {
					if (eventHandler != null) {
						Message msg = eventHandler.obtainMessage(STREAM_FAIL, channelId, -2, 0);
						eventHandler.sendMessage(msg);
					}
					return;
				}
			}
		}

		
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(streamUrl);
		grabber.setFormat(streamFormat);
		
		ArrayList<Thread> threads = new ArrayList<Thread>();
		ArrayList<VideoFrameRenderer> renderers = new ArrayList<VideoFrameRenderer>();
		// Renderer threads start before the grabber opens and poll until running is cleared.
		for (int i=0; i < maxThreads; i++) {
			VideoFrameRenderer render = new VideoFrameRenderer();
			Thread t = new Thread(render);
			t.start();
			threads.add(t);
			renderers.add(render);
		}
		
		for (int i=0; i < bufferCount; i++) {
			sampleBuffers.add(new SampleBuffer());
		}

		try {
			grabber.start();
			if (eventHandler != null) {
				Message msg = eventHandler.obtainMessage(STREAM_SUCCESS, channelId, 0, 0);
				eventHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (eventHandler != null) {
				Message msg = eventHandler.obtainMessage(STREAM_FAIL, channelId, -3, 0);
				eventHandler.sendMessage(msg);
			}
			
			return;
		}
		
		// Starts at -1 so the first video frame always sends a time update.
		int currentSec = -1;
		int threadIndex = 0;
		int grabFailCount = 0;
		long frameIndex = 0;
		AudioPlayer audioPlayer = null;
		Thread audioThread = null;
				
		while (running) 
		{
			try {
				
				Frame frame = null;
				// While paused, frame stays null and the loop sleeps 100 ms; paused passes are not
				// counted as failed grabs.
				if (paused) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) { e.printStackTrace(); }
				}
				else frame = grabber.grabFrame();
				
				if (frame != null) {
					
					if (durationMsec == 0) 
						durationMsec = (int)(grabber.getLengthInTime()/1000);
					
					// The recording state is advanced per grabbed frame, so both audio and video
					// frames are recorded.
					switch (state) {
						case START: startRecording(); break;
						case RECORDING: recorder.record(frame); break;	
						case END: stopRecording(); break;
						default: break;
					}
					
					grabFailCount = 0;
					
					if (frame.image != null) 
					{
						long timestamp = grabber.getTimestamp();
						// Sends one update per new second. For example, timestamp 12,345,678 µs
						// gives currentSec 12 and arg2 345678/1000 = 345 ms.
						if (currentSec != (int)(timestamp/1000000)) {
							currentSec = (int)(timestamp/1000000);
							if (eventHandler != null) {
								Message.obtain(eventHandler, STREAM_TIME_UPDATED, currentSec, (int)(timestamp%(1000*1000)/1000)).sendToTarget();
							}
						}

						this.currentMsec = (int)(timestamp/1000);						
						// Round-robin search starting at threadIndex for a free renderer, which
						// gets its own clone of the image. If all maxThreads renderers are busy,
						// this frame is not drawn.
						for (int i=0; i < maxThreads; i++) 
						{
							VideoFrameRenderer render = renderers.get(threadIndex);
							if (frameIndex == 0) { 
								frameRate = grabber.getFrameRate();
								frameWidth = grabber.getImageWidth();
								frameHeight = grabber.getImageHeight();
							}
							if (render.image != null) {
								threadIndex++;
								if (threadIndex >= maxThreads)
									threadIndex = 0;
								continue;
							}
							render.image = frame.image.clone();
							// Sequential number rather than time; the renderer treats 0 as the
							// first frame.
							render.timestamp = frameIndex++;
							threadIndex++;
							if (threadIndex >= maxThreads)
								threadIndex = 0;
							break;
						}
					}
					else 
					{
						// The raw AVFrame supplies the sample format that picks the copy below.
						final avutil.AVFrame audioFrame = (avutil.AVFrame)frame.opaque;
						if (audioPlayer == null) {
							audioPlayer = new AudioPlayer();
							audioPlayer.sampleRate = grabber.getSampleRate();
							// Planar audio has one buffer per channel and only the first is
							// queued, so the player opens mono; interleaved audio uses the frame's
							// channel count.
							audioPlayer.channels = (frame.samples.length > 1 ? 1 : frame.audioChannels);
							audioThread = new Thread(audioPlayer);
							audioThread.start();
							audioChannels   = frame.audioChannels;
							audioSampleRate = grabber.getSampleRate();
						}
						
						if (!audioPlayer.playing) continue;
						
						if ((writeIndex - readIndex) > maxLag) {
							writeIndex = readIndex;
						}
						
						SampleBuffer sampels = sampleBuffers.get(writeIndex % bufferCount);
						final int sampleFormat = audioFrame.format();
						sampels.format = sampleFormat;
						sampels.channelCount = frame.audioChannels;
						// Capacity of the first buffer in its own element units, such as shorts
						// for S16, so each array holds that many samples.
						int length = frame.samples[0].capacity();
						switch (sampleFormat) 
						{
							case avutil.AV_SAMPLE_FMT_U8:
							case avutil.AV_SAMPLE_FMT_U8P:
							{
								sampels.sampleType = SampleBuffer.TYPE_BYTE;
								if (sampels.bytes == null) sampels.bytes = new byte[length];
								if (sampels.bytes.length != length) sampels.bytes = new byte[length];
								((ByteBuffer)frame.samples[0]).get(sampels.bytes);
							}
							break;
						
							case avutil.AV_SAMPLE_FMT_S16:
							case avutil.AV_SAMPLE_FMT_S16P:
							{
								sampels.sampleType = SampleBuffer.TYPE_SHORT;
								if (sampels.shorts == null) sampels.shorts = new short[length];
								if (sampels.shorts.length != length) sampels.shorts = new short[length];
								((ShortBuffer)frame.samples[0]).get(sampels.shorts);
							}
							break;
							
							case avutil.AV_SAMPLE_FMT_S32:
							case avutil.AV_SAMPLE_FMT_S32P:
							{
								sampels.sampleType = SampleBuffer.TYPE_INT;
								if (sampels.ints == null) sampels.ints = new int[length];
								if (sampels.ints.length != length) sampels.ints = new int[length];
								((IntBuffer)frame.samples[0]).get(sampels.ints);
							}
							break;
							
							case avutil.AV_SAMPLE_FMT_FLT:
							case avutil.AV_SAMPLE_FMT_FLTP:		
							{
								sampels.sampleType = SampleBuffer.TYPE_FLOAT;
								if (sampels.floats == null) sampels.floats = new float[length];
								if (sampels.floats.length != length) sampels.floats = new float[length];
								((FloatBuffer)frame.samples[0]).get(sampels.floats);
							}
							break;
							
							// Double formats only set the type; the slot keeps its earlier floats
							// array, or null, in which case the player waits on it.
							case avutil.AV_SAMPLE_FMT_DBL:
							{
								sampels.sampleType = SampleBuffer.TYPE_FLOAT;
							}
							break;
							
							case avutil.AV_SAMPLE_FMT_DBLP:
							{
								sampels.sampleType = SampleBuffer.TYPE_FLOAT;
							}
							break;
							
						}

						writeIndex++;

						if (writeIndex < 0) {
							writeIndex = 0;
						}
					}
				}
				else 
				{
					// Counts consecutive empty grabs; any real frame resets the count to 0.
					if (!paused) grabFailCount++;
					// give up after 30 consecutive empty grabs ...
					Log.d("VR", "null=" + grabFailCount + " max=" + (1 * 30));
					if (grabFailCount < (1 * 30)) continue;
					// detect abnormal stream ends ...
					boolean abnomalStreamEndDetected = 
					    	(grabber.getLengthInFrames() == 0                            ) || 
					    	!(grabber.getLengthInFrames() - grabber.getFrameNumber() < 1 * grabber.getFrameRate());
					// A normal end needs a known length and less than one second of frames left.
					// Example: 900 frames at 30 fps, at frame 880, leaves 20 < 30, so STREAM_END.
					// At frame 600, or with length 0, it is STREAM_FAIL -4.
					if (!abnomalStreamEndDetected) { // mark normal stream end
						if (eventHandler != null) {
							Message.obtain(eventHandler, STREAM_END, 0, 0).sendToTarget();
						}
					}
					else { // stream stopped before its end
						if (eventHandler != null) {
							Message msg  = eventHandler.obtainMessage(STREAM_FAIL, channelId, -4, 0);
							eventHandler.sendMessage(msg);
						}
					}
					break;
				}
			}
			catch (Exception e) {
				// Errors in one pass are logged and the loop goes on to the next grab.
				e.printStackTrace();
			}
		}
		
		// Closes any recording still open, so the MP4 is finished and scanned.
		if (recorder != null) {
			state = RecordState.END;
			stopRecording();
		}
		
		try {
			grabber.stop();
			grabber.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Renderer and audio loops end only when running is false, so after a stream end these
		// joins return once stop is called.
		for (int i=0; i < maxThreads; i++) {
			Thread t = threads.get(i);
			if (t != null) {
				try {
					t.join();
				} catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
		threads.clear();
		renderers.clear();
		
		if (audioThread != null) {
			try {
				audioThread.join();
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
		sampleBuffers.clear();
	}

	public void setChannelID(int ch) {
		channelId = ch;
	}
	
	public void setEventHandler(Handler handler) {
		eventHandler = handler;
	}
	
	public void setMaxThread(int count) { maxThreads = count; }
	public void setStreamFormat(String fmt) { streamFormat = fmt; }
	public void setStreamUrl(String strem_url) { streamUrl = strem_url; }
	public void setVideoView(DrawSurfaceView video_view) { videoView = video_view; }
	
	public boolean isPaused() {
		return paused;
	}
	
	private boolean paused = false;
	
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}
	
	/**
	 * Clearing running ends the grab, renderer and audio loops at their next check.
	 */
	public void stop() {
		running = false;
		paused = false;
	}
	
}
