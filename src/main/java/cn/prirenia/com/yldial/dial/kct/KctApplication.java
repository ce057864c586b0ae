/*
 * Wraps the KCSdk calling SDK in a single lazily built object that logs in, places and answers
 * calls, routes audio and counts call time. Callers must first pass a Context to initialize and
 * then use getInstance; building the instance starts the SDK, registers this object for SDK events
 * and registers a broadcast receiver for the call actions. SDK events come in through
 * CallBackFunc, which turns them into broadcasts carrying results, states and timer ticks, and
 * which schedules reconnect attempts on mHandler. hangup tears all of this down and clears the
 * initialized flag, so the next session must call initialize again.
 */
package cn.prirenia.com.yldial.dial.kct;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.RelativeLayout;

import cn.prirenia.com.yldial.dial.JSUIAction;
import cn.prirenia.com.yldial.util.AppStatusManager;
import cn.prirenia.com.yldial.util.CallReceiver;
import cn.prirenia.com.yldial.util.UIAction;

import com.alibaba.fastjson.JSONObject;
import com.valbelia.sdk.KCBase;
import com.valbelia.sdk.KCSdk;
import com.valbelia.sdk.listen.KCEventListen;
import com.valbelia.sdk.util.KCLog;

import java.util.Timer;
import java.util.TimerTask;

public class KctApplication implements KCEventListen {
    /**
     * Built only by getInstance, and set back to null by hangup.
     */
    private static KctApplication sInstance = null;
    private static final Object sLock = new Object();
    /**
     * Set by initialize and cleared by hangup; getInstance returns null until it is set.
     */
    private static boolean sInitialized;
    private static Thread mThread;
    /**
     * Shared by every instance and by the static login; it is cast to Activity for video setup, so
     * initialize must be given an Activity.
     */
    private static Context mContext;
    /**
     * Static and filled in the constructor, so each new instance adds the same actions again to
     * this one filter.
     */
    public static IntentFilter mIntentFilter = new IntentFilter();
    public static BroadcastReceiver mReceiver;
    private int nCallStatus = 0;
    private boolean inCall = false;
    private boolean bHeadset = false;
    private boolean bCurSpeak = false;
    /**
     * True from a TCP_CONNECT event until a TCP_DISCONNECT event or hangup.
     */
    public boolean bConnect = false;
    /**
     * Gates the reconnect messages: set true in the constructor and false in hangup, so retries
     * queued before hangup do nothing when they arrive.
     */
    public boolean bReCon = false;
    /**
     * Elapsed call time, advanced on the Timer thread by the task from startCallTimer and reset on
     * each start and on hangup.
     */
    private int second = 0, minute = 0, hour = 0;

    private Timer timer = null;
    public TimerTask mTimerTask;

