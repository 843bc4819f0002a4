/*
 * Static helpers for starting file downloads and for fetching URLs. Every downloadUrlLink overload
 * ends in the eleven-argument version, which uses the in-app download manager or the system one,
 * or else hands the URL to an ACTION_VIEW intent. onWebViewDownloadStart wraps that path with a
 * whitelist check, a confirmation dialog and a runtime storage-permission request.
 * getHttpWithUrlConnection makes a blocking request with a size cap and gzip handling, and it
 * reports the outcome through the status of the returned HttpResponseData instead of throwing.
 */
package com.ss.android.newmedia.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.ByteArrayBuffer;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.livechat.R;
import com.ss.android.livechat.utils.MyInsideDownloadManager;
import com.ss.android.livechat.utils.MySysDownloadManager;
import com.ss.android.model.HttpResponseData;
import com.ss.android.newmedia.MediaAppUtil;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.theme.ThemeConfig;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AppUtil extends MediaAppUtil {

    private static final String TAG = "AppUtil";

    public static boolean startAdsAppActivity(Context context, String jsonBody) {
        return AdsAppBaseActivity.startAdsAppActivity(context, jsonBody, null);
    }
    
    /**
     * The shorter overloads fill mimeType and headers with null and supply default flags, passing
     * through several intermediate overloads before reaching the eleven-argument method.
     */
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, JSONObject eventJson) {
        return downloadUrlLink(url, name, context, showToast, null, null,eventJson);
    }
    
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, boolean useNm, boolean isDialog, boolean hideNotification,JSONObject eventJson) {
        return downloadUrlLink(url, name, context, showToast, null, null, useNm, isDialog, hideNotification, false,eventJson);
    }
    
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, boolean useNm, boolean isDialog, boolean hideNotification,boolean bind,JSONObject eventJson) {
        return downloadUrlLink(url, name, context, showToast, null, null, useNm, isDialog, hideNotification, bind,eventJson);
    }
    
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, String mimeType, List<Header> headers,JSONObject eventJson) {
        return downloadUrlLink(url, name, context, showToast, mimeType, headers, true,eventJson);
    }
    
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, String mimeType, List<Header> headers, boolean useNm,JSONObject eventJson) {
        return downloadUrlLink(url, name, context, showToast, mimeType, headers, true, true, false, false,eventJson);
    }
    
    /**
     * Returns a manager's download id (zero or more), or -1 when the url is empty, the context is
     * null, no manager accepted the task, or the URL was handed to an intent.
     */
    public static long downloadUrlLink(String url, String name, Context context, boolean showToast, String mimeType, List<Header> headers, boolean useNm, boolean isDialog, boolean hideNotification, boolean bind,JSONObject eventJson) {
        if(StringUtils.isEmpty(url) || context == null)
            return -1;

        // Runs before any manager is chosen, so the event is reported even when the method later
        // returns -1.
        onEvent(context,eventJson);
        
        // When the inside manager is enabled, a negative id falls through to return -1; this
        // branch has no system-manager or intent fallback.
        if(BaseAppDataProxy.getInstance().getAllowInsideDownloadManager()){
            long id = MyInsideDownloadManager.addDownloadTask(url, name, false, context, mimeType, headers, false, showToast, false);
            if(id >= 0){
                return id;
            }
        }else{
            // The system-manager path is tried only from SDK 9 up. Below that, or when it returns
            // a negative id, the URL is opened with ACTION_VIEW.
            if(android.os.Build.VERSION.SDK_INT >= 9){
                long id = MySysDownloadManager.addDownloadTask(url, name, false, context, mimeType, headers, showToast);
                if(id >= 0){
                    return id;
                }
            }

            // A failure to start a viewer, such as no matching activity, is swallowed, and the
            // caller still gets -1.
            try {
                Uri web_uri = Uri.parse(url);
                Intent web_it = new Intent(Intent.ACTION_VIEW, web_uri);
                context.startActivity(web_it);
            } catch (Exception e) {

            }
        }
        return -1;
    }
    
    
    /**
     * Returns null on invalid input or for whitelisted URLs, which download without asking;
     * otherwise it returns the shown confirmation dialog. The download id is written to ids[0]
     * only when a download actually starts, which can happen after this method returns (after a
     * permission grant or a confirm tap). Callers must therefore read ids later rather than
     * relying on the return value.
     */
    public static AlertDialog onWebViewDownloadStart(final Context context, BaseAppDataProxy inAppDataProxy,
            final String url, final String userAgent, final String contentDisposition, final String mimetype, 
            final long contentLength,final JSONObject eventJson,final long[] ids) {
    	
        if (context == null || inAppDataProxy == null || StringUtils.isEmpty(url))
            return null;
        if (inAppDataProxy.isInDownloadWhiteList(url)) {
        	// From API 23 on, the storage permission is requested at runtime. With a non-Activity
        	// context on these versions nothing starts, and a denial does nothing.
        	if (Build.VERSION.SDK_INT >= 23){
        	    if(context instanceof Activity){
	        		PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new PermissionsResultAction() {
	    				@Override
	    				public void onGranted() {
	    				    long downloadId = doOnWebViewDownloadStart(context, url, userAgent, contentDisposition, mimetype, contentLength,eventJson);
	    				    if(ids != null && ids.length>0){
	    				        ids[0] = downloadId;
	    				    }
	    				}
	    				@Override
	    				public void onDenied(String permission) {
	    				}
	    			});
        	    }
        	}else{
        	    long downloadId =  doOnWebViewDownloadStart(context, url, userAgent, contentDisposition, mimetype, contentLength,eventJson);
        	    if(ids != null && ids.length>0){
                    ids[0] = downloadId;
                }
        	}
            
            return null;
        } else {
            // The URL itself is used as the dialog title, and the cancel button has no listener,
            // so it starts nothing.
            AlertDialog.Builder builder =  ThemeConfig.getThemedAlertDlgBuilder(context);
            builder.setTitle(url).setMessage(R.string.file_download_confirm);
            builder.setNegativeButton(R.string.label_cancel, null);
            // Confirming takes the same permission-gated path as the whitelisted branch above.
            builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	if (Build.VERSION.SDK_INT >= 23){
            			if(context instanceof Activity){
            				PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity)context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},new PermissionsResultAction() {
                				@Override
                				public void onGranted() {
                				    long downloadId = doOnWebViewDownloadStart(context, url, userAgent, contentDisposition, mimetype, contentLength,eventJson);
                                    if(ids != null && ids.length>0){
                                        ids[0] = downloadId;
                                    }
                				}
                				@Override
                				public void onDenied(String permission) {
                				}
            				});
            	    	}
            	    }else{
            	    	long downloadId =  doOnWebViewDownloadStart(context, url, userAgent, contentDisposition, mimetype, contentLength,eventJson);
            	    	if(ids != null && ids.length>0){
                            ids[0] = downloadId;
                        }
                    }
                    
                }
            });
            return builder.show();
        }
    }
    
    /**
     * Passes the WebView's user agent on as a request header when it is present; the download
     * starts with no toast and a null name.
     */
    private static long doOnWebViewDownloadStart(Context context, final String url, final String userAgent,
            final String contentDisposition, final String mimetype, final long contentLength, JSONObject eventJson) {
        List<Header> headers = null;
        if (!StringUtils.isEmpty(userAgent)) {
            headers = new ArrayList<Header>();
            headers.add(new BasicHeader("User-Agent", userAgent));
        }
        return downloadUrlLink(url, null, context, false, mimetype, headers, true,eventJson);
    }
    
    /**
     * Sets the status to the HTTP code. It becomes 20 when the body exceeds maxLength (the check
     * is skipped when maxLength <= 0), or the value from TTUtils.checkApiException on any
     * throwable. data and content_type are set only for a complete 200 response.
     */
    public static HttpResponseData getHttpWithUrlConnection(String url, int maxLength, List<Header> headers) {

    	// The fixed aid and app parameters are added first, so the redirect comparison below uses
    	// this extended URL.
    	if (!TextUtils.isEmpty(url)) {
    		UrlBuilder urlBuilder = new UrlBuilder(url);
    		urlBuilder.addParam("aid", "36");
    		urlBuilder.addParam("app", "automobile");
    		url = urlBuilder.toString();
		}
    	
        HttpResponseData res = new HttpResponseData(url);
        // When the URL is empty the request is skipped and 18 is returned as is; every request
        // path overwrites it.
        res.status = 18;

        if (!StringUtils.isEmpty(url)) {

            HttpURLConnection conn = null;
            InputStream in = null;

            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                NetworkUtils.setTimeout(conn);

                if (headers != null) {
                    for (Header h : headers) {
                        conn.setRequestProperty(h.getName(), h.getValue());
                    }
                }

                conn.connect();
                res.status = conn.getResponseCode();
                // end_url stays unset unless the final URL differs from the requested one.
                String end_url = conn.getURL().toString();
                //android本身会做重定向
                if (!StringUtils.isEmpty(end_url) && !url.equals(end_url)) {
                    res.end_url = end_url;
                }

                // Only a 200 reads the body; any other code returns with just the status and
                // possibly end_url.
                if (res.status == 200)

                // 读取数据过多
                {
                    int length = conn.getContentLength();
                    // Early rejection from the declared length: with maxLength 10000 and a
                    // Content-Length of 50000, the stream is never opened. A length of -1 means
                    // unknown, so the limit is then enforced while reading.
                    if (maxLength > 0 && length >= 0 && maxLength < length) {
                        res.status = 20;
                    } else {
                        in = conn.getInputStream();

                        // gzip解压
                        if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                            in = new GZIPInputStream(in);
                        }

                        ByteArrayBuffer buf = new ByteArrayBuffer(4096);
                        byte[] tmpbuf = new byte[4096];

                        int n;
                        // The loop stops on end of stream (-1) or on a zero-length read. With
                        // maxLength 10000 and full 4096-byte chunks, the buffer grows 4096, 8192,
                        // 12288, and the third append trips the limit.
                        while ((n = in.read(tmpbuf)) > 0) {
                            buf.append(tmpbuf, 0, n);

                            // 读取数据过多
                            if (maxLength > 0 && buf.length() > maxLength) {
                                res.status = 20;
                                break;
                            }
                        }

                        // data is only kept when the size limit was not exceeded
                        if (res.status == 200) {
                            res.data = buf.toByteArray();
                            res.content_type = conn.getContentType();
                        }
                    }
                }

            } catch (Throwable e) {
                // Any throwable, including one raised while reading or gzip-decoding, replaces the
                // status, and data from a partial read is never stored.
                res.status = TTUtils.checkApiException(mContext, e);
            } finally {

                // Cleanup runs on every path. Closing a GZIPInputStream also closes the connection
                // stream it wraps, and failures from close or disconnect are ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {

                    }
                }

                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {

                    }
                }

            }
        }
        return res;
    }
}
