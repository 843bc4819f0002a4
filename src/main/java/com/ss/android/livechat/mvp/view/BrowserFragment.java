/*
 * Shows a web page inside a fragment and, for app-download ad pages, a bottom status bar that
 * starts and tracks the advertised download. onActivityCreated reads the fragment arguments,
 * configures the WebView with the inner WebViewClient and WebChromeClient subclasses, and starts
 * the first load; those clients then drive the progress bar, statistics, full-screen video and
 * custom-scheme routing. QueryDownloadInfoTask looks up an existing download on create and on
 * every resume, and DownloadInfoListener pushes later changes onto the main thread through
 * mHandler. Both write mDownloadShortInfo, which the status-bar click handler reads to decide
 * whether to start, pause, resume, install or open. onPause schedules a network block after two
 * minutes for pages outside safe domains, and onResume lifts it.
 */
package com.ss.android.livechat.mvp.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.util.HoneyCombV11Compat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.basicapi.ui.struct.StaticRes;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.app.AbsFragment;
import com.ss.android.common.app.WebViewTweaker;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.download.DownloadInfoChangeListener;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.download.DownloadShortInfo;
import com.ss.android.common.ui.view.FullscreenVideoFrame;
import com.ss.android.common.util.CommonConstants;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.event.DownloadEvent;
import com.ss.android.event.EventPageEnterHelper;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.LargeImageDialog;
import com.ss.android.image.loader.ILargeImageContext;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.livechat.R;
import com.ss.android.livechat.utils.BaseTTAndroidObject;
import com.ss.android.livechat.utils.WapStatHelper;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.newmedia.activity.BaseActivity;
import com.ss.android.newmedia.activity.browser.IBrowserFragment;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.newmedia.app.IDialogListener;
import com.ss.android.newmedia.app.WeakDialogListener;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.newmedia.webview.SSWebSettings;
import com.ss.android.newmedia.webview.SSWebView;
import com.ss.android.newmedia.webview.UploadableWebChromeClient;
import com.ss.android.newmedia.webview.WebViewClientDelegate;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.proxy.MobClickProxy;
import com.ss.android.theme.ThemeConfig;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Browser Fragment
 */
