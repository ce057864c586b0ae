/*
 * Sends the login, the lookup and the CS and RTPP requests through one GET helper. Each request
 * reads its KCBase address at the moment of the call, so changing an address affects the next
 * request at once. Every failure, including a timeout, an exception or a non-200 status, is logged
 * and returns null.
 */
package com.valbelia.sdk.http;

import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.util.KCLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;

/**
 * The platform's HTTP requests. Each is a GET of a KCBase address, which ends in "?", with the
 * arguments as query parameters; it returns the body on status 200, and null otherwise.
 */
public class HttpClient {

	/**
	 * The AMS answer is parsed by the tests for im_ssid.
	 */
	public static String LoginAMS(String sid, String token, String clientId, String clientPwd, String localIp) {
		return Get(KCBase.AMS_URL_ADDRESS, "sid", sid, "token", token, "clientid", clientId,
				"clientpwd", clientPwd, "localip", localIp);
	}

	/**
	 * The lookup; KCBase notes that its result sets the CS and RTPP addresses.
	 */
	public static String GetUrl(String clientId) {
		return Get(KCBase.GET_URL_ADDRESS, "clientid", clientId);
	}

	/**
	 * CsLinkTest reads data.csaddr from the answer as a JSON array of "host:port" strings.
	 */
	public static String GetCS(String clientId) {
		return Get(KCBase.CS_URL_ADDRESS, "clientid", clientId);
	}

	public static String GetRTPP(String clientId) {
		return Get(KCBase.RTPP_URL_ADDRESS, "clientid", clientId);
	}

	/**
	 * The first non-loopback IPv4 address of this machine, or null when it has none.
	 */
	public static String GetLocalIP() {
		try {
			// When no interface exists, getNetworkInterfaces can give null; the
			// NullPointerException from Collections.list is then caught, and null is returned.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// IPv6 and loopback addresses are skipped, and the first match in enumeration
					// order wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			KCLog.e("GetLocalIP fail = " + e);
		}
		return null;
	}

	private static String Get(String strUrl, String... params) {
		// The params alternate name and value; for example, ("clientid", "a b") gives strUrl +
		// "clientid=a+b".
		HttpURLConnection connection = null;
		try {
			StringBuilder query = new StringBuilder(strUrl);
			for (int i = 0; i < params.length; i += 2) {
				query.append(i == 0 ? "" : "&").append(params[i]).append("=")
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(query.toString()).openConnection();
			// A connect or read slower than 10 s throws, and the request returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != 200) {
				KCLog.e("HttpClient status = " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until the stream ends with -1.
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			KCLog.e("HttpClient fail = " + e);
			return null;
		} finally {
			// Runs after a success, a bad status or an exception alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
