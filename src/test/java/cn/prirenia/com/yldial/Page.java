/*
 * Builds one page for a test. The constructor clears the library's singletons, starts a
 * CallPlatformServer and points KCBase at it. It then attaches DialWXModule to a Robolectric
 * Activity and records every broadcast the page gets. The helpers dial, speacker, event and login
 * drive the module and the engine, while last, waitFor and waitUntil read the results. waitUntil
 * runs the main looper, so broadcasts and timers only advance while it waits. close undoes
 * everything the constructor set up.
 */
package cn.prirenia.com.yldial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.prirenia.com.yldial.dial.CallApplication;
import cn.prirenia.com.yldial.dial.JSUIAction;
import cn.prirenia.com.yldial.dial.kct.KctApplication;
import cn.prirenia.com.yldial.util.CallReceiver;

import com.alibaba.fastjson.JSONObject;
import com.gl.softphone.UGoAPIParam;
import com.gl.softphone.UGoManager;
import com.taobao.weex.WXSDKInstance;
import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSdk;
import com.valbelia.sdk.KCSession;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import platform.CallPlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page that loads DialWXModule on an Activity, as Weex does, against a fresh call platform
 * stand-in; it records what the page receives. Each new Page first clears the library's singletons.
 */
public class Page {
    /**
     * Sent as syncStatusTaskId by params.
     */
    public static final String TASK_ID = "task-1";
    /**
     * These credentials match params(), so a dial with any one of them changed fails to log in.
     */
    public final CallPlatformServer server = new CallPlatformServer("sid", "token", "client", "pwd", "13800000000", "Demo");
    public final Activity activity;
    public final DialWXModule module = new DialWXModule();
    /** What the page received: UIAction, then its data. */
    public final List<String[]> received = new CopyOnWriteArrayList<>();

    /**
     * reset comes first, so that no session, link or timer left by an earlier test is still
     * running when the new server's addresses are set.
     */
    public Page() throws Exception {
        reset();
        server.start();
        KCBase.AMS_URL_ADDRESS = server.amsUrl();
        KCBase.GET_URL_ADDRESS = server.lookupUrl();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        // Not exported, so only broadcasts from inside the app reach the record.
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(new String[]{intent.getStringExtra(JSUIAction.RESULT_ACTION), intent.getStringExtra(JSUIAction.RESULT_DATA)});
            }
        }, new IntentFilter(JSUIAction.ACTION_NAME), Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Every field that dial needs, filled to match the server; tests remove or change one field to
     * check failures.
     */
    public JSONObject params(String phone) {
        JSONObject params = new JSONObject();
        params.put("router", "kct");
        params.put("accountSid", "sid");
        params.put("accountToken", "token");
        params.put("clientId", "client");
        params.put("clientPwd", "pwd");
        params.put("phoneNumber", phone);
        params.put("syncStatusUrl", server.syncUrl());
        params.put("syncStatusTaskId", TASK_ID);
        return params;
    }

    public JSONObject dial(JSONObject params) {
        // A one-element array lets the lambda hand out the answer; the result is null if the
        // callback has not run by the time dial returns.
        JSONObject[] answer = new JSONObject[1];
        module.dial(params, data -> answer[0] = (JSONObject) data);
        return answer[0];
    }

    /** Dials a voice number and waits until the page has loginResponse code 0. */
    public void login() {
        dial(params("13912345678"));
        // Fails the test unless the newest loginResponse has code 0.
        assertTrue(waitFor("loginResponse").getIntValue("code") == 0);
    }

    public JSONObject speacker() {
        JSONObject[] answer = new JSONObject[1];
        module.speacker(data -> answer[0] = (JSONObject) data);
        return answer[0];
    }

    /** Plays one of the engine's events through the callbacks it keeps. */
    public void event(UGoAPIParam.EventTypeEnum type, int reason, String param) {
        // The enum's ordinal is the event number passed on; reason and param go through unchanged.
        UGoManager.getInstance().callbacks.eventCallback(type.ordinal(), reason, "", param);
    }

    /** The data of the newest message of that UIAction, or null. */
    public JSONObject last(String action) {
        // Scans from the end, so the newest matching message wins.
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i)[0].equals(action)) {
                return JSONObject.parseObject(received.get(i)[1]);
            }
        }
        return null;
    }

    public JSONObject waitFor(String action) {
        // If the action arrived more than once, this returns the newest copy.
        waitUntil(() -> last(action) != null);
        return last(action);
    }

    /** Runs the main looper, its clock included, until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        // The condition is checked before each step, so one that already holds returns at once.
        // Each step advances the looper clock by 100 ms and sleeps 20 ms of real time, so a 1 s
        // timer fires after about 10 steps.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    public void close() throws Exception {
        // The link is closed before the server stops.
        reset();
        server.stop();
    }

    /** Stops the session's link and timers, and clears the singletons the library keeps. */
    private static void reset() throws Exception {
        // Reads the field instead of calling getInstance, which would create a session just to
        // clear it.
        KCSdk sdk = (KCSdk) get(KCSdk.class, "mKCSdk");
        if (sdk != null) {
            // These methods are private, so they are called reflectively.
            call(KCSession.class, sdk, "LoginOut");
            call(KCSession.class, sdk, "stopCallTimer");
        }
        KctApplication app = (KctApplication) get(KctApplication.class, "sInstance");
        if (app != null) {
            // Stops that timer before its instance is cleared below.
            app.stopCallTimer();
        }
        set(KCSdk.class, "mKCSdk", null);
        set(UGoManager.class, "sInstance", null);
        set(UGoAPIParam.class, "sInstance", null);
        set(Dial.class, "sInstance", null);
        set(Dial.class, "sInitialized", false);
        set(KctApplication.class, "sInstance", null);
        set(KctApplication.class, "sInitialized", false);
        set(CallReceiver.class, "mCallReceiver", null);
        set(CallReceiver.class, "subDial", null);
        set(CallReceiver.class, "mCallId", "");
        set(CallReceiver.class, "callStatus", null);
        set(CallApplication.class, "sInitialized", false);
        set(CallApplication.class, "cApp", null);
    }

    static Field field(Class<?> type, String name) throws Exception {
        // Works for private fields in the given class only, not for inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object get(Class<?> type, String name) throws Exception {
        // The null target limits this helper to static fields.
        return field(type, name).get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    static void call(Class<?> type, Object target, String name) throws Exception {
        // Only for methods without arguments; an exception thrown inside reaches the caller
        // wrapped in an InvocationTargetException.
        Method method = type.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
