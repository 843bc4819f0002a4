/*
 * Runs the live-chat network calls, one method per endpoint, and wraps each outcome in a
 * ResultData. Every method creates a ResultData tagged with its endpoint URL constant, attaches
 * the caller's Parameters, lets them write into a UrlBuilder, sends the request through the
 * NetworkUtilsProxy singleton, passes the reply string to the inherited parseResponse, and turns
 * the response's data JSON object into a model with Gson. Only getChatInfo sends a GET; the others
 * POST the builder's parameter list. Any Throwable thrown during the request or parsing is caught,
 * logged and recorded as failure, so callers read the outcome from the returned ResultData rather
 * than from exceptions.
 */
package com.ss.android.livechat.chat.net.business;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.json.GsonDependManager;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.livechat.chat.model.Stream;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;
import com.ss.android.livechat.chat.net.parameter.ChatFollowParameters;
import com.ss.android.livechat.chat.net.parameter.ChatInfoParameters;
import com.ss.android.livechat.chat.net.parameter.ChatLikeParameters;
import com.ss.android.livechat.chat.net.parameter.ChatMessageParameters;
import com.ss.android.livechat.chat.net.parameter.ChatStreamParameters;
import com.ss.android.livechat.chat.net.parameter.ShareParameters;
import com.ss.android.livechat.constant.ChatConstants;
import com.ss.android.proxy.NetworkUtilsProxy;

import org.json.JSONObject;

public class LiveChatCenter extends Business {

    /**
     * Only forwards the context to Business; this class declares no fields of its own.
     */
    public LiveChatCenter(Context mContext) {
        super(mContext);
    }

