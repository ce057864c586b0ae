/*
 * Runs one page's dial flow end to end under Robolectric. It starts a CallPlatformServer and
 * points KCBase's AMS and lookup addresses at it. It then attaches DialWXModule to an Activity and
 * listens for the broadcasts the module sends to the page. It reads dial parameters from a JSON
 * file and calls dial, speacker and hangup in that order, printing each callback's answer and each
 * broadcast as it arrives. At the end it prints the status posts and the engine's last dial. The
 * waits for loginResponse and hangup only happen after a callback answered with errCode 0.
 */
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.prirenia.com.yldial.DialWXModule;
import cn.prirenia.com.yldial.dial.JSUIAction;

import com.alibaba.fastjson.JSONObject;
import com.gl.softphone.UGoManager;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.valbelia.sdk.KCBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import platform.CallPlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Weex's part for one page: loads DialWXModule on an Activity, prints what the page receives,
 * and calls dial, speacker and hangup as the page's JS would, against the call platform's stand-in.
 * Run: mvn -B -q test -Dtest=DialExample [-Dparams=other.json]
 */
@RunWith(RobolectricTestRunner.class)
public class DialExample {
    /**
     * Every broadcast the page gets, one "action data" line each; waitFor searches this text for
     * the action followed by a space.
     */
    private final StringBuilder received = new StringBuilder();
    /**
     * Overwritten by every callback, so each check after dial or hangup reads the answer of the
     * call just made.
     */
    private boolean succeeded;

    @Test
    public void run() throws Exception {
        CallPlatformServer server = new CallPlatformServer("demoSid", "demoToken", "demoClient", "demoPwd", "13800000000", "Demo");
        server.start();
        // HttpClient reads these fields on each request, so they must be set before dial starts
        // the login.
        KCBase.AMS_URL_ADDRESS = server.amsUrl();
        KCBase.GET_URL_ADDRESS = server.lookupUrl();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialWXModule module = new DialWXModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Registered before dial so that no broadcast sent during login is missed.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String line = intent.getStringExtra(JSUIAction.RESULT_ACTION) + " " + intent.getStringExtra(JSUIAction.RESULT_DATA);
                received.append(line).append('\n');
                System.out.println("page receives: " + line);
            }
        }, new IntentFilter(JSUIAction.ACTION_NAME), Context.RECEIVER_NOT_EXPORTED);

        // The path is relative to the working directory unless -Dparams gives another.
        String file = System.getProperty("params", "example/dial.json");
        JSONObject params = JSONObject.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // The server's own sync URL is filled in only when the file names none, so a file can
        // point status posts elsewhere.
        if (!params.containsKey("syncStatusUrl")) {
            params.put("syncStatusUrl", server.syncUrl());
        }
        module.dial(params, callback("dial"));
        if (succeeded) {
            waitFor("loginResponse");
        }
        // Called whatever the dial answered; the callback reports the answer either way.
        module.speacker(callback("speacker"));
        JSONObject hangup = new JSONObject();
        hangup.put("callId", "demo-call");
        module.hangup(hangup, callback("hangup"));
        if (succeeded) {
            waitFor("hangup");
            // Polls every 50 ms for at most 5 s and stops as soon as the first status post
            // arrives.
            for (long end = System.currentTimeMillis() + 5000; server.statusPosts.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
        }
        System.out.println("status posts received: " + server.statusPosts);
        UGoManager engine = UGoManager.getInstance();
        System.out.println("engine was asked to dial: "
                + (engine.lastDial == null ? "nothing" : "mode " + engine.lastDial.mode + ", phone " + engine.lastDial.phone + ", uid " + engine.lastDial.uid));
        server.stop();
    }

    /** Prints a method's answer to the page and keeps whether it succeeded. */
    private JSCallback callback(String method) {
        return data -> {
            // With fastjson, getIntValue gives 0 for a missing key, so an answer without errCode
            // also counts as success.
            succeeded = ((JSONObject) data).getIntValue("errCode") == 0;
            System.out.println(method + " callback: " + data);
        };
    }

    /** Runs the main looper until the page has received the action, for at most 15 s. */
    private void waitFor(String action) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            // Broadcasts are delivered on the main looper, so it must be idled or the receiver
            // never runs.
            shadowOf(Looper.getMainLooper()).idle();
            // For example, waitFor("hangup") matches a line such as "hangup {...}".
            if (received.indexOf(action + " ") >= 0) {
                return;
            }
            Thread.sleep(50);
        }
        // Only printed; run carries on to the next step instead of failing.
        System.out.println("no " + action + " within 15 s");
    }
}
