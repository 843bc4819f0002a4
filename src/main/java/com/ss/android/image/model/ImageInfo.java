/*
 * Describes one image to load and show, built directly or from JSON through fromJson; the display
 * flags and the size are public fields set after construction.
 */
package com.ss.android.image.model;

import com.bytedance.common.utility.DigestUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One image to load: its main uri, the other urls to try (a JSON list), and how it is shown.
 * The key names the image's cache file.
 */
public class ImageInfo {
    public final String mKey;
    public final String mUri;
    public final String mUrlList;
    public boolean mIsGif;
    public boolean mIsVideo;
    public boolean mNeedAlpha;
    public int mWidth;
    public int mHeight;
    public String dealersName;
    public String dealersPhoneNumber;

    public ImageInfo(String uri, String urlList) {
        mUri = uri;
        mUrlList = urlList;
        // The md5 of the uri, the same key LargeImageLoader derives, so both name the same cache
        // file.
        mKey = DigestUtils.md5Hex(uri);
    }

    public boolean isFixedDisplaySize() {
        // A zero or negative width or height, missing JSON values included, means no fixed size.
        return mWidth > 0 && mHeight > 0;
    }

    /**
     * Reads an image as the pages and the server send it: "uri" or "url", "url_list", "width",
     * "height", "is_gif". Without a uri there is nothing to show, so the result is null.
     */
    public static ImageInfo fromJson(JSONObject json, boolean needAlpha) {
        if (json == null) {
            return null;
        }
        // "url" is used only when "uri" is absent, so {"uri":"","url":"x"} still gives an empty
        // uri and therefore null.
        String uri = json.optString("uri", json.optString("url"));
        if (uri.length() == 0) {
            return null;
        }
        JSONArray urlList = json.optJSONArray("url_list");
        // The list stays as JSON text for the loaders; a missing url_list gives null.
        ImageInfo info = new ImageInfo(uri, urlList != null ? urlList.toString() : null);
        info.mWidth = json.optInt("width");
        info.mHeight = json.optInt("height");
        info.mIsGif = json.optBoolean("is_gif");
        info.mNeedAlpha = needAlpha;
        return info;
    }
}
