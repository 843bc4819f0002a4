/*
 * Holds one HTTP response: its fixed request URL plus settable status, end URL, content type and
 * body bytes.
 */
package com.ss.android.model;

public class HttpResponseData {
	public final String url;
	public int status;
	public String end_url;
	public String content_type;
	public byte[] data;
	public HttpResponseData(String url) {
		super();
		this.url = url;
	}
}
