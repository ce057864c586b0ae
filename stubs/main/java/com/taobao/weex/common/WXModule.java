// Stand-in for Weex's module base (com.taobao.weex, the host program, not served here): the host
// sets mWXSDKInstance when a page loads the module.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
