package com.ss.android.common.util;

import com.ss.android.http.legacy.client.utils.URLEncodedUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UrlBuilder {
    
    private final List<BasicNameValuePair> mList = new ArrayList<BasicNameValuePair>();
    private String mUrl = null;

    public UrlBuilder() {
    }

    public UrlBuilder(String url) {
        mUrl = url;
    }
    
    public void setUrl(String url) {
        mUrl = url;
    }
    
    public String getUrl() {
        return this.mUrl;
    }
    
    public void addParam(String name, int value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }
    
    public void addParam(String name, long value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }
    
    public void addParam(String name, double value) {
        mList.add(new BasicNameValuePair(name, String.valueOf(value)));
    }
    
    public void addParam(String name, String value) {
        mList.add(new BasicNameValuePair(name, value));
    }
    
    public List<BasicNameValuePair> getParamList() {
        return mList;
    }
    
    public String build() {
        String query;
        if (mList.isEmpty()) {
            query = mUrl;
        } else {
            query = URLEncodedUtils.format(mList, "UTF-8");
            if (mUrl == null || mUrl.length() == 0) {
                // 不应该有这样使用的case
            } else {
                int index = mUrl.indexOf('?');
                if (index >= 0) {
                    query = mUrl + '&' + query;
                } else {
                    query = mUrl + '?' + query;
                }
            }
        }
        return query;
    }
    
    @Override
    public String toString() {
        return this.build();
    }
}
