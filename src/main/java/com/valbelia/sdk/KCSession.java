/*
 * Runs one softphone session for an Android SDK on top of the UGoManager engine. It covers account
 * login and server discovery over HTTP, a TCP link to a CS server, calls, ringing, video rendering
 * and codec settings, and turning engine events into KCEventListen callbacks. Init sets mKCContext
 * and starts the engine. Login then starts a worker thread that runs LoginAMS, GetUrl and GetCS in
 * turn, pushes settings with UpdateParam, connects the TCP link and measures RTPP servers. Engine
 * events arrive in eventCallback and go out to the listeners in mEventListen, while packets the
 * engine wants sent arrive in sendCallback and reach mKCTcp through a single-thread executor.
 * UpdateParam, SetCodec, SetEncoderPara, SwitchVideo and UpdateRtppParam each read a structure of
 * the UGoAPIParam singleton from the engine, edit some fields and write it back, so fields they
 * leave alone keep the engine's values.
 */
package com.valbelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gl.softphone.EncodeConfig;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.gl.softphone.VideoEncParam;
import com.valbelia.sdk.http.HttpClient;
import com.valbelia.sdk.listen.KCEventListen;
import com.valbelia.sdk.tcp.KCTcp;
import com.valbelia.sdk.util.KCCrash;
import com.valbelia.sdk.util.KCFile;
import com.valbelia.sdk.util.KCLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.videoengine.ViERenderer;
import org.webrtc.videoengine.VideoCaptureAndroid;

/**
 * Implements the engine callback interface so that Init can register this instance. Only
 * eventCallback and sendCallback do real work. The audio, trace, screenshot, media-processing and
 * crypto hooks near the end return 0 or have empty bodies.
 */
