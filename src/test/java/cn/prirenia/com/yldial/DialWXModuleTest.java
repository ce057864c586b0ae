/*
 * Drives the module's dial, hangup and speacker calls through Page and checks the callback
 * answers, the broadcasts, the status posts and the engine's state. It also sends headset-plug
 * broadcasts and checks how the loudspeaker follows them.
 */
package cn.prirenia.com.yldial;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The page's three calls: dial, hangup and speacker, and the headset. */
public class DialWXModuleTest extends PageTest {
    @Test
    public void dialLogsInAndPlacesAVoiceCall() {
        // Page.dial reads the answer right after the call, so the callback must run before dial
        // returns.
        assertEquals(0, page.dial(page.params("13912345678")).getIntValue("errCode"));
        JSONObject login = page.waitFor("loginResponse");
        assertEquals(0, login.getIntValue("code"));
        assertEquals("验证成功", login.getString("text"));
        // A number like this reaches the engine in phone with mode 4; 8001 in the next test goes
        // in uid with mode 6 and video on.
        assertEquals(4, engine().lastDial.mode);
        assertEquals("13912345678", engine().lastDial.phone);
    }

    @Test
    public void dialPlacesOtherNumbersAsVideoCalls() {
        page.dial(page.params("8001"));
        page.waitFor("loginResponse");
        assertEquals(6, engine().lastDial.mode);
        assertEquals("8001", engine().lastDial.uid);
        assertEquals(1, engine().lastDial.video_enable);
    }

    @Test
    public void dialRefusesAnEmptyFieldAndReportsAWrongToken() {
        JSONObject params = page.params("13912345678");
        params.put("clientPwd", "");
        // An empty field is refused at once with errCode 1. After such a refusal, speacker also
        // answers errCode 1.
        JSONObject answer = page.dial(params);
        assertEquals(1, answer.getIntValue("errCode"));
        assertEquals("请求失败，参数错误", answer.getString("errMsg"));
        assertEquals(1, page.speacker().getIntValue("errCode"));

        params = page.params("13912345678");
        params.put("accountToken", "wrong");
        // A wrong token still gets errCode 0, because the failure only shows later as
        // loginResponse code 1, with no engine dial and no CS link.
        assertEquals(0, page.dial(params).getIntValue("errCode"));
        assertEquals(1, page.waitFor("loginResponse").getIntValue("code"));
        assertNull(engine().lastDial);
        assertEquals(0, page.server.acceptedLinks.get());
    }

    @Test
    public void hangupTellsThePageAndTheStatusServerAndFreesTheEngine() {
        page.login();
        JSONObject params = new JSONObject();
        params.put("callId", "call-7");
        JSONObject[] answer = new JSONObject[1];
        // hangup's answer must also be set before the call returns.
        page.module.hangup(params, data -> answer[0] = (JSONObject) data);
        assertEquals(0, answer[0].getIntValue("errCode"));
        assertEquals("call-7", page.waitFor("hangup").getString("hangup"));
        Page.waitUntil(() -> !page.server.statusPosts.isEmpty());
        assertEquals("hangup", page.server.statusPosts.get(0).get("callStatus"));
        // After hangup the engine is expected to be uninitialized.
        assertFalse(engine().initialized);
    }

    @Test
    public void speackerTogglesTheLoudspeakerButNotWithAHeadset() {
        page.login();
        // The first call turns the loudspeaker on and the second turns it off. With a wired
        // headset on, a call leaves it off.
        page.speacker();
        assertTrue(engine().loudSpeaker);
        assertEquals(0, page.speacker().getIntValue("errCode"));
        assertFalse(engine().loudSpeaker);
        ((AudioManager) page.activity.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        page.speacker();
        assertFalse(engine().loudSpeaker);
    }

    @Test
    public void headsetSwitchesTheLoudspeakerOffAndBackOn() {
        page.login();
        page.speacker();
        // Plugging in a headset should turn the loudspeaker off, and unplugging it should turn it
        // back on.
        page.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Page.waitUntil(() -> !engine().loudSpeaker);
        page.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Page.waitUntil(() -> engine().loudSpeaker);
    }
}
