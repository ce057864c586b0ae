/*
 * Each test logs in first, then plays engine events through Page.event. It checks the broadcasts
 * the page gets and the posts the status server receives.
 */
package cn.prirenia.com.yldial;

import com.gl.softphone.UGoAPIParam.EventTypeEnum;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The engine's events as the page and the status server see them. */
public class CallEventsTest extends PageTest {
    @Before
    public void login() {
        page.login();
    }

    /**
     * Waits until some post has that callStatus, then returns the first such post.
     */
    private Map<String, String> waitForPost(String status) {
        Page.waitUntil(() -> page.server.statusPosts.stream().anyMatch(post -> status.equals(post.get("callStatus"))));
        return page.server.statusPosts.stream().filter(post -> status.equals(post.get("callStatus"))).findFirst().get();
    }

    @Test
    public void callProgressReachesThePageAndTheStatusServer() {
        // The call id in this event's JSON reappears later in the hangup post.
        page.event(EventTypeEnum.eUGo_CALLDIALING_EV, 0x61, "{\"callid\":\"call-9\"}");
        assertEquals(Page.TASK_ID, waitForPost("wait").get("taskid"));
        page.event(EventTypeEnum.eUGo_CALLDIALING_EV, 0x62, "");
        page.event(EventTypeEnum.eUGo_CALLDIALING_EV, 0, "");
        assertEquals("CALL_ANSWER", page.waitFor("answer").getString("msg"));
        // Page.waitUntil advances the main looper's clock by 100 ms per step, which lets the call
        // timer tick to "00:01".
        page.waitFor("callTime");
        assertTrue(page.received.stream().anyMatch(message -> message[0].equals("callTime") && message[1].contains("\"00:01\"")));
        page.event(EventTypeEnum.eUGo_CALLHUNGUP_EV, 31, "");
        assertEquals("对方挂断电话", page.waitFor("hangup").getString("hangup"));
        Map<String, String> hangup = waitForPost("hangup");
        assertEquals("call-9", hangup.get("callId"));
        // Unlike the wait post, which carries TASK_ID, the hangup post carries the call id as its
        // taskid.
        assertEquals("call-9", hangup.get("taskid"));
    }

    @Test
    public void aFailedCallHangsUpWithTimeout() {
        // The test expects reason 19 on a dialing event to end the call with hangup "timeout".
        page.event(EventTypeEnum.eUGo_CALLDIALING_EV, 19, "");
        assertEquals("timeout", page.waitFor("hangup").getString("hangup"));
    }

    @Test
    public void videoNetworkStatsGiveTheQualityText() {
        // The test expects ns 3 to read as poor, with the rtt value shown in the text.
        page.event(EventTypeEnum.eUGo_VIDEO_NETWORK_EV, 0, "{\"ns\":3,\"rtt\":120,\"nCnt\":0}");
        String text = page.waitFor("networkState").getString("text");
        assertTrue(text, text.startsWith("vie state:poor\r\n"));
        assertTrue(text, text.contains("rtt:120"));
    }
}