public class KCSession implements UGoManager.IUGoCallbacks{
	/**
	 * Stays null until Init stores the context. StartRinging, readAudioFile (through
	 * StartCallRinging) and UpdateParam dereference it, so none of them can run before Init.
	 */
	public Context mKCContext = null;
	//TCP
	private int nCSIndex = 0;
	/**
	 * Gate for the TCP link: at 0, TcpConnect, NextTcpConnect and TcpDisConnect do nothing. The
	 * login worker sets it to 1 inside the instance lock, while Login (through LoginOut) and
	 * LoginOut set it back to 0.
	 */
	private int m_nLoad = 0;
	//AMS
	private String m_strLocalIp = "";
	/**
	 * These four hold the Login arguments for the worker thread's HTTP calls. The client id also
	 * keys GetUrl, GetCS and GetRTPP, and it becomes the engine uid in UpdateParam.
	 */
	private String m_strSid = "";
	private String m_strToken = "";
	private String m_strClientId = "";
	private String m_strClientPwd = "";
	/**
	 * Filled from a successful AMS response. A key missing from a later response leaves the value
	 * from an earlier login in place. m_phone and m_name are copied into the engine config by
	 * UpdateParam.
	 */
	private String m_phone = "";
	private String m_ssid = "";
	private String m_uid = "";
	/**
	 * Public, and read with get().toString() rather than getString, so a number in the JSON is
	 * kept in its text form too.
	 */
	public String m_im_ssid = "";
	private String m_name = "";
	private String m_forwardnumber = "";
	/**
	 * Each entry is a "host:port" string that TcpConnect splits on ':'. GetCS clears and refills
	 * this list and stunService.
	 */
	private ArrayList<String> csService = new ArrayList<String>();
	private ArrayList<String> rtppService = new ArrayList<String>();
	/**
	 * Only the first entry is used, as the engine's stun_server; an empty list gives an empty
	 * server string.
	 */
	private ArrayList<String> stunService = new ArrayList<String>();
	/**
	 * Public listener list. Events go to listeners in the order they were added. ArrayList allows
	 * duplicates, so a listener added twice gets each event twice, and RemoveCallBack removes one
	 * occurrence per call.
	 */
	public ArrayList<KCEventListen> mEventListen = new ArrayList<KCEventListen>();
	/**
	 * Flags read by the login worker's loop: bLogin marks a pending attempt, and bLoginExit ends
	 * the loop. LoginOut also sets bLoginExit.
	 */
	private boolean bLogin = false;
	private boolean bLoginExit = false;
	/**
	 * The current login worker. Before connecting, a worker compares itself with this field, so a
	 * worker that LoginOut or a new Login has replaced stops without opening a link.
	 */
	private Thread mLoginThread = null;
	private KCTcp mKCTcp = new KCTcp();
	/**
	 * A single worker thread, so packets from sendCallback are handed to mKCTcp one at a time and
	 * in the order they were queued.
	 */
	private ExecutorService mSendExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Created in StartRinging and released in StopRinging; both methods are synchronized, so they
	 * never run at the same time on this instance.
	 */
	private Vibrator mVibrator = null;
	private MediaPlayer mRingerPlayer = null;
	/**
	 * mActivity and the views below stay null until InitVideo. SwitchLayout, StartVideo with
	 * bForce, and OpenVideo dereference the views.
	 */
	private Activity mActivity = null;
	private RelativeLayout mLocalLayout = null;
	private RelativeLayout mRemoteLayout = null;
	private SurfaceView mLocalView = null;
	private SurfaceView mRemoteView = null;
	/**
	 * Holds the 40-second auto-hangup timer while a call is being set up; null when no timer is
	 * pending.
	 */
	private Timer mTimer = null;
	/**
	 * Call id of the latest call, taken from the engine's JSON params. It is the text passed to
	 * listeners on CALL_REQUEST, CALL_ALERT and CALL_ANSWER, and it keeps its old value when a new
	 * event carries no callid.
	 */
	private String strCallId = "";
	/**
	 * Set by eventCallback: 1 while an outgoing call is connecting or ringing, 2 on an incoming
	 * call, 3 once answered.
	 */
	private int nCallStatus = 0;
	/**
	 * When true, eventCallback logs reason, message and param for the network, pass, transport,
	 * conference, DTMF and video events; it starts false.
	 */
	private boolean bLogShow = false;
	/**
	 * True means the engine's local window is mRemoteView and its remote window is mLocalView.
	 * SwitchLayout keeps it up to date, and StartVideo reads it when bForce is set.
	 */
	private boolean bCurBig = false;
	/**
	 * Stops any pending timer first, so at most one hangup is scheduled. Each call restarts the
	 * full 40000 ms. Example: a connecting event at 0 s and a ringing event at 5 s give a hangup
	 * at 45 s, unless an answer, failure or hangup event stops the timer first. The hangup runs on
	 * the Timer's own thread.
	 */
	private void startCallTimer(){
		stopCallTimer();
		if(mTimer == null){
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				public void run() {
					Hangup();
				}
			}, 40000);	
		}
	}
	/**
	 * After cancel, a java.util.Timer cannot schedule new tasks. Setting the field to null makes
	 * startCallTimer build a fresh Timer next time.
	 */
	private void stopCallTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer= null;
		}
	}
	//////////////////////////////////////////////////////////////////////////////////////
	//BASE
	void Init(Context context)
	{
		// Steps run in this order: store the context, give mKCTcp a back-reference, create the SDK
		// folder, set up crash handling, register this object as the engine callback, then load
		// the media engine, hand it the context, initialise it and turn on its debug log to a file
		// under external storage.
		mKCContext = context;
		mKCTcp.mKCSession = this;
		KCFile.CreateFolder();
		KCCrash.getInstance().Init();
		UGoManager.getInstance().pub_UGoCallbacks(this);
		UGoManager.getInstance().pub_UGoLoadMediaEngine();
		UGoManager.getInstance().pub_setAndroidContext(context);
		UGoManager.getInstance().pub_UGoInit();
		UGoManager.getInstance().pub_UGoDebugEnabled(true, Environment.getExternalStorageDirectory().getAbsolutePath() + "/sinuRTC/ugo_log.txt");
	}
	/**
	 * Destroys only the engine. The login worker, TCP link, call timer, ringing and executor are
	 * not touched here.
	 */
	void Free()
	{
		UGoManager.getInstance().pub_UGoDestroy();
	}
	void AddCallBack(KCEventListen mKCEventListen)
	{
		mEventListen.add(mKCEventListen);
	}
	/**
	 * Counts entries, duplicates included.
	 */
	int CountCallBack()
	{
		return mEventListen.size();
	}
	void RemoveCallBack(KCEventListen mKCEventListen)
	{
		mEventListen.remove(mKCEventListen);
	}
	/**
	 * Returns at once; the worker does the slow work. LoginOut runs first, so an earlier worker
	 * and link are stopped before the new credentials are stored. Failures reach listeners as
	 * TCP_DISCONNECT with code 1 (AMS login), 2 (URL fetch) or 3 (CS list fetch). A successful
	 * attempt sends no event from this method.
	 */
	void Login(String strSid, String strToken,String strClientId, String strClientPwd)
	{
		LoginOut();
		m_strSid = strSid;
		m_strToken = strToken;
		m_strClientId = strClientId;
		m_strClientPwd = strClientPwd;
		m_nLoad = 0;
		bLogin = true;
		bLoginExit = false;
		mLoginThread = new Thread(new Runnable() {
			@Override
			public void run() {
				KCLog.e("LoginThread start");
				// The loop body runs once: bLoginExit is set to true at its end, so each Login
				// makes a single attempt and another Login call is needed to retry.
				while(bLoginExit == false){
					if(bLogin == true){
						// A null local IP falls back to the loopback address, so later string use
						// never sees null.
						String ip = HttpClient.GetLocalIP();
						if(ip != null){
							m_strLocalIp = ip;
						}else{
							m_strLocalIp = "127.0.0.1";
						}
						// Each step runs only if the one before it returned true; the first step
						// to fail decides which failure code listeners get.
						if(LoginAMS() == true){
							if(GetUrl() == true){
								if(GetCS() == true){
									// The engine gets its uid, phone, stun server and codec
									// settings here, before the TCP link is started in the block
									// below.
									UpdateParam();
									// m_nLoad must be 1 before TcpConnect, because TcpConnect,
									// NextTcpConnect and TcpDisConnect do nothing while it is 0.
									// A thread that LoginOut has replaced stops here unconnected.
									synchronized(KCSession.this){
										if(mLoginThread != Thread.currentThread())
											break;
										m_nLoad = 1;
										TcpConnect();
									}
									// RTPP discovery runs after the link has started, so its pings
									// (ten per address, one after another) don't hold up the
									// connection. A failed GetRTPP leaves the engine's RTPP list
									// as it was.
									if(GetRTPP() == true){
										UpdateRtppParam();
									}
								}else{
									// Listeners are called on the login worker thread, not on the
									// caller's thread.
									for(int i = 0; i < mEventListen.size(); i++){
										mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT, 3, 0, "CS服务器地址获取失败");
									}
								}
							}else{
								for(int i = 0; i < mEventListen.size(); i++){
									mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT, 2, 0, "服务器地址获取失败");
								}
							}
						}else{
							for(int i = 0; i < mEventListen.size(); i++){
								mEventListen.get(i).CallBackFunc(KCBase.TCP_DISCONNECT, 1, 0, "AMS认证失败");
							}
						}
						bLogin = false;						
					}
					bLoginExit = true;
				}
				KCLog.e("LoginThread stop");
			}
		});
		mLoginThread.start();		
	}
	/**
	 * Synchronized on the instance, like the worker's connect block, so a worker can't connect
	 * between these steps. TcpDisConnect must run while m_nLoad is still 1, because it does
	 * nothing at 0; setting m_nLoad first would leave the link open. Clearing mLoginThread makes
	 * any running worker break out before it connects.
	 */
	synchronized void LoginOut()
	{
		TcpDisConnect();
		if(mLoginThread != null){
			bLoginExit = true;
			mLoginThread.interrupt();
			mLoginThread = null;
		}
		m_nLoad = 0;
	}
	//////////////////////////////////////////////////////////////////////////////////////
	void TcpConnect()
	{
		// Takes the entry at nCSIndex, wrapping the index to 0 when it is past the end. Example:
		// with 3 entries and nCSIndex 3, it uses entry 0. An entry must contain ':' followed by a
		// decimal port: without ':' the split leaves one element and mCsTemp[1] throws, and a
		// non-numeric port throws NumberFormatException. An empty list does nothing.
		if(m_nLoad == 1){
			int nCnt = csService.size();
			if(nCnt > 0){
				if(nCSIndex >= nCnt)
					nCSIndex = 0;
				String strCs = csService.get(nCSIndex);
				String[] mCsTemp = strCs.split(":");
				String address = mCsTemp[0];
				int port = Integer.parseInt(mCsTemp[1]);
				mKCTcp.Start(address, port);					
			}
		}
	}
	/**
	 * Moves on to the next CS address and connects. Example with two entries: index 0, then 1,
	 * then 2, which TcpConnect wraps to 0.
	 */
	void NextTcpConnect(){
		if(m_nLoad == 1){
			nCSIndex++;
			TcpConnect();
		}
	}
	private void TcpDisConnect()
	{
		if(m_nLoad == 1){
			mKCTcp.Stop();
		}
	}
	/**
	 * Only all-digit strings are dialled (see isNumber); anything else returns false without
	 * touching the engine. An audio call uses mode 6 with the number as uid, or mode 4 with it as
	 * phone when bCallPhone is set. A video call always uses mode 6 with uid and ignores
	 * bCallPhone. True means pub_UGoDial returned 0. The shared dial structure is overwritten on
	 * each call.
	 */
	boolean Dialing(String strDialing, boolean bVideo, boolean bCallPhone)
	{
		KCLog.e("Dialing start = " + strDialing);
		if(isNumber(strDialing) == true){
			if(bVideo == false){
				UGoAPIParam.getInstance().stCallDialPara.mode = 6;
				UGoAPIParam.getInstance().stCallDialPara.phone = "";
				UGoAPIParam.getInstance().stCallDialPara.uid = strDialing;
				UGoAPIParam.getInstance().stCallDialPara.video_enable = 0;
				UGoAPIParam.getInstance().stCallDialPara.ucalltype = 0;
				UGoAPIParam.getInstance().stCallDialPara.userdata = "";
				if(bCallPhone == true){
					UGoAPIParam.getInstance().stCallDialPara.mode = 4;
					UGoAPIParam.getInstance().stCallDialPara.uid = "";
					UGoAPIParam.getInstance().stCallDialPara.phone = strDialing;
				}				
				if(UGoManager.getInstance().pub_UGoDial(UGoAPIParam.getInstance().stCallDialPara, 0) == 0){
					KCLog.e("Dialing audio ok");
					return true;
				}
			}else{
				UGoAPIParam.getInstance().stCallDialPara.mode = 6;
				UGoAPIParam.getInstance().stCallDialPara.phone = "";
				UGoAPIParam.getInstance().stCallDialPara.uid = strDialing;
				UGoAPIParam.getInstance().stCallDialPara.video_enable = 1;
				UGoAPIParam.getInstance().stCallDialPara.ucalltype = 0;
				UGoAPIParam.getInstance().stCallDialPara.userdata = "";
				if(UGoManager.getInstance().pub_UGoDial(UGoAPIParam.getInstance().stCallDialPara, 0) == 0){
					KCLog.e("Dialing video ok");
					return true;
				}				
			}
		}
		KCLog.e("Dialing stop");
		return false;
	}
	/**
	 * True when the engine's answer call returns 0; the answer itself reaches listeners later
	 * through eventCallback.
	 */
	boolean Answer()
	{
		KCLog.e("Answer start");
		if(UGoManager.getInstance().pub_UGoAnswer() == 0){
			KCLog.e("Answer stop");
			return true;
		}
		KCLog.e("Answer fail");
		return false;
	}
	/**
	 * Passes reason 30 to the engine. The auto-hangup timer also calls this method, on its own
	 * thread. A hangup event with reason 30 is reported to listeners as a self hangup.
	 */
	boolean Hangup()
	{
		KCLog.e("Hangup start");
		if(UGoManager.getInstance().pub_UGoHangup(30) == 0){
			KCLog.e("Hangup stop");
			return true;
		}
		KCLog.e("Hangup fail");
		return false;
	}
	void ChangeICE(int bType){
		UGoManager.getInstance().pub_UGoChangeICE(bType);
	}
	/**
	 * SetSpeaker through GetMute pass values straight to and from the engine, with no state kept
	 * here.
	 */
	void SetSpeaker(boolean bType)
	{
		UGoManager.getInstance().pub_UGoSetLoudSpeakerStatus(bType);
	}
	boolean GetSpeaker()
	{		
		return UGoManager.getInstance().pub_UGoGetLoudSpeakerStatus();
	}
	void SetMute(boolean bSound)
	{
		UGoManager.getInstance().pub_UGoSetMicMute(bSound);	
	}
	boolean GetMute()
	{
		return UGoManager.getInstance().pub_UGoGetMicMute();
	}
	/**
	 * StopRinging runs first, so repeated calls leave only one player and one vibration running.
	 * Ringing is only attempted when the vibrator service is present.
	 */
	synchronized void StartRinging() 
	{    
		StopRinging();
		
		mVibrator = (Vibrator)mKCContext.getSystemService(Context.VIBRATOR_SERVICE);    
		if(mVibrator != null)   
		{  
			try 
			{
				// Android reads the pattern as delay, on, off; a repeat index of 1 loops from the
				// first "on". The device therefore waits 0 ms, then vibrates 1000 ms and pauses
				// 1000 ms over and over until cancel.
				long [] pattern = {0,1000,1000};
				mVibrator.vibrate(pattern, 1);
				mRingerPlayer = new MediaPlayer();
				// Plays the device's default ringtone on the ring stream. The stream type must be
				// set before prepare for MediaPlayer to use it, and prepare is synchronous,
				// blocking the caller until the player is ready.
				Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				mRingerPlayer.setDataSource(mKCContext, alert);
				mRingerPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				mRingerPlayer.prepare();
				mRingerPlayer.setLooping(true);
				mRingerPlayer.start();     								         
			} catch (Exception e) 
			{
				e.printStackTrace();
				// A player that failed to start is released here, as stop() would throw on it.
				if(mRingerPlayer != null){
					mRingerPlayer.release();
					mRingerPlayer = null;
				}
			}
		}  
	}
	/**
	 * The player is stopped inside its own try, so an exception there still lets the vibrator
	 * cancel below run. Calling this with nothing playing is harmless, since both parts check for
	 * null.
	 */
	synchronized void StopRinging() 
	{
		try
		{
			if(mRingerPlayer != null) 
			{
				mRingerPlayer.stop();
				mRingerPlayer.release();
				mRingerPlayer = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		if (mVibrator != null)
		{
			mVibrator.cancel();
			mVibrator = null;
		}
	}
	/**
	 * Reads a whole asset into memory, one byte per read call. Any exception, for example an asset
	 * name that isn't found, is printed and gives null.
	 */
	private byte[] readAudioFile(String strFileName, Context context) {  
	    try {  
	        InputStream in = context.getResources().getAssets().open(strFileName);  
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	        if (in != null)  
	        {  
	            for (;;)  
	            {  
	                int bytee = in.read();  
	                if (bytee == -1)  
	                    break;  
	                baos.write(bytee);  
	            }  	            
	            in.close();  
	            return baos.toByteArray();   
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }     
	    return null;  
	} 
	/**
	 * Plays an asset through the engine's file player rather than MediaPlayer. If the asset can't
	 * be read, nothing is sent to the engine and no error reaches the caller.
	 */
	void StartCallRinging(String strFile)
	{
		byte[] bData = readAudioFile(strFile, mKCContext);
		if(bData != null){
			UGoAPIParam.getInstance().stMediaFilePlayPara.audioData = bData;/* Audio data*/
			UGoAPIParam.getInstance().stMediaFilePlayPara.iFileFormat = 7;
			UGoAPIParam.getInstance().stMediaFilePlayPara.iDirect = 0;
			UGoAPIParam.getInstance().stMediaFilePlayPara.iLoop = 1;
			UGoAPIParam.getInstance().stMediaFilePlayPara.mode = 1;
			// data_size is the byte count of the loaded asset, the same array passed as audioData.
			UGoAPIParam.getInstance().stMediaFilePlayPara.data_size = UGoAPIParam.getInstance().stMediaFilePlayPara.audioData.length;
			UGoManager.getInstance().pub_UGoPlayFile(UGoAPIParam.getInstance().stMediaFilePlayPara);			
		}		
	}
	void StopCallRinging()
	{   		
		UGoManager.getInstance().pub_UGoStopFile();
	}
	/**
	 * Expects an Android KeyEvent key code, not a character. KEYCODE_0 to KEYCODE_9, KEYCODE_STAR
	 * and KEYCODE_POUND map to '0'-'9', '*' and '#'. Example: KEYCODE_5 becomes "5" and the engine
	 * receives '5'. Passing the character '5' itself matches no case and sends nothing.
	 */
	public void sendDTMF(int dtmf_type)
	{
		String m_dtmf_c = "";
		switch(dtmf_type){
			case KeyEvent.KEYCODE_0://返回 0~9
				m_dtmf_c = "0";
				break;
			case KeyEvent.KEYCODE_1:
				m_dtmf_c = "1";
				break;
			case KeyEvent.KEYCODE_2:
				m_dtmf_c = "2";
				break;
			case KeyEvent.KEYCODE_3:
				m_dtmf_c = "3";
				break;
			case KeyEvent.KEYCODE_4:
				m_dtmf_c = "4";
				break;
			case KeyEvent.KEYCODE_5:
				m_dtmf_c = "5";
				break;
			case KeyEvent.KEYCODE_6:
				m_dtmf_c = "6";
				break;
			case KeyEvent.KEYCODE_7:
				m_dtmf_c = "7";
				break;
			case KeyEvent.KEYCODE_8:
				m_dtmf_c = "8";
				break;
			case KeyEvent.KEYCODE_9:
				m_dtmf_c = "9";
				break;
			case KeyEvent.KEYCODE_STAR:
				m_dtmf_c = "*";
				break;
			case KeyEvent.KEYCODE_POUND:
				m_dtmf_c = "#";
				break;		
		}
		if(m_dtmf_c.length() == 0)
			return;
		UGoManager.getInstance().pub_UGoSendDTMF(m_dtmf_c.charAt(0));
	}
	/**
	 * Creates both render surfaces even when a layout is null; a view is only added to its layout,
	 * and shown, when that layout is non-null. bCurBig is reset to false here. The camera settings
	 * are written to the engine, then video is stopped with code 31.
	 */
	void InitVideo(RelativeLayout mLocalLayout_, RelativeLayout mRemoteLayout_, Activity activity)
	{
		KCLog.e("InitVideo start");
		mLocalLayout = mLocalLayout_;
		mRemoteLayout = mRemoteLayout_;
		mActivity = activity;
		bCurBig = false;
		mRemoteView = ViERenderer.CreateRenderer(mActivity, true);
		mLocalView = ViERenderer.CreateRenderer(mActivity, true);
		VideoCaptureAndroid.setLocalPreview(null);

		if(mRemoteLayout != null){
			mRemoteLayout.addView (mRemoteView);
			mRemoteView.setVisibility(SurfaceView.VISIBLE);
			mRemoteLayout.setVisibility(SurfaceView.VISIBLE);
		}
		if(mLocalLayout != null){
			mLocalLayout.addView (mLocalView);
			mLocalView.setVisibility(SurfaceView.VISIBLE);
			mLocalLayout.setVisibility(SurfaceView.VISIBLE);
			// Raises the local surface above the remote one in Android's SurfaceView stacking, so
			// the local picture stays visible where the two overlap.
			mLocalView.setZOrderOnTop(true);
			mLocalView.setZOrderMediaOverlay(true);
		}
		// Camera index 1 with a 270-degree rotation and 640x480 at up to 30 fps are written into
		// the shared device structure. GetVideoIndex later reports the camera index from it.
		UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx = 1;
		UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 270;
		UGoAPIParam.getInstance().stVideoDevicePara.usWidth = 640;
		UGoAPIParam.getInstance().stVideoDevicePara.usHeight = 480;
		UGoAPIParam.getInstance().stVideoDevicePara.ucMaxFps = 30;
		
		UGoManager.getInstance().pub_UGoSetVideoDevice(UGoAPIParam.getInstance().stVideoDevicePara);	
		UGoManager.getInstance().pub_UGoStopVideo(31);
	}	
	/**
	 * Stops video with code 24, swaps which view gets the engine's local and remote streams,
	 * writes render config 106 and restarts with 24. The remote size comes from whichever view now
	 * shows the remote stream. Android reports 0 for a view that has not been laid out yet.
	 * bCurBig records the mapping for StartVideo.
	 */
	void SwitchLayout(boolean bCur)
	{
		if(bCur == true){
			UGoManager.getInstance().pub_UGoStopVideo(24);
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mRemoteView;
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mLocalView;
			UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mLocalView.getWidth();
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mLocalView.getHeight();
			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg, 0);	
			UGoManager.getInstance().pub_UGoStartVideo(24);
			bCurBig = true;
		}else{
			UGoManager.getInstance().pub_UGoStopVideo(24);
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mLocalView;
			UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mRemoteView;
			UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mRemoteView.getWidth();
			UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mRemoteView.getHeight();			
			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg, 0);
			UGoManager.getInstance().pub_UGoStartVideo(24);
			bCurBig = false;
		}
	}
	/**
	 * Only sets the flag; nothing changes on screen until StartVideo runs with bForce set.
	 */
	void SetCurBig(boolean bCur){
		bCurBig = bCur;
	}
	/**
	 * Always stops video with code 31 first. With bForce, the render config is rewritten from
	 * bCurBig, with the same view mapping as SwitchLayout, before the given device code is
	 * started.
	 */
	void StartVideo(int iDevice, boolean bForce)
	{
		StopVideo(31);
		if(bForce == true){
			if(bCurBig == true){
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mRemoteView;
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mLocalView;
				UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mLocalView.getWidth();
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mLocalView.getHeight();			
			}else{
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowLocal = mLocalView;
				UGoAPIParam.getInstance().stVideoRenderCfg.pWindowRemote = mRemoteView;
				UGoAPIParam.getInstance().stVideoRenderCfg.renderMode = 0;
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteWidth = mRemoteView.getWidth();
				UGoAPIParam.getInstance().stVideoRenderCfg.remoteHeight = mRemoteView.getHeight();	
			}
			UGoManager.getInstance().pub_UGoSetConfig(106, UGoAPIParam.getInstance().stVideoRenderCfg, 0);	
		}			
		UGoManager.getInstance().pub_UGoStartVideo(iDevice);
		KCLog.e("StartVideo = " + iDevice);
	}
	void StopVideo(int iDevice)
	{
		KCLog.e("StopVideo = " + iDevice);
		UGoManager.getInstance().pub_UGoStopVideo(iDevice);
	}
	/**
	 * Shows the chosen views, but the start call uses code 31 whatever nType is. It throws
	 * NullPointerException if InitVideo has not created the views.
	 */
	public void OpenVideo(KCBase.CameraType nType)
	{
		if(nType == KCBase.CameraType.LOCAL){
			mLocalView.setVisibility(SurfaceView.VISIBLE);
		}else if(nType == KCBase.CameraType.REMOTE){
			mRemoteView.setVisibility(SurfaceView.VISIBLE);
		}else if(nType == KCBase.CameraType.ALL){
			mLocalView.setVisibility(SurfaceView.VISIBLE);
			mRemoteView.setVisibility(SurfaceView.VISIBLE);
		}
		UGoManager.getInstance().pub_UGoStartVideo(31);
	}
	/**
	 * Maps ALL to stop code 31, LOCAL to 1 and REMOTE to 16. Views stay visible, and a null nType
	 * stops nothing.
	 */
	public void CloseVideo(KCBase.CameraType nType)
	{
		if(nType == KCBase.CameraType.ALL)
            UGoManager.getInstance().pub_UGoStopVideo(31);
		else if(nType == KCBase.CameraType.LOCAL)
			UGoManager.getInstance().pub_UGoStopVideo(1);
		else if(nType == KCBase.CameraType.REMOTE)
			UGoManager.getInstance().pub_UGoStopVideo(16);
	}
	/**
	 * Does nothing unless the device reports at least one camera and iIndex is below that count.
	 * The current device settings are read from the engine first, so fields not set here keep
	 * their values. Rotation becomes -1 for a null or DEFAULT type, or the matching angle.
	 * Example: RETATE_90 sets 90.
	 */
	void SwitchVideo(int iIndex, KCBase.RotateType type){
		int nNum = Camera.getNumberOfCameras();
		if(nNum > 0 && iIndex < nNum){
			UGoManager.getInstance().pub_UGoVideoGetCamera(UGoAPIParam.getInstance().stVideoDevicePara);
			UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx = iIndex;
			UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;
			if(type != null){
				if(type == KCBase.RotateType.DEFAULT){
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;
				}else if(type == KCBase.RotateType.RETATE_0){
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 0;
				}else if(type == KCBase.RotateType.RETATE_90){
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 90;
				}else if(type == KCBase.RotateType.RETATE_180){
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 180;
				}else if(type == KCBase.RotateType.RETATE_270){
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = 270;
				}else{
					UGoAPIParam.getInstance().stVideoDevicePara.iRotateAngle = -1;
				}				
			}
			UGoManager.getInstance().pub_UGoSetVideoDevice(UGoAPIParam.getInstance().stVideoDevicePara);
		}		
	}
	/**
	 * Returns the index stored in the shared device structure: 1 after InitVideo, the new index
	 * after SwitchVideo, or whatever the engine last wrote there.
	 */
	int GetVideoIndex(){
		return UGoAPIParam.getInstance().stVideoDevicePara.usCameraIdx;
	}
	void RotateVideo(int send, int recv){
		UGoManager.getInstance().pub_UGoVideoSetSendReciveRotation(send, recv);
	}
	/**
	 * Reads the current encoder config, and types 0 to 3 overwrite it with fixed values. Type 0
	 * gives pt 121, software, bitrate 50-500 starting at 250; type 1 the same with hardware
	 * encoding. Type 2 gives pt 125, 50-250 starting at 200; type 3 the same with hardware
	 * decoding. Any other type writes the read values back unchanged. The value parameter is not
	 * read.
	 */
	void SetCodec(int type, int value){	
		UGoManager.getInstance().pub_UGoGetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		if(type == 0){
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;	
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;	
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;				
		}
		if(type == 1){
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 1;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;		
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;	
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;						
		}
		if(type == 2){
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 125;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;			
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 250;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;	
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 200;								
		}
		if(type == 3){
			UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 125;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;
			UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 1;
			UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
			UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 250;
			UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
			UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
			UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 200;						
		}
		//设置
		UGoManager.getInstance().pub_UGoSetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		//获取编解码类型参数
		if(UGoManager.getInstance().pub_UGoGetConfig(108, UGoAPIParam.getInstance().decodeConfig, 0) != -1){
			KCLog.e("codec_nums = " + UGoAPIParam.getInstance().decodeConfig.codec_nums);
			KCLog.e("codec_types = " + UGoAPIParam.getInstance().decodeConfig.codec_types);
            try {
				JSONObject audioData = new JSONObject(UGoAPIParam.getInstance().decodeConfig.codec_types);
				if(audioData.getInt("codec_nums") > 0){
					JSONArray pcodecs = audioData.getJSONArray("codecs");
					for (int i = 0; i < pcodecs.length(); i++) {
						EncodeConfig imsAudio = new EncodeConfig();
						JSONObject item = pcodecs.getJSONObject(i);
						imsAudio.pltype = item.getInt("pltype");
						imsAudio.plname = item.getString("plname");
						imsAudio.enabled = item.getInt("enabled");
						if(imsAudio.plname.replace(" ", "").equals("G729") || imsAudio.plname.replace(" ", "").equals("PCMU") || imsAudio.plname.replace(" ", "").equals("PCMA")){
							imsAudio.enabled = 1;
							UGoManager.getInstance().pub_UGoSetConfig(108, imsAudio, 0);
						}						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}           
		}
	}
	void ChangeCallMode()
	{
		UGoManager.getInstance().pub_UGOChangeCallMode(1);
	}
	/**
	 * Copies the caller's encoder fields but fixes payload type 121 and row 0 of the bitrate,
	 * preset and fps tables. Rows 1 and 2 of bitrates both come from param.bitrates[1];
	 * param.bitrates[0] and [2] are not read. Example: param.bitrates[1] = {250, 550, 1050} gives
	 * the same values UpdateParam uses for both rows. The first fps entry of rows 1 and 2 is
	 * param.ucmaxFramerate.
	 */
	void SetEncoderPara(VideoEncParam param){
		UGoManager.getInstance().pub_UGoGetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);			
		UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = param.ucUseHwEnc;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = param.ucUseHwDec;
		UGoAPIParam.getInstance().stVideoEncCfg.ucmaxFramerate = param.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.usWidth = param.usWidth;
		UGoAPIParam.getInstance().stVideoEncCfg.usHeight = param.usHeight;
		UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = param.usMinBitrate;
		UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = param.usMaxBitrate;
		UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = param.usStartBitrate;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][0] = 200;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][1] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][0] = param.bitrates[1][0];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][1] = param.bitrates[1][1];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][2] = param.bitrates[1][2];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][0] = param.bitrates[1][0];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][1] = param.bitrates[1][1];
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][2] = param.bitrates[1][2];
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][0] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][1] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][0] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][1] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][2] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][0] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][1] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][2] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][0] = 8;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][1] = 10;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][0] = param.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][2] = 25;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][0] = param.ucmaxFramerate;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][2] = 25;
		UGoManager.getInstance().pub_UGoSetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);	
		KCLog.e("SetEncoderPara MinBitrate = " + UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate + " MaxBitrate = " + UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate + " StartBitrate = " + UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate);
	}
    /**
     * Both helpers measure the activity's default display in pixels through its window manager;
     * UpdateParam reads the same metrics through the context instead.
     */
    private int getScreenWidth(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    private int getScreenHeight(Activity ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
	//////////////////////////////////////////////////////////////////////////////////////
	private boolean LoginAMS()
	{
		// Sends the Login credentials and local IP to AMS. True needs a response that parses and
		// has result equal to 0. A null response, bad JSON or any other result gives false, so the
		// login worker reports code 1. The phone, ssid, uid and im_ssid values have all spaces
		// removed.
		KCLog.e("LoginAMS start");
		String strResponse = HttpClient.LoginAMS(m_strSid, m_strToken, m_strClientId, m_strClientPwd, m_strLocalIp);
		if(strResponse != null){	
			try {
				// the response carries session ids, so only its length is logged
				KCLog.e("LoginAMS resp length = " + strResponse.length());
				JSONObject loginObj = new JSONObject(strResponse);
				if(loginObj.has("result") && loginObj.getInt("result") == 0){
					if(loginObj.has("phone")){
						m_phone = loginObj.getString("phone").replace(" ", "");
					}
					if(loginObj.has("ssid")){
						m_ssid = loginObj.getString("ssid").replace(" ", "");
					}
					if(loginObj.has("uid")){
						m_uid = loginObj.getString("uid").replace(" ", "");
					}
					if(loginObj.has("im_ssid")){
						m_im_ssid = loginObj.get("im_ssid").toString().replace(" ", "");
					}
					if(loginObj.has("name")){
						m_name = loginObj.getString("name");
					}
					if(loginObj.has("forwardnumber")){
						m_forwardnumber = loginObj.getString("forwardnumber");
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}                 
		}		
		return false;
	}
	/**
	 * Any response that parses as JSON returns true, even with neither key. The KCBase URL fields
	 * then keep their previous values. Each URL found is stored with "?" appended, so a value X
	 * becomes "X?", ready for query text to be added.
	 */
	private boolean GetUrl()
	{
		KCLog.e("GetUrl start = " + m_strClientId);
		String strResponse = HttpClient.GetUrl(m_strClientId);
		if(strResponse != null){
			try {
				KCLog.e("GetUrl resp = " + strResponse);
				JSONObject loginObj = new JSONObject(strResponse);
				if(loginObj.has("getcsurl")){
					KCBase.CS_URL_ADDRESS = loginObj.getString("getcsurl");
					KCBase.CS_URL_ADDRESS = KCBase.CS_URL_ADDRESS + "?";
				}
				if(loginObj.has("getrtppurl")){
					KCBase.RTPP_URL_ADDRESS = loginObj.getString("getrtppurl");
					KCBase.RTPP_URL_ADDRESS = KCBase.RTPP_URL_ADDRESS + "?";
				}	
				return true;
			} catch (JSONException e) {
				e.printStackTrace();
			}                 
		}		
		return false;
	}
	/**
	 * Both lists are cleared inside the try, before parsing, so a response that fails to parse
	 * leaves them empty and returns false. True needs a "data" object. The csaddr and stun values
	 * are read as strings and parsed again as arrays, and each array item is added as one list
	 * entry.
	 */
	private boolean GetCS()
	{		
		KCLog.e("GetCS start = " + m_strClientId);
		String strResponse = HttpClient.GetCS(m_strClientId);
		if(strResponse != null){
			try {
				KCLog.e("GetCS resp = " + strResponse);
				csService.clear();
				stunService.clear();
				JSONObject loginObj = new JSONObject(strResponse);
				if(loginObj.has("data")){
					JSONObject dataObj = loginObj.getJSONObject("data");
					if(dataObj.has("csaddr")){				
						String csaddr = dataObj.getString("csaddr");
						JSONArray csaddrObj = new JSONArray(csaddr);
						if(csaddrObj.length() > 0){
							for(int i = 0; i < csaddrObj.length(); i++){
								csService.add(csaddrObj.getString(i));
							}
						}
					}
					if(dataObj.has("stun")){
						String stun = dataObj.getString("stun");
						JSONArray stunObj = new JSONArray(stun);
						if(stunObj.length() > 0){
							for(int i = 0; i < stunObj.length(); i++){
								stunService.add(stunObj.getString(i));
							}
						}
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}                 
		}		
		return false;
	}
	/**
	 * The RTPP list is cleared before parsing. True needs an "rtpp" key, whose value is parsed
	 * again as a JSON array of address strings.
	 */
	private boolean GetRTPP()
	{		
		KCLog.e("GetRTPP start = " + m_strClientId);
		String strResponse = HttpClient.GetRTPP(m_strClientId);
		if(strResponse != null){
			try {
				KCLog.e("GetRTPP resp = " + strResponse);
				rtppService.clear();
				JSONObject loginObj = new JSONObject(strResponse);
				if(loginObj.has("rtpp")){
					String rtpp = loginObj.getString("rtpp");
					JSONArray rtppObj = new JSONArray(rtpp);
					if(rtppObj.length() > 0){
						for(int i = 0; i < rtppObj.length(); i++){
							rtppService.add(rtppObj.getString(i));
						}
					}
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}                 
		}		
		return false;
	}	
	/**
	 * Runs on the login worker after GetCS. Each block reads one engine structure, changes listed
	 * fields and writes it back, so unlisted fields keep their values. The order follows the
	 * blocks: general, ICE/stun, TCP, media, RTP, audio processing, video encoder, then video
	 * decoder.
	 */
	private void UpdateParam()
	{
        KCLog.e("UpdateParam start");
		UGoManager.getInstance().pub_UGoGetConfig(0, UGoAPIParam.getInstance().stUGoCfg, 0);
		UGoAPIParam.getInstance().stUGoCfg.rc4_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.compress_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.video_enabled = 1;
		UGoAPIParam.getInstance().stUGoCfg.platform = 4;
		UGoAPIParam.getInstance().stUGoCfg.atype = 2;
		UGoAPIParam.getInstance().stUGoCfg.tlv_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.ipv6_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.csrv_enabled = false;
		UGoAPIParam.getInstance().stUGoCfg.uid = m_strClientId;
		UGoAPIParam.getInstance().stUGoCfg.phone = m_phone;
        UGoAPIParam.getInstance().stUGoCfg.brand = "flyRTC";
        UGoAPIParam.getInstance().stUGoCfg.nickname = m_name;
		UGoAPIParam.getInstance().stUGoCfg.localipaddr = m_strLocalIp;
		UGoManager.getInstance().pub_UGoSetConfig(0, UGoAPIParam.getInstance().stUGoCfg, 0);
		//stun配置
		UGoManager.getInstance().pub_UGoGetConfig(2, UGoAPIParam.getInstance().stIceCfg, 0);
		UGoAPIParam.getInstance().stIceCfg.ice_enabled = false;
		UGoAPIParam.getInstance().stIceCfg.ipv6_enabled = false;
		// Uses the first stun address from GetCS; an empty list writes an empty server string.
		UGoAPIParam.getInstance().stIceCfg.stun_server = (stunService.size() > 0) ? stunService.get(0) : "";
		UGoManager.getInstance().pub_UGoSetConfig(2, UGoAPIParam.getInstance().stIceCfg, 0);
		//TCP配置
		UGoManager.getInstance().pub_UGoGetConfig(1, UGoAPIParam.getInstance().stTcpCfg, 0);
		UGoAPIParam.getInstance().stTcpCfg.tcp_enabled = false;
		UGoAPIParam.getInstance().stTcpCfg.tcp_srvaddr = "";
		UGoManager.getInstance().pub_UGoSetConfig(1, UGoAPIParam.getInstance().stTcpCfg, 0);
		//实时流媒体配置
		UGoManager.getInstance().pub_UGoGetConfig(100, UGoAPIParam.getInstance().stMediaCfg, 0);
		UGoAPIParam.getInstance().stMediaCfg.ucRealTimeType = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucVideoEnable = 1;
		UGoAPIParam.getInstance().stMediaCfg.ucEmodelEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucFecEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucRtpEncEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucExtMediaProcEn = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucExtAudioTransEnable = 0;
		UGoAPIParam.getInstance().stMediaCfg.ucIPv6Enabled = 0;
		UGoAPIParam.getInstance().stMediaCfg.vieFecEnabled = false;
		UGoAPIParam.getInstance().stMediaCfg.vieNackEnabled = false;
		UGoManager.getInstance().pub_UGoSetConfig(100, UGoAPIParam.getInstance().stMediaCfg, 0);
		//RTP配置
		UGoManager.getInstance().pub_UGoGetConfig(102, UGoAPIParam.getInstance().stRTPCfg, 0);
		UGoAPIParam.getInstance().stRTPCfg.uiRTPTimeout = 45;
		UGoAPIParam.getInstance().stRTPCfg.uiFixLowPayload = false;
		UGoManager.getInstance().pub_UGoSetConfig(102, UGoAPIParam.getInstance().stRTPCfg, 0);
		//音频配置
		UGoManager.getInstance().pub_UGoGetConfig(101, UGoAPIParam.getInstance().stVQECfg, 0);
		UGoAPIParam.getInstance().stVQECfg.Agc_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Ec_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Ns_enable = true;
		UGoAPIParam.getInstance().stVQECfg.Agc_Rx_enable = false;
		UGoAPIParam.getInstance().stVQECfg.Ns_Rx_enable = false;
		UGoManager.getInstance().pub_UGoSetConfig(101, UGoAPIParam.getInstance().stVQECfg, 0);
		//视频编码参数
		UGoManager.getInstance().pub_UGoGetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt = 121;//video codec setting
		UGoAPIParam.getInstance().stVideoEncCfg.usMinBitrate = 50;
		UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate = 500;
		UGoAPIParam.getInstance().stVideoEncCfg.usWidth = 240;
		UGoAPIParam.getInstance().stVideoEncCfg.usHeight = 320;
		UGoAPIParam.getInstance().stVideoEncCfg.usStartBitrate = 250;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][0] = 200;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][1] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][0] = 250;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][1] = 550;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[1][2] = 1050;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][0] = 250;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][1] = 550;
		UGoAPIParam.getInstance().stVideoEncCfg.bitrates[2][2] = 1050;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][0] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][1] = 0;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][0] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][1] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[1][2] = 1;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][0] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][1] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.presets[2][2] = 5;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][0] = 8;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][1] = 10;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[0][2] = -1;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][0] = 15;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[1][2] = 25;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][0] = 15;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][1] = 20;
		UGoAPIParam.getInstance().stVideoEncCfg.fps[2][2] = 25;
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwEnc = 0;//ucUseHwEnc是软硬编码号，0是软编，1是硬编
		UGoAPIParam.getInstance().stVideoEncCfg.ucUseHwDec = 0;//ucUseHwDec是软硬解码号，0是软解，1是硬解
		UGoManager.getInstance().pub_UGoSetConfig(104, UGoAPIParam.getInstance().stVideoEncCfg, 0);
		//视频解码参数
		UGoManager.getInstance().pub_UGoGetConfig(105, UGoAPIParam.getInstance().stVideoDecCfg, 0);
		// Decoder limit is 640 * 480 = 307200 pixels at up to 30 fps.
		UGoAPIParam.getInstance().stVideoDecCfg.uiMaxDefinition = 640 * 480; 
		UGoAPIParam.getInstance().stVideoDecCfg.ucmaxFramerate = 30;
		UGoAPIParam.getInstance().stVideoDecCfg.ucScreenType = 0;
		UGoManager.getInstance().pub_UGoSetConfig(105, UGoAPIParam.getInstance().stVideoDecCfg, 0);
	
		// The screen size is only logged; the decoder config is written a second time with the
		// same screen type 0. Example log: 1080x1920 gives rate 0.5625.
		WindowManager windowManager= (WindowManager) mKCContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		int scree_w = dm.widthPixels;
		int scree_h = dm.heightPixels;
		UGoAPIParam.getInstance().stVideoDecCfg.ucScreenType = 0;
		UGoManager.getInstance().pub_UGoSetConfig(105, UGoAPIParam.getInstance().stVideoDecCfg, 0);	
		KCLog.e("UpdateParam stVideoDecCfg ok scree_w = " + scree_w + " scree_h = " + scree_h + " rate = " + (scree_w * 1.0 / scree_h));
		KCLog.e("UpdateParam ok");
	}
	private void UpdateRtppParam()
	{
		KCLog.e("UpdateRtppParam start");
		JSONArray rtppParaArray = new JSONArray();
		for(int i = 0; i < rtppService.size(); i++){
			String strIp = rtppService.get(i);
			strIp = strIp.replace("http://", "");
			String[] mCsTemp = strIp.split(":");
			String address = mCsTemp[0];
			int nDelay = 0;
			int nCount = 0;
			for(int j = 0; j < 10; j++){
				int time = PingNatPack(address);
				if(time >= 0){
					nDelay += time;
				}else{
					nCount++;
				}
			}
			// lost is a whole percent and delay the integer mean of the successful pings. Example:
			// 3 failures and 7 successes totalling 280 ms give lost 30 and delay 40. Ten failures
			// give lost 100 and delay 3000, which also avoids dividing by zero.
			int nLost = nCount * 100 / 10;
			if(nCount == 10)
				nDelay = 3000;
			else
				nDelay = nDelay / (10 - nCount);
			KCLog.e("UpdateRtppParam ip = " + address);
			KCLog.e("UpdateRtppParam delay = " + nDelay);
			KCLog.e("UpdateRtppParam lost = " + nLost);
			JSONObject jsonRtpp = new JSONObject();
			try {
				jsonRtpp.put("delay", nDelay);
				jsonRtpp.put("lost", nLost);
				jsonRtpp.put("ip", address);
				rtppParaArray.put(jsonRtpp);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		UGoManager.getInstance().pub_UGoGetConfig(3, UGoAPIParam.getInstance().astRTPSrvCfg, 0);
		UGoAPIParam.getInstance().astRTPSrvCfg.rtp_list_length = rtppParaArray.toString().length();
		UGoAPIParam.getInstance().astRTPSrvCfg.rtppcfg = rtppParaArray.toString();
		UGoManager.getInstance().pub_UGoSetConfig(3, UGoAPIParam.getInstance().astRTPSrvCfg, 0);
		KCLog.e("UpdateRtppParam ok");
	}
	/**
	 * Runs the system ping once on the host and returns the reported time in whole milliseconds,
	 * or -1. The command is an argument array, so no shell parses the host. An empty host, or one
	 * starting with '-' that ping would read as an option, is refused. The process is destroyed in
	 * finally on every path after it starts.
	 */
	private int PingNatPack(String strIp){
		Process p = null;
		int nTime = -1;
		try {
			String strHost = (strIp == null) ? "" : strIp.trim();
			if(strHost.length() == 0 || strHost.startsWith("-")){
				return nTime;
			}
			String[] strPing = {"ping", "-c", "1", strHost};
			p = Runtime.getRuntime().exec(strPing);
			if(p != null){
				try {
					int status = p.waitFor();
					// Only a zero exit status is parsed; any other status leaves -1.
					if(status == 0){
						BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
						String str;
						String msg = null;
						while((str = r.readLine())!= null){
							if(str.contains("time=")){
								String strPos = "time=";
								msg = str.substring(str.indexOf(strPos)+strPos.length());
								break;
							}
						}
						
						// Takes the text after the first "time=". With a dot, the part before it
						// is kept: "23.4 ms" gives 23. Without one, all non-digits are removed: "7
						// ms" gives 7.
						if(msg != null){
							if(msg.contains(".")){
								msg = msg.substring(0, msg.indexOf("."));
								nTime = Integer.parseInt(msg);
							}else{
								msg = msg.replaceAll("[^0-9]", "");
								nTime = Integer.parseInt(msg);
							}
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(p != null)
				p.destroy();
		}
		return nTime;
	}
	/**
	 * matches() needs the whole string to be digits: "123" is true, while "" and "12a" are false.
	 * Dialing relies on this to refuse anything else.
	 */
	private static boolean isNumber( String strMobiles) {
		Pattern p = Pattern.compile("\\d+");
		Matcher m = p.matcher(strMobiles);
		return m.matches();
	}
	/**
	 * The event type is used as an index into EventTypeEnum.values(), so it must lie within the
	 * enum's ordinal range, or values() indexing throws ArrayIndexOutOfBoundsException. Dialing,
	 * incoming, answer, hangup, both network events and call-transfer state reach listeners. The
	 * other event types are only logged, and only when bLogShow is true.
	 */
	@Override
	public void eventCallback(int emUGo_event_type, int ev_reason, String message, String param){
		switch (UGoAPIParam.EventTypeEnum.values()[emUGo_event_type]) 
		{
		case eUGo_CALLDIALING_EV://主动呼叫事件
			KCLog.e("eUGo_CALLDIALING_EV ev_reason = " + ev_reason);
			KCLog.e("eUGo_CALLDIALING_EV message = " + message);
			KCLog.e("eUGo_CALLDIALING_EV param = " + param);
			// Dialing reasons: 0 is answered (CALL_ANSWER with strCallId), and 0x61 (97) and 0x62
			// (98) are connecting and ringing. Reasons 1 to 20 and 23 send CALL_OUTFAIL with their
			// own message, and any other reason, such as 21, sends CALL_OUTFAIL with a generic
			// message. Every outcome except 97 and 98 stops the auto-hangup timer.
			switch(ev_reason){
				case 0:
					KCLog.e("UGO eventCallback 对方接听电话  ... ");
					stopCallTimer();
					nCallStatus = 3;
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_ANSWER, ev_reason, 0, strCallId);
					break;
				case 1:
					KCLog.e("UGO eventCallback 媒体协商失败  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体协商失败");
					break;
				case 2:
					KCLog.e("UGO eventCallback RTPP 超时  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体超时");
					break;
				case 3:
					KCLog.e("UGO eventCallback 余额不足  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "余额不足");
					break;
				case 4:
					KCLog.e("UGO eventCallback 媒体更新失败  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "媒体更新失败");
					break;
				case 5:
					KCLog.e("UGO eventCallback 对方正忙  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方正忙");
					break;
				case 6:
					KCLog.e("UGO eventCallback 对方拒绝接听 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "对方拒绝接听");
					break;
				case 7:
					KCLog.e("UGO eventCallback 该用户不在线 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "该用户不在线");
					break;
				case 8:
					KCLog.e("UGO eventCallback 被叫号码错误 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "被叫号码错误");
					break;
				case 9:
					KCLog.e("UGO eventCallback 被叫号码冻结 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0, "被叫号码冻结");
					break;
				case 10:
					KCLog.e("UGO eventCallback 主叫号码冻结 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"主叫号码冻结");
					break;
				case 11:
					KCLog.e("UGO eventCallback 主叫帐号过期 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"主叫帐号过期");
					break;
				case 12:
					KCLog.e("UGO eventCallback 主叫取消 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"主叫取消");
					break;
				case 13:
					KCLog.e("UGO eventCallback 不能拨打自己绑定号码 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"不能拨打自己绑定号码");
					break;
				case 14:
					KCLog.e("UGO eventCallback 请求超时 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"请求超时");
					break;
				case 15:
					KCLog.e("UGO eventCallback 网络类型不支持 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"网络类型不支持");
					break;
				case 16:
					KCLog.e("UGO eventCallback 信号太差 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"信号太差");
					break;
				case 17:
					KCLog.e("UGO eventCallback 推送token无效 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"推送token无效");
					break;
				case 18:
					KCLog.e("UGO eventCallback 对方号码不存在  ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"对方号码不存在");
					break;					
				case 19:
					KCLog.e("UGO eventCallback 对方无人应答 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"对方无人应答");
					break;
				case 20:
					KCLog.e("UGO eventCallback 呼叫超时 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"呼叫超时");
					break;										
				case 23:
					KCLog.e("UGO eventCallback 呼叫黑名单 ... ");
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"呼叫黑名单");
					break;
				// The call id is stored, and CALL_REQUEST sent, only when param parses and has
				// "callid". The 40-second timer starts in any case, so a call with no id can still
				// be hung up automatically.
				case 0x61:
					KCLog.e("UGO eventCallback 正在接通对方 ... ");
					try {
						if (param != null && param.length() > 0) {
							JSONObject obj = new JSONObject(param);
							if(obj.has("callid")){
								strCallId = obj.getString("callid");
								for(int i = 0; i < mEventListen.size(); i++)
									mEventListen.get(i).CallBackFunc(KCBase.CALL_REQUEST, ev_reason, 0, strCallId);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startCallTimer();
					nCallStatus = 1;
					break;
				// Ringing restarts the 40-second timer, so the deadline counts from the latest
				// ringing event, not from the dial.
				case 0x62:
					KCLog.e("UGO eventCallback 对方正在响铃 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_ALERT, ev_reason, 0, strCallId);					
					startCallTimer();
					nCallStatus = 1;
					break;
				default:
					stopCallTimer();
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_OUTFAIL, ev_reason, 0,"其他原因，拨打失败");
					break;
			}
			break;			

		case eUGo_CALLINCOMING_EV://被叫呼入
			KCLog.e("eUGo_CALLINCOMING_EV ev_reason = " + ev_reason);
			KCLog.e("eUGo_CALLINCOMING_EV message = " + message);
			KCLog.e("eUGo_CALLINCOMING_EV param = " + param);
			switch(ev_reason){
				// fuid is checked after fphone, so when both are present listeners get fuid; with
				// neither, they get an empty string. The timer starts, so an incoming call left
				// unanswered is hung up after 40 s. videoflag is only logged, and nickname and
				// user_data are read but not kept.
				case 0:
					// incoming call JSON: callid, fphone, fuid, videoflag (0 = audio), fnickname, user_data
					KCLog.e("UGO eventCallback 新的来电 ... " + param);
					String strNumber = "";
					try {
						if (param != null && param.length() > 0) {
							JSONObject obj = new JSONObject(param);
							if(obj.has("callid")){
								strCallId = obj.getString("callid");
							}
							if(obj.has("fphone")){
								strNumber = obj.getString("fphone");
							}
							if(obj.has("fuid")){
								strNumber = obj.getString("fuid");
							}
							if(obj.has("videoflag")){
								int videoflag = obj.getInt("videoflag");
								if (videoflag == 0) {
									KCLog.e("UGO eventCallback 音频来电 ... ");
								} else {
									KCLog.e("UGO eventCallback 视频来电 ... ");
								}
							}
							if(obj.has("fnickname")){
								obj.getString("fnickname");
							}
							if(obj.has("user_data")){
								obj.getString("user_data");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startCallTimer();
					nCallStatus = 2;
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_INCOME, ev_reason, 0, strNumber);
					break;
				default:
					break;
			}
			break;
		// An answer event with reason 0 stops the timer and reports CALL_ANSWER; other reasons are
		// only logged.
		case eUGo_CALLANSWER_EV://接听事件
			KCLog.e("eUGo_CALLANSWER_EV ev_reason = " + ev_reason);
			KCLog.e("eUGo_CALLANSWER_EV message = " + message);
			KCLog.e("eUGo_CALLANSWER_EV param = " + param);
			switch(ev_reason){
				case 0:
					KCLog.e("UGO eventCallback 接听 ... ");
					stopCallTimer();
					nCallStatus = 3;
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_ANSWER, ev_reason, 0, strCallId);
					break;
				default:
					break;
			}
			break;
		case eUGo_CALLHUNGUP_EV://挂断事件
			KCLog.e("eUGo_CALLHUNGUP_EV ev_reason = " + ev_reason);
			KCLog.e("eUGo_CALLHUNGUP_EV message = " + message);
			KCLog.e("eUGo_CALLHUNGUP_EV param = " + param);
			// The timer is stopped for every hangup reason before the switch. Reasons 1 to 20 and
			// 23 use the same messages as dialing failures; 30 is a self hangup, as passed by
			// Hangup(), and 31 a remote hangup. Anything else gets a generic message.
			stopCallTimer();	
			switch(ev_reason){
				case 1:
					KCLog.e("UGO eventCallback 媒体协商失败  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体协商失败");
					break;
				case 2:
					KCLog.e("UGO eventCallback RTPP 超时  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体超时");
					break;
				case 3:
					KCLog.e("UGO eventCallback 余额不足  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "余额不足");
					break;
				case 4:
					KCLog.e("UGO eventCallback 媒体更新失败  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "媒体更新失败");
					break;
				case 5:
					KCLog.e("UGO eventCallback 对方正忙  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方正忙");
					break;
				case 6:
					KCLog.e("UGO eventCallback 对方拒绝接听 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "对方拒绝接听");
					break;
				case 7:
					KCLog.e("UGO eventCallback 该用户不在线 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "该用户不在线");
					break;
				case 8:
					KCLog.e("UGO eventCallback 被叫号码错误 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "被叫号码错误");
					break;
				case 9:
					KCLog.e("UGO eventCallback 被叫号码冻结 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0, "被叫号码冻结");
					break;
				case 10:
					KCLog.e("UGO eventCallback 主叫号码冻结 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"主叫号码冻结");
					break;
				case 11:
					KCLog.e("UGO eventCallback 主叫帐号过期 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"主叫帐号过期");
					break;
				case 12:
					KCLog.e("UGO eventCallback 主叫取消 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"主叫取消");
					break;
				case 13:
					KCLog.e("UGO eventCallback 不能拨打自己绑定号码 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"不能拨打自己绑定号码");
					break;
				case 14:
					KCLog.e("UGO eventCallback 请求超时 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"请求超时");
					break;
				case 15:
					KCLog.e("UGO eventCallback 网络类型不支持 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"网络类型不支持");
					break;
				case 16:
					KCLog.e("UGO eventCallback 信号太差 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"信号太差");
					break;
				case 17:
					KCLog.e("UGO eventCallback 推送token无效 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"推送token无效");
					break;
				case 18:
					KCLog.e("UGO eventCallback 对方号码不存在  ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"对方号码不存在");
					break;					
				case 19:
					KCLog.e("UGO eventCallback 对方无人应答 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"对方无人应答");
					break;
				case 20:
					KCLog.e("UGO eventCallback 呼叫超时 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"呼叫超时");
					break;										
				case 23:
					KCLog.e("UGO eventCallback 呼叫黑名单 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"呼叫黑名单");
					break;
				case 30:
					KCLog.e("UGO eventCallback 自己挂断电话 ...");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"自己挂断电话");
					break;
				case 31:
					KCLog.e("UGO eventCallback 对方挂断电话 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"对方挂断电话");
					break;
				default:
					KCLog.e("UGO eventCallback 其他原因挂断电话 ... ");
					for(int i = 0; i < mEventListen.size(); i++)
						mEventListen.get(i).CallBackFunc(KCBase.CALL_HANDUP, ev_reason, 0,"其他原因挂断电话");
					break;	
			}		
			break;
		case eUGo_NETWORK_EV://网络状况回调事件
			if(bLogShow == true){
				KCLog.i("eUGo_NETWORK_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_NETWORK_EV message = " + message);
				KCLog.i("eUGo_NETWORK_EV param = " + param);
			}
			//回调上层网络状态
			for(int i = 0; i < mEventListen.size(); i++)
				mEventListen.get(i).CallBackFunc(KCBase.CALL_ANETWORK, ev_reason, 0, "");		
			break;
		case eUGo_VIDEO_NETWORK_EV://视频网络状况回调事件
			if(bLogShow == true){
				KCLog.i("eUGo_VIDEO_NETWORK_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_VIDEO_NETWORK_EV message = " + message);
				KCLog.i("eUGo_VIDEO_NETWORK_EV param = " + param);
			}
			//回调上层视频网络状态
			for(int i = 0; i < mEventListen.size(); i++)
				mEventListen.get(i).CallBackFunc(KCBase.CALL_VNETWORK, ev_reason, 0, param);		
			break;
		case eUGo_UPSINGLEPASS_EV:
			if(bLogShow == true){
				KCLog.i("eUGo_UPSINGLEPASS_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_UPSINGLEPASS_EV message = " + message);
				KCLog.i("eUGo_UPSINGLEPASS_EV param = " + param);
			}
			break;
		case eUGo_DNSINGLEPASS_EV:			
			if(bLogShow == true){
				KCLog.i("eUGo_DNSINGLEPASS_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_DNSINGLEPASS_EV message = " + message);
				KCLog.i("eUGo_DNSINGLEPASS_EV param = " + param);
			}
			break;
		case eUGo_TCPTRANSPORT_EV:	
			if(bLogShow == true){
				KCLog.i("eUGo_TCPTRANSPORT_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_TCPTRANSPORT_EV message = " + message);
				KCLog.i("eUGo_TCPTRANSPORT_EV param = " + param);
			}
			break;
		case eUGo_CALL_TRANS_STATE_EV:
			if(bLogShow == true){
				KCLog.i("eUGo_CALL_TRANS_STATE_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_CALL_TRANS_STATE_EV message = " + message);
				KCLog.i("eUGo_CALL_TRANS_STATE_EV param = " + param);
			}
			// Only reason 0x4F (79) is passed on, as CALL_AUDIO_MODE with a message that the other
			// side switched to an audio call; other reasons are dropped.
			switch (ev_reason) {
			case 0x4F:
				for(int i = 0; i < mEventListen.size(); i++)
					mEventListen.get(i).CallBackFunc(KCBase.CALL_AUDIO_MODE, ev_reason, 0, "对方切换音频通话");
				break;
			default:
				break;
			}
			break;
		case eUGo_CONFERENCE_EV:
			if(bLogShow == true){
				KCLog.i("eUGo_CONFERENCE_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_CONFERENCE_EV message = " + message);
				KCLog.i("eUGo_CONFERENCE_EV param = " + param);
			}
			break;
		case eUGo_GETDTMF_EV://DTMF信号回调事件
			if(bLogShow == true){
				KCLog.i("eUGo_GETDTMF_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_GETDTMF_EV message = " + message);
				KCLog.i("eUGo_GETDTMF_EV param = " + param);
			}
			break;
		case eUGo_VIDEO_EV:
			if(bLogShow == true){
				KCLog.i("eUGo_VIDEO_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_VIDEO_EV message = " + message);
				KCLog.i("eUGo_VIDEO_EV param = " + param);
			}
			break;
		case eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV:
			if(bLogShow == true){
				KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV ev_reason = " + ev_reason);
				KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV message = " + message);
				KCLog.i("eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV param = " + param);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * This and the hooks below take no action: the two int-returning audio hooks return 0, and the
	 * rest have empty bodies.
	 */
	@Override
	public int readRecordingData(byte[] data, int len) {
		return 0;
	}

	@Override
	public void initPlayout(int player, int sampleRate, int channel) {
		
	}

	@Override
	public void initRecording(int recorder, int sampleRate, int channel) {
		
	}

	@Override
	public int writePlayoutData(byte[] data, int len) {
		return 0;
	}
	@Override
	public void traceCallback(String p, String msg, int level) {
		
	}

	@Override
	public void screenshotCallback(byte[] p, int w, int h, int format,
			int len, int iCallID) {
		
	}

	@Override
	public int mediaProcCallback(short[] in, short[] out, int nSize, int nChannels,
                                 boolean speaker) {
		return 0;
	}

	@Override
	public void encryptCallback(byte[] data, byte[] encData, int size,
                                int[] encSize) {
	}

	@Override
	public void decryptCallback(byte[] encBuffer, byte[] decryData,
                                int encLength, int[] decrySize) {
	}

	@Override
	public void sendCallback(byte[] buffer, int length) {
		// Each send runs on the one send thread, so the engine's callback thread never waits on the
		// TCP link, and packets reach mKCTcp in the order they were issued. The engine may reuse
		// its buffer, so a copy is sent.
		final byte[] data = Arrays.copyOf(buffer, length);
		// newSingleThreadExecutor queues tasks without a size limit, so execute returns at once
		// even while an earlier Send is still running.
		mSendExecutor.execute(new Runnable() {
			@Override
			public void run() {
				mKCTcp.Send(data, length);
			}
		});
	}
}
