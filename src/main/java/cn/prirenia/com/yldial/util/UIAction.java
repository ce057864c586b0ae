/*
 * Names the keys that the page's dial parameters use and the actions of the broadcasts the page
 * receives, plus the system headset-plug action. The values match what the tests send and wait
 * for, such as "loginResponse" and "hangup".
 */
package cn.prirenia.com.yldial.util;

import android.content.Intent;

public class UIAction {

    //页面参数
    public static String ACCOUNT_SID = "accountSid";
    public static String ACCOUNT_TOKEN = "accountToken";
    public static String ACCOUNT_CLIENT_ID = "clientId";
    public static String ACCOUNT_CLIENT_PWD = "clientPwd";
    public static String PHONE_NUMBER = "phoneNumber";
    /**
     * Page.params sets this to "kct".
     */
    public static String BASIC_ROUTER = "router";
    public static String BASIC_SYNC_STATUS_URL = "syncStatusUrl";
    /**
     * In CallEventsTest, the first status post carries this task id as its taskid.
     */
    public static String BASIC_SYNC_STATUS_TASK_ID = "syncStatusTaskId";

    //广播动作，也是页面收到的UIAction
    public static String ACTION_LOGIN_RESPONSE = "loginResponse";
    /**
     * Each action string is the value the page sees as its action in a broadcast, for example
     * "dialState".
     */
    public static String ACTION_DIAL_STATE = "dialState";
    public static String ACTION_ANSWER = "answer";
    public static String ACTION_HANGUP = "hangup";
    public static String ACTION_CALL_TIME = "callTime";
    public static String ACTION_NETWORK_STATE = "networkState";
    public static String ACTION_AUDIO_MODE = "audioMode";
    public static String ACTION_WAIT_ANSWER = "waitAnswer";

    //系统的耳机插拔广播，"state" 1 插入，0 拔出
    public static String ACTION_DIAL_HEAD = Intent.ACTION_HEADSET_PLUG;
}
