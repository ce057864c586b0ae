/*
 * Routes dialing operations from the JavaScript bridge to a telephony backend chosen by a router
 * string, and posts call status to a remote URL. The single instance is created by getInstance,
 * but only after the static initialize has run. setParam must then fill in the router and the sync
 * settings before init, login or any call method, because each of those switches on the router.
 * Only the "kct" router reaches KctApplication; for any other router value the call methods do
 * nothing and netState answers "unknown". syncStatus works apart from the router, sending the
 * stored task id or the given call id to the sync URL.
 */
package cn.prirenia.com.yldial;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import cn.prirenia.com.yldial.dial.kct.KctApplication;
import cn.prirenia.com.yldial.util.UIAction;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Dial {

    private static final Object sLock = new Object();

    /**
     * Gate checked by getInstance; initialize sets it once and nothing clears it.
     */
    private static boolean sInitialized = false;

    private static final String SOURCE_KCT = "kct";
    private static final String SOURCE_XYT = "xyt";

    /**
     * Created once and kept for the process; it holds the Context passed to the first getInstance
     * call.
     */
    private static Dial sInstance;

    private String phoneNumber = "";

    private String mRouter;

    private String mSyncStatusUrl;

    /**
     * Whatever remains of the setParam map after the four basic keys are removed; it is passed
     * as-is to the backend login.
     */
    private JSONObject mUserInfo = new JSONObject();

    private Context mContext;

    /**
     * Sent as taskid by syncStatus only for the "wait" status.
     */
    private String mSyncStatusTaskId;

    private Dial(Context context){
        this.mContext = context;
    }

    private static void checkInitialized() throws Exception {
        if (!sInitialized) {
            throw new Exception("You must init first");
        }
    }

    public static void initialize(){
        if (!sInitialized){
            synchronized (sLock) {
                if (!sInitialized) {
                    sInitialized = true;
                }
            }
        }
    }

    /**
     * Double-checked creation under the class lock; later calls return the same object and ignore
     * their context argument. Throws before creating anything if initialize has not been called.
     */
    public static Dial getInstance(Context context) throws Exception {
        checkInitialized();
        if (sInstance == null) {
            synchronized (Dial.class) {
                if (sInstance == null) {
                    sInstance = new Dial(context);
                }
            }
        }
        return sInstance;
    }

    public Dial init(){
        // Switching on a null String throws NullPointerException, so setParam must have set
        // mRouter before this runs.
        switch (mRouter){
            case SOURCE_KCT:
                // Hands the stored context to the backend before its instance is fetched; only the
                // kct route has setup work.
                KctApplication.initialize(mContext);
                KctApplication.getInstance();
                break;
        }
        return this;
    }

    /**
     * Reads the four basic keys, then removes them from the caller's own map, which becomes
     * mUserInfo, so the caller's object is changed rather than copied. Example: a map holding
     * router, task id, sync URL, phone number and one account field leaves only that account field
     * for login.
     */
    public Dial setParam(JSONObject params){
        this.mRouter = params.getString(UIAction.BASIC_ROUTER);
        this.mSyncStatusTaskId = params.getString(UIAction.BASIC_SYNC_STATUS_TASK_ID);
        this.mSyncStatusUrl = params.getString(UIAction.BASIC_SYNC_STATUS_URL);
        this.phoneNumber = params.getString(UIAction.PHONE_NUMBER);
        params.remove(UIAction.BASIC_ROUTER);
        params.remove(UIAction.BASIC_SYNC_STATUS_TASK_ID);
        params.remove(UIAction.BASIC_SYNC_STATUS_URL);
        params.remove(UIAction.PHONE_NUMBER);
        this.mUserInfo = params;
        return this;
    }

    /**
     * 登陆
     * */
    public void login(){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.login(mUserInfo);
                break;
        }
    }

    /**
     * 获取拨打的号码
     * */
    public String getPhoneNumber(){
        // The number stored by setParam, not the one last passed to call.
        return phoneNumber;
    }

    /**
     * 拨号呼叫
     * */
    public void call(String phoneNumber){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().call(phoneNumber);
                break;
        }
    }

    /**
     * 接通退出
     * */
    public void onHangup(@Nullable String callid){
        // Differs from hangup only in which backend method it reaches; both declare that the call
        // id may be null.
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().onHangup(callid);
                break;
        }
    }

    /**
     * 挂断退出
     * */
    public void hangup(@Nullable String callid){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().hangup(callid);
                break;
        }
    }

    /**
     * 接听呼叫
     * */
    public void answer(){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().answer();
                break;
        }
    }

    /**
     * 外放扬声器
     * */
    public void speacker(){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().speaker();
                break;
        }
    }

    /**
     * 判断拨号连通时需要监听网络返回的状态值
     * */
    public String netState(JSONObject params){
        switch (mRouter){
            case SOURCE_KCT:
                // The backend's answer is returned unchanged.
                return KctApplication.getInstance().netState(params);
            default:
                return "unknown";
        }
    }

    /**
     * 监听拨号的广播
     * */
    public void dialState(Intent intent){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().dialState(intent);
                break;
        }
    }

    public void dialHead(Intent intent){
        switch (mRouter){
            case SOURCE_KCT:
                KctApplication.getInstance().dialHead(intent);
                break;
        }
    }
    /**
     * 同步客户的状态（可选）
     * */
    public void syncStatus(String status, @Nullable String callId) throws Exception {
        String param = "";
        param += "callStatus=" + encodeFormValue(status);//手机状态
        // For status "wait", the taskid field carries the task id from setParam; for any other
        // status it repeats the call id. Example: ("wait", null) sends
        // callStatus=wait&taskid=<stored id>&callId=null.
        String taskid = "wait".equals(status) ? mSyncStatusTaskId : callId;
        param += "&taskid=" + encodeFormValue(taskid);//任务id
        param += "&callId=" + encodeFormValue(callId);//接通后的callid
        //创建HttpURLConnection对象，设置相关属性
        // Throws MalformedURLException when setParam gave no sync status URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(mSyncStatusUrl).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            connection.setRequestProperty("Charset", "UTF-8");
            connection.connect();
            //获取URLConnection对象对应的输出流
            DataOutputStream out = new DataOutputStream(
                    connection.getOutputStream());
            // writeBytes keeps only the low byte of each char, which is enough because
            // encodeFormValue leaves only ASCII in the body.
            out.writeBytes(param);
            out.flush();
            out.close();

            // Only a 200 reply is read, line by line, and printed to standard output; any other
            // code is dropped without an exception.
            if (200 == connection.getResponseCode()) {
                StringBuffer buffer = new StringBuffer();
                String resp;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                while((resp = reader.readLine()) != null){
                    buffer.append(resp);
                    buffer.append("\n");
                }
                reader.close();
                System.out.println(buffer.toString());
            }
        } finally {
            // Closed after any answer, and when the write or read throws.
            connection.disconnect();
        }
    }

    /**
     * String.valueOf turns a null into the text "null" before UTF-8 percent-encoding, so every
     * field is sent.
     */
    private static String encodeFormValue(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }
}
