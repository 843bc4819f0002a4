/*
 * Shows a list of images full-screen in a ViewPager, with zoomable pages, a page counter and a
 * button that saves the current image. setImage or setImageList stage the list and a start index,
 * and each time the dialog is shown refreshData copies them into ImageAdapter and jumps to that
 * page. Each page binds from the bitmap cache or asks LargeImageLoader, whose results come back
 * through onImageLoaded and are matched to attached pages by URI. Download progress passes from
 * publishProgress through the WeakHandler to handleMsg and is matched by image name. onStop
 * empties the list and clears the images on attached pages.
 */
package com.ss.android.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.IAppLogService;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.ui.view.ImageViewTouchViewPager;
import com.ss.android.image.loader.ImageLoader;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 图片显示，下载和放大缩小窗口
 */
public class LargeImageDialog extends Dialog
    implements IDownloadPublisher<String>,
		LargeImageLoader.OnImageLoadedListener,
		WeakHandler.IHandler {
	final Context mContext;
	final BaseImageManager mImageMgr;
	final boolean mFitToScreen;
	ImageViewTouchViewPager mViewPager;
	ImageAdapter mAdapter;
	/**
	 * Must be set with setImageLoader before pages bind; while it is null, bindImage reports every
	 * uncached page as a failed load.
	 */
	LargeImageLoader mImageLoader;
	/** 存放缩略图下载器 */
	ImageLoader mThumbImageLoader;

	/**
	 * Keyed by image URI. The constructor creates a default cache and setCache can replace it.
	 * setImage stores a given background bitmap here so that page shows at once without a load.
	 */
	LRUWeakCache<String, Bitmap> mCache;
	TextView mPageNumber;
	View mDownloadView;

	/**
	 * publishProgress only posts messages through this handler, so the progress views are updated
	 * later in handleMsg rather than inside the caller.
	 */
	final WeakHandler mHandler = new WeakHandler(this);

	/**
	 * Staged list; the adapter sees it only when refreshData copies it in.
	 */
	final List<ImageInfo> mList = new ArrayList<ImageInfo> ();
	/** 存放缩略图信息的列表 */
	final List<ImageInfo> mThumbImageInfoList = new ArrayList<ImageInfo>();

	/**
	 * Page to jump to at the next refreshData, or -1 for none. mLastIndex is the previously
	 * selected page, which handlePageChanged uses to reset that page's zoom.
	 */
	int mPendingIndex = -1;
	int mLastIndex = -1;
	private boolean mShowPageNumber = true;

    /** 显示多少次 */
    int showPageCount;

	static final int MSG_PROGRESS = 257;

	public LargeImageDialog(Context context, BaseImageManager imgMgr, boolean fitToScreen) {
		super(context, android.R.style.Theme_NoTitleBar);
		mContext = context;
		mImageMgr = imgMgr;
		mFitToScreen = fitToScreen;
		mCache = new LRUWeakCache<String, Bitmap>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_image_dlg);

		setCancelable(true);
		mDownloadView = findViewById(R.id.save_textview);
		mPageNumber = (TextView)findViewById(R.id.page_number);
		mViewPager = (ImageViewTouchViewPager)findViewById(R.id.image_pager);
		mAdapter = new ImageAdapter(mContext);
		// Each selection also raises showPageCount, which getShowPageCount reports and
		// resetShowPageCount clears.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				handlePageChanged(position);
				showPageCount++;
			}
		});
		mViewPager.setAdapter(mAdapter);

		mDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 23 and later, storage access is requested at runtime, and only when the
				// context is an Activity. Otherwise the click does nothing, and a denial is
				// ignored.
				if (Build.VERSION.SDK_INT >= 23) {
					if (mContext instanceof Activity) {
						PermissionsManager permissionsManager = PermissionsManager.getInstance();
						permissionsManager.requestPermissionsIfNecessaryForResult(
								(Activity) mContext,
								new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
								new PermissionsResultAction() {
									@Override
									public void onGranted() {
										saveImage();
										onEvent("download");
									}

									@Override
									public void onDenied(String permission) {

									}
								});
					}
				} else {
					saveImage();
					onEvent("download");
				}
			}
		});

		// Refreshes on every show, so a list staged while the dialog was hidden appears when it
		// opens.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				refreshData();
			}
		});
	}

	public void setImageLoader(LargeImageLoader loader) {
		mImageLoader = loader;
	}

	public void setCache(LRUWeakCache<String, Bitmap> cache) {
		mCache = cache;
	}

	public void setImage(String imageUri) {
		setImage(imageUri, null, null);
	}

	public void setImage(String imageUri, String imageUrlList) {
		setImage(imageUri, imageUrlList, null);
	}

	/**
	 * A null URI gives an empty list, so the dialog shows no pages and hides the download button.
	 * The background is cached under the URI only when both are present.
	 */
	public void setImage(String imageUri, String imageUrlList, Bitmap background) {
		List<ImageInfo> list = new ArrayList<ImageInfo> ();
		if (imageUri != null) {
			list.add(new ImageInfo(imageUri, imageUrlList));
		}
		setImageList(list, 0);
		if (background != null && !StringUtils.isEmpty(imageUri)) {
			mCache.put(imageUri, background);
		}
	}

	/**
	 * The index is not checked here; refreshData applies it only if it falls inside the list.
	 */
	public void setImageList(List<ImageInfo> list, int index) {
		mList.clear();
		if (list != null) {
			mList.addAll(list);
		}
		mPendingIndex = index;

	}

    public void reload() {

    }
	/**
	 * Updates the counter, then finds the attached page views for the old and new items by
	 * identity. It zooms the old page back to scale 1.0 over 300 ms and restarts a GIF on the new
	 * page. On the first call mLastIndex is -1, so it only records the index.
	 */
	void handlePageChanged(int index) {
		if (mViewPager == null) {
			return;
		}
		updatePageNumber(index);

		int lastIndex = mLastIndex;

		mLastIndex = index;

		if (lastIndex < 0 || lastIndex >= mAdapter.getCount()) {
			return;
		}

		ImageInfo lastInfo = mAdapter.getItem(lastIndex);
		ImageInfo newInfo = mAdapter.getItem(index);
		ViewHolder holder;
		ViewHolder lastHolder = null;
		ViewHolder newHolder = null;
		if (lastInfo != null && newInfo != null) {
			View v;
			int count = mViewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				v = mViewPager.getChildAt(i);
				Object tag = v.getTag();
				holder = null;
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder)tag;
				}
				if (holder != null) {
					if (holder.mItem == lastInfo) {
						lastHolder = holder;
					}
					if (holder.mItem == newInfo) {
						newHolder = holder;
					}
				}
			}

			if (lastHolder != null && lastHolder.mImageView.getDrawable() != null) {
				lastHolder.mImageView.zoomTo(1.0f, 300.0f);
			}

			if(newHolder != null && newHolder.mImageView.getDrawable() != null
					&& newHolder.mImageView.getDrawable() instanceof GifDrawable) {
				// Any error from resetting or starting the GIF is swallowed, so the page change
				// still goes through.
				try {
					((GifDrawable) newHolder.mImageView.getDrawable()).reset();
					((GifDrawable) newHolder.mImageView.getDrawable()).start();
				}catch(Throwable t) {
				}
			}

		}
	}

	/**
	 * Setting the adapter to empty and notifying first makes getItemPosition return POSITION_NONE
	 * for every current page. The ViewPager then destroys all of them and rebuilds from the new
	 * list, even when the list holds the same items.
	 */
	void refreshData() {
		if (mViewPager != null) {
			mAdapter.refreshList(null);
			mAdapter.notifyDataSetChanged();

			mAdapter.refreshList(mList);
			mAdapter.notifyDataSetChanged();

			int count = mAdapter.getCount();
			if (mPendingIndex >= 0 && mPendingIndex < count) {
				mViewPager.setCurrentItem(mPendingIndex, false);
			}

			updatePageNumber(mViewPager.getCurrentItem());

			// Cleared so a later show does not jump back to this page.
			mPendingIndex = -1;

			if (count > 0) {
				mDownloadView.setVisibility(View.VISIBLE);
			}
			else {
				mDownloadView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * index is 0-based but shown 1-based. For example, index 2 of 5 shows a yellow "3" then a
	 * white "/5". An index out of range or an empty list clears the text.
	 */
	void updatePageNumber(int index) {
		if (mAdapter == null || mPageNumber == null || !mShowPageNumber) {
			return;
		}
		int count = mAdapter.getCount();

		index++;// to start by 1

		if (index <= 0 || index > count || count <= 0) {
			mPageNumber.setText("");
		}
		else {
			mPageNumber.setText(Html.fromHtml("<i><big><font color=\"#ffcb00\">"+ index
					+ "</font></big></i><i><small><font size= 7 color=\"#ffffff\">/" + count + "</font></small></i>"));
		}
	}

	/**
	 * The cache key is the MD5 hex of the current page's URI, and the image manager receives it
	 * together with the URI itself.
	 */
	void saveImage() {
		if (mViewPager != null) {
			int index = mViewPager.getCurrentItem();

			ImageInfo info = mAdapter.getItem(index);

			if (info != null) {
				String strUri = info.mUri;
				if (!StringUtils.isEmpty(strUri)) {
					String key = DigestUtils.md5Hex(strUri);

					mImageMgr.saveCacheToSdcard(mContext, key, strUri);
				}
			}
		}
	}

	// implement for IDownloadPublisher
	@Override
    public void publishProgress(int percent, String name) {
		// percent travels in arg1 and the image name in obj, and handleMsg reads them back.
		Message msg = mHandler.obtainMessage(MSG_PROGRESS);
		msg.arg1 = percent;
		msg.obj = name;
		mHandler.sendMessage(msg);
	}

	/**
	 * Clearing mList as well as the adapter list means reopening without a new setImageList shows
	 * no pages. Attached pages with a URI also have their images cleared.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mViewPager != null) {

			mList.clear();
			mAdapter.refreshList(mList);
			mAdapter.notifyDataSetChanged();

			ViewHolder holder;
			Object tag;
			View v;
			final int count = mViewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				v = mViewPager.getChildAt(i);

				tag = v.getTag();
				holder = null;
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder)tag;
				}
				if (holder != null) {
					if (holder.mItem != null && holder.mItem.mUri != null) {
						holder.mImageView.clear();
					}
				}
			}
		}
	}

	// implement for WeakHandler.IHandler
	@Override
    public void handleMsg(Message msg) {
		// Progress is ignored while the dialog is hidden. Values are clamped to 0..99, so a report
		// of 100 shows "99%", and the bar is hidden only when onImageLoaded delivers the result.
		// Only pages whose mName equals the reported name are updated.
		if (msg.what == MSG_PROGRESS && mViewPager != null && mAdapter!= null) {
			int percent = msg.arg1;
			String name = null;
			if (msg.obj instanceof String) {
				name = (String)msg.obj;
			}

			if (name != null) {
				// ignore progress while the dialog is not showing
				if (!isShowing()) {
					return;
				}

				if (percent < 0) {
					percent = 0;
				}
				if (percent >= 100) {
					percent = 99;
				}
				final int count = mViewPager.getChildCount();
				View v;
				Object tag;
				ViewHolder holder;
				for (int i = 0; i < count; i++) {
					v = mViewPager.getChildAt(i);

					tag = v.getTag();
					holder = null;
					if (tag instanceof ViewHolder) {
						holder = (ViewHolder)tag;
					}
					if (holder != null && name.equals(holder.mName)) {
						holder.mProgress.setProgress(percent);
						holder.mProgressText.setText(percent + "%");
					}
				}

			}
		}
	}

	@Override
	public void onImageLoaded(String imageUri, Object imageObject) {
		// Results that arrive while the dialog is hidden are dropped.
		if (isShowing() && mAdapter != null) {
			mAdapter.onImageLoaded(imageUri, imageObject);
		}
	}

	/**
	 * Logs the action under the "image" category, but only when an IAppLogService is registered.
	 */
	public void onEvent(String action) {
		IAppLogService appLogService = (IAppLogService)
				ServiceManager.getService(IAppLogService.class);
		if (appLogService != null) {
			appLogService.mobOnEvent(mContext, "image", action);
		}
	}

	void retry(ViewHolder holder) {
		if (mAdapter != null) {
			mAdapter.bindImage(holder);
		}
	}

	/**
	 * Keeps its own copy of the list, filled only through refreshList. Page views removed by
	 * destroyItem are kept in mScrapViews for reuse.
	 */
	class ImageAdapter extends PagerAdapter {
		final LinkedList<View> mScrapViews = new LinkedList<View> ();
		final List<ImageInfo> mImageList = new ArrayList<ImageInfo> ();
		LayoutInflater mInflater;

		public ImageAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void refreshList(List<ImageInfo> list) {
			mImageList.clear();
			if (list != null) {
				mImageList.addAll(list);
			}
		}

		public ImageInfo getItem(int position) {
			if (position >= 0 && position < mImageList.size()) {
				return mImageList.get(position);
			}

			return null;
		}

		@Override
		public int getCount() {
			return mImageList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// An empty list marks every existing page as gone, which is what lets refreshData and
			// onStop discard all pages.
			if (mImageList.isEmpty()) {
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View convertView = null;

			// destroyItem adds to the front and this removes from the front, so the most recently
			// removed view is reused first.
			if (mScrapViews.size() > 0) {
				convertView = mScrapViews.removeFirst();
			}

			View child = getView(position, convertView, container);

			container.addView(child);

			return child;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			if (object != null) {
				View child = (View)object;

				container.removeView(child);

				mScrapViews.addFirst(child);

				unbindView(child);
			}
		}

		/**
		 * Inflates a page and its ViewHolder only when no scrap view is available. It then resets
		 * the holder's state for the new item and binds it.
		 */
		View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.full_image_page, parent, false);

				holder.init(convertView,mFitToScreen);

				convertView.setTag(holder);

			}

			else {
				holder = (ViewHolder)convertView.getTag();

			}

			ImageInfo info = mImageList.get(position);

			holder.mLoaded = false;
			holder.mItem = info;
			holder.mName = null;

			// The thumbnail is taken from the same index. For example, position 2 needs at least 3
			// thumbnail entries, and with fewer the page has no thumbnail.
			if(mThumbImageInfoList != null && mThumbImageInfoList.size() >= (position + 1)) {
				holder.mThumbImageInfo = mThumbImageInfoList.get(position);
			}else {
				holder.mThumbImageInfo = null;
			}

			if (info.mKey != null) {
				holder.mName = mImageMgr.getImageName(info.mKey);
			}

			bindImage(holder);

            // The dealer line is hidden only when both name and phone are empty, and the info
            // container takes the same visibility.
            if(TextUtils.isEmpty(holder.mItem.dealersName) && TextUtils.isEmpty(holder.mItem.dealersPhoneNumber)) {
                holder.mTvName.setVisibility(View.GONE);
            } else {
                holder.mTvName.setVisibility(View.VISIBLE);
                holder.mTvName.setText(holder.mItem.dealersName + " " + holder.mItem.dealersPhoneNumber);
            }

			holder.mLLInfo.setVisibility(holder.mTvName.getVisibility());

			return convertView;

		}

		void unbindView(View convertView) {

			if (convertView != null) {
				ViewHolder holder = null;
				Object tag = convertView.getTag();
				if (tag instanceof ViewHolder) {
					holder = (ViewHolder)tag;
				}
				if (holder != null) {

					holder.mItem = null;
					holder.mName = null;
					holder.mImageView.clear();
				}
			}
		}

		/**
		 * Hides the full image, resets progress and disables the shared download button until a
		 * result arrives. A cache hit is shown synchronously. Without a loader the page goes
		 * straight to the failure path. Otherwise the thumbnail is shown when available, and the
		 * loader's result returns through the dialog's onImageLoaded.
		 */
		void bindImage(ViewHolder holder) {

			holder.mImageView.setVisibility(View.GONE);

			if ((holder.mItem == null) || (holder.mItem.mUri == null)) {
				holder.mProgress.setVisibility(View.GONE);
			} else {
				holder.mProgress.setVisibility(View.VISIBLE);
				holder.mProgress.setProgress(0);
				holder.mProgressText.setVisibility(View.VISIBLE);
				holder.mProgressText.setText("");

				// The download button is shared by all pages, so its state follows the most recent
				// bind or load event, not necessarily the visible page.
				safelySetViewEnabled(mDownloadView, false);

				Bitmap bm = null;

				if (mCache != null) {
					bm = mCache.get(holder.mItem.mUri);
				}

				if (bm != null) {
					onImageLoaded(holder, bm);
				} else {
					if (mImageLoader == null) {
						// A null image takes the failure branch, which shows a toast and logs
						// "fail".
						onImageLoaded(holder.mItem.mUri, null);
					} else {
						// 如果缩略图下载器不为空，且缩略图存在，则用缩略图下载器下载缩略图
						if (mThumbImageLoader != null && holder.mThumbImageInfo != null) {
							UIUtils.setViewVisibility(holder.mThumbImageView, View.VISIBLE);
							holder.mThumbImageView.setImageDrawable(null);
							// 下载缩略图并显示
							mThumbImageLoader.bindImage(holder.mThumbImageView,
									holder.mThumbImageInfo, false);
						} else {
							// 没有缩略图下载器或缩略图信息时，不显示缩略图
							UIUtils.setViewVisibility(holder.mThumbImageView, View.GONE);
						}

						mImageLoader.loadImage(holder.mItem.mUri, holder.mItem.mUrlList);
					}

				}
			}
		}

		/**
		 * Only views attached to the pager are searched and the first URI match wins. A result for
		 * a page that has been scrolled away finds no holder and is dropped.
		 */
		ViewHolder getViewHolderByImageUrl(String imageUrl) {
			if (mViewPager == null || StringUtils.isEmpty(imageUrl)) {
				return null;
			}

			ViewHolder uiHolder = null;
			Object tag;
			View v;
			final int count = mViewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				v = mViewPager.getChildAt(i);

				tag = v.getTag();
				uiHolder = null;
				if (tag instanceof ViewHolder) {
					uiHolder = (ViewHolder)tag;
				}
				if (uiHolder != null) {
					if (uiHolder.mItem != null && imageUrl.equals(uiHolder.mItem.mUri)) {
						return uiHolder;
					}
				}

			}

			return null;
		}

		void onImageLoaded(String imageUrl, Object imageObject) {
			ViewHolder uiHolder = getViewHolderByImageUrl(imageUrl);

			onImageLoaded(uiHolder, imageObject);
		}

		/**
		 * A null holder is ignored. A null image hides the page and reports failure. A Bitmap or
		 * GifDrawable is shown in place of the thumbnail, and the download button is enabled.
		 */
		void onImageLoaded(ViewHolder uiHolder, Object imageObject) {
			if (uiHolder != null) {
				uiHolder.mProgress.setVisibility(View.GONE);
				uiHolder.mProgressText.setVisibility(View.GONE);
				if (imageObject == null) {
					uiHolder.mImageView.setVisibility(View.GONE);
					safelySetViewEnabled(mDownloadView, false);
					Toast.makeText(mContext, R.string.image_loaded_failure,
							Toast.LENGTH_SHORT).show();
                    IAppLogService appLogService = (IAppLogService)
							ServiceManager.getService(IAppLogService.class);
					if (appLogService != null) {
						appLogService.mobOnEvent(mContext, "image", "fail");
					}
				} else {
					uiHolder.mImageView.setVisibility(View.VISIBLE);
					uiHolder.mThumbImageView.setVisibility(View.GONE);

					safelySetViewEnabled(mDownloadView, true);

					if (imageObject instanceof Bitmap) {
						uiHolder.mImageView.setImageBitmap((Bitmap)imageObject);

						// Logs the size in KB. For example, a 1080x1920 ARGB_8888 bitmap is
						// 8294400 bytes, which logs "8100k".
						long memory = ((Bitmap)imageObject).getByteCount();
						Log.d("xxx",  (memory/1024) + "k");
					} else if (imageObject instanceof GifDrawable) {
						uiHolder.mImageView.setImageDrawable((GifDrawable)imageObject);
					}
				}
			}
		}

	}

	/**
	 * Stored as the page view's tag, and links a recycled view to the item it currently shows.
	 */
	class ViewHolder {
		View mLLInfo;
		TextView mTvName;

		View mRetryView;
		ImageViewTouch mImageView;
		ImageView mThumbImageView;
		ProgressBar mProgress;
		TextView mProgressText;
		View mDownloadView;

		ImageInfo mItem;
		/** 记录缩略图地址信息 */
		ImageInfo mThumbImageInfo;
		String mName;

		boolean mLoaded = false;

		/**
		 * A tap on the page or the image dismisses the dialog, and a double tap logs "zoom_in".
		 * The retry view starts hidden. fitToScreen makes the image fit the width.
		 */
		public void init(View v, boolean fitToScreen) {
			v.setOnClickListener(mCloseListener);
			mProgress = (ProgressBar)v.findViewById(R.id.progress);
			mProgressText = (TextView)v.findViewById(R.id.progress_text);
			mLLInfo = v.findViewById(R.id.ll_info);
			mTvName = (TextView) v.findViewById(R.id.tv_name);
			mRetryView = v.findViewById(R.id.retry);
			UIUtils.setViewVisibility(mRetryView, View.GONE);
			mImageView = (ImageViewTouch)v.findViewById(R.id.full_image);
			mThumbImageView = (ImageView)v.findViewById(R.id.thumb_image);
			if (fitToScreen) {
				mImageView.setFitToWidth(true);
			}
			ViewCompat.setLayerType(mImageView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
			mProgress.setVisibility(View.GONE);
			mImageView.setMyOnClickListener(mCloseListener);

			mImageView.setDoubleTapListener(new ImageViewTouch.OnImageViewTouchDoubleTapListener() {
				@Override
				public void onDoubleTap() {
					onEvent("zoom_in");
				}
			});
		}

	}

	final View.OnClickListener mCloseListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			dismiss();
		}

	};

	/**
	 * Ignores a null view and skips setEnabled when the state already matches.
	 */
	private void safelySetViewEnabled(View view, boolean enabled) {
		if (view == null) {
			return;
		}
		if (view.isEnabled() == enabled) {
			return;
		}

		view.setEnabled(enabled);
	}

    public int getShowPageCount() {
        return showPageCount;
    }

    public void resetShowPageCount() {
        showPageCount = 0;
    }
}
