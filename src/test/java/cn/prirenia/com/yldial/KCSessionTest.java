/*
 * Tests session calls that the page does not reach directly: DTMF, video devices, codec setup,
 * dial checks, and the stage reported for each failed login step. Private fields and methods are
 * read or called through Page's reflection helpers.
 */
package cn.prirenia.com.yldial;

import android.view.KeyEvent;

import com.gl.softphone.EncodeConfig;
import com.gl.softphone.UGoAPIParam;
import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSdk;
import com.valbelia.sdk.KCSession;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The SDK session's own calls, and the rules its login and calls rest on. */
public class KCSessionTest extends PageTest {
    @Test
    public void dtmfAndVideoReachTheEngine() {
        page.login();
        KCSdk.getInstance().sendDTMF(KeyEvent.KEYCODE_5);
        KCSdk.getInstance().sendDTMF(KeyEvent.KEYCODE_POUND);
        // KEYCODE_5 and KEYCODE_POUND give "5#", and KEYCODE_A adds nothing.
        KCSdk.getInstance().sendDTMF(KeyEvent.KEYCODE_A);
        assertEquals("5#", engine().dtmf);
        // The expected device value goes from 31 to 30 after closing LOCAL, then to 0 after
        // closing ALL.
        KCSdk.getInstance().OpenVideo(KCBase.CameraType.ALL);
        assertEquals(31, engine().videoDevices);
        KCSdk.getInstance().CloseVideo(KCBase.CameraType.LOCAL);
        assertEquals(30, engine().videoDevices);
        KCSdk.getInstance().CloseVideo(KCBase.CameraType.ALL);
        assertEquals(0, engine().videoDevices);
    }

    @Test
    public void eachFailedLoginStepIsReportedWithItsStage() {
        // A thread-safe list, because the listener may be called off the test thread while the
        // test reads the list.
        List<Integer> stages = new CopyOnWriteArrayList<>();
        KCSdk sdk = KCSdk.getInstance();
        sdk.Init(page.activity);
        sdk.AddCallBack((event, code, param, msg) -> {
            if (event == KCBase.TCP_DISCONNECT) {
                stages.add(code);
            }
        });
        // The same server with another path in place of /ams.
        String missing = page.server.amsUrl().replace("/ams?", "/missing?");
        // A wrong token fails the AMS step, reported as stage 1.
        sdk.Login("sid", "wrong", "client", "pwd");
        Page.waitUntil(() -> stages.size() == 1);
        KCBase.GET_URL_ADDRESS = missing;
        // With the lookup address pointing at a missing path, the failure is stage 2.
        sdk.Login("sid", "token", "client", "pwd");
        Page.waitUntil(() -> stages.size() == 2);
        KCBase.GET_URL_ADDRESS = page.server.amsUrl();
        KCBase.CS_URL_ADDRESS = missing;
        // With the lookup pointing at the AMS URL and the CS address at a missing path, the third
        // login should fail at stage 3.
        sdk.Login("sid", "token", "client", "pwd");
        Page.waitUntil(() -> stages.size() == 3);
        assertEquals(List.of(1, 2, 3), stages);
        // None of the failed logins may open a CS link.
        assertEquals(0, page.server.acceptedLinks.get());
    }

    @Test
    public void aLoginThreadThatLoginOutReplacedNeverConnects() throws Exception {
        KCSdk sdk = KCSdk.getInstance();
        sdk.Init(page.activity);
        // The gate holds the lookup request, so LoginOut runs while the login thread is still
        // waiting.
        page.server.lookupGate = new CountDownLatch(1);
        sdk.Login("sid", "token", "client", "pwd");
        Thread login = (Thread) Page.field(KCSession.class, "mLoginThread").get(sdk);
        Page.call(KCSession.class, sdk, "LoginOut");
        page.server.lookupGate.countDown();
        // Once released, the thread must end within 10 s without connecting and leave m_nLoad at
        // 0.
        login.join(10000);
        assertFalse(login.isAlive());
        assertEquals(0, Page.field(KCSession.class, "m_nLoad").get(sdk));
    }

    @Test
    public void setCodecSwitchesOnTheNarrowbandCodecsOnly() {
        KCSdk.getInstance().Init(page.activity);
        // SetCodec(2, 0) is expected to set the video encoder's first payload to 125 and its max
        // bitrate to 250. It should also leave opus off and every other codec on.
        KCSdk.getInstance().SetCodec(2, 0);
        assertEquals(125, UGoAPIParam.getInstance().stVideoEncCfg.ucFirstSelectedPt);
        assertEquals(250, UGoAPIParam.getInstance().stVideoEncCfg.usMaxBitrate);
        for (EncodeConfig codec : engine().codecs) {
            assertEquals(codec.plname, codec.plname.equals("opus") ? 0 : 1, codec.enabled);
        }
    }

    @Test
    public void dialingRefusesAnythingButDigits() {
        KCSdk.getInstance().Init(page.activity);
        // The dash makes Dialing return false before anything reaches the engine.
        assertFalse(KCSdk.getInstance().Dialing("139-1234", false, true));
        assertNull(engine().lastDial);
    }
}
