package com.pritabex.lima.player.mediaplayer;

/**
 * String values sent to mark stream start and stop and the front or rear position.
 */
public class StreamConst {

	// 스트림의 시작
	public static final String STREAM_START = "START";

	// 스트림의 종료
	public static final String STREAM_STOP = "STOP";

	// 스트림의 위치 ( 전면 )
	public static final String FRONT_POSITION = "F";

	// 스트림의 위치 ( 후면 )
	public static final String REAR_POSITION = "R";
}
