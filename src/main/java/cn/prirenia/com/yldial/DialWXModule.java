/*
 * Exposes dialing to Weex JavaScript as a module whose methods reply once through the JS callback:
 * errCode 0 and "请求成功" on success, errCode 1 on failure. dial must come first, because it calls
 * Dial.initialize and configures the shared Dial. hangup and speacker only fetch that singleton,
 * and the fetch throws, reported as errCode 1, if dial never ran. Each method does nothing at all,
 * not even calling back, when the Weex instance's context is not an Activity.
 */
package cn.prirenia.com.yldial;

import android.app.Activity;

import cn.prirenia.com.yldial.util.UIAction;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class DialWXModule extends WXSDKEngine.DestroyableModule{

    @JSMethod(uiThread = true)
    public void dial(JSONObject params, JSCallback callback){
        if(mWXSDKInstance.getContext() instanceof Activity){
            JSONObject invokeMessage = new JSONObject();
            // The do-while(true) body runs once; every path ends in break, so the loop only gives
            // a single exit after the callback.
            do{
                // Rejects, before touching Dial, a null params map or any of the eight required
                // keys whose value is the empty string.
                if(params == null
                        || "".equals(params.getString(UIAction.ACCOUNT_SID))
                        || "".equals(params.getString(UIAction.ACCOUNT_TOKEN))
                        || "".equals(params.getString(UIAction.ACCOUNT_CLIENT_ID))
                        || "".equals(params.getString(UIAction.ACCOUNT_CLIENT_PWD))
                        || "".equals(params.getString(UIAction.PHONE_NUMBER))
                        || "".equals(params.getString(UIAction.BASIC_ROUTER))
                        || "".equals(params.getString(UIAction.BASIC_SYNC_STATUS_URL))
                        || "".equals(params.getString(UIAction.BASIC_SYNC_STATUS_TASK_ID))){
                    invokeMessage.put("errCode", 1);
                    invokeMessage.put("errMsg", "请求失败，参数错误");
                    callback.invoke(invokeMessage);
                    break;
                }
                try {
                    Dial.initialize();
                    Dial dial = Dial.getInstance(mWXSDKInstance.getContext());
                    // Order matters: setParam stores the router and strips the basic keys, init
                    // sets up that router's backend, and login sends the remaining account fields.
                    dial.setParam(params).init().login();
                    invokeMessage.put("errCode", 0);
                    invokeMessage.put("errMsg", "请求成功");
                    callback.invoke(invokeMessage);
                    break;
                } catch (Exception e) {
                    invokeMessage.put("errCode", 1);
                    invokeMessage.put("errMsg", "请求失败");
                    callback.invoke(invokeMessage);
                    break;
                }
            }while (true);
        }
    }

    @JSMethod(uiThread = true)
    public void hangup(JSONObject params, JSCallback callback){
        if(mWXSDKInstance.getContext() instanceof Activity){
            JSONObject invokeMessage = new JSONObject();
            do {
                try {
                    String callId = "";
                    // A null params map or an empty callId leaves the call id as the empty string.
                    if(params != null && !"".equals(params.getString("callId"))){
                        callId = params.getString("callId");
                    }
                    Dial dial = Dial.getInstance(mWXSDKInstance.getContext());
                    // Routes to Dial.onHangup, not Dial.hangup.
                    dial.onHangup(callId);
                    invokeMessage.put("errCode", 0);
                    invokeMessage.put("errMsg", "请求成功");
                    callback.invoke(invokeMessage);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    invokeMessage.put("errCode", 1);
                    invokeMessage.put("errMsg", "请求失败");
                    callback.invoke(invokeMessage);
                    break;
                }
            }while (true);
        }
    }

    @JSMethod(uiThread = true)
    public void speacker(JSCallback callback){
        if(mWXSDKInstance.getContext() instanceof Activity){
            JSONObject invokeMessage = new JSONObject();
            do {
                try {
                    Dial dial = Dial.getInstance(mWXSDKInstance.getContext());
                    dial.speacker();
                    invokeMessage.put("errCode", 0);
                    invokeMessage.put("errMsg", "请求成功");
                    callback.invoke(invokeMessage);
                    break;
                } catch (Exception e) {
                    invokeMessage.put("errCode", 1);
                    invokeMessage.put("errMsg", "请求失败");
                    callback.invoke(invokeMessage);
                    break;
                }
            }while (true);
        }
    }

    @Override
    public void destroy() {

    }
}