public class BrowserFragment extends AbsFragment implements IBrowserFragment,
		ILargeImageContext, WeakHandler.IHandler, BaseTTAndroidObject.IJsDataProvider {

	static final String TAG = "BrowserFragment";
	/**
	 * mContext is the host activity, assigned in onActivityCreated, so it is null before then.
	 * mWebview is found in onCreateView through getWebView.
	 */
	protected Context mContext;public WebView mWebview;
	/**
	 * JavaScript bridge created once by initTTAndroidObject; it receives custom-scheme URIs,
	 * download listeners, console messages, geolocation prompts and the safe-domain check.
	 */
	protected BaseTTAndroidObject mJsObject;

	/**
	 * Kept so the full-screen frame's close listener and onActivityResult can reach the same
	 * chrome client the WebView uses.
	 */
	MyWebChromeClient mWebChromeClient;
	FullscreenVideoFrame mCustomViewLayout;
	/**
	 * Non-null only while a full-screen custom view is attached; a second show request is refused
	 * while it is set.
	 */
	View mCustomView;
	WebChromeClient.CustomViewCallback mCustomViewCallback;
	private ProgressBar mProgressBar;
	ProgressBar mDownloadProgressBar;
	/**
	 * WeakHandler created in onActivityCreated and shared by the hide callback, the delayed
	 * network-block message and the download-status updates posted from DownloadInfoListener.
	 */
	Handler mHandler;
	/**
	 * Hides the page progress bar; hideDelayed posts it and updateProgress removes it, so a new
	 * load cancels a pending hide.
	 */
	Runnable mHideCallback;

	/**
	 * 广告id
	 */
	long mAdId;

	/**
	 * Parsed as a long and passed as the item value of every ad download event.
	 */
	String mDownloadAppExtra;

	/**
	 * 下载应用包名
	 */
	String mPackageName;

	/**
	 * Created together with the large-image dialog and marked canceled in onDestroy.
	 */
	TaskInfo mTaskInfo;
	/**
	 * Last download record known for mDownloadUrl. Null means no download is tracked, which sends
	 * a status-bar tap down the "start a new download" branch.
	 */
	DownloadShortInfo mDownloadShortInfo;

	/**
	 * android 层下载监听
	 */
	final DownloadInfoListener mDownloadInfoListener = new DownloadInfoListener();

	/**
	 * view 层先关 父view
	 */
	View mDownloadStatusBar;

	/**
	 * 下载显示文案控件
	 */
	TextView mDownloadStatusTextView;

	/**
	 * 广告位置
	 */
	private int mEventPosition = 0;

	/**
	 * 广告事件名称
	 */
	private String mAppadEvent;

	/**
	 * Passed as the display name when a download is started from the status bar.
	 */
	String mDownloadAppName;

	/**
	 * 下载地址
	 */
	String mDownloadUrl;

	/**
	 * 日志透传字段
	 */
	String mLogExtra;

	/**
	 * One of the BUNDLE_APP_AD_FROM_* values; it picks mAppadEvent and mEventPosition in
	 * onActivityCreated and is forwarded when listeners are registered.
	 */
	private int mAppAdFrom;
	private BaseAppDataProxy mAppData;
	private Resources mRes;
	/**
	 * Read from the app data in onActivityCreated; when false, onShowCustomView ignores
	 * full-screen requests.
	 */
	private boolean mAllowVideo = true;
	protected boolean mUseDayNightBg = false;
	protected boolean mIsNightMode = false;

	/**
	 * When true, a WebView download closes the host activity, but only if the page never navigated
	 * (mHasVisitedHistory false).
	 */
	private boolean mFinishOnDownload = false;
	/**
	 * Set by doUpdateVisitedHistory once any navigation is recorded.
	 */
	boolean mHasVisitedHistory = false;
	/**
	 * Strong reference to the listener that is handed to WeakDialogListener for the download
	 * dialog.
	 */
	private IDialogListener mDlgListener;
	LargeImageDialog mImageDlg;
	LargeImageLoader mLargeImageLoader;
	/**
	 * True from the first progress update until hideProgressBar runs; refreshWeb uses it to choose
	 * between stopping and reloading.
	 */
	public boolean mIsLoading = false;
	/**
	 * When true the WebView prefers cached content (LOAD_CACHE_ELSE_NETWORK) over the network.
	 */
	private boolean mEnableAppCache = false;
	/**
	 * 标识是否可以上报统计数据
	 */
	private boolean mCanSendStat;
	/**
	 * Set on every resume; onPause subtracts it from the current time to get the stay duration.
	 */
	private long mStayPageStartTime = 0L;
	/**
	 * A non-empty label turns on statistics even for pages that are not ads.
	 */
	private String mGdLable;
	private String mGdExtJson;
	/**
	 * Built only when mLogExtra is non-empty, otherwise it stays null and ad events are sent
	 * without it.
	 */
	JSONObject extJson = null;
	/**
	 * Collects page, error and click statistics from the WebViewClient callbacks and sends them on
	 * pause and destroy.
	 */
	public WapStatHelper mStatHelper;
	/**
	 * Parsed from the "wap_headers" argument; an unparseable string leaves it null. When
	 * non-empty, every load uses these headers instead of a referer.
	 */
	private JSONObject mWapHeaders;
	/**
	 * When true, page titles from the WebView replace the activity title.
	 */
	boolean mUseReceivedTitle = false;
	/**
	 * Runtime simple class name; subclasses named ConcernBannerBrowserFragment and
	 * ConcernDetailTabBrowserFragment get extra event handling in this class.
	 */
	private String mClassName;
	private static final boolean USE_ANIMATION = false;
	/**
	 * Sub-tab value taken from the latest tab-change event URL in eventV3.
	 */
	private String mSubTab;
	private String mKeyWord;
	/**
	 * The initial URL. Downloads compare it with the WebView's current URL and add it as init_url
	 * when the page has moved on.
	 */
	protected String mUrl;

	/**
	 * Sub-tab from the previous tab-change event, reported as the previous tab on the next change
	 * and cleared on pause.
	 */
	private String mPreSubTab;

	/**
	 * Called before a download starts; read by handleDownload when it decides whether to finish
	 * the activity.
	 */
	@Override
	public void setFinishOnDownload(boolean finish) {
		mFinishOnDownload = finish;
	}

	/**
	 * Fragments are re-created by the framework through this public no-argument constructor.
	 */
	public BrowserFragment() {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must contain every id looked up below; subclasses change it through
		// getLayoutId and getWebView.
		View root = inflater.inflate(getLayoutId(), container, false);
		mClassName = this.getClass().getSimpleName();
		// The banner subclass starts out not user-visible; eventV3 sets the hint back to true when
		// a tab-change event arrives.
		if ("ConcernBannerBrowserFragment".equals(mClassName)) {
			setUserVisibleHint(false);
		}
		mProgressBar = (ProgressBar) root.findViewById(R.id.ss_htmlprogessbar);
		mWebview = getWebView(root);
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mCustomViewLayout = (FullscreenVideoFrame) root
				.findViewById(R.id.customview_layout);
		// Closing the full-screen frame goes through the chrome client so mCustomView and the
		// callback are reset the same way as a page-initiated exit.
		mCustomViewLayout.setListener(new FullscreenVideoFrame.Listener() {
			@Override
			public void onHideFullscreenVideoFrame() {
				if (mWebChromeClient != null) {
					mWebChromeClient.onHideCustomView();
				}
			}
		});
		mDownloadStatusBar = root.findViewById(R.id.download_status_bar);
		// The empty listener makes the bar clickable so taps on it are consumed and do not reach
		// views underneath.
		mDownloadStatusBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mDownloadProgressBar = (ProgressBar) root.findViewById(R.id.download_progress);
		mDownloadStatusTextView = (TextView) root.findViewById(R.id.download_status);
		// 页面底部下载状态栏点击事件
		mDownloadStatusTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// With the inside download manager switched off, the file is downloaded through
				// AppUtil without progress tracking or ad events.
				if (!BaseAppDataProxy.getInstance().getAllowInsideDownloadManager()) {
					// Describes where the download came from; referer_url is the WebView's current
					// URL, and init_url is added only when that differs from mUrl.
					final JSONObject data = new JSONObject();
					JSONObject ext_json = new JSONObject();
					try {
						ext_json.put("url", mDownloadUrl);
						String referer = null;
						if (mWebview != null) {
							referer = mWebview.getUrl();
							ext_json.put("referer_url", referer);
						}
						if (!StringUtils.isEmpty(referer) && !referer.equals(mUrl)) {
							ext_json.put("init_url", mUrl);
						}
						ext_json.put("ad_id", mAdId);
						data.put("label", "browser");
						data.put("ext_json", ext_json);
					} catch (JSONException e) {

					}
					// The download starts only after storage permission is granted; a denial does
					// nothing.
					PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BrowserFragment.this,
							new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
								@Override
								public void onGranted() {
									AppUtil.downloadUrlLink(mDownloadUrl,
											mDownloadAppName, mContext, true, data);
								}

								@Override
								public void onDenied(String permission) {
								}
							});
				} else if (mDownloadShortInfo == null) {
					// No tracked download yet, so one is started and then tracked.
					final JSONObject data = new JSONObject();
					JSONObject ext_json = new JSONObject();
					try {
						ext_json.put("url", mDownloadUrl);
						String referer = null;
						if (mWebview != null) {
							referer = mWebview.getUrl();
							ext_json.put("referer_url", referer);
						}
						if (!StringUtils.isEmpty(referer) && !referer.equals(mUrl)) {
							ext_json.put("init_url", mUrl);
						}
						ext_json.put("ad_id", mAdId);
						data.put("label", "browser");
						data.put("ext_json", ext_json);
					} catch (JSONException e) {

					}
					PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(BrowserFragment.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
								@Override
								public void onGranted() {
									// A non-negative id means the download was queued; the bar is
									// then bound to it and click_start_detail is logged, while a
									// negative id logs download_failed_detail.
									long id = AppUtil.downloadUrlLink(mDownloadUrl,
											mDownloadAppName, mContext, true, data);
									if (id >= 0 && mDownloadInfoListener != null) {
										// Posts the new id on the bus before registering the
										// listener, so the status bar receives updates for this
										// id.
										BusProvider.post(new DownloadEvent(id));
										DownloadManager.inst().registerDownloadListener(mContext, id,
												mDownloadInfoListener, mDownloadAppExtra, mAppAdFrom, mLogExtra);

										MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,
												"click_start_detail", Long.parseLong(mDownloadAppExtra),
												0, extJson, 5);
									} else if (id < 0) {
										MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,
												"download_failed_detail", Long.parseLong(mDownloadAppExtra),
												0, extJson, 5);
									}
								}

								@Override
								public void onDenied(String permission) {
								}
							});

				} else {
					//根据状态处理事件
					DownloadManager.inst().handleStatusClick(mContext, mDownloadShortInfo.status,
							mDownloadShortInfo.id, mPackageName);
					// The event reflects the status the bar held when tapped: pending or running
					// logs a pause click, paused logs continue, and successful logs open or
					// install depending on whether the package is installed. Any exception is
					// swallowed so the click still completes.
					try {
						switch (mDownloadShortInfo.status){
							case DownloadManager.STATUS_PENDING:
							case DownloadManager.STATUS_RUNNING:
								MobClickProxy.getInstance().onEvent(mContext, mAppadEvent,
										"click_pause_detail", Long.parseLong(mDownloadAppExtra),
										0, extJson);
								break;
							case DownloadManager.STATUS_PAUSED:
								MobClickProxy.getInstance().onEvent(mContext, mAppadEvent,
										"click_continue_detail", Long.parseLong(mDownloadAppExtra),
										0, extJson);
								break;

							case DownloadManager.STATUS_SUCCESSFUL:
								if ( ToolUtils.isInstalledApp(mContext, mPackageName) ){
									MobClickProxy.getInstance().onEvent(mContext, mAppadEvent,
											"click_open_detail", Long.parseLong(mDownloadAppExtra),
											0, extJson);
								}else {
									MobClickProxy.getInstance().onEvent(mContext, mAppadEvent,
											"click_install_detail", Long.parseLong(mDownloadAppExtra),
											0, extJson);
								}
								break;
						}
					} catch (Exception ex) {

					}

					// 注册下载监听
					if (mDownloadShortInfo.id >= 0 && mDownloadInfoListener != null) {
						// Re-binds the listener after a tap so the bar keeps following this
						// download.
						BusProvider.post(new DownloadEvent(mDownloadShortInfo.id));

						DownloadManager.inst().registerDownloadListener(mContext, mDownloadShortInfo.id,
								mDownloadInfoListener, mDownloadAppExtra, mAppAdFrom, mLogExtra);

					}
				}
			}
		});
		// Hidden by default; onActivityCreated shows it only for ad pages with a download URL.
		mDownloadStatusBar.setVisibility(View.GONE);
		return root;
	}

	/**
	 * Subclasses can supply another layout, which must still have all the ids used in
	 * onCreateView.
	 */
	protected int getLayoutId() {
		return R.layout.browser_fragment;
	}

	/**
	 * The view found here is cast to SSWebView, so an overriding layout must use that type.
	 */
	protected SSWebView getWebView(View root) {
		return (SSWebView) root.findViewById(R.id.ss_webview);
	}

	/**
	 * Only creates the bridge when none exists, so a subclass may set its own first. It needs
	 * mContext, which onActivityCreated assigns just before calling this.
	 */
	protected void initTTAndroidObject() {
		if (mJsObject == null) {
			mJsObject = new BaseTTAndroidObject(mContext,
					mDownloadInfoListener);
			mJsObject.setLargeImageContext(this);
			mJsObject.setWebView(mWebview);
		}
	}

	/**
	 * Runs for every download the WebView starts. Any exception is swallowed, so a failure simply
	 * means nothing happens.
	 */
	private void handleDownload(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			Activity activity = getActivity();
			if (activity == null) {
				return;
			}
			String referer = null;
			if (mWebview != null) {
				referer = mWebview.getUrl();
			}
			// For non-ad pages (mAdId 0 or less), a known referer that the app data does not allow
			// records a forbid event and stops. An empty referer skips this check.
			if (mAdId <= 0 && !StringUtils.isEmpty(referer) && !mAppData.allowToDownloadFile(referer)) {
				JSONObject data = new JSONObject();
				JSONObject ext_json = new JSONObject();
				ext_json.put("url", url);
				ext_json.put("referer_url", referer);
				data.put("label", "browser");
				data.put("ext_json", ext_json);
				AppUtil.onForbidEvent(activity, data);
				return;
			}
			final JSONObject data = new JSONObject();
			JSONObject ext_json = new JSONObject();
			ext_json.put("url", url);
			if (!StringUtils.isEmpty(referer)) {
				ext_json.put("referer_url", referer);
			}
			if (!StringUtils.isEmpty(referer) && !referer.equals(mUrl)) {
				ext_json.put("init_url", mUrl);
			}
			ext_json.put("ad_id", mAdId);
			// Marks a non-ad download that passed the referer check.
			if (mAdId <= 0) {
				ext_json.put("in_white_list", 1);
			}
			data.put("label", "browser");
			data.put("ext_json", ext_json);
			// AppUtil writes the new download id into ids[0]; only a non-negative id is treated as
			// started and handed to the JavaScript bridge.
			long[] ids = new long[1];
			AlertDialog dlg = AppUtil.onWebViewDownloadStart(activity, mAppData, url,
					userAgent, contentDisposition, mimetype, contentLength,
					data, ids);
			long id = ids[0];
			if (id >= 0 && mJsObject != null) {
				mJsObject.addDownloadListener(id, url);
				mJsObject.callWebGameStart(url);
			}
			// With no dialog the activity may finish right away; with a dialog, the same check
			// runs when it is dismissed. Either way it needs mFinishOnDownload, no visited
			// history, and an activity not already finishing.
			if (dlg == null) {
				if (mFinishOnDownload && !mHasVisitedHistory
						&& !activity.isFinishing()) {
					activity.finish();
				}
			} else {
				mDlgListener = new IDialogListener() {
					@Override
					public void onShow(DialogInterface dlg) {

					}

					@Override
					public void onDismiss(DialogInterface dlg) {
						if (mFinishOnDownload && !mHasVisitedHistory
								&& !activity.isFinishing()) {
							activity.finish();
						}
					}

					@Override
					public void onCancel(DialogInterface dlg) {

					}
				};
				WeakDialogListener dialogListener = new WeakDialogListener(
						mDlgListener);
				dlg.setOnDismissListener(dialogListener);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, before any WebView client is attached, so every callback that posts to it
		// finds it set.
		mHandler = new WeakHandler(this);
		mHideCallback = new Runnable() {
			@Override
			public void run() {
				hideProgressBar();
			}
		};
		// mContext must be set before initTTAndroidObject, which passes it to the bridge.
		mContext = getActivity();
		mAppData = BaseAppDataProxy.getInstance();
		mRes = mContext.getResources();
		mAllowVideo = mAppData.getAllowHtmlVideo();
		initTTAndroidObject();
		// A missing "bundle_url" argument leaves the URL empty rather than null.
		String url = "";
		Bundle bundle = getArguments();
		boolean isFromAppAd = false;
		String referer = null;
		String trackKey = null;
		boolean disableHwAcc = false;
		if (bundle != null) {
			disableHwAcc = bundle.getBoolean("bundle_no_hw_acceleration",
					false);
			mEnableAppCache = bundle.getBoolean("bundle_enable_app_cache",
					false);
			mKeyWord = bundle.getString("key_words");
			url = bundle.getString("bundle_url");
			if (url == null) {
				url = "";
			}
			trackKey = bundle.getString("webview_track_key");
			mDownloadUrl = bundle.getString("bundle_download_url");
			mDownloadAppName = bundle.getString("bundle_download_app_name");
			mDownloadAppExtra = bundle.getString("bundle_download_app_extra");
			mLogExtra = bundle.getString("bundle_download_app_log_extra");
			isFromAppAd = bundle.getBoolean("bundle_is_from_app_ad");
			mUseDayNightBg = bundle.getBoolean("bundle_use_day_night", false);
			referer = bundle.getString("referer");
			mAdId = bundle.getLong("ad_id", 0L);
			mPackageName = bundle.getString("package_name");
			mUseReceivedTitle = bundle.getBoolean("bundle_user_webview_title",
					false);
			mAppAdFrom = bundle.getInt("bundle_app_ad_from", 0);

			// 推荐统计
			mGdLable = bundle.getString("gd_label");
			mGdExtJson = bundle.getString("gd_ext_json");
			// 获取提交的wap头
			String strVal = bundle.getString("wap_headers");
			try {
				if (!StringUtils.isEmpty(strVal)) {
					mWapHeaders = new JSONObject(strVal);
				}
			} catch (JSONException e) {

			}
		}

		// An app-wide setting can force hardware acceleration off even when the arguments did not
		// ask for it.
		if (!disableHwAcc) {
			disableHwAcc = mAppData.getForceNoHwAcceleration();
		}
		// 广告应用下载信息
		if (isFromAppAd && !StringUtils.isEmpty(mDownloadUrl)
				&& BaseAppDataProxy.getInstance().getAllowInsideDownloadManager()) {// 总开关用于控制来自广告页面的下载区域显示
			// Maps the ad source to an event name and position. For example, a feed ad (1) gives
			// "feed_download_ad" at position 2, a comment ad (3) keeps position 0, and an unknown
			// value leaves mAppadEvent null.
			switch (mAppAdFrom) {
				case BUNDLE_APP_AD_FROM_FEEDS:
					mAppadEvent = "feed_download_ad";
					mEventPosition = 2;
					break;
				case BUNDLE_APP_AD_FROM_DETAIL:
					mAppadEvent = "detail_download_ad";
					mEventPosition = 1;
					break;
				case BUNDLE_APP_AD_FROM_COMMENT:
					mAppadEvent = "comment_download_ad";
					break;
				case BUNDLE_APP_AD_FROM_WAP:
					mAppadEvent = "wap";
					mEventPosition = 4;
					break;
				case BUNDLE_APP_AD_FROM_DETAIL_CREATIVENESS:
					mAppadEvent = "detail_download_ad";
					mEventPosition = 1;
					break;
			}

			// Shows the bar, then queries in the background whether this URL already has a
			// download so the first label matches its state.
			mDownloadStatusBar.setVisibility(View.VISIBLE);
			final String[] downloadurl = new String[1];
			downloadurl[0] = mDownloadUrl;
			mTask = new QueryDownloadInfoTask();
			AsyncTaskUtils.executeAsyncTask(mTask, downloadurl);

			// detail_show is logged once per creation; a non-numeric mDownloadAppExtra throws
			// here, and the exception is only printed.
			try {
				if (!StringUtils.isEmpty(mLogExtra)) {
					extJson = new JSONObject();
					extJson.put("log_extra", mLogExtra);
				}
				MobAdClickCombiner.onAdEvent(mContext, mAppadEvent,"detail_show",
					Long.valueOf(mDownloadAppExtra), 0, extJson, mEventPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mDownloadStatusBar.setVisibility(View.GONE);
		}

		// Cookies are turned on for the WebView, and any failure here is ignored so loading still
		// continues.
		try {
			CookieManager manager = CookieManager.getInstance();
			manager.setAcceptCookie(true);
		} catch (Throwable t) {

		}

		mWebview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				handleDownload(url, userAgent, contentDisposition, mimetype,
						contentLength);
			}
		});
		// Hardware acceleration follows the combined flag from the arguments and the app setting.
		SSWebSettings.with(getActivity())
				.enableHardwareAcceleration(!disableHwAcc).apply(mWebview);
		mAppData.setCustomUserAgent(mWebview);
		mWebview.setWebViewClient(new MyWebViewClient());
		mWebChromeClient = new MyWebChromeClient();
		mWebview.setWebChromeClient(mWebChromeClient);
		// Cache mode is set once per creation from the "bundle_enable_app_cache" argument.
		mWebview.getSettings().setCacheMode(
				mEnableAppCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK
						: WebSettings.LOAD_DEFAULT);
		// mReportUrl starts at the initial URL; onPageStarted then tracks display time per page
		// from it.
		mUrl = url;
		mReportUrl = url;
		// Subclass hook run after mUrl is set and before the first load, so it can still change
		// mUrl.
		addCommonParams();
		mStatHelper = new WapStatHelper();
		// Statistics are kept for ad pages or labelled pages; for example mAdId 0 with an empty
		// mGdLable sends no stay or click statistics.
		mCanSendStat = mAdId > 0 || !StringUtils.isEmpty(mGdLable);

		// A track key embedded in the URL takes precedence over the "webview_track_key" argument.
		String key = WapStatHelper.extraTrackKey(url);
		if (!StringUtils.isEmpty(key)) {
			trackKey = key;
		}
		if (!StringUtils.isEmpty(trackKey)) {
			mStatHelper.setWebViewTrackKey(trackKey);
		}

		// Custom headers and a referer are mutually exclusive: with wap headers the referer
		// argument is not used.
		if (mWapHeaders != null && mWapHeaders.length() > 0) {
			HashMap<String, String> headerMap = new HashMap<String, String>();
			AppUtil.appendUserAgentandWapHeader(headerMap, null, mWapHeaders);
			TTUtils.loadWebViewUrl(mUrl, mWebview, headerMap);
		} else {
			TTUtils.loadWebViewUrl(mUrl, mWebview, referer, true);
		}
	}

	/**
	 * Empty hook for subclasses to adjust mUrl before loading.
	 */
	protected void addCommonParams() {

	}

	@Override
	public void loadUrl(String url) {
		loadUrl(url, false);
	}

	/**
	 * Same header rules as the first load. When thenClearHistory is set, history is cleared one
	 * second later, after the load has been issued, rather than at once.
	 */
	public void loadUrl(final String url, boolean thenClearHistory) {
		if (mWebview != null) {
			if (mWapHeaders != null && mWapHeaders.length() > 0) {
				HashMap<String, String> headerMap = new HashMap<String, String>();
				AppUtil.appendUserAgentandWapHeader(headerMap, null,
						mWapHeaders);
				TTUtils.loadWebViewUrl(url, mWebview, headerMap);
			} else {
				TTUtils.loadWebViewUrl(url, mWebview);
			}
			if (thenClearHistory) {
				mWebview.postDelayed(new Runnable() {
					@Override
					public void run() {
						clearWebviewHistory();
					}
				}, 1000);
			}
		}
	}

	public void clearWebviewHistory() {
		if (mWebview != null) {
			mWebview.clearHistory();
		}
	}

	/**
	 * Forwarded so the chrome client receives results of the activities it started.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mWebChromeClient != null) {
			mWebChromeClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Lifts any network block applied while paused and removes the pending block message, so a
	 * quick return never leaves the page blocked.
	 */
	@Override
	public void onResume() {
		if (this.mWebview != null) {
			mWebview.getSettings().setBlockNetworkLoads(false);
			if (mHandler != null) {
				mHandler.removeMessages(CommonConstants.MSG_BLOCK_WEBVIEW_NETWORK);
			}
		}
		mStayPageStartTime = System.currentTimeMillis();
		super.onResume();
		HoneyCombV11Compat.resumeWebView(mWebview);
		if (mLargeImageLoader != null) {
			mLargeImageLoader.resume();
		}
		tryRefreshTheme();
		// On every resume the bar is refreshed from the download manager, because the download may
		// have changed while the fragment was paused. A still-running earlier query is canceled
		// first so only one query writes the bar.
		if (!StringUtils.isEmpty(mDownloadUrl)
				&& !StringUtils.isEmpty(mDownloadAppExtra)
				&& BaseAppDataProxy.getInstance().getAllowInsideDownloadManager()) {
			if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
				mTask.cancel(true);
				mTask = null;
			}
			mTask = new QueryDownloadInfoTask();
			AsyncTaskUtils.executeAsyncTask(mTask, mDownloadUrl);
		}
		if (mJsObject != null) {
			mJsObject.onResume();
		}
	}

	/**
	 * Stay time is sent only above MIN_STAY_TIME; for example, resuming and pausing two seconds
	 * later sends nothing. The page statistics themselves are sent only when the activity is
	 * finishing.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		if (mCanSendStat && mStatHelper != null && activity != null) {
			JSONObject extral_json = null;
			try {
				if (!StringUtils.isEmpty(mGdExtJson)) {
					extral_json = new JSONObject(mGdExtJson);
				} else {
					extral_json = new JSONObject();
				}
				extral_json.put("log_extra", mLogExtra);
			} catch (Exception e) {

			}
			long elapsedTime = System.currentTimeMillis() - mStayPageStartTime;
			if (elapsedTime > MIN_STAY_TIME) {
				mStatHelper.trySendStayStat(activity, elapsedTime, mAdId, mGdLable, extral_json);
			}
			if (activity.isFinishing()) {
				mStatHelper.trySendStat(mWebview, new ItemIdInfo(0L), mAdId, mGdLable, extral_json);
			}
		}
		HoneyCombV11Compat.pauseWebView(mWebview);
		WebViewTweaker.tweakPauseIfFinishing(getActivity(), mWebview);
		// Outside safe domains the WebView is cut off from the network two minutes (120000 ms)
		// after leaving, unless the activity is finishing; handleMsg applies this only if the
		// fragment is still inactive.
		if (mHandler != null && activity != null && !activity.isFinishing()
				&& !mJsObject.isSafeDomain(mUrl)) {
			mHandler.sendEmptyMessageDelayed(CommonConstants.MSG_BLOCK_WEBVIEW_NETWORK, 120000);
		}
		// Progress updates stop while paused; the query started in onResume binds the listener
		// again.
		if (mDownloadShortInfo != null && BaseAppDataProxy.getInstance()
				.getAllowInsideDownloadManager()) {
			DownloadManager.inst().unregisterDownloadListener(mContext,
					mDownloadShortInfo.id, mDownloadInfoListener);
		}

		if (mJsObject != null) {
			mJsObject.onPause();
		}
		// Removes the previous sub-tab from the intent's event map for the banner subclass on each
		// pause.
		deletePreSubTab();
	}

	/**
	 * Minimum stay in milliseconds before a stay-time statistic is sent.
	 */
	final long MIN_STAY_TIME = 3000;

	/**
	 * Drops the previous sub-tab from the activity intent's event map and forgets mPreSubTab, so
	 * the next tab change is reported with no previous tab. Nothing changes when the map is
	 * missing or empty.
	 */
	private void deletePreSubTab() {
		if ("ConcernBannerBrowserFragment".equals(mClassName)) {
			Activity activity = getActivity();
			if (activity != null) {
				Intent intent = activity.getIntent();
				HashMap<String, String> eventMap = (HashMap<String, String>) intent.getSerializableExtra(EventPageEnterHelper.BUNDLE_MAP);
				if (eventMap != null && !eventMap.isEmpty()) {
					mPreSubTab = null;
					eventMap.remove(EventPageEnterHelper.BUNDLE_PRE_SUB_TAB);
					intent.putExtra(EventPageEnterHelper.BUNDLE_MAP, eventMap);
				}
			}
		}
	}

	/**
	 * Large-image loading pauses while stopped and resumes in onResume.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mLargeImageLoader != null) {
			mLargeImageLoader.pause();
		}
	}

	/**
	 * Releases in order: image loading, pending queries and download listeners first, then final
	 * ad statistics and tracking URLs, then the bridge, and the WebView last.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLargeImageLoader != null) {
			mLargeImageLoader.stop();
			mLargeImageLoader = null;
		}
		if (mTaskInfo != null) {
			mTaskInfo.setCanceled();
			mTaskInfo = null;
		}
		mImageDlg = null;

		if (mTask != null && mTask.getStatus() != AsyncTask.Status.FINISHED) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mDownloadShortInfo != null) {
			DownloadManager.inst().unregisterDownloadListener(mContext,
					mDownloadShortInfo.id, mDownloadInfoListener);
		}

		mDownloadShortInfo = null;
		if (mCanSendStat && mStatHelper != null) {
			mStatHelper.trySendAdClickStat(getActivity(), mAdId, mLogExtra);
		}
		if (mStatHelper != null) {
			mStatHelper.trySendTrackUrls(getActivity(), mAdId, mLogExtra);
		}

		if (mJsObject != null) {
			mJsObject.clearDownloadListeners();
			mJsObject.onDestroy();
		}
		WebViewTweaker.clearWebviewOnDestroy(mWebview);
	}

	/**
	 * Only the network-block message is handled, and only when the fragment is no longer active,
	 * so a fragment resumed in the meantime keeps its network.
	 */
	@Override
	public void handleMsg(Message msg) {

		switch (msg.what) {
		case CommonConstants.MSG_BLOCK_WEBVIEW_NETWORK:
			if (!isActive() && mWebview != null) {
				try {
					mWebview.getSettings().setBlockNetworkLoads(true);
				} catch (Exception e) {

				}
			}
			break;
		}
	}

	/**
	 * Acts as a toggle: it stops a page that is still loading and reloads a finished one.
	 */
	@Override
	public void refreshWeb() {
		if (this.mIsLoading) {
			mWebview.stopLoading();
		} else {
			mWebview.reload();
		}
	}

	/**
	 * Always sets the day background first; only pages opened with day/night backgrounds switch to
	 * the night color.
	 */
	protected void tryRefreshTheme() {
		mWebview.setBackgroundColor(mRes.getColor(R.color.browser_fragment_bg));
		mIsNightMode = ThemeConfig.isNightModeToggled();
		if (mUseDayNightBg) {
			if (mIsNightMode) {
				mWebview.setBackgroundColor(mRes
						.getColor(R.color.browser_fragment_bg_night));
			} else {
				mWebview.setBackgroundColor(mRes
						.getColor(R.color.browser_fragment_bg));
			}
		}
	}

	/**
	 * Puts the WebView on a software layer; errors are ignored and nothing happens once the view
	 * is gone.
	 */
	public void disableHardwareAcceleration() {
		if (isViewValid() && mWebview != null) {
			try {
				ViewCompat.setLayerType(mWebview, ViewCompat.LAYER_TYPE_SOFTWARE,
						null);
			} catch (Throwable t) {

			}
		}
	}

	/**
	 * Removing the pending hide keeps a delayed hide from an earlier load from hiding this load's
	 * progress bar.
	 */
	public void updateProgress(int newProgress) {
		mIsLoading = true;
		if (mProgressBar != null) {
			mProgressBar.setProgress(newProgress);
			mHandler.removeCallbacks(mHideCallback);
			if (isShowProgressbar()) {
				if (mProgressBar.getVisibility() != View.VISIBLE) {
					mProgressBar.setVisibility(View.VISIBLE);
				}
			} else {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only hides the bar when it is visible and the subclass shows progress; with
	 * isShowProgressbar false, updateProgress keeps it gone anyway.
	 */
	public void hideProgressBar() {
		mIsLoading = false;
		if (null != mProgressBar) {
			if (mProgressBar.getVisibility() == View.VISIBLE
					&& isShowProgressbar()) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Subclasses return false to keep the page progress bar hidden.
	 */
	protected boolean isShowProgressbar() {
		return true;
	}

	/**
	 * Each call restarts the 500 ms delay, so only the last call within that window hides the bar.
	 */
	public void hideDelayed() {
		mHandler.removeCallbacks(mHideCallback);
		mHandler.postDelayed(mHideCallback, 500);
	}

	/**
	 * Hook for custom-scheme URIs the JavaScript bridge cannot handle; does nothing here.
	 */
	protected void handleUri(Uri uri, WebView view) {

	}

	/**
	 * Applies only to the banner subclass and one tab-change log URL. For tabs A then B, the first
	 * call stores sub-tab A with no previous tab, and the second stores B with A as the previous
	 * tab. A map created because the intent had none is not put back into the intent.
	 */
	private void eventV3(String url, Uri uri){
		if ("ConcernBannerBrowserFragment".equals(mClassName) &&
				url.contains("bytedance://log_event?category=umeng&tag=autopage&label=pic_change_tab&value=")) {
			mSubTab = uri.getQueryParameter("value");
			Activity activity = getActivity();
			if (activity != null) {
				Intent intent = activity.getIntent();
				HashMap<String, String> eventMap = (HashMap<String, String>) intent.getSerializableExtra(EventPageEnterHelper.BUNDLE_MAP);
				if (eventMap == null) {
					eventMap = new HashMap<String, String>();
				}
				if (!TextUtils.isEmpty(mSubTab)) {
					eventMap.put(EventPageEnterHelper.BUNDLE_SUB_TAB, mSubTab);
				}
				if (!TextUtils.isEmpty(mPreSubTab)) {
					eventMap.put(EventPageEnterHelper.BUNDLE_PRE_SUB_TAB, mPreSubTab);
				}
				setUserVisibleHint(true);
				StaticRes.instance().put(EventPageEnterHelper.BUNDLE_PRE_SUB_TAB, mSubTab);
				mPreSubTab = mSubTab;
			}
		}
	}

	/**
	 * Ignores empty lists, a gone view, or a dialog already on screen. The dialog, loader and task
	 * info are created once and reused for later lists.
	 */
	@Override
	public void showLargeImage(List<ImageInfo> list, int index) {
		if (list == null || list.isEmpty() || !isViewValid()) {
			return;
		}
		if (mImageDlg != null && mImageDlg.isShowing()) {
			return;
		}
		if (mImageDlg == null) {
			mTaskInfo = new TaskInfo();
			BaseImageManager imageManager = new BaseImageManager(mContext);
			mImageDlg = new LargeImageDialog(mContext, imageManager, true);
			mLargeImageLoader = new LargeImageLoader(mContext, mTaskInfo,
					imageManager, mImageDlg, mImageDlg);
			mImageDlg.setImageLoader(mLargeImageLoader);
		}
		mImageDlg.setImageList(list, index);
		mImageDlg.show();
		mImageDlg.reload();
	}

	/**
	 * Logs the WebView's history under this class's tag for debugging.
	 */
	static void debugWebHistory(WebView tmp, String msg){
		AppUtil.debugWebHistory(tmp, TAG, msg);
	}

	/**
	 * 如果有可以处理的“网页的返回”，则消费返回键
	 * 
	 * @return 返回值为true表示已消费该返回
	 */
	public boolean onBackPressed() {
		// Consumes back presses while the WebView has history, so the activity only handles back
		// on the first page.
		if (mWebview != null && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Chrome client that drives progress, titles, full-screen video and console-message checks; it
	 * is built with this fragment so uploads can return through onActivityResult.
	 */
	class MyWebChromeClient extends UploadableWebChromeClient {
		MyWebChromeClient() {
			super(BrowserFragment.this);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Every progress step shows the bar; reaching 100 hides it after the delay.
			updateProgress(newProgress);
			if (newProgress >= 100) {
				hideDelayed();
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Empty titles are skipped so the activity keeps its previous title.
			super.onReceivedTitle(view, title);
			if (mUseReceivedTitle && getActivity() != null && !StringUtils.isEmpty(title)) {
				getActivity().setTitle(title);
			}
		}

		public void onSelectionStart(WebView view) {

		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The callback of a refused second request is told its view is hidden at once, so the
			// page does not wait on it.
			if (mAllowVideo) {
				if (mCustomView != null) {
					callback.onCustomViewHidden();
				} else {
					if (getActivity() != null && getActivity() instanceof BaseActivity) {
						((BaseActivity) getActivity()).hideTitleBar();
					}
					// Hides the title bar when the host is a BaseActivity, then attaches the view,
					// requests the full-screen orientation, and shows the frame.
					mCustomViewCallback = callback;
					mCustomViewLayout.addView(view);
					mCustomView = view;
					UIUtils.requestOrienation(getActivity(), true);
					mCustomViewLayout.setVisibility(View.VISIBLE);
					mCustomViewLayout.requestFocus();
				}
			}
		}

		@Override
		public void onHideCustomView() {
			// Without a custom view only the stale callback is dropped. Otherwise the steps of
			// onShowCustomView are undone and the page's callback is notified last.
			if (mCustomView == null) {
				mCustomViewCallback = null;
			} else {
				if (getActivity() != null && getActivity() instanceof BaseActivity) {
					((BaseActivity) getActivity()).showTitleBar();
				}
				mCustomViewLayout.setVisibility(View.GONE);
				mCustomViewLayout.removeView(mCustomView);
				UIUtils.requestOrienation(getActivity(), false);
				mCustomView = null;
				mCustomViewCallback.onCustomViewHidden();
			}
		}

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

		/**
		 * Each console line goes to the bridge's log check. The bridge is read into a local first,
		 * and its exceptions are swallowed so logging never breaks the page.
		 */
		@Override
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			if (Logger.debug()) {
				Logger.d(TAG, message + " -- line " + lineNumber);
			}
			try {
				BaseTTAndroidObject obj = mJsObject;
				if (obj != null) {
					obj.checkLogMsg(message);
				}
			} catch (Exception e) {

			}
		}

		/**
		 * Geolocation prompts are answered by the bridge; with no bridge the callback is never
		 * invoked.
		 */
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			BaseTTAndroidObject obj = mJsObject;
			if (obj != null) {
				obj.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			BaseTTAndroidObject obj = mJsObject;
			if (obj != null) {
				obj.onGeolocationPermissionsHidePrompt();
			}
		}

	}

	/**
	 * WebViewClient that routes non-web schemes, forwards page events to the listener and
	 * statistics, and asks the user about SSL errors.
	 */
	class MyWebViewClient extends WebViewClientDelegate {

        private static final int SSL_ERROR_NOT_IGNORE = 0;
        private static final int SSL_ERROR_IGNORE_INTERNAL = 1;
        private static final int SSL_ERROR_IGNORE_ALL = 2;



		/**
		 * Every resource URL is offered to the bridge's schema check, and its exceptions are
		 * swallowed so resource loading goes on.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			if (Logger.debug() && !TTUtils.isHttpUrl(url)) {
				Logger.d(TAG, "onLoadResource " + url);
			}
			BaseTTAndroidObject obj = mJsObject;
			if (obj != null) {
				try {
					obj.checkBridgeSchema(url);
				} catch (Exception e) {

				}
			}
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		@TargetApi(21)
		public WebResourceResponse shouldInterceptRequest(WebView view,
				WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}

		/**
		 * Returning false lets the WebView load the URL itself; returning true means the URL was
		 * handled here. Web URLs are only recorded by the statistics helper and always load.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Logger.debug()) {
				Logger.d(TAG, "shouldOverrideUrlLoading " + url);
			}
			if (TTUtils.isHttpUrl(url)) {
				if (mStatHelper != null) {
					mStatHelper.shouldOverrideUrlLoading(view, url);
				}
			} else {
				try {
					// A URL without a scheme makes getScheme() null; the exception is caught below
					// and the method returns false.
					Uri uri = Uri.parse(url);
					String scheme = uri.getScheme().toLowerCase();
					if (TextUtils.isEmpty(scheme)) {
						return false;
					}
					if ("about".equals(scheme)) {
						return false;
					} else if ("bytedance".equals(scheme)) {
						// App-scheme URIs are always consumed: they are first checked for
						// tab-change events, then handled by the bridge, or by handleUri when the
						// bridge declines.
						eventV3(url, uri);
						if (mJsObject != null && mJsObject.canHandleUri(uri)) {
							try {
								mJsObject.handleUri(uri);
							} catch (Exception e) {
								Logger.w(TAG, "TTAndroidObj handleUri exception: " + e);
							}
						} else {
							handleUri(uri, view);
						}
						return true;
					}
					if (!"http".equals(scheme) && !"https".equals(scheme)) {
						// Other non-web schemes are dropped when the app data intercepts them;
						// otherwise they open an activity, after the two local schemes are
						// converted to the form that activity launch expects.
						if (mAppData.getInterceptUrl(url)) {
							return true;
						}
						if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
							url = AdsAppBaseActivity.tryConvertScheme(url);
						}
						try {
							// The detail-tab subclass tags outgoing links with its page source and
							// the brand, series and current sub-tab from the intent's event map;
							// missing keys are passed as null values.
							if ("ConcernDetailTabBrowserFragment".equals(mClassName)) {
								UrlBuilder builder = new UrlBuilder(url);
								builder.addParam(AdsAppBaseActivity.PAGE_FROM, "concern_car_info");
								Activity activity = getActivity();
								if (activity != null) {
									Intent intent = activity.getIntent();
									HashMap<String, String> eventMap = (HashMap<String, String>) intent.getSerializableExtra(EventPageEnterHelper.BUNDLE_MAP);
									if (eventMap == null) {
										eventMap = new HashMap<String, String>();
									}
									builder.addParam(EventPageEnterHelper.BUNDLE_PRE_SUB_TAB, eventMap.get(EventPageEnterHelper.BUNDLE_SUB_TAB));
									builder.addParam("brand_name", eventMap.get("brand_name"));
									builder.addParam("car_series_name", eventMap.get("car_series_name"));
									builder.addParam("car_series_id", eventMap.get("car_series_id"));
									url = builder.build();
								}
							}
							AppUtil.startAdsAppActivity(getActivity(), url);
						} catch (Exception ex) {
							Logger.w("TAG", "action view " + url + " exception: " + ex);
						}
						return true;
					}
				} catch (Exception ex) {
					Logger.w("TAG", "view url " + url + " exception: "
							+ ex);
				}
			}
			return false;
		}

		/**
		 * A failed load still schedules hiding the progress bar, then notifies the listener and
		 * statistics.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideDelayed();
			if (mPageLoadListener != null) {
				mPageLoadListener.onPageReceivedError(errorCode);
			}
			if (mStatHelper != null) {
				mStatHelper.onReceivedError(view, errorCode, failingUrl);
			}
		}

		/**
		 * Any recorded navigation counts as history, which stops mFinishOnDownload from closing
		 * the activity; ad pages also count clicks here.
		 */
		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			if (Logger.debug()) {
				Logger.v(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
			}
			super.doUpdateVisitedHistory(view, url, isReload);
			mHasVisitedHistory = true;
			debugWebHistory(view, "updateHistory");
			if (mAdId > 0) {
				mStatHelper.accumulateAdClickCount(view, url, isReload);
			}
		}

		/**
		 * Ad pages get the ad script for mAdId injected, and every page gets the configured hijack
		 * script before the base class runs.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			if (Logger.debug()) {
				Logger.v(TAG, "onPageFinished " + url);
			}
			if (mStatHelper != null) {
				mStatHelper.onPageFinished(view, url);
			}
			if (mPageLoadListener != null) {
				mPageLoadListener.onPageFinished();
			}
			if (mAdId > 0 && view != null && mAppData != null) {
				String jsCmd = SSWebSettings.getAdJsCommand(
						mAppData.getAdWebJsUrl(), mAdId);
				if (!StringUtils.isEmpty(jsCmd)) {
					LoadUrlUtils.loadUrl(view, jsCmd);
				}
			}
			SSWebSettings.invokeHijackJsCommand(view,
					mAppData.getHijackJsString(), true);
			super.onPageFinished(view, url);
		}

		/**
		 * When a new URL starts, time on the previous one is uploaded. For example, with
		 * mReportUrl A and mStartTime 1000, page B starting at 6000 uploads 5000 ms for A, then
		 * tracks B from 6000.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (Logger.debug()) {
				Logger.v(TAG, "onPageStarted " + url);
			}
			if (mPageLoadListener != null) {
				mPageLoadListener.onPageStarted();
			}
			if (mStatHelper != null) {
				mStatHelper.onPageStarted(view, url, true, mUrl);
			}
			if (!TextUtils.isEmpty(mReportUrl) && !TextUtils.isEmpty(url) && !mReportUrl.equals(url)) {
				long now = System.currentTimeMillis();
				if (!TextUtils.isEmpty(mReportUrl)) {
					EventPageEnterHelper.uploadDisplayDuration(BrowserFragment.this, getActivity(), mReportUrl, now - mStartTime);
				}
				mReportUrl = url;
				mStartTime = now;
			}
		}

		@Override
		public void onReceivedSslError(final WebView view,final SslErrorHandler handler,SslError error) {
			// The SSL error is logged and reported before any dialog is built; failures while
			// reporting are only printed.
			try {
				Logger.d(TAG, "onReceivedSslError: " + error.getUrl());
				try {
					MonitorToutiao.monitorLogSend("sslErrorInfo",
							new JSONObject().putOpt("sslErrorInfo", error.toString()));
				} catch (JSONException e) {
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				AlertDialog ad = builder.create();
				String message = getString(R.string.ssl_error);
				// The message is chosen from the primary error, falls back to the generic text,
				// and always ends with the continue prompt.
				switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = getString(R.string.ssl_untrusted);
					break;
				case SslError.SSL_EXPIRED:
					message = getString(R.string.ssl_expired);
					break;
				case SslError.SSL_IDMISMATCH:
					message = getString(R.string.ssl_mismatched);
					break;
				case SslError.SSL_NOTYETVALID:
					message = getString(R.string.ssl_notyetvalid);
					break;
				default:
					break;
				}
				message += getString(R.string.ssl_continue);
				ad.setTitle(R.string.ssl_warning);
				ad.setTitle(message);
				// The positive button lets the load go on and the negative one cancels it; if the
				// dialog cannot be built or shown, the load is canceled.
				ad.setButton(DialogInterface.BUTTON_POSITIVE,
						getString(R.string.ssl_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				ad.setButton(DialogInterface.BUTTON_NEGATIVE,
						getString(R.string.ssl_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				ad.show();
			} catch (Exception e) { // cancel the load if the warning dialog cannot be shown
				if (handler != null) {
					handler.cancel();
				}
			}
		}
		private final String[] SUFFIX_INTERNAL_URL_HOSTS = {
				"apphost.example", "assethost.example", "mediahost.example", "portalhost.example", "assetmirror.example"
		};
		/**
		 * True when the host equals a listed host or is a subdomain of one; the "." prefix means a
		 * host that only shares the final letters without a dot boundary does not match. Empty
		 * URLs and URLs without a host give false.
		 */
		public boolean isUrlInternal(String urlString) {
			if (!TextUtils.isEmpty(urlString)) {
				Uri uri = Uri.parse(urlString);
				String host = uri.getHost();
				if (!TextUtils.isEmpty(host)) {
					for (String suffixInternalHost : SUFFIX_INTERNAL_URL_HOSTS) {
						if (host.equals(suffixInternalHost)) {
							return true;
						}
						if (host.endsWith("." + suffixInternalHost)) {
							return true;
						}
					}
				}
			}
			return false;
		}

	}


	/**
	 * Optional callbacks fired from MyWebViewClient; onPageReceivedError receives the WebView's
	 * error code.
	 */
	public interface OnPageLoadListener {

		public void onPageStarted();

		public void onPageReceivedError(int code);

		public void onPageFinished();
	}

	/**
	 * May stay null; every call site checks it first.
	 */
	protected OnPageLoadListener mPageLoadListener;

	public void setOnPageLoadListener(OnPageLoadListener listener) {
		mPageLoadListener = listener;
	}


	/**
	 * Returns the view created in onCreateView, so it is null before then.
	 */
	@Override
	public WebView getWebView() {
		return mWebview;
	}

	/**
	 * app 界面下载状态栏监听
	 *
	 */
	protected class DownloadInfoListener implements DownloadInfoChangeListener {

		/**
		 * Only updates whose record id equals this value are applied to the bar; events for any
		 * other id are ignored.
		 */
		private long mId;

		@Override
		public void setDownloadId(long id) {
			this.mId = id;
		}

		/**
		 * Callbacks may arrive off the main thread, so the work is posted to mHandler before
		 * touching views. The bar resets to the plain download label and then changes according to
		 * status; for progress, 25 of 200 bytes gives 25*100/200 = 12, multiplying first so the
		 * integer division does not round it to 0.
		 */
		@Override
		public void downloadInfoChange(final DownloadShortInfo info, int status, final long totalBytes,
		                               final long currentBytes, long bytesPerSecond) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {

					// 相同id才进行处理
					if (info != null && info.id == mId) {
						try {
							mDownloadShortInfo = info;
							String buttonText = getResources().getString(R.string.detail_download);

							mDownloadProgressBar.setVisibility(View.GONE);
							mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
							mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_white));

							if (status == 1) {
								buttonText = getResources().getString(R.string.detail_download_pause);
								mDownloadProgressBar.setVisibility(View.VISIBLE);
								mDownloadStatusTextView.setBackgroundResource(0);
							} else if (status == 2) {
								buttonText = getResources().getString(R.string.detail_download_resume);
								mDownloadProgressBar.setVisibility(View.VISIBLE);
								mDownloadStatusTextView.setBackgroundResource(0);
							} else if (status == 3) {
								if (mDownloadShortInfo.status == DownloadManager.STATUS_FAILED) {
									buttonText = getResources().getString(R.string.detail_download_restart);
									mDownloadProgressBar.setVisibility(View.GONE);
									mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
								} else if (mDownloadShortInfo.status == DownloadManager.STATUS_SUCCESSFUL){
									if (ToolUtils.isInstalledApp(mContext, mPackageName)) {
										buttonText = getResources().getString(R.string.detail_download_open);
										mDownloadProgressBar.setVisibility(View.GONE);
										mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
									} else {
										buttonText = getResources().getString(R.string.detail_download_install);
										mDownloadProgressBar.setVisibility(View.GONE);
										mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_success_bg);
										mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_blue));
									}
								}
							}
							if (totalBytes > 0) {
								int progress = (int) (currentBytes * 100 / totalBytes);
								mDownloadProgressBar.setProgress(progress);
							} else {
								mDownloadProgressBar.setProgress(0);

							}
							mDownloadStatusTextView.setText(buttonText);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * At most one query is kept; onResume cancels an unfinished one before starting another, and
	 * onDestroy cancels it.
	 */
	QueryDownloadInfoTask mTask;

	/**
	 * 查询本地是否已经存在相同的下载任务
	 *
	 */
	class QueryDownloadInfoTask extends AsyncTask<String, Void, DownloadShortInfo> {

		/**
		 * With && binding tighter than ||, this returns null for a null array, an empty first URL
		 * or a missing context.
		 */
		@Override
		protected DownloadShortInfo doInBackground(String... params) {
			if (params == null || (params.length >= 1 && TextUtils.isEmpty(params[0]) || mContext == null)) {
				return null;
			}
			String address = params[0];
			return DownloadManager.inst().queryDownloadInfo(mContext, address);
		}

		/**
		 * A record is kept only with the manager enabled, an id above -1, and either the package
		 * installed or a record not flagged as successful with a missing file. For example, a
		 * finished download whose file was deleted, for an app not installed, resets the bar to
		 * the plain download label.
		 */
		@Override
		protected void onPostExecute(DownloadShortInfo result) {
			super.onPostExecute(result);
			if (isCancelled()) {
				return;
			}
			try {
				boolean useDownloadManager = BaseAppDataProxy.getInstance().getAllowInsideDownloadManager();
				if (useDownloadManager && result != null && result.id > -1L
						&& (ToolUtils.isInstalledApp(mContext, mPackageName) || !DownloadManager
						.inst().isDownloadSuccessAndFileNotExist(mContext, result))) {
					if (result != null) {
						DownloadManager.inst().registerDownloadListener(mContext, result.id, mDownloadInfoListener, mDownloadAppExtra, mAppAdFrom, mLogExtra);
					}

					mDownloadShortInfo = result;
					mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_white));

					String buttonText;

					switch (result.status){
						case DownloadManager.STATUS_PENDING:
						case DownloadManager.STATUS_RUNNING:
							buttonText = getResources().getString(R.string.detail_download_pause);
							mDownloadProgressBar.setVisibility(View.VISIBLE);
							mDownloadStatusTextView.setBackgroundResource(0);
							break;
						case DownloadManager.STATUS_PAUSED:
							buttonText = getResources().getString(R.string.detail_download_resume);
							mDownloadProgressBar.setVisibility(View.VISIBLE);
							mDownloadStatusTextView.setBackgroundResource(0);
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
							if (ToolUtils.isInstalledApp(mContext, mPackageName)) {
								buttonText = getResources().getString(R.string.detail_download_open);
								mDownloadProgressBar.setVisibility(View.GONE);
								mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
							} else {
								buttonText = getResources().getString(R.string.detail_download_install);
								mDownloadProgressBar.setVisibility(View.GONE);
								mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_success_bg);
								mDownloadStatusTextView.setTextColor(getResources().getColor(R.color.detail_download_blue));
							}
							break;
						case DownloadManager.STATUS_FAILED:
							buttonText = getResources().getString(R.string.detail_download_restart);
							mDownloadProgressBar.setVisibility(View.GONE);
							mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
							break;
						case 32:
							buttonText = getResources().getString(R.string.detail_download_open);
							mDownloadProgressBar.setVisibility(View.GONE);
							mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
							MobAdClickCombiner.onAdEvent(mContext,mAppadEvent, "install_finish",
									mAdId, 0, extJson, mEventPosition);
							break;
						default:
							buttonText = getResources().getString(R.string.detail_download);
							mDownloadProgressBar.setVisibility(View.GONE);
							mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
							break;
					}

					// Same integer progress calculation as in DownloadInfoListener; zero total
					// bytes shows 0.
					if (result.totalBytes > 0) {
						int progress = (int) (result.currentBytes * 100 / result.totalBytes);
						mDownloadProgressBar.setProgress(progress);
					} else {
						mDownloadProgressBar.setProgress(0);
					}
					mDownloadStatusTextView.setText(buttonText);
				} else {
					if (mDownloadShortInfo != null) {
						DownloadManager.inst().unregisterDownloadListener(mContext, mDownloadShortInfo.id, mDownloadInfoListener);
					}
					mDownloadShortInfo = null;

					String buttonText = getResources().getString(R.string.detail_download);
					mDownloadProgressBar.setVisibility(View.GONE);
					mDownloadStatusTextView.setBackgroundResource(R.drawable.detail_download_bg);
					mDownloadStatusTextView.setText(buttonText);
				}

				// 注册下载监听
				if (mDownloadShortInfo != null) {
					DownloadManager.inst().registerDownloadListener(mContext,
							mDownloadShortInfo.id, mDownloadInfoListener, mDownloadAppExtra, mAppAdFrom, mLogExtra);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers the bridge's context lookups: "cid" gives the ad id and "log_extra" the log extra;
	 * any other key leaves result unchanged.
	 */
	@Override
	public void queryContextData(String key,Object[] args,HashMap<String, Object> result){
		if ("cid".equals(key)) {
			result.put(key, mAdId);
		} else if ("log_extra".equals(key)) {
			result.put(key, mLogExtra);
		}
	}

	/**
	 * 从Browser过来的
	 * bundle_app_ad_from
	 */
	// 来自feed
	public static final int BUNDLE_APP_AD_FROM_FEEDS = 1;

	// 来自详情页广告
	public static final int BUNDLE_APP_AD_FROM_DETAIL = 2;

	// 来自评论点击
	public static final int BUNDLE_APP_AD_FROM_COMMENT = 3;

	// 来自wap内部跳转
	public static final int BUNDLE_APP_AD_FROM_WAP = 4;

	// 来自详情页创意广告
	public static final int BUNDLE_APP_AD_FROM_DETAIL_CREATIVENESS = 5;

}
