/*
 * Base class for the network helpers, which share its two parsers. Each parser turns a raw
 * response string into a response object and records the outcome on the caller's ResultData. Error
 * code 17 with a message is set for an empty response, a response that cannot be parsed, or any
 * message other than "success". Otherwise success is set to true. parseResponse reads the fields
 * with org.json; parseMediaResponse maps the whole body with Gson into MediaResponseData.
 */
package com.ss.android.livechat.chat.net.business;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.json.GsonDependManager;
import com.ss.android.livechat.chat.net.model.MediaResponseData;
import com.ss.android.livechat.chat.net.model.ResponseData;
import com.ss.android.livechat.chat.net.model.ResultData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务包
 * 仅用于解析jsondata，不做网络访问操作
 **/
public class Business {

    protected static final String TAG = Business.class.getSimpleName();
    /**
     * Holds the application context so subclasses can pass it on to the objects they create.
     */
    protected Context               mContext;

    public Business(Context context) {
        // The context must be non-null. Only its application context is kept.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Returns null for an empty response or for invalid JSON. For a parsed body whose message is
     * not "success", it returns the object so callers can still read its fields. This method only
     * ever sets success to true, never to false.
     */
    protected ResponseData parseResponse(String response , ResultData resultData) {
        ResponseData responseData = null;
        if (StringUtils.isEmpty(response)) {// 返回的数据为空
            resultData.setError(17);
            resultData.setErrorMessage("response is null.");
        } else {
            responseData = new ResponseData();
            try {
                JSONObject responseObj = new JSONObject(response);
                responseData.setMessage(responseObj.optString("message"));
                responseData.setDesc(responseObj.optString("desc"));
                // optJSONObject gives null when "data" is absent or is not an object, which is why
                // callers check getData() before mapping it.
                responseData.setData(responseObj.optJSONObject("data"));
                responseData.setTips(responseObj.optString("tips"));
                responseData.setExpiredPlatform(responseObj.optString("expired_platform"));
            } catch (JSONException e) {
                e.printStackTrace();
                resultData.setError(17);
                resultData.setErrorMessage(e.toString());
                // Returns early with null, so the check on the success message below is skipped.
                return null;
            }
            // The match is exact and case-sensitive. A missing "message" field reads as "" through
            // optString and therefore counts as an error. For example, {"message":"fail"} records
            // 17 with the text "error response: {\"message\":\"fail\"}".
            if (!"success".equals(responseData.getMessage())) {
                resultData.setError(17);
                resultData.setErrorMessage("error response: " + response);
            }else{
                resultData.setSuccess(true);
            }
        }
        return responseData;
    }
    
    /**
     * Uses the same outcome rules as parseResponse, but the whole body is mapped by Gson. The
     * caller's ResultData receives the error or success.
     */
    protected MediaResponseData parseMediaResponse(String response , ResultData resultData){
    	MediaResponseData mediaResponseData = null;
        if (StringUtils.isEmpty(response)) {// 返回的数据为空
            resultData.setError(17);
            resultData.setErrorMessage("response is null.");
        } else {
        	mediaResponseData = GsonDependManager.inst().fromJson(response, MediaResponseData.class);
            // A null result from the Gson mapping is treated as a parse error.
            if (mediaResponseData == null) {
                resultData.setError(17);
                resultData.setErrorMessage("response parse error.");
            } else {
		             // Uses the same exact "success" comparison as parseResponse.
		             if (!"success".equals(mediaResponseData.getMessage())) {
		                 resultData.setError(17);
		                 resultData.setErrorMessage("error response: " + response);
		             }else{
		                 resultData.setSuccess(true);
		             }
            }
        }
    	return mediaResponseData;
    }

}