    private RelativeLayout remotelayout = null;
    private RelativeLayout locallayout = null;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so
     * getInstance must first run on a thread that has one.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // What 1000 runs is TcpConnect and what 1001 runs is NextTcpConnect; CallBackFunc
            // picks between them from the disconnect param.
            if (msg.what == 1000 && bReCon) {

                // The connect call runs on a new thread so it does not block the Looper thread
                // that delivers these messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KCSdk.getInstance().TcpConnect();
                    }
                }).start();

            }
            if (msg.what == 1001 && bReCon) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        KCSdk.getInstance().NextTcpConnect();
                    }
                }).start();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs only inside getInstance, after initialize has stored mContext, which every step here
     * needs.
     */
    private KctApplication() {
        // 应用状态改变
        AppStatusManager.getInstance().setAppStatus(1);

        bReCon = true;
        //云联初始化
        KCSdk.getInstance().Init(mContext);
        KCSdk.getInstance().AddCallBack(this);

        //判断当前是否有耳机
        bHeadset = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        // Both branches leave bCurSpeak false: a headset forces it, and if the SDK reports the
        // speaker on, it is reset, so each session starts on the earpiece.
        if (bHeadset) {
            bCurSpeak = false;
        } else {
            //判断当前是否开启扬声器
            bCurSpeak = KCSdk.getInstance().GetSpeaker();
            if (bCurSpeak) {
                bCurSpeak = false;
            }
        }
        KCSdk.getInstance().SetSpeaker(bCurSpeak);

        KCSdk.getInstance().InitVideo(locallayout, remotelayout, (Activity) mContext);

        // The filter lists the actions this class broadcasts, so the receiver hears its own login,
        // dial, answer, hangup, timer and network intents.
        mReceiver = CallReceiver.getCallReceiver(mContext);
        mIntentFilter.addAction(UIAction.ACTION_NETWORK_STATE);
        mIntentFilter.addAction(UIAction.ACTION_CALL_TIME);
        mIntentFilter.addAction(UIAction.ACTION_ANSWER);
        mIntentFilter.addAction(UIAction.ACTION_HANGUP);
        mIntentFilter.addAction(UIAction.ACTION_DIAL_HEAD);
        mIntentFilter.addAction(UIAction.ACTION_DIAL_STATE);
        mIntentFilter.addAction(UIAction.ACTION_LOGIN_RESPONSE);
        mContext.registerReceiver(mReceiver, mIntentFilter);
    }

    /**
     * Only the first Context is kept; later calls return early until hangup clears sInitialized.
     */
    public static void initialize(Context context) {
        if (sInitialized) {
            return;
        }
        synchronized (sLock) {
            if (!sInitialized) {
                mContext = context;
                sInitialized = true;
            }
        }
    }

    /**
     * If initialize was not called, checkInitialized throws, the exception is printed, and null is
     * returned instead of an instance. A failing constructor also leaves sInstance null.
     */
    public static KctApplication getInstance() {
        try {
            checkInitialized();
            if (sInstance == null) {
                synchronized (KctApplication.class) {
                    if (sInstance == null) {
                        sInstance = new KctApplication();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sInstance;
    }

    private static void checkInitialized() throws Exception {
        if (!sInitialized) {
            throw new Exception("You must init first");
        }
    }

    /**
     * 外呼功能
     */
    public void call(String phone) {
        // Numbers starting with 1 or 0 are dialed as voice and all others as video, e.g.
        // "13800000000" is voice and "abc" is video; a null or empty number dials nothing.
        KCSdk.getInstance().SetCodec(0, 0);

        if (phone != null && phone.length() > 0) {
            if (phone.startsWith("1") || phone.startsWith("0")) {
                //语音拨打
                KCSdk.getInstance().Dialing(phone, false, true);
            } else {
                //视频拨打
                KCSdk.getInstance().Dialing(phone, true, false);
            }
        }
    }

    /**
     * 来电未接通本地结束
     */
    @SuppressWarnings("MissingPermission")
    public void onHangup(@Nullable String msg) {
        //结束通话
        Intent intent1 = new Intent(UIAction.ACTION_HANGUP);
        // Only broadcasts ACTION_HANGUP with the given state; it does not call the SDK or tear
        // anything down.
        intent1.putExtra("state", msg);
        mContext.sendBroadcast(intent1);
    }

    /**
     * 来电接通
     */
    public void answer() {
        //停止所有响铃声音
        KCSdk.getInstance().StopRinging();
        KCSdk.getInstance().StopCallRinging();

        // Read by no method of this class; it is only set here.
        nCallStatus = 3;

        //是否开启前后置摄像头
        KCSdk.getInstance().SetCurBig(false);
        // Puts the sender-side video on StartVideo with 31, while dialState uses 9 for an outgoing
        // call that is ringing.
        KCSdk.getInstance().StartVideo(31, true);

        // 回调客户UI通知
        JSONObject msg = new JSONObject();
        msg.put("msg", "CALL_ANSWER");
        // Tells the UI the call was answered through JSUIAction rather than a plain broadcast.
        JSUIAction.sendInvokeMessage(mContext, UIAction.ACTION_ANSWER, msg);
    }

    /**
     * 设置扬声器和听筒
     */
    public void speaker() {
        //判断当前是否有耳机
        bHeadset = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        //改变当前扬声器或听筒位置
        bCurSpeak = !bCurSpeak;
        // bCurSpeak is toggled even with a headset plugged in, where the speaker stays off;
        // dialHead turns the speaker back on if the flag is true when the headset is removed.
        if (bHeadset) {
            KCSdk.getInstance().SetSpeaker(false);
        } else {
            KCSdk.getInstance().SetSpeaker(bCurSpeak);
        }
    }

    /**
     * 平台登录
     */
    public static void login(JSONObject userInfo) {

        // Static, so it needs only initialize, not an instance; mContext is used for the failure
        // broadcast.
        String accountSid = userInfo.getString(UIAction.ACCOUNT_SID);
        String accountToken = userInfo.getString(UIAction.ACCOUNT_TOKEN);
        String clientId = userInfo.getString(UIAction.ACCOUNT_CLIENT_ID);
        String clientPwd = userInfo.getString(UIAction.ACCOUNT_CLIENT_PWD);

        try {
            // Only an exception thrown here reports failure, as result 1; success arrives later as
            // TCP_CONNECT, which broadcasts result 0.
            KCSdk.getInstance().Login(accountSid, accountToken, clientId, clientPwd);
        } catch (Exception e) {

            //登录失败
            Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
            intent1.putExtra("result", 1);
            mContext.sendBroadcast(intent1);
        }
    }

    /**
     * 挂断电话
     */
    public void hangup(@Nullable String msg) {

        // Puts audio back on the earpiece before the SDK is freed.
        if (bCurSpeak) {
            KCSdk.getInstance().SetSpeaker(false);
        }
        KCSdk.getInstance().RemoveCallBack(this);
        KCSdk.getInstance().Free();
        //注销广播
        mContext.unregisterReceiver(mReceiver);
        /**断开挂断电话**/
        sInstance = null;
        sInitialized = false;
        bConnect = false;
        bReCon = false;
        second = 0;
        minute = 0;
        hour = 0;
        // Cancels the timer and task; the following block also drops the task reference.
        stopCallTimer();
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    /**
     * 网络状态
     */
    public String netState(JSONObject netInfo) {

        // Maps the "ns" value to a label, e.g. {"ns":2} gives "general"; a null object or a level
        // outside 0 to 4 gives "unknown".
        String state = "unknown";
        if (netInfo == null) {
            return state;
        }

        int level = netInfo.getInteger("ns");
        switch (level) {
            //优
            case 0:
                state = "nice";
                break;

            //良
            case 1:
                state = "well";
                break;

            //一般
            case 2:
                state = "general";
                break;

            //差
            case 3:
                state = "poor";
                break;

            //极差
            case 4:
                state = "bad";
                break;

            default:
                break;
        }
        return state;
    }

    /**
     * Handles the ACTION_DIAL_STATE intents built in CallBackFunc: CALL_ALERT sends alert 1,
     * CALL_REQUEST sends alert 2 with state "wait", and CALL_OUTFAIL sends state "timeout" with no
     * alert.
     */
    public void dialState(Intent intent) {
        //呼叫状态
        //振铃1
        //接起2

        int ret = intent.getIntExtra("alert", 0);
        // inCall is false unless set elsewhere, so these branches depend only on the alert value.
        if (ret == 1 && !inCall) {
            KCLog.e("对方正在响铃");

            //外呼时视频为发送状态  本地视频开启
            KCSdk.getInstance().StartVideo(9, true);
        } else if (ret == 2 && !inCall) {
            KCLog.e("正在接通对方");

        } else if (intent.getStringExtra("state") != null) {
            hangup("");
        }
    }

    /**
     * A missing "state" extra reads as 0 and counts as unplugging.
     */
    public void dialHead(Intent intent) {
        //插入耳机
        if (intent.getIntExtra("state", 0) == 1) {
            bHeadset = true;
            // Remembers the speaker setting from before the headset, so unplugging can turn the
            // speaker back on.
            bCurSpeak = KCSdk.getInstance().GetSpeaker();
            KCSdk.getInstance().SetSpeaker(false);

            //拔出耳机
        } else if (intent.getIntExtra("state", 0) == 0) {
            bHeadset = false;
            if (bCurSpeak) {
                KCSdk.getInstance().SetSpeaker(true);
            }
        }
    }

    //启动定时器
    public void startCallTimer() {
        // stopCallTimer cancels and nulls the old Timer, so a new Timer is always created here and
        // the counters restart.
        stopCallTimer();
        if (timer == null) {
            timer = new Timer();
        }
        second = 0;
        minute = 0;
        hour = 0;
        // Runs on the Timer's own thread and broadcasts both forms of the time once per tick.
        // After 65 ticks the string is "01:05" and the int is 65; after 3725 ticks the hour part
        // appears: "01:02:05" and 3725.
        mTimerTask = new TimerTask() {
            public void run() {
                StringBuffer buffer = new StringBuffer();
                second++;
                if (second >= 60) {
                    minute++;
                    second = 0;
                }
                if (minute >= 60) {
                    hour++;
                    minute = 0;
                }

                if (hour != 0) {
                    if (hour < 10) {
                        buffer.append(0);
                    }
                    buffer.append(hour);
                    buffer.append(":");
                }
                if (minute < 10) {
                    buffer.append(0);
                }
                buffer.append(minute);
                buffer.append(":");
                if (second < 10) {
                    buffer.append(0);
                }
                buffer.append(second);

                Intent intent = new Intent(UIAction.ACTION_CALL_TIME);
                intent.putExtra("call_time_int", (hour * 3600 + minute * 60 + second));
                intent.putExtra("call_time_str", buffer.toString());
                mContext.sendBroadcast(intent);
            }
        };
        // A zero delay makes the first tick run at once, so the first broadcast already shows
        // "00:01".
        timer.scheduleAtFixedRate(mTimerTask, 0, 1000);//起始时间与步长
    }

    //关闭定时器
    public void stopCallTimer() {
        // The task reference is kept here; hangup nulls it afterwards.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void CallBackFunc(int event, int code, int param, String msg) {

        // Each event is checked on its own, and every outcome is a broadcast or a queued message.
        Log.i("CallBackFunc", "event: " + event + ", code: " + code + ", param: " + param + ", msg: " + msg);//全部数据打印对比

        if (event == KCBase.TCP_CONNECT) {
            //登录连接成功
            KCLog.e("TCP_CONNECT");

            Intent intent = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
            intent.putExtra("result", 0);
            mContext.sendBroadcast(intent);
            // Result 0 on ACTION_LOGIN_RESPONSE is the success code; failures use 1 or 100 to 102.
            bConnect = true;
        }

        if (event == KCBase.TCP_DISCONNECT) {
            //登录连接断开
            KCLog.e("TCP_DISCONNECT code = " + code + ", param = " + param);
            bConnect = false;
            // With code 0, param 1 schedules NextTcpConnect and params 2 to 4 schedule TcpConnect,
            // each 500 ms later. Removing a pending message first means a burst of disconnects
            // leaves one retry. Params 5, 6 and 7 send login results 100, 101 and 102 with no
            // retry.
            if (code == 0) {
                if (param == 1) {
                    mHandler.removeMessages(1001);
                    mHandler.sendEmptyMessageDelayed(1001, 500);
                }
                if (param == 2) {
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 500);
                }
                if (param == 3) {
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 500);
                }
                if (param == 4) {
                    mHandler.removeMessages(1000);
                    mHandler.sendEmptyMessageDelayed(1000, 500);
                }
                if (param == 5) {
                    Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                    intent1.putExtra("result", 100);
                    mContext.sendBroadcast(intent1);
                }
                if (param == 6) {
                    Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                    intent1.putExtra("result", 101);
                    mContext.sendBroadcast(intent1);
                }
                if (param == 7) {
                    Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                    intent1.putExtra("result", 102);
                    mContext.sendBroadcast(intent1);
                }

                //连接断开
            } else if (code == 1) {
                Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                intent1.putExtra("result", 1);
                mContext.sendBroadcast(intent1);
            } else if (code == 2) {
                Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                intent1.putExtra("result", 1);
                mContext.sendBroadcast(intent1);
            } else if (code == 3) {
                Intent intent1 = new Intent(UIAction.ACTION_LOGIN_RESPONSE);
                intent1.putExtra("result", 1);
                mContext.sendBroadcast(intent1);
            }
        }

        if (event == KCBase.CALL_OUTFAIL) {
            KCLog.e("CALL_OUTFAIL");
            // Stops the timer first, so a failed dial leaves no ticks running; the "timeout" state
            // then makes dialState call hangup.
            stopCallTimer();
            //呼叫失败
            Intent intent1 = new Intent(UIAction.ACTION_DIAL_STATE);
            intent1.putExtra("state", "timeout");
            intent1.putExtra(UIAction.ACTION_WAIT_ANSWER, msg);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_ANSWER) {
            KCLog.e("被叫接听");
            Intent intent1 = new Intent(UIAction.ACTION_ANSWER);
            intent1.putExtra(UIAction.ACTION_WAIT_ANSWER, msg);
            mContext.sendBroadcast(intent1);

            //启动拨打定时器
            startCallTimer();
        }
        if (event == KCBase.CALL_REQUEST) {
            //来电消息已发送  等待对方通话
            KCLog.e("CALL_REQUEST");
            Intent intent1 = new Intent(UIAction.ACTION_DIAL_STATE);
            // Alert 2 with state "wait" makes dialState log only and not hang up.
            intent1.putExtra("alert", 2);
            intent1.putExtra("state", "wait");
            intent1.putExtra(UIAction.ACTION_WAIT_ANSWER, msg);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_ALERT) {
            KCLog.e("CALL_ALERT");
            Intent intent1 = new Intent(UIAction.ACTION_DIAL_STATE);
            intent1.putExtra("alert", 1);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_HANDUP) {
            KCLog.e("CALL_HANDUP");
            // Stops the timer but, unlike CALL_OUTFAIL, sends ACTION_HANGUP with no dial state, so
            // the SDK stays live until hangup is called.
            stopCallTimer();
            //挂断
            Intent intent1 = new Intent(UIAction.ACTION_HANGUP);
            intent1.putExtra("state", msg);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_ANETWORK) {
            Intent intent1 = new Intent(UIAction.ACTION_NETWORK_STATE);
            // The event code itself goes in "state", so receivers tell audio from video network
            // reports by comparing it with CALL_ANETWORK or CALL_VNETWORK.
            intent1.putExtra("state", event);
            intent1.putExtra("msg", msg);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_VNETWORK) {
            Intent intent1 = new Intent(UIAction.ACTION_NETWORK_STATE);
            intent1.putExtra("state", event);
            intent1.putExtra("msg", msg);
            mContext.sendBroadcast(intent1);
        }
        if (event == KCBase.CALL_AUDIO_MODE) {
            // Broadcast with no extras, so receivers must query the audio state themselves.
            Intent intent1 = new Intent(UIAction.ACTION_AUDIO_MODE);
            mContext.sendBroadcast(intent1);
        }
    }
}
