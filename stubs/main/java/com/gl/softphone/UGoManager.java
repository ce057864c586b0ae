// Stand-in for the native media engine (com.gl.softphone, a device library not served here). It
// keeps what it is given, answers 0 for success and logs what a person would notice; it fires no
// event of its own: whoever drives it plays the engine's events through the kept callbacks.
package com.gl.softphone;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UGoManager {
    private static final String TAG = "UGoManager";
    private static UGoManager sInstance;

    public interface IUGoCallbacks {
        void eventCallback(int emUGo_event_type, int ev_reason, String message, String param);

        int readRecordingData(byte[] data, int len);

        void initPlayout(int player, int sampleRate, int channel);

        void initRecording(int recorder, int sampleRate, int channel);

        int writePlayoutData(byte[] data, int len);

        void traceCallback(String p, String msg, int level);

        void screenshotCallback(byte[] p, int w, int h, int format, int len, int iCallID);

        int mediaProcCallback(short[] in, short[] out, int nSize, int nChannels, boolean speaker);

        void encryptCallback(byte[] data, byte[] encData, int size, int[] encSize);

        void decryptCallback(byte[] encBuffer, byte[] decryData, int encLength, int[] decrySize);

        void sendCallback(byte[] buffer, int length);
    }

    public IUGoCallbacks callbacks;
    public Context context;
    public boolean initialized;
    public boolean loudSpeaker;
    public boolean micMute;
    /** The last dial's parameters, copied when it was placed. */
    public UGoAPIParam.CallDialPara lastDial;
    public int hangupReason = -1;
    /** The video devices running, as the bits of the device numbers started and not stopped. */
    public int videoDevices;
    public String dtmf = "";
    public final Map<Integer, Object> configs = new HashMap<>();
    public final List<EncodeConfig> codecs = new ArrayList<>();

    private UGoManager() {
        codecs.add(codec(0, "PCMU", 0));
        codecs.add(codec(8, "PCMA", 0));
        codecs.add(codec(18, "G729", 0));
        codecs.add(codec(111, "opus", 0));
    }

    private static EncodeConfig codec(int pltype, String plname, int enabled) {
        EncodeConfig codec = new EncodeConfig();
        codec.pltype = pltype;
        codec.plname = plname;
        codec.enabled = enabled;
        return codec;
    }

    public static synchronized UGoManager getInstance() {
        if (sInstance == null) {
            sInstance = new UGoManager();
        }
        return sInstance;
    }

    public void pub_UGoCallbacks(IUGoCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public int pub_UGoLoadMediaEngine() {
        return 0;
    }

    public int pub_setAndroidContext(Context context) {
        this.context = context;
        return 0;
    }

    public int pub_UGoInit() {
        initialized = true;
        return 0;
    }

    public int pub_UGoDebugEnabled(boolean enabled, String logPath) {
        return 0;
    }

    public int pub_UGoDestroy() {
        initialized = false;
        Log.i(TAG, "engine destroyed");
        return 0;
    }

    public int pub_UGoDial(UGoAPIParam.CallDialPara para, int flag) {
        UGoAPIParam.CallDialPara dial = new UGoAPIParam.CallDialPara();
        dial.mode = para.mode;
        dial.phone = para.phone;
        dial.uid = para.uid;
        dial.video_enable = para.video_enable;
        dial.ucalltype = para.ucalltype;
        dial.userdata = para.userdata;
        lastDial = dial;
        Log.i(TAG, "dial mode " + para.mode + " phone " + para.phone + " uid " + para.uid
                + " video " + para.video_enable);
        return 0;
    }

    public int pub_UGoAnswer() {
        Log.i(TAG, "answer");
        return 0;
    }

    public int pub_UGoHangup(int reason) {
        hangupReason = reason;
        Log.i(TAG, "hang up, reason " + reason);
        return 0;
    }

    public int pub_UGoChangeICE(int type) {
        return 0;
    }

    public int pub_UGOChangeCallMode(int mode) {
        return 0;
    }

    public int pub_UGoSetLoudSpeakerStatus(boolean on) {
        loudSpeaker = on;
        Log.i(TAG, "loudspeaker " + (on ? "on" : "off"));
        return 0;
    }

    public boolean pub_UGoGetLoudSpeakerStatus() {
        return loudSpeaker;
    }

    public int pub_UGoSetMicMute(boolean mute) {
        micMute = mute;
        return 0;
    }

    public boolean pub_UGoGetMicMute() {
        return micMute;
    }

    public int pub_UGoPlayFile(UGoAPIParam.MediaFilePlayPara para) {
        return 0;
    }

    public int pub_UGoStopFile() {
        return 0;
    }

    public int pub_UGoSendDTMF(char digit) {
        dtmf += digit;
        Log.i(TAG, "DTMF " + digit);
        return 0;
    }

    public int pub_UGoSetVideoDevice(UGoAPIParam.VideoDevicePara para) {
        return 0;
    }

    public int pub_UGoVideoGetCamera(UGoAPIParam.VideoDevicePara para) {
        return 0;
    }

    public int pub_UGoVideoSetSendReciveRotation(int send, int recv) {
        return 0;
    }

    public int pub_UGoStartVideo(int device) {
        videoDevices |= device;
        Log.i(TAG, "video start " + device);
        return 0;
    }

    public int pub_UGoStopVideo(int device) {
        videoDevices &= ~device;
        Log.i(TAG, "video stop " + device);
        return 0;
    }

    public int pub_UGoSetConfig(int id, Object config, int flag) {
        if (id == 108 && config instanceof EncodeConfig) {
            EncodeConfig given = (EncodeConfig) config;
            for (EncodeConfig codec : codecs) {
                if (codec.pltype == given.pltype) {
                    codec.enabled = given.enabled;
                }
            }
            return 0;
        }
        configs.put(id, config);
        return 0;
    }

    public int pub_UGoGetConfig(int id, Object config, int flag) {
        if (id == 108 && config instanceof UGoAPIParam.CodecConfig) {
            try {
                JSONArray list = new JSONArray();
                for (EncodeConfig codec : codecs) {
                    list.put(new JSONObject().put("pltype", codec.pltype)
                            .put("plname", codec.plname).put("enabled", codec.enabled));
                }
                UGoAPIParam.CodecConfig codecConfig = (UGoAPIParam.CodecConfig) config;
                codecConfig.codec_nums = codecs.size();
                codecConfig.codec_types = new JSONObject().put("codec_nums", codecs.size())
                        .put("codecs", list).toString();
            } catch (Exception e) {
                return -1;
            }
        }
        return 0;
    }
}
