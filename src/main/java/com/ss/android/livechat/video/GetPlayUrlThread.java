/*
 * Turns a video id into playback data on a worker thread. run builds a signed request URL for the
 * provider chosen by mSp, fetches it and parses a JSON reply whose code must be 0. It makes up to
 * MAX_GET_PLAY_URL_COUNT attempts, stops early on success and records each failure in the first-
 * or second-attempt error fields. After the loop, unless cancelRequest was called, it sends one
 * message to the WeakHandler: what is 10 on success or 11 on failure, a Bundle carries the video
 * id, the error reasons and the URL, and obj holds the VideoDataContainer.
 */
package com.ss.android.livechat.video;

import android.os.Bundle;
import android.os.Message;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.ss.android.article.base.constant.Constants;
import com.ss.android.common.AbsApiThread;
import com.ss.android.livechat.chat.model.VideoDataContainer;
import com.ss.android.proxy.NetworkUtilsProxy;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取视频播放链接的请求
 */
public class GetPlayUrlThread extends AbsApiThread {
    public static final String KEY_CODE = "code";
    public static final String URL = "url";
    public static final int STATUS_SUCCESS = 0;
    public static final int MAX_GET_PLAY_URL_COUNT = 2;
    /**
     * Bundle keys for the per-attempt reasons: timeouts, network errors, empty replies and api
     * failures go under error1 and error2, while JSON and extraction failures go under data_error1
     * and data_error2.
     */
    public static final String FIRST_ERROR = "error1";
    public static final String SECOND_ERROR = "error2";
    public static final String DATA_ERROR_1 = "data_error1";
    public static final String DATA_ERROR_2 = "data_error2";
    private WeakHandler mHandler;
    private String mVideoId;
    private String mError1;
    private String mError2;
    private String mDataError1;
    private String mDataError2;
    private String mPlayUrl = "";
    private int mSp;
    private VideoDataContainer mVideoDataContainer;
    /**
     * Volatile because cancelRequest writes it on the main thread while run reads it on the
     * worker. It is read once, after all attempts, so cancelling only suppresses the message and
     * does not stop requests already made.
     */
    private volatile boolean mHasCancel;
    public static final int PLAYER_TYPE_CLICK = 1;
    public static final int PLAYER_TYPE_LIVE = 2;
    // 直播聊天页视频数据
    public static final int PLAYER_TYPE_CHAT = 3;
    private int mPlayType;
    private long mItemId;
    private String mCategory;
    private long mAdId;

    public GetPlayUrlThread(WeakHandler handler, int sp, String videoId, long itemId, String category, int playType, long adId, boolean hasSecondLoad) {
        // A second load gets IMMEDIATE priority, otherwise HIGH.
        super("GetPlayUrlThread", (hasSecondLoad) ? IRequest.Priority.IMMEDIATE : IRequest.Priority.HIGH);
        this.mHandler = handler;
        this.mVideoId = videoId;
        this.mSp = sp;
        mItemId = itemId;
        mCategory = category;
        mPlayType = playType;
        mAdId = adId;
    }

