// Stand-in for the media engine's video renderer (org.webrtc.videoengine, not served here): a
// plain SurfaceView that the engine would draw into.
package org.webrtc.videoengine;

import android.content.Context;
import android.view.SurfaceView;

public class ViERenderer {
    public static SurfaceView CreateRenderer(Context context, boolean useOpenGLES2) {
        return new SurfaceView(context);
    }
}
