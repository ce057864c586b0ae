package com.valbelia.sdk.tcp;

import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSession;
import com.valbelia.sdk.util.KCLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The link to the CS (the signalling server). Every message, both ways, is a 4-byte big-endian
 * length and then that many bytes. The first message sent is the session's im_ssid; the CS answers
 * with one-byte status messages, 0 for a link that is up.
 */
public class KCTcp {
	public KCSession mKCSession = null;
	private Socket mSocket = null;

	public synchronized void Start(final String address, final int port) {
		Stop();
		final Socket socket = new Socket();
		mSocket = socket;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Run(socket, address, port);
			}
		}).start();
	}

	/**
	 * Closes the link; nothing is reported.
	 */
	public void Stop() {
		Release(mSocket);
	}

	public void Send(byte[] buffer, int length) {
		try {
			Write(mSocket, buffer, length);
		} catch (Exception e) {
			KCLog.e("KCTcp send fail = " + e);
			Release(mSocket);
			Report(KCBase.TCP_DISCONNECT, 3, "发送失败");
		}
	}

	private void Run(Socket socket, String address, int port) {
		try {
			socket.connect(new InetSocketAddress(address, port), 10000);
		} catch (IOException e) {
			KCLog.e("KCTcp connect fail = " + address + ":" + port);
			if (Release(socket)) {
				Report(KCBase.TCP_DISCONNECT, 1, "连接失败");
			}
			return;
		}
		try {
			byte[] ssid = mKCSession.m_im_ssid.getBytes(StandardCharsets.UTF_8);
			Write(socket, ssid, ssid.length);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] message = new byte[in.readInt()];
				in.readFully(message);
				int status = message.length > 0 ? message[0] : 0;
				if (status == 0) {
					Report(KCBase.TCP_CONNECT, 0, "");
				} else {
					if (Release(socket)) {
						Report(KCBase.TCP_DISCONNECT, status, StatusText(status));
					}
					return;
				}
			}
		} catch (IOException e) {
			if (Release(socket)) {
				Report(KCBase.TCP_DISCONNECT, 2, "连接断开");
			}
		}
	}

	private static String StatusText(int status) {
		switch (status) {
			case 5:
				return "SSID过期";
			case 6:
				return "已经被别人登录";
			case 7:
				return "强制下线";
			default:
				return "连接断开";
		}
	}

	private static void Write(Socket socket, byte[] buffer, int length) throws IOException {
		synchronized (socket) {
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(length);
			out.write(buffer, 0, length);
			out.flush();
		}
	}

	/**
	 * Closes the socket when it is still the current link; only then does its end get reported.
	 */
	private synchronized boolean Release(Socket socket) {
		if (socket == null || socket != mSocket) {
			return false;
		}
		mSocket = null;
		try {
			socket.close();
		} catch (IOException e) {
			KCLog.e("KCTcp close fail = " + e);
		}
		return true;
	}

	private void Report(int event, int param, String msg) {
		for (int i = 0; i < mKCSession.mEventListen.size(); i++) {
			mKCSession.mEventListen.get(i).CallBackFunc(event, 0, param, msg);
		}
	}
}
