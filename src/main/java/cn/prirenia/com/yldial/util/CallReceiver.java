/*
 * Turns call-related broadcasts (network stats, call timer, dial state, answer, hangup, dial
 * header, login result) into calls on a shared Dial object and messages to the JS UI, sent through
 * JSUIAction.sendInvokeMessage. Instances are made only by getCallReceiver, which caches the first
 * one. The Dial object, the last status and the current call id live in static fields, shared
 * across broadcasts and the background sync threads. The hangup branch uses the call id saved by
 * an earlier dial-state broadcast, so that broadcast must arrive first for the id to be non-empty.
 */
package cn.prirenia.com.yldial.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.prirenia.com.yldial.Dial;
import cn.prirenia.com.yldial.dial.JSUIAction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CallReceiver extends BroadcastReceiver {
    /**
     * The context from the first getCallReceiver call; every UI message is sent with it, not with
     * the context onReceive gets.
     */
    Context mContext;
    private static CallReceiver mCallReceiver;

    private CallReceiver(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is ignored.
        if (null != action) {
            if (action.equals(UIAction.ACTION_NETWORK_STATE)) {
                try {
                    JSONObject jo = JSONObject.parseObject(intent.getStringExtra("msg"));
                    String vieStr = Dial.getInstance(context).netState(jo);
                    String content = "";
                    // If jo is null, content stays empty and the UI still gets an empty red text.
                    if (null != jo) {
                        // fastjson's getInteger and getString return null for a missing key, so a
                        // missing stat shows as "null" in the text rather than failing.
                        content = "vie state:" + vieStr + "\r\nice:" + jo.getInteger("ice") + ",rtt:"
                                + jo.getInteger("rtt") + "\r\nlost:" + jo.getInteger("ul") + "(s) "
                                + jo.getInteger("dl") + "(r)\r\nrate:" + jo.getInteger("sb") + "(s) "
                                + jo.getInteger("rb") + "(r)\r\nres: " + jo.getInteger("sw") + "x"
                                + jo.getInteger("sh") + "(s) " + jo.getInteger("dw") + "x"
                                + jo.getInteger("dh") + "(r)\r\nframe:" + jo.getInteger("sf") + "(s) "
                                + jo.getInteger("df") + "(r)\r\npt:" + jo.getInteger("ep") + "(s) "
                                + jo.getInteger("dp") + "(r)\r\ncodec: " + jo.getString("eCodec") + " (s)"
                                + jo.getString("dCodec") + "(r)";
                        Integer nCnt = jo.getInteger("nCnt");
                        content += "\r\nRelayCnt: " + jo.getInteger("nCnt");
                        // Relay lines are added only when nCnt is positive, but the loop runs over
                        // the rtPOT array's own size, not nCnt. For example, nCnt 2 with two
                        // entries adds Relay_0/Flow_a_0/Flow_v_0, then the same three lines for
                        // index 1.
                        if (null != nCnt && nCnt > 0) {
                            JSONArray rtPOT = jo.getJSONArray("rtPOT");
                            for (int i = 0; i < rtPOT.size(); i++) {
                                JSONObject sub_jo = rtPOT.getJSONObject(i);
                                Integer sIP = sub_jo.getInteger("sIP");
                                Integer rIP = sub_jo.getInteger("rIP");
                                Integer sflowa = sub_jo.getInteger("sFlow_a");
                                Integer rflowa = sub_jo.getInteger("rFlow_a");
                                Integer sflowv = sub_jo.getInteger("sFlow_v");
                                Integer rflowv = sub_jo.getInteger("rFlow_v");
                                content += "\r\nRelay_" + i + ": " + sIP + " (s) " + rIP
                                        + "(r)\nFlow_a_" + i + ": " + sflowa
                                        + " KB (s) " + rflowa + " KB (r)"
                                        + "\nFlow_v_" + i + ": " + sflowv
                                        + " KB (s) " + rflowv + " KB (r)";
                            }
                        }
                    }
                    JSONObject param = new JSONObject();
                    // The stats panel text is always sent in opaque red.
                    param.put("color", "rgba(255,0,0,1)");
                    param.put("text", content);
                    JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_NETWORK_STATE, param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(UIAction.ACTION_CALL_TIME)) {
                String call_time_str = intent.getStringExtra("call_time_str");
                // If the extra is absent, the elapsed time defaults to 0.
                Integer call_time_int = intent.getIntExtra("call_time_int", 0);
                JSONObject param = new JSONObject();
                param.put("call_time_int", call_time_int);
                param.put("call_time_str", call_time_str);
                JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_CALL_TIME, param);
            } else if (action.equals(UIAction.ACTION_DIAL_STATE)) {
                try {
                    // Dial is fetched lazily on first use with onReceive's context and then reused
                    // by every branch and thread.
                    if (null == subDial) {
                        subDial = Dial.getInstance(context);
                    }
                    subDial.dialState(intent);
                    // The status is kept in the static field so the timeout check below, and later
                    // broadcasts, can read it.
                    callStatus = intent.getStringExtra("state");
                    // alert defaults to 1, so a broadcast without it never replaces an existing
                    // call id.
                    Integer ring = intent.getIntExtra("alert", 1);
                    // The call id is taken when none is stored yet or when alert is 2. For
                    // example, the first broadcast (alert 1) sets it because mCallId is "", a
                    // later alert 1 keeps it, and alert 2 overwrites it with the new value.
                    if ("".equals(mCallId) || ring == 2) {
                        mCallId = intent.getStringExtra(UIAction.ACTION_WAIT_ANSWER);
                    }
                    if (!"".equals(mCallId)) {
                        // The status sync runs off the receiver thread, with this broadcast's
                        // status and call id, which a later broadcast may change in the fields.
                        final String status = callStatus;
                        final String callId = mCallId;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    subDial.syncStatus(status, callId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // A "timeout" status tells the UI to hang up, with "timeout" as the reason.
                    if (("timeout").equals(callStatus)) {
                        JSONObject param = new JSONObject();
                        param.put(UIAction.ACTION_HANGUP, "timeout");
                        JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_HANGUP, param);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(UIAction.ACTION_ANSWER)) {
                try {
                    if (null == subDial) {
                        subDial = Dial.getInstance(context);
                    }
                    subDial.answer();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(UIAction.ACTION_HANGUP)) {
                try {
                    if (null == subDial) {
                        subDial = Dial.getInstance(context);
                    }
                    // Hangup uses the call id stored by the dial-state branch; it is "" if no
                    // dial-state broadcast supplied one.
                    subDial.hangup(mCallId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This sync reads mCallId when the thread runs, not when the broadcast arrived.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            subDial.syncStatus("hangup", mCallId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // The UI hangup message is sent after the try block, so it goes out even when the
                // Dial hangup threw.
                String state = intent.getStringExtra("state");
                JSONObject param = new JSONObject();
                param.put(UIAction.ACTION_HANGUP, state);
                JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_HANGUP, param);
            } else if (action.equals(UIAction.ACTION_DIAL_HEAD)) {
                try {
                    if (null == subDial) {
                        subDial = Dial.getInstance(context);
                    }
                    subDial.dialHead(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(UIAction.ACTION_LOGIN_RESPONSE)) {
                // A missing result defaults to 0, which falls to the default branch and counts as
                // success.
                Integer result = intent.getIntExtra("result", 0);
                String state = "";
                // Codes 1, 100, 101 and 102 map to failure texts, and no call is placed for them.
                // Any other code is treated as successful authentication.
                switch (result) {
                    case 1:
                        state = "账号认证失败、获取服务器地址失败或者获取信令服务器地址失败";
                        break;
                    case 100:
                        state = "SSID过期，需要退出从新登录";
                        break;
                    case 101:
                        state = "已经被别人登录";
                        break;
                    case 102:
                        state = "强制下线了";
                        break;
                    default:
                        state = "验证成功";
                        try {
                            if (null == subDial) {
                                subDial = Dial.getInstance(context);
                            }
                            // On successful login, the call goes out at once to the number the
                            // Dial object holds.
                            subDial.call(subDial.getPhoneNumber());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // The code and its text reach the UI for both failure and success.
                JSONObject param = new JSONObject();
                param.put("code", result);
                param.put("text", state);
                JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_LOGIN_RESPONSE, param);
            }
        }
    }

    /**
     * Lazily creates the single receiver. Contexts passed on later calls are ignored, because the
     * first instance keeps its own.
     */
    public static CallReceiver getCallReceiver(Context context) {
        if (mCallReceiver == null) {
            mCallReceiver = new CallReceiver(context);
        }
        return mCallReceiver;
    }

    /**
     * Static, so it is shared by onReceive and the sync threads it starts.
     */
    private static Dial subDial;
    /**
     * mCallId starts as "", so the first dial-state broadcast always takes its id. callStatus
     * holds the latest dial-state status.
     */
    private static String callStatus, mCallId = "";
}
