/*
 * Two maps of recent page loads, both keyed by URL: one holds the HTML text, the other the list of
 * redirect URLs.
 */
package com.ss.android.common.app;

import java.util.List;
import java.util.Map;

/**
 * Source of what recent web pages loaded: their HTML and the redirect chains, keyed by URL.
 */
public interface IHijackCapture {
    Map<String, String> getRecentHtmlMap();

    Map<String, List<String>> getRecentWebRedirectUrlsMap();
}
