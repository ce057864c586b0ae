// Stand-in for Weex's callback (com.taobao.weex, the host program, not served here): hands a
// module's answer back to the page's JS.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
