/*
 * Builds a link from JSON: "url" goes into scheme and "text" into text, and missing keys give
 * empty strings; a null object gives null.
 */
package com.ss.android.model;

import org.json.JSONObject;

public class ForumLink {

    public String scheme;
    public String text;

    public static ForumLink extractFromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ForumLink result = new ForumLink();
        result.scheme = obj.optString("url", "");
        result.text = obj.optString("text", "");
        return result;
    }
}
