package com.ss.android.auto.repluginprovidedjar.coordinator.hostdata;

/**
 * Stand-in for the host app's share content (provided by the host as a jar): what the host's share
 * service sends, its title, text, target URL and image.
 */
public class HostShareContentAdapter {
    private String mTitle;
    private String mText;
    private String mTargetUrl;
    private HostShareImageBeanAdapter mMedia;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
    }

    public HostShareImageBeanAdapter getMedia() {
        return mMedia;
    }

    public void setMedia(HostShareImageBeanAdapter media) {
        mMedia = media;
    }
}
