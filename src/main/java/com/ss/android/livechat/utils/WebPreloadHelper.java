/*
 * Preloads web content with one hidden WebView and a single-thread executor, so pages can later be
 * shown from memory. fullPreload and htmlPreload fetch a URL over HTTP and store the response in a
 * static cache keyed by URL path. fullPreload and resourcePreload also run the page through the
 * hidden WebView, which records the path as preloaded when the page finishes. Before doing any
 * work, each task blocks for up to LOAD_RESOURCE_TIME while the WebView is still loading; the
 * WebView callbacks wake it with notify. Callers read the results through queryData,
 * isResourcePreloaded and loadCachedData.
 */
package com.ss.android.livechat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.Header;
import com.ss.android.http.legacy.message.BasicHeader;
import com.ss.android.model.HttpResponseData;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.newmedia.webview.SSWebView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户请求内容资源的预加载，
 * 可使用{@link #queryData(String)}获取已经预请求的内容，并调用
 * {@link WebView#loadDataWithBaseURL(String, String, String, String, String)}进行加载
 */
public class WebPreloadHelper {
	/**
	 * Milliseconds; serves as the per-page load timeout posted from onPageStarted and as the
	 * longest wait in checkNeedLoadRes.
	 */
	private static final int LOAD_RESOURCE_TIME = 5000;

	private static WebPreloadHelper mInstance;
	/**
	 * Must be set through setContext before the first getInstance call, because the constructor
	 * builds the hidden WebView from it.
	 */
	private static Context mContext;
	private static Object mLock = new Object();
	private static Map<String, HttpResponseData> mHttpResponseCache = new InfoLRUCache<>(16, 4);
	/**
	 * Used as a set of preloaded paths; every value put is null and only containsKey matters.
	 */
	private static Map<String, Void> mResourcePreloadedUrl = new InfoLRUCache<>(64, 32);

	private WebView mPreloadWebview;
	private final ExecutorService mExecutor;
	private Handler mHandler;
	/**
	 * Counts finished non-blank page loads; a timeout runnable compares it with the value captured
	 * when it was posted.
	 */
	private int mRequestCount;
	/**
	 * True from a non-blank onPageStarted until that page finishes, errors or times out;
	 * checkNeedLoadRes reads it to decide whether to wait.
	 */
	private boolean mIsPageLoading;

	/**
	 * Creates the single instance lazily under mLock with a double null check. The constructor
	 * makes a Handler for the calling thread's Looper, so the first call must come from a thread
	 * that has one.
	 */
	public static WebPreloadHelper getInstance() {
		if (mInstance == null) {
			synchronized (mLock) {
				if (mInstance == null) {
					mInstance = new WebPreloadHelper(mContext);
				}
			}
		}
		return mInstance;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public void clearHistory() {
		mResourcePreloadedUrl.clear();
	}

	private WebPreloadHelper(Context context) {
		mPreloadWebview = new SSWebView(context);
		mPreloadWebview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// about:blank is loaded to reset the WebView after each page, so its own start and
				// finish events are ignored here; they neither start a timeout nor mark a path.
				if (!url.equals("about:blank")) {
					mIsPageLoading = true;
					mHandler.postDelayed(new Runnable() {
						// Example: the count is 3 when the page starts. If the page finishes, the
						// count becomes 4 and this runnable does nothing; otherwise, after 5
						// seconds, it still sees 3 and aborts the load.
						private int lastRquestCount = mRequestCount;

						@Override
						public void run() {
							if (mRequestCount == lastRquestCount) {
								mPreloadWebview.loadUrl("about:blank");
								mIsPageLoading = false;
								// notify needs the helper's monitor, the same object
								// checkNeedLoadRes waits on.
								synchronized (WebPreloadHelper.this) {
									WebPreloadHelper.this.notify();
								}
							}
						}

					}, LOAD_RESOURCE_TIME);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!url.equals("about:blank")) {
					view.loadUrl("about:blank");
					mIsPageLoading = false;
					synchronized (WebPreloadHelper.this) {
						WebPreloadHelper.this.notify();
					}
					// Bumped so the pending timeout runnable for this page sees a changed count
					// and skips its reset.
					mRequestCount++;
					// Later fullPreload and resourcePreload calls for any URL with this path now
					// skip it.
					mResourcePreloadedUrl.put(Uri.parse(url).getPath(), null);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Clears the flag without notify or a count change, so a waiting task resumes only
				// when its wait times out, and the pending timeout runnable still runs its check.
				mIsPageLoading = false;
			}
		});
		mPreloadWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// One worker thread, so preload tasks run strictly one after another in submission order.
		mExecutor = Executors.newSingleThreadExecutor();
		mHandler = new Handler();
	}

	public static HttpResponseData queryData(String url) {

		// Null for an empty URL or for a path never cached by fullPreload or htmlPreload.
		return StringUtils.isEmpty(url) ? null : mHttpResponseCache.get(Uri.parse(url).getPath());
	}

	public static boolean isResourcePreloaded(String url) {
		// An empty URL counts as preloaded, so the tasks skip it without a network call.
		return StringUtils.isEmpty(url) || mResourcePreloadedUrl.containsKey(Uri.parse(url).getPath());
	}

	public static void clearHisotry(String url) {
		mResourcePreloadedUrl.remove(Uri.parse(url).getPath());
	}

	/**
	 * On the executor, the task waits for any current page load, skips paths already preloaded and
	 * fetches over HTTP; then, on the main thread, it caches the response and renders it in the
	 * hidden WebView.
	 */
	public void fullPreload(String url, Map<String, String> headers) {
		FullPreloadTask task = new FullPreloadTask(headers);
		task.executeOnExecutor(mExecutor, new String[]{url});
	}

	public void fullPreload(String url) {
		fullPreload(url, null);
	}

	/**
	 * Skips the HTTP fetch and has the hidden WebView load the URL itself with the given headers,
	 * under the LOAD_DEFAULT cache mode set in the constructor.
	 */
	public void resourcePreload(String url, Map<String, String> headers) {
		ResourcePreloadTask task = new ResourcePreloadTask(headers);
		task.executeOnExecutor(mExecutor, new String[]{url});
	}

	public void resourcePreload(String url) {
		resourcePreload(url, null);
	}

	/**
	 * Fetches and caches only; it never checks or marks the preloaded set and never touches the
	 * WebView.
	 */
	public void htmlPreload(String url, Map<String, String> headers) {
		HtmlPreloadTask task = new HtmlPreloadTask(headers);
		task.executeOnExecutor(mExecutor, new String[]{url});
	}

	public void htmlPreload(String url) {
		htmlPreload(url, null);
	}

	/**
	 * Returns false unless there is a cached 200 response with a non-empty body and the view is
	 * non-null. The body is always decoded as UTF-8, while the charset is passed on only if the
	 * platform supports it. The URL serves as both base and history URL.
	 */
	public static boolean loadCachedData(WebView view, String url) {
		HttpResponseData data = queryData(url);
		if (data != null && data.status == 200 && data.data != null && data.data.length > 0) {
			if (view == null) {
				return false;
			} else {
				String mimeType = null;
				String charset = null;
				Pair p = NetworkUtils.parseContentType(data.content_type);
				if (p != null) {
					mimeType = (String) p.first;
					if (p.second != null && Charset.isSupported((String) p.second)) {
						charset = (String) p.second;
					}
				}

				try {
					view.loadDataWithBaseURL(url, new String(data.data, "utf-8"), mimeType, charset, url);
					return true;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			return false;
		}
	}

	private class FullPreloadTask extends AsyncTask<String, Void, HttpResponseData> {
		private Map<String, String> mHeaders;
		private String mUrl;

		public FullPreloadTask(Map<String, String> headers) {
			this.mHeaders = headers;
		}

		protected HttpResponseData doInBackground(String... params) {
			WebPreloadHelper.this.checkNeedLoadRes();
			this.mUrl = params[0];
			return WebPreloadHelper.isResourcePreloaded(params[0]) ? null : AppUtil.getHttpWithUrlConnection(this.mUrl, 0, WebPreloadHelper.this.mapToHeaders(this.mHeaders));
		}

		protected void onPostExecute(HttpResponseData data) {
			// Runs on the main thread, where the WebView may be used; loadCachedData then reads
			// the response back from the cache by the same path.
			if (data != null && data.status == 200 && data.data != null && data.data.length > 0 && WebPreloadHelper.this.mPreloadWebview != null) {
				WebPreloadHelper.mHttpResponseCache.put(Uri.parse(this.mUrl).getPath(), data);
				WebPreloadHelper.loadCachedData(WebPreloadHelper.this.mPreloadWebview, this.mUrl);
			}
		}
	}

	private class ResourcePreloadTask extends AsyncTask<String, Void, String> {
		private Map<String, String> mHeaders;

		public ResourcePreloadTask(Map<String, String> headers) {
			this.mHeaders = headers;
		}

		protected String doInBackground(String... params) {
			WebPreloadHelper.this.checkNeedLoadRes();
			return WebPreloadHelper.isResourcePreloaded(params[0]) ? null : params[0];
		}

		protected void onPostExecute(String url) {
			if (!StringUtils.isEmpty(url) && WebPreloadHelper.this.mPreloadWebview != null) {
				WebPreloadHelper.this.mPreloadWebview.loadUrl(url, this.mHeaders);
			}
		}
	}

	private class HtmlPreloadTask extends AsyncTask<String, Void, HttpResponseData> {
		private String mUrl;
		private Map<String, String> mHeaders;

		public HtmlPreloadTask(Map<String, String> headers) {
			this.mHeaders = headers;
		}

		protected HttpResponseData doInBackground(String... params) {
			WebPreloadHelper.this.checkNeedLoadRes();
			this.mUrl = params[0];
			return AppUtil.getHttpWithUrlConnection(this.mUrl, 0, WebPreloadHelper.this.mapToHeaders(this.mHeaders));
		}

		protected void onPostExecute(HttpResponseData result) {
			if (result != null && result.status == 200 && result.data != null && result.data.length > 0 && WebPreloadHelper.this.mPreloadWebview != null) {
				WebPreloadHelper.mHttpResponseCache.put(Uri.parse(this.mUrl).getPath(), result);
			}
		}
	}

	/**
	 * Reads mIsPageLoading outside the lock, then waits on this helper's monitor for up to
	 * LOAD_RESOURCE_TIME. It returns early when a WebView callback calls notify; an interrupt is
	 * only printed.
	 */
	private void checkNeedLoadRes() {
		if (mIsPageLoading) {
			synchronized (this) {
				try {
					WebPreloadHelper.this.wait(LOAD_RESOURCE_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for a null map, otherwise one BasicHeader per entry in the map's iteration
	 * order.
	 */
	private List<Header> mapToHeaders(Map<String, String> headersMap) {
		List headers = null;
		if (headersMap != null) {
			headers = new ArrayList();
			Iterator iterator = headersMap.entrySet().iterator();

			while (iterator.hasNext()) {
				Entry entry = (Entry) iterator.next();
				headers.add(new BasicHeader((String) entry.getKey(), (String) entry.getValue()));
			}
		}

		return headers;
	}
}
