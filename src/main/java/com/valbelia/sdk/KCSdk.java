/*
 * Holds the one lazily created session and routes every call to KCSession unchanged, so all
 * behaviour is the session's. As the tests use it, Init comes first, then AddCallBack, then Login.
 * Login reports failures to listeners as TCP_DISCONNECT.
 */
package com.valbelia.sdk;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.valbelia.sdk.listen.KCEventListen;

/**
 * The SDK's entry point: the one session, with the calls an app makes on it.
 */
public class KCSdk extends KCSession {
	/**
	 * Page.reset sets this to null through reflection, so each test starts with a new session.
	 */
	private static KCSdk mKCSdk = null;

	private KCSdk() {
	}

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized KCSdk getInstance() {
		if (mKCSdk == null) {
			mKCSdk = new KCSdk();
		}
		return mKCSdk;
	}

	@Override
	public void Init(Context context) {
		super.Init(context);
	}

	@Override
	public void AddCallBack(KCEventListen mKCEventListen) {
		super.AddCallBack(mKCEventListen);
	}

	@Override
	public void RemoveCallBack(KCEventListen mKCEventListen) {
		super.RemoveCallBack(mKCEventListen);
	}

	@Override
	public void Login(String strSid, String strToken, String strClientId, String strClientPwd) {
		super.Login(strSid, strToken, strClientId, strClientPwd);
	}

	@Override
	public void Free() {
		super.Free();
	}

	@Override
	public void TcpConnect() {
		super.TcpConnect();
	}

	@Override
	public void NextTcpConnect() {
		super.NextTcpConnect();
	}

	@Override
	public boolean Dialing(String strDialing, boolean bVideo, boolean bCallPhone) {
		return super.Dialing(strDialing, bVideo, bCallPhone);
	}

	@Override
	public void SetCodec(int type, int value) {
		super.SetCodec(type, value);
	}

	@Override
	public void SetSpeaker(boolean bType) {
		super.SetSpeaker(bType);
	}

	@Override
	public boolean GetSpeaker() {
		return super.GetSpeaker();
	}

	@Override
	public void InitVideo(RelativeLayout mLocalLayout_, RelativeLayout mRemoteLayout_, Activity activity) {
		super.InitVideo(mLocalLayout_, mRemoteLayout_, activity);
	}

	@Override
	public void StartVideo(int iDevice, boolean bForce) {
		super.StartVideo(iDevice, bForce);
	}

	@Override
	public void SetCurBig(boolean bCur) {
		super.SetCurBig(bCur);
	}

	@Override
	public void StopRinging() {
		super.StopRinging();
	}

	@Override
	public void StopCallRinging() {
		super.StopCallRinging();
	}
}
