// Stand-in for the native media engine's video encoder settings (com.gl.softphone, a device library
// not served here).
package com.gl.softphone;

public class VideoEncParam {
    public int ucUseHwEnc, ucUseHwDec, ucmaxFramerate, usWidth, usHeight, usMinBitrate,
            usMaxBitrate, usStartBitrate;
    public int[][] bitrates = new int[3][3];
}
