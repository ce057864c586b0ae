/*
 * After a login, the tests drive the session's CS link through its failures: an unknown im_ssid, a
 * second login of the same client, and a dropped link. They also check that engine signalling sent
 * through the link arrives framed, whole and in order, over a single connection.
 */
package cn.prirenia.com.yldial;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gl.softphone.UGoManager;
import com.valbelia.sdk.KCSdk;
import com.valbelia.sdk.KCSession;
import com.valbelia.sdk.http.HttpClient;
import com.valbelia.sdk.tcp.KCTcp;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The link to the CS: its supervision, and the engine's signalling over it. */
public class CsLinkTest extends PageTest {
    @Before
    public void login() {
        page.login();
    }

    private void waitForLoginResponse(int code) {
        // Waits for the newest loginResponse, so an earlier code 0 from the login does not satisfy
        // it.
        Page.waitUntil(() -> page.last("loginResponse").getIntValue("code") == code);
    }

    @Test
    public void anUnknownImSsidIsReportedAsExpired() {
        KCSdk.getInstance().m_im_ssid = "unknown";
        // A fresh link with an ssid the server does not know should end with code 100 and the
        // expired text.
        KCSdk.getInstance().TcpConnect();
        waitForLoginResponse(100);
        assertEquals("SSID过期，需要退出从新登录", page.last("loginResponse").getString("text"));
    }

    @Test
    public void aSecondLoginOfTheClientEndsTheFirstLink() {
        KCSession elsewhere = new KCSession();
        // A second session logs in for the same client by calling HttpClient directly. This relies
        // on login having set KCBase.CS_URL_ADDRESS.
        elsewhere.m_im_ssid = JSONObject.parseObject(HttpClient.LoginAMS("sid", "token", "client", "pwd", "127.0.0.1")).getString("im_ssid");
        String[] cs = JSONArray.parseArray(JSONObject.parseObject(HttpClient.GetCS("client")).getJSONObject("data").getString("csaddr")).getString(0).split(":");
        KCTcp link = new KCTcp();
        link.mKCSession = elsewhere;
        link.Start(cs[0], Integer.parseInt(cs[1]));
        // The first session's page should get code 101 when the other link comes up.
        waitForLoginResponse(101);
        // Stopped so that the extra link does not outlive the test.
        link.Stop();
    }

    @Test
    public void aDroppedLinkIsConnectedAgain() {
        page.server.dropLinks();
        // Two accepted links mean the session connected again by itself after the drop.
        Page.waitUntil(() -> page.server.acceptedLinks.get() == 2);
    }

    @Test
    public void theEnginesSignallingReachesTheCsWholeAndInOrder() {
        byte[] buffer = new byte[2000];
        for (int i = 1; i <= 20; i++) {
            Arrays.fill(buffer, (byte) i);
            // A single 2000-byte buffer is reused, with only its first i*100 bytes sent, so the
            // lengths run from 100 to 2000.
            UGoManager.getInstance().callbacks.sendCallback(buffer, i * 100);
        }
        Page.waitUntil(() -> page.server.signalling.size() == 20);
        for (int i = 1; i <= 20; i++) {
            byte[] packet = new byte[i * 100];
            Arrays.fill(packet, (byte) i);
            assertArrayEquals(packet, page.server.signalling.get(i - 1));
        }
        // All 20 packets must use one link; a reconnect would raise the count.
        assertEquals(1, page.server.acceptedLinks.get());
    }
}