    @Override
    public void run() {
        super.run();
        // 11: 失败消息，10: 成功消息
        int msgType = 11;
        for (int i = 0; i < MAX_GET_PLAY_URL_COUNT; i++){
            try {
                switch (mSp) {
                    // 0: 自有视频服务，1: 乐视云
                    case 0:
                        // Rebuilt on every attempt, so each retry carries a fresh ts and
                        // signature.
                        mPlayUrl = getBytedangcePlayUrl(mVideoId);

                        if(!StringUtils.isEmpty(mPlayUrl)) {
                            // The query starts with ? and only play_type lacks a leading &.
                            // Example: playType 3, itemId 42, category news and adId 0 give
                            // url?play_type=3&item_id=42&category=news; with playType 0 it would
                            // begin ?&item_id=42. The category is appended without URL encoding.
                            StringBuilder sb = new StringBuilder();
                            sb.append(mPlayUrl);
                            sb.append("?");
                            if(mPlayType>0) {
                                sb.append("play_type");
                                sb.append("=");
                                sb.append(String.valueOf(mPlayType));
                            }
                            if(mItemId > 0) {
                                sb.append("&");
                                sb.append("item_id");
                                sb.append("=");
                                sb.append(String.valueOf(mItemId));
                            }
                            if(!StringUtils.isEmpty(mCategory)) {
                                sb.append("&");
                                sb.append("category");
                                sb.append("=");
                                sb.append(mCategory);
                            }
                            if(mAdId>0){
                                sb.append("&");
                                sb.append("ad_id");
                                sb.append("=");
                                sb.append(String.valueOf(mAdId));
                            }
                            mPlayUrl = sb.toString();
                        }
                        break;
                    case 1:
                        mPlayUrl = getLetvPlayUrl(mVideoId);
                        break;
                    default:
                        // do nothing
                }

                String response = NetworkUtilsProxy.getInstance().executeGet(20 * 1024, mPlayUrl, false, mSp == 0);
                // A null or empty body counts as a failed attempt and moves on to the next one.
                if(!StringUtils.isEmpty(response)){
                    JSONObject jsonObj = new JSONObject(response);
                    if(isApiSuccess(jsonObj)){
                        // Assigned before extraction, so if extractFields throws on both attempts,
                        // msg.obj still carries this container while what is 11.
                        mVideoDataContainer = new VideoDataContainer();
                        try {
                            mVideoDataContainer.extractFields(jsonObj);
                            msgType = 10;
                        }catch (Exception e){
                            if(i==0){
                                mDataError1 = "data extract error";
                            }else {
                                mDataError2 = "data extract error";
                            }
                            // continue retries, while the break below ends the loop only after a
                            // successful extraction; msgType is never reset, so 10 from a
                            // successful attempt stands.
                            continue;
                        }
                        break;
                    }else {
                        if(i==0){
                            mError1 = "api fail";
                        }else {
                            mError2 = "api fail";
                        }
                        continue;
                    }
                }else {
                    if(i==0){
                        mError1 = "empty response";
                    }else {
                        mError2 = "empty response";
                    }
                    continue;
                }
            } catch (Exception e) {
                // Exceptions end the attempt without continue or break, so the loop moves on.
                // JSONException covers malformed text and a missing or non-numeric code; any other
                // non-timeout exception counts as a net error.
                if(e instanceof SocketTimeoutException){
                    if(i==0){
                        mError1 = "time out";
                    }else {
                        mError2 = "time out";
                    }
                }else if(e instanceof JSONException){
                    if(i==0){
                        mDataError1 = "data extract error";
                    }else {
                        mDataError2 = "data extract error";
                    }
                }else {
                    if(i==0){
                        mError1 = "net error";
                    }else {
                        mError2 = "net error";
                    }
                }
                e.printStackTrace();
            }
        }

        // Unless cancelled, failures are reported too. Each optional key is added only when set,
        // and url holds the last URL built.
        if (!mHasCancel) {
            Message msg = mHandler.obtainMessage(msgType);
            Bundle data = new Bundle();
            data.putString("video_id", mVideoId);
            if(!StringUtils.isEmpty(mError1)){
                data.putString(FIRST_ERROR, mError1);
            }
            if(!StringUtils.isEmpty(mError2)){
                data.putString(SECOND_ERROR, mError2);
            }

            if(!StringUtils.isEmpty(mDataError1)){
                data.putString(DATA_ERROR_1, mDataError1);
            }
            if(!StringUtils.isEmpty(mDataError2)){
                data.putString(DATA_ERROR_2, mDataError2);
            }

            if(!StringUtils.isEmpty(mPlayUrl)) {
                data.putString(URL, mPlayUrl);
            }
            msg.setData(data);
            msg.obj = mVideoDataContainer;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * getInt throws JSONException when code is missing or not numeric, which run records as a data
     * error; only 0 counts as success.
     */
    public static boolean isApiSuccess(JSONObject json) throws JSONException {
        int code = json.getInt("code");
        return code == STATUS_SUCCESS;
    }

    /**
     * Sorts the keys with a TreeSet (ts, user, video, vtype), concatenates each key with its
     * value, appends the secret and takes the MD5 hex of the result as sign. The query string
     * follows HashMap order, so parameter order in the URL is not fixed, and the trailing & is cut
     * off.
     */
    private String getLetvPlayUrl(String vid) {
        HashMap<String, String> map = new HashMap<>();
        String user = "YOUR_LETV_USER_ID";
        String video = vid;
        String vtype = "mp4";
        // Seconds since the epoch, so the signature changes from second to second.
        String ts = String.valueOf(new Date().getTime() / 1000);
        String secret = "YOUR_LETV_SECRET";

        map.put("user", user);
        map.put("video", video);
        map.put("vtype", vtype);
        map.put("ts", ts);

        SortedSet<String> sortedSet = new TreeSet<>(map.keySet());
        StringBuilder sb = new StringBuilder();
        for (String k : sortedSet) {
            String v = map.get(k);
            sb.append(k);
            sb.append(v);
        }

        sb.append(secret);

        String sign = DigestUtils.md5Hex(sb.toString());
        map.put("sign", sign);

        Set<Map.Entry<String, String>> entries = map.entrySet();
        sb.delete(0, sb.length());
        sb.append("http://api.letvcloud.com/getplayurl.php");
        sb.append("?");
        for (Map.Entry<String, String> e : entries) {
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * Same signing scheme with version added; the sorted key order is ts, user, version, video,
     * vtype. The values then become path segments after the constant base, in the order version,
     * user, ts, sign, vtype, videoId, and the last slash is removed. For id abc this is the base
     * followed by 1, user, ts, sign, mp4 and abc joined by slashes.
     */
    public static String getBytedangcePlayUrl(String videoId) {
        HashMap<String, String> map = new HashMap<>();
        String version = "1";
        String user = "YOUR_USER_NAME";
        String video = videoId;
        String vtype = "mp4";
        String ts = String.valueOf(new Date().getTime() / 1000);
        String secret = "YOUR_VIDEO_SECRET";

        map.put("version", version);
        map.put("user", user);
        map.put("video", video);
        map.put("vtype", vtype);
        map.put("ts", ts);

        SortedSet<String> sortedSet = new TreeSet<>(map.keySet());
        StringBuilder sb = new StringBuilder();
        for (String k : sortedSet) {
            String v = map.get(k);
            sb.append(k);
            sb.append(v);
        }

        sb.append(secret);

        String sign = DigestUtils.md5Hex(sb.toString());

        ArrayList<String> paramsValue = new ArrayList<>();
        paramsValue.add(version);
        paramsValue.add(user);
        paramsValue.add(ts);
        paramsValue.add(sign);
        paramsValue.add(vtype);
        paramsValue.add(videoId);

        sb.delete(0, sb.length());
        sb.append(Constants.BYTEDANCE_GET_PLAY_URL_V2);
        for (String key : paramsValue) {
            sb.append(key).append("/");
        }

        return sb.substring(0, sb.length() - 1);
    }

    /**
     * The play URL has no query of its own, so nobase64=true starts one with ?.
     */
    public static String getBytedangceAudioUrl(String audioId) {
        String audioPath = getBytedangcePlayUrl(audioId);
        StringBuilder sb = new StringBuilder(audioPath);
        sb.append("?nobase64=true");
        return sb.toString();
    }

    // cancelRequest()方法由主线程调用，用来标识请求被取消了，而run()方法从请求开始直到结束末尾，一直在子线程进行
    public void cancelRequest() {
        mHasCancel = true;
    }
}
