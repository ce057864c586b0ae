/*
 * Holds the event codes passed as the event argument of KCEventListen, two enums for cameras and
 * rotation, and the server addresses that HttpClient reads on every request.
 */
package com.valbelia.sdk;

public class KCBase {
	//事件
	public static final int TCP_CONNECT = 1;
	/**
	 * KCTcp reports TCP_CONNECT with param 0, and TCP_DISCONNECT with a param naming the cause.
	 */
	public static final int TCP_DISCONNECT = 2;
	public static final int CALL_REQUEST = 3;
	public static final int CALL_ALERT = 4;
	public static final int CALL_ANSWER = 5;
	public static final int CALL_OUTFAIL = 6;
	public static final int CALL_HANDUP = 7;
	public static final int CALL_INCOME = 8;
	public static final int CALL_ANETWORK = 9;
	public static final int CALL_VNETWORK = 10;
	public static final int CALL_AUDIO_MODE = 11;

	public enum CameraType {LOCAL, REMOTE, ALL}

	public enum RotateType {DEFAULT, RETATE_0, RETATE_90, RETATE_180, RETATE_270}

	//服务器地址：AMS_URL_ADDRESS 和 GET_URL_ADDRESS 由宿主设置，CS 和 RTPP 由 GetUrl 设置
	public static String AMS_URL_ADDRESS = "";
	/**
	 * HttpClient appends the query directly, so each address must end with "?".
	 */
	public static String GET_URL_ADDRESS = "";
	public static String CS_URL_ADDRESS = "";
	public static String RTPP_URL_ADDRESS = "";
}
