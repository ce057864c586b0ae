// Stand-in for Weex's page instance (com.taobao.weex, the host program, not served here): it holds
// the context the page runs in.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context mContext;

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
