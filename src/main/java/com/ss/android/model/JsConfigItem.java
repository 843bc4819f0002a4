/*
 * Config entry for one domain and app id, with lists that start empty for callers to fill; the
 * constructor stores null arguments as empty strings.
 */
package com.ss.android.model;

import com.bytedance.common.utility.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class JsConfigItem {
	public final List<String> callList = new ArrayList<String>();
	public final List<String> infoList = new ArrayList<String>();
	public final List<String> eventList = new ArrayList<String>();
	public final String domain;
	public final String appId;
	public String key;
	public long fetchTime;

	public JsConfigItem(String key, String domain, String appId) {
		this.domain = domain != null ? domain : "";
		this.appId = appId != null ? appId : "";
		this.key = key != null ? key : "";
	}

	/**
	 * Empty when either part is empty; otherwise the two are joined by an underscore, e.g. "a.com"
	 * and "12" give "a.com_12".
	 */
	public static String buildKey(String domain, String appId) {
		if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(appId)) {
			return "";
		}
		return domain + "_" + appId;
	}
}
