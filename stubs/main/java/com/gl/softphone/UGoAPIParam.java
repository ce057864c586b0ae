// Stand-in for the native media engine's parameter blocks (com.gl.softphone, a device library not
// served here): the blocks and fields that the session fills, kept as plain values.
package com.gl.softphone;

public class UGoAPIParam {
    private static UGoAPIParam sInstance;

    /** The engine's event types, in the engine's numbering: the ordinal is the event type. */
    public enum EventTypeEnum {
        eUGo_CALLDIALING_EV,
        eUGo_CALLINCOMING_EV,
        eUGo_CALLANSWER_EV,
        eUGo_CALLHUNGUP_EV,
        eUGo_NETWORK_EV,
        eUGo_VIDEO_NETWORK_EV,
        eUGo_UPSINGLEPASS_EV,
        eUGo_DNSINGLEPASS_EV,
        eUGo_TCPTRANSPORT_EV,
        eUGo_CALL_TRANS_STATE_EV,
        eUGo_CONFERENCE_EV,
        eUGo_GETDTMF_EV,
        eUGo_VIDEO_EV,
        eUGo_REMOTE_VIDEO_STATE_NOTIFY_EV
    }

    public static class UGoCfg {
        public boolean rc4_enabled, compress_enabled, tlv_enabled, ipv6_enabled, csrv_enabled;
        public int video_enabled, platform, atype;
        public String uid, phone, brand, nickname, localipaddr;
    }

    public static class TcpCfg {
        public boolean tcp_enabled;
        public String tcp_srvaddr;
    }

    public static class IceCfg {
        public boolean ice_enabled, ipv6_enabled;
        public String stun_server;
    }

    public static class RTPSrvCfg {
        public int rtp_list_length;
        public String rtppcfg;
    }

    public static class MediaCfg {
        public int ucRealTimeType, ucVideoEnable, ucEmodelEnable, ucFecEnable, ucRtpEncEnable,
                ucExtMediaProcEn, ucExtAudioTransEnable, ucIPv6Enabled;
        public boolean vieFecEnabled, vieNackEnabled;
    }

    public static class RTPCfg {
        public int uiRTPTimeout;
        public boolean uiFixLowPayload;
    }

    public static class VQECfg {
        public boolean Agc_enable, Ec_enable, Ns_enable, Agc_Rx_enable, Ns_Rx_enable;
    }

    public static class VideoEncCfg {
        public int ucFirstSelectedPt, ucUseHwEnc, ucUseHwDec, ucmaxFramerate, usWidth, usHeight,
                usMinBitrate, usMaxBitrate, usStartBitrate;
        public int[][] bitrates = new int[3][3];
        public int[][] presets = new int[3][3];
        public int[][] fps = new int[3][3];
    }

    public static class VideoDecCfg {
        public int uiMaxDefinition, ucmaxFramerate, ucScreenType;
    }

    public static class VideoRenderCfg {
        public Object pWindowLocal, pWindowRemote;
        public int renderMode, remoteWidth, remoteHeight;
    }

    public static class VideoDevicePara {
        public int usCameraIdx, iRotateAngle, usWidth, usHeight, ucMaxFps;
    }

    public static class CallDialPara {
        public int mode, video_enable, ucalltype;
        public String phone, uid, userdata;
    }

    public static class MediaFilePlayPara {
        public byte[] audioData;
        public int iFileFormat, iDirect, iLoop, mode, data_size;
    }

    /** The audio codec list, as JSON: {"codec_nums":n,"codecs":[{pltype, plname, enabled}]}. */
    public static class CodecConfig {
        public int codec_nums;
        public String codec_types;
    }

    public UGoCfg stUGoCfg = new UGoCfg();
    public TcpCfg stTcpCfg = new TcpCfg();
    public IceCfg stIceCfg = new IceCfg();
    public RTPSrvCfg astRTPSrvCfg = new RTPSrvCfg();
    public MediaCfg stMediaCfg = new MediaCfg();
    public RTPCfg stRTPCfg = new RTPCfg();
    public VQECfg stVQECfg = new VQECfg();
    public VideoEncCfg stVideoEncCfg = new VideoEncCfg();
    public VideoDecCfg stVideoDecCfg = new VideoDecCfg();
    public VideoRenderCfg stVideoRenderCfg = new VideoRenderCfg();
    public VideoDevicePara stVideoDevicePara = new VideoDevicePara();
    public CallDialPara stCallDialPara = new CallDialPara();
    public MediaFilePlayPara stMediaFilePlayPara = new MediaFilePlayPara();
    public CodecConfig decodeConfig = new CodecConfig();

    public static synchronized UGoAPIParam getInstance() {
        if (sInstance == null) {
            sInstance = new UGoAPIParam();
        }
        return sInstance;
    }
}
