package com.ss.android.auto.repluginprovidedjar.coordinator.hostdata;

/**
 * Stand-in for the host app's share image bean (provided by the host as a jar): the image a share
 * carries, by its URL.
 */
public class HostShareImageBeanAdapter {
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
}