    public ResultData<ChatInfo> getChatInfo(final ChatInfoParameters parameters) {
        // The result object is created before the request so that a failure still returns it,
        // carrying the endpoint URL and, next, the parameters that were sent.
        ResultData<ChatInfo> mResultData = new ResultData(ChatConstants.CHAT_INFO_URL);

        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_INFO_URL);
        // The parameters object decides which fields are added; for ChatInfoParameters that is
        // just live_id.
        parameters.build(urlBuilder);
        String url = urlBuilder.getUrl();
        // The string from build() overwrites the getUrl() value and is the only thing passed to
        // executeGet, so the parameters reach the server only through it.
        url = urlBuilder.build();
        try {
            String result = NetworkUtilsProxy.getInstance().executeGet(-1, url);
            // The raw string and the ResultData both go to parseResponse, and the returned
            // ResponseData is stored even when it is null.
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            // A null response or a missing data object leaves the ResultData's data unset rather
            // than failing the call; success is set false only in the catch.
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    // Gson maps the data object's JSON text onto ChatInfo; JSON that Gson rejects
                    // throws and is handled by the catch below.
                    ChatInfo mChat = GsonDependManager.inst().fromJson(mData.toString(),
                            ChatInfo.class);
                    mResultData.setData(mChat);
                }
            }
        } catch (Throwable e) {
            // Catching Throwable also traps errors such as OutOfMemoryError, so every failure
            // inside the try ends here and the partly filled ResultData is still returned.
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        // The same object is returned on success and failure; callers check its success state and
        // its data, which stays null when the response had no data object.
        return mResultData;
    }

    //发送聊天消息
    public ResultData<ResponseData.Msg> sendChatMessage(final ChatMessageParameters
                                                         parameters) {
        ResultData<ResponseData.Msg> mResultData = new ResultData(ChatConstants.CHAT_TALK_URL);

        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_TALK_URL);
        parameters.build(urlBuilder);
        // For POST the URL is taken from getUrl() before build(); the parameters travel separately
        // through getParamList() in the call below.
        String url = urlBuilder.getUrl();
        urlBuilder.build();
        try {
            String result = NetworkUtilsProxy.getInstance().executePost(-1, url, urlBuilder
                    .getParamList());
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    ResponseData.Msg mMsg = GsonDependManager.inst().fromJson(mData.toString(),
                            ResponseData.Msg.class);
                    mResultData.setData(mMsg);
                }
            }
        } catch (Throwable e) {
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        return mResultData;
    }

    //获取聊天消息流
    public ResultData<Stream> getChatStream(final ChatStreamParameters parameters) {
        ResultData<Stream> mResultData = new ResultData(ChatConstants.CHAT_STREAM_URL);

        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_STREAM_URL);
        // The stream parameters read the current like count from ChatInfoDataManager while
        // building, so the value sent is the one held at this moment.
        parameters.build(urlBuilder);
        String url = urlBuilder.getUrl();
        urlBuilder.build();
        try {
            String result = NetworkUtilsProxy.getInstance().executePost(-1, url, urlBuilder
                    .getParamList());
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    Stream mStream = GsonDependManager.inst().fromJson(mData.toString(),
                            Stream.class);
                    mResultData.setData(mStream);
                }
            }
        } catch (Throwable e) {
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        return mResultData;
    }

    //关注用户
    public ResultData<ResponseData.Data> follow(final ChatFollowParameters parameters) {
        // Same POST path as sendChatMessage; the response data is decoded into ResponseData.Data.
        ResultData<ResponseData.Data> mResultData = new ResultData(ChatConstants.CHAT_FOLLOW_URL);
        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_FOLLOW_URL);
        parameters.build(urlBuilder);
        String url = urlBuilder.getUrl();
        try {
            String result = NetworkUtilsProxy.getInstance().executePost(-1, url, urlBuilder
                    .getParamList());
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    ResponseData.Data mDatas = GsonDependManager.inst().fromJson(mData.toString(),
                            ResponseData.Data.class);
                    mResultData.setData(mDatas);
                }
            }
        } catch (Throwable e) {
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        return mResultData;
    }

    //点赞
    public ResultData<ResponseData.Data> like(final ChatLikeParameters parameters) {
        // The like request sends only live_id from ChatLikeParameters; the reply data is decoded
        // into the same ResponseData.Data type that follow uses.
        ResultData<ResponseData.Data> mResultData = new ResultData(ChatConstants.CHAT_LIKE_URL);
        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_LIKE_URL);
        parameters.build(urlBuilder);
        String url = urlBuilder.getUrl();
        urlBuilder.build();
        try {
            String result = NetworkUtilsProxy.getInstance().executePost(-1, url, urlBuilder
                    .getParamList());
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    ResponseData.Data mDatas = GsonDependManager.inst().fromJson(mData.toString(),
                            ResponseData.Data.class);
                    mResultData.setData(mDatas);
                }
            }
        } catch (Throwable e) {
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        return mResultData;
    }

    //分享
    public ResultData<ResponseData.WeiBoShareMsg> share(final ShareParameters parameters) {
        // ShareParameters adds fixed tracking fields; the response data becomes a
        // ResponseData.WeiBoShareMsg.
        ResultData<ResponseData.WeiBoShareMsg> mResultData = new ResultData(ChatConstants
                .CHAT_SHARE_URL);
        mResultData.setParameters(parameters);

        UrlBuilder urlBuilder = new UrlBuilder(ChatConstants.CHAT_SHARE_URL);
        parameters.build(urlBuilder);
        String url = urlBuilder.getUrl();
        urlBuilder.build();
        try {
            String result = NetworkUtilsProxy.getInstance().executePost(-1, url, urlBuilder
                    .getParamList());
            ResponseData mResponseData = parseResponse(result, mResultData);
            mResultData.setResponseData(mResponseData);
            if (mResponseData != null) {
                JSONObject mData = mResponseData.getData();
                if (mData != null) {
                    ResponseData.WeiBoShareMsg mDatas = GsonDependManager.inst().fromJson
                            (mData.toString(),
                            ResponseData.WeiBoShareMsg.class);
                    mResultData.setData(mDatas);
                }
            }
        } catch (Throwable e) {
            mResultData.setSuccess(false);
            Logger.e(TAG, "catch", e);
        }
        return mResultData;
    }
}
