/*
 * Broadcasts results to receivers registered for the "JSUIAction" action.
 */
package cn.prirenia.com.yldial.dial;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

public class JSUIAction {

    public static String NATIVE_ACTION = "JSNativeAction";

    public static String ACTION_NAME = "JSUIAction";
    public static String RESULT_CODE = "errCode";
    public static String RESULT_DATA = "data";
    public static String RESULT_MSG = "errMsg";
    public static String RESULT_ACTION = "UIAction";

    /**
     * Always reports errCode 0 and "SUCCESS"; the action name and the params serialized to a JSON
     * string ride along as extras, so params must not be null.
     */
    public static void sendInvokeMessage(Context context, String action, JSONObject params){
        Intent intent = new Intent(JSUIAction.ACTION_NAME);
        intent.putExtra(JSUIAction.RESULT_CODE, 0);
        intent.putExtra(JSUIAction.RESULT_MSG, "SUCCESS");
        intent.putExtra(JSUIAction.RESULT_ACTION, action);
        intent.putExtra(JSUIAction.RESULT_DATA, params.toJSONString());
        context.sendBroadcast(intent);
    }
}
