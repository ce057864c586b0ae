// Stand-in for the media engine's camera capture (org.webrtc.videoengine, not served here): it
// keeps the preview holder it is given.
package org.webrtc.videoengine;

import android.view.SurfaceHolder;

public class VideoCaptureAndroid {
    public static SurfaceHolder localPreview;

    public static void setLocalPreview(SurfaceHolder holder) {
        localPreview = holder;
    }
}
