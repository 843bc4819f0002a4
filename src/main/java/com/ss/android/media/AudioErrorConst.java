/*
 * Eleven fixed integer codes, 1001 through 1011, each naming one stage of voice message playback,
 * from staging text through release and switching messages; the class holds no logic or state.
 */
package com.ss.android.media;

/**
 * Only static constants; nothing here creates instances or reads the codes.
 */
public class AudioErrorConst {

    //暂存文本->渲染展示
    public static final int TYPE_ERROR_MP_EP_SDS = 1001;

    //暂存文本->同步到db
    public static final int TYPE_ERROR_MP_EP_SD = 1002;

    //准备播放音频
    public static final int TYPE_ERROR_MP_EP_PRE = 1003;

    //开始播放音频
    public static final int TYPE_ERROR_MP_EP_ST = 1004;

    //开始播放成功
    public static final int TYPE_ERROR_MP_EP_PA = 1005;

//报错上传，并渲染
    public static final int TYPE_ERROR_MP_EP_RE = 1006;

//停止语音播放
    public static final int TYPE_ERROR_MP_EP_STO = 1007;

    //结束播放
    public static final int TYPE_ERROR_MP_EP_SP = 1008;

    //播放资源release
    public static final int TYPE_ERROR_MP_EP_REL = 1009;

    //切换到下一个消息，清空选中的分片，清空语音播放器状态
    public static final int TYPE_ERROR_MP_EP_GD = 1010;

    //获取分片数为0
    public static final int TYPE_ERROR_MP_EP_GCD = 1011;
}
