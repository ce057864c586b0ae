// Stand-in for Weex's engine (com.taobao.weex, the host program, not served here): only the module
// base class that DialWXModule extends.
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {

    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
