/*
 * Carries everything about one finished request from the network code to its caller: the url and
 * Parameters used, the parsed envelope, the typed data, and either success or an error. Success
 * and error share state. setError clears success, but setSuccess does not touch the error code, so
 * a step that fails should call setError after any setSuccess.
 */
package com.ss.android.livechat.chat.net.model;

import com.ss.android.livechat.chat.net.parameter.Parameters;

/**
 * The outcome of one request to url: success, the parsed envelope, its data as T, or an error
 * code and message. originalData is what the request was made for (the message being sent).
 */
public class ResultData<T> {

    private String mUrl;
    private Parameters mParameters;
    private ResponseData mResponseData;
    private T mData;
    private boolean mSuccess;
    private int mError;
    private String mErrorMessage;
    /**
     * Typed as Object, not T, so any request can carry the thing it was made for back to its
     * caller, for example the message whose send this result reports.
     */
    private Object mOriginalData;

    /**
     * Only the url is fixed at creation. Every other field starts out unset (null, false or 0)
     * until the request's steps fill it.
     */
    public ResultData(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public Parameters getParameters() {
        return mParameters;
    }

    public void setParameters(Parameters parameters) {
        mParameters = parameters;
    }

    public ResponseData getResponseData() {
        return mResponseData;
    }

    public void setResponseData(ResponseData responseData) {
        mResponseData = responseData;
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    /**
     * Leaves mError as it is; a success set after an error still reports the old error code.
     */
    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public int getError() {
        return mError;
    }

    /**
     * An error ends the success an earlier step of the same request may have set.
     */
    public void setError(int error) {
        mError = error;
        mSuccess = false;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public Object getOriginalData() {
        return mOriginalData;
    }

    public void setOriginalData(Object originalData) {
        mOriginalData = originalData;
    }
}
