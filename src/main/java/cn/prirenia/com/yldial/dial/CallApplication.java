/*
 * Holds a lazily created CallApplication for the process, together with the Activity passed to
 * initialize. initialize must run first: it casts its context to Activity, so a non-Activity
 * context throws ClassCastException, and the constructor attaches that stored context as its base.
 * Before initialize, getInstance prints the stack trace and returns null.
 */
package cn.prirenia.com.yldial.dial;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class CallApplication extends Application {
    private static Activity sActivity;
    private static Context mContext;
    private static boolean sInitialized = false;
    private static final Object sLock = new Object();
    private static CallApplication cApp;

    /**
     * Reads the static mContext, so it is reached only after initialize has stored it.
     */
    private CallApplication(){
        super.attachBaseContext(mContext);
    }

    public static void initialize(Context context) {
        if (!sInitialized){
            synchronized (sLock) {
                if (!sInitialized) {
                    sActivity = (Activity) context;
                    mContext = context;
                    sInitialized = true;
                }
            }
        }
    }

    public static CallApplication getInstance() {
        try{
            checkInitialized();

            if (cApp == null) {
                synchronized (CallApplication.class) {
                    if (cApp == null) {
                        cApp = new CallApplication();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return cApp;
    }

    private static void checkInitialized() throws Exception {
        if (!sInitialized) {
            throw new Exception("You must init first");
        }
    }

    public Activity getActivity() {
        return sActivity;
    }
}
