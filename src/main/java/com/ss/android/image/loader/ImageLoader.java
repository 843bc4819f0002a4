/*
 * Loads images into ImageViews in the background and shows them once ready. bindImage first checks
 * an in-memory LRU weak cache and an optional extra cache; on a miss it shows a pooled progress
 * drawable and queues a MultiAsyncLoader task keyed by the image key. loadImage (through the
 * proxy's doInBackground) finds the file on disk or downloads it, depending on network type and
 * policy, then decodes and scales it. onImageLoaded receives every view waiting on that key,
 * applies the result only where the view's tag still equals the key, and caches it. Download
 * progress reaches the views through mPublisher, the main-looper handler and handleMsg.
 */
package com.ss.android.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.DigestUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.ICache;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.load.MultiAsyncLoader;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.ImageDependManager;
import com.ss.android.image.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class ImageLoader implements WeakHandler.IHandler {
    
    /**
     * Message what code posted by mPublisher and handled in handleMsg.
     */
    final static int MSG_PROGRESS = 100;
    final static String TAG = "ImageLoader";
    
    /**
     * Levels set on a view's background drawable, so a level-aware background can show the
     * loading, failed or loaded state.
     */
    public static final int LEVEL_LOADING = 0;
    public static final int LEVEL_FAILED = 1;
    public static final int LEVEL_LOADED = 2;
    
    static final Bitmap STUB_BM = 
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    
    /**
     * Holds one of two results: a decoded bitmap (is_bm true, path null) or a file path for gif
     * and video results (is_bm false, bm null).
     */
    private static class ResultData {
        public final Bitmap bm;
        public final String path;
        public final boolean is_bm;
        
        public ResultData(Bitmap bm) {
            this.is_bm = true;
            this.bm = bm;
            this.path = null;
        }
        
        public ResultData(String url) {
            this.is_bm = false;
            this.bm = null;
            this.path = url;
        }
    }
    
    final Context mContext;
    final Resources mRes;
    final TaskInfo mTaskInfo;
    final BaseImageManager mImageMgr;
    final IDownloadPublisher<String> mPublisher;
    protected final int mMaxWidth;
    final int mMaxHeight;
    final int mClipProgressRes;
    final boolean mFitWidth;
    
    /**
     * Shared value for every mMap entry, so mMap acts as a weak set of views waiting for a load or
     * for progress updates.
     */
    final Object mDummyObj = new Object();
    
    /**
     * Pool of progress drawables: recycleDrawable takes them back from views and bindImage reuses
     * them before inflating a new one.
     */
    final LinkedList<SimpleClipDrawable> mScrapList = 
        new LinkedList<SimpleClipDrawable>();
    final WeakHashMap<ImageView,Object> mMap = 
        new WeakHashMap<ImageView,Object>();
    
    LRUWeakCache<String,Bitmap> mCache;
    
    ICache<String, Bitmap> mExtraCache = null;
    
    /**
     * Set false by stop; the bind methods, handleMsg and onImageLoaded then return early. resume
     * sets it true again.
     */
    boolean mAlive;
    /**
     * Set false by pause and true by resume.
     */
    boolean mActive;
    LoadImagePolicy mPolicy;
    
    /**
     * Bound to the main looper, so progress messages from download callbacks are handled on the UI
     * thread, where views can be touched.
     */
    final WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    MultiAsyncLoader.LoaderProxy<String, ImageInfo, Boolean, ImageView, ResultData> mProxy;
    MultiAsyncLoader<String, ImageInfo, Boolean, ImageView, ResultData> mLoader;
    
    public ImageLoader(Context context, TaskInfo taskInfo,
            int cacheCapacity, int queueCapacity, int maxWorker,
            BaseImageManager imageMgr, int maxWidth,
            int maxHeight) {
        this(context, taskInfo, cacheCapacity, queueCapacity, maxWorker,
                imageMgr, maxWidth, maxHeight, 0, true);
    }
    
    public ImageLoader(Context context, TaskInfo taskInfo, 
            int cacheCapacity, int queueCapacity, int maxWorker,
            BaseImageManager imageMgr, int maxWidth, int maxHeight,
            int clipProgressRes) {
    	this(context, taskInfo, cacheCapacity, queueCapacity, maxWorker,
                imageMgr, maxWidth, maxHeight, clipProgressRes, true);
    }

    /**
     * fitWidth needs a positive maxWidth, otherwise maxHeight must be positive; the constructor
     * throws IllegalArgumentException if not. The application context is kept rather than the one
     * passed in.
     */
    public ImageLoader(Context context, TaskInfo taskInfo,
            int cacheCapacity, int queueCapacity, int maxWorker,
            BaseImageManager imageMgr, int maxWidth, int maxHeight,
            int clipProgressRes, final boolean fitWidth) {
        mContext = context.getApplicationContext();
        mRes = mContext.getResources();
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
        mTaskInfo = taskInfo;
        mImageMgr = imageMgr;
        mPolicy = LoadImagePolicy.ALWAYS;
        mClipProgressRes = clipProgressRes;
        mFitWidth = fitWidth;
        
        if (mFitWidth && mMaxWidth <= 0) {
            throw new IllegalArgumentException("fitWidth but maxWidth is not positive");
        }
        if (!mFitWidth && mMaxHeight <= 0) {
            throw new IllegalArgumentException("fitHeight but maxHeight is not positive");
        }

        // srcId is the image key handed to downloadImage; each progress report becomes an
        // MSG_PROGRESS message carrying the key in obj and the percent in arg1.
        mPublisher = new IDownloadPublisher<String>() {
			@Override
			public void publishProgress(int cur_progress, String srcId) {
				final String key = srcId;
				if (key != null) {
					Message msg = mHandler.obtainMessage(MSG_PROGRESS);
					msg.arg1 = cur_progress;
					msg.obj = key;
					mHandler.sendMessage(msg);
				}
			}
		};
		
		mCache = new LRUWeakCache<String,Bitmap>(cacheCapacity);

        // Bridges the loader to this class: the Boolean param is the force_load flag passed to
        // loadImage, and onLoaded passes on all views queued for the key.
        mProxy = new MultiAsyncLoader.LoaderProxy<String, ImageInfo, Boolean, ImageView, ResultData>() {

            @Override
            public ResultData doInBackground(String key, ImageInfo data,
                    Boolean param) {
                return ImageLoader.this.loadImage(key, data, param);
            }

            @Override
            public void onLoaded(String key, ImageInfo data, Boolean param,
                    Collection<ImageView> views, ResultData result) {
                ImageLoader.this.onImageLoaded(key, data, views, result);
            }
        };
        
        mLoader = new MultiAsyncLoader<String, ImageInfo, Boolean, ImageView, ResultData>(
                queueCapacity, maxWorker, mProxy);
        
        mAlive = true;
        mActive = true;
    }
    
    public void setPolicy(LoadImagePolicy policy) {
    	// A null policy falls back to ALWAYS.
    	mPolicy = policy != null ? policy : LoadImagePolicy.ALWAYS;
    }
    
    public void setExtraCache(ICache<String, Bitmap> cache) {
    	mExtraCache = cache;
    }
    
    public Bitmap getCachedBitmap(String uri) {
    	// The key is the MD5 hex of the uri, so this finds only entries whose keys were made the
    	// same way. The extra cache is checked only on a miss in mCache.
    	final String key = DigestUtils.md5Hex(uri);
    	Bitmap bm = null;
    	if (key != null) {
    		bm = mCache.get(key);
    		if (bm == null && mExtraCache != null) {
    			bm = mExtraCache.get(key);
    		}
    	}    	
    	return bm;
    }
    
    /**
     * Binds from the caches only and never queues a load. Returns true when either cache had the
     * bitmap. The tag is set even on a miss, so a later bindImage or a progress update can match
     * the key.
     */
    public boolean tryBindImage(ImageView image, final String key) {
    	recycleDrawable(image);
    	image.setTag(key);
    	Drawable bg = image.getBackground();
    	boolean loaded = false;
        if (key == null) {
        	if (bg != null) { bg.setLevel(LEVEL_FAILED); }
        } else {
        	Bitmap bm = mCache.get(key);
        	if (bm == null && mExtraCache != null) {
        		bm = mExtraCache.get(key);
        	}
        	if (bm != null) {
        		image.setImageBitmap(bm);
        		if (bg != null) { bg.setLevel(LEVEL_LOADED); }
        		loaded = true;
        	}
        }
        return loaded;
    }

    /**
     * Uses the view's String tag as the task key; a view without one is ignored.
     */
    public void tryCancelLoad(ImageView image) {
        if (image == null) {
            return;
        }
        Object tag = image.getTag();
        String key = (tag instanceof String) ? (String)tag : null;
        if (key == null) {
            return;
        }
		mLoader.cancelTask(key, image);
    }
    
    /**
     * Always queues with force_load true. A null key goes straight to onGifLoaded with a null
     * path. With set_tag false the tag is left as is, and onImageLoaded delivers only to views
     * whose tag equals the key, so the caller must have set it.
     */
    public void bindGif(ImageView image, ImageInfo info, boolean set_tag) {
    	if (!mAlive || image == null) {
            return;
        }
        recycleDrawable(image);
        
        final String key = info != null ? info.mKey : null;
        if (key == null) {
            onGifLoaded(key, image, null);
            return;
        }
        
        if (set_tag) {
            image.setTag(key);
        }
        
        mMap.put(image, mDummyObj);
        mLoader.loadData(key, info, true, image);
    }
    
    /**
     * Same flow as bindGif, with results sent to onVideoLoaded.
     */
    public void bindVideo(ImageView image, ImageInfo info, boolean set_tag) {
    	if (!mAlive || image == null) {
            return;
        }
        recycleDrawable(image);
        
        final String key = info != null ? info.mKey : null;
        if (key == null) {
            onVideoLoaded(key, image, null);
            return;
        }
        
        if (set_tag) {
            image.setTag(key);
        }
        
        mMap.put(image, mDummyObj);
        mLoader.loadData(key, info, true, image);
    }

    public void bindImage(final ImageView image, 
            String image_uri, String url_list_str) {
        // Builds the ImageInfo from the uri and url list and never forces a download.
        bindImage(image, new ImageInfo(image_uri, url_list_str), false);
    }
    
    public void bindImage(final ImageView image, 
            ImageInfo info, boolean force_load) {
        if (!mAlive || image == null) {
            return;
        }
        // The previous progress drawable is returned to the pool before the view is reused for a
        // new key.
        recycleDrawable(image);
        final String key = info != null ? info.mKey : null;
        
        // The tag is set before any lookup, so a late result or progress report for the view's
        // previous key fails the tag checks in onImageLoaded and handleMsg.
        image.setTag(key);
                
        Drawable bg = image.getBackground();
        if (key == null) {
        	if (bg != null) { bg.setLevel(LEVEL_FAILED); }
        	onImageLoadedHook(null, image, false);
        	return;
        }
        
        Bitmap bm = mCache.get(key);
        if (bm == null && mExtraCache != null) {
        	bm = mExtraCache.get(key);
        }
        if (bm != null) {
            image.setImageBitmap(bm);
            if (bg != null) { bg.setLevel(LEVEL_LOADED); }
            onImageLoadedHook(key, image, true);
            return;
        }
        
        if (bg != null) { bg.setLevel(LEVEL_LOADING); }
        
        // Level 0 keeps the progress drawable invisible until the first progress report, because
        // SimpleClipDrawable draws only above level 0.
        if (mClipProgressRes > 0) {
            SimpleClipDrawable d = null;
            if (!mScrapList.isEmpty()) {
                d = mScrapList.removeLast();
            }
            if (d ==  null) {
                Drawable drawable = mRes.getDrawable(mClipProgressRes);
                d = new SimpleClipDrawable(drawable);
            }
            image.setImageDrawable(d);
            d.setLevel(0);
        }
        
        // Registers the view so handleMsg can find it for progress updates.
        mMap.put(image, mDummyObj);
        mLoader.loadData(key, info, force_load, image);
    }
    
    /**
     * Stops tracking the view and, when a progress resource is set, moves a SimpleClipDrawable it
     * is showing back to the pool and clears the view.
     */
    public void recycleDrawable(final ImageView image) {
        if (image == null) {
            return;
        }
        mMap.remove(image);
        if (mClipProgressRes > 0) {
            Drawable d = image.getDrawable();
            if (d instanceof SimpleClipDrawable) {
                SimpleClipDrawable sd = (SimpleClipDrawable)d;
                mScrapList.add(sd);
                image.setImageDrawable(null);
            }
        }
    }
    
    /**
     * Progress is clamped to 0 to 99 and multiplied by 100 into Drawable's level range, so 42
     * percent becomes level 4200 and 150 becomes 9900. The hook runs for every tracked view, but
     * only views whose tag equals the key get the new level.
     */
    @Override
    public void handleMsg(Message msg) {
        if (!mAlive) {
            return;
        }
    	switch (msg.what) {
    	case MSG_PROGRESS:
    		{
    			String key = (msg.obj instanceof String) ? (String)msg.obj : null;
    			if (StringUtils.isEmpty(key)) {
    				return;
    			}
    			
    			int progress = msg.arg1;
    			if (progress < 0) progress = 0;
    			if (progress > 99) progress = 99;
    			int level = progress * 100;
    			
    			for (ImageView image : mMap.keySet()) {
    				if (image == null) {
    					continue;
    				}
    				onProgressChangedHook(image, key, progress);
    				if (key.equals(image.getTag())) {
    				    Drawable d = image.getDrawable();
    				    if (d instanceof SimpleClipDrawable) {
    				        d.setLevel(level);
    				    }
    				}
    			}
    		}
    		break;
    	}
    }
    
    /**
     * Checks two local paths for the key first. Without a file it downloads only if forced, on
     * WIFI or 4G, or when the policy is ALWAYS. With no network it never downloads, even when
     * forced. Any exception, including a failed decode, is logged and the result is null.
     */
    ResultData loadImage(final String key,
            final ImageInfo info, final boolean force_load) {
        try {
            final String path = mImageMgr.getImagePath(key);
            final String alt_path = mImageMgr.getInternalImagePath(key);

            final File f = new File(path);        
            final File alt_f = new File(alt_path);
            
            boolean downloaded = f.isFile() || alt_f.isFile();
            
            boolean load_remote = false;

            final NetworkUtils.NetworkType nt = NetworkUtils.getNetworkType(mContext);
            if (!downloaded && (force_load ||
                    (nt == NetworkUtils.NetworkType.WIFI) || (nt == NetworkUtils.NetworkType.MOBILE_4G)
                    || (mPolicy == LoadImagePolicy.ALWAYS))) {
                load_remote = true;
            }

            if (nt == NetworkUtils.NetworkType.NONE) {
                load_remote = false;
            }

            if (!downloaded && load_remote) {
                final String dir = mImageMgr.getImageDir(key);
                final String alt_dir = mImageMgr.getInternalImageDir(key);
                final String name = mImageMgr.getImageName(key);
                
                // The publisher is passed only when a progress resource is set, because only then
                // do views show a SimpleClipDrawable for handleMsg to update.
                IDownloadPublisher<String> publisher = null;
                if (mClipProgressRes > 0) {
                    publisher = mPublisher;
                }
                
                downloaded = ImageDependManager.inst().downloadImage(
                        mContext, -1, info.mUri, info.mUrlList, dir, alt_dir,
                        name, publisher, key, mTaskInfo);
            }
            
            if (!downloaded) {
                return null;
            }
            
            // The primary path is preferred; the internal path is used only when the primary is
            // not a file.
            File f1 = new File(path);
            String image_path = path;
            if (!f1.isFile()) {
                image_path = alt_path;
                f1 = new File(image_path);
            }
            if (!f1.isFile()) {
                return null;
            }
            
            // Gif and video results carry only the file path and skip decoding.
            if (checkGif() && info.mIsGif) {
            	return new ResultData(image_path);
            }
            if (checkVideo() && info.mIsVideo) {
            	return new ResultData(image_path);
            }

    		int maxWidth = mMaxWidth;
    		int maxHeight = mMaxHeight;
    		// A fixed display size in the ImageInfo replaces the loader-wide limits.
    		if (info != null && info.isFixedDisplaySize()) {
    			maxWidth = info.mWidth;
    			maxHeight = info.mHeight;
    		}
            Bitmap bm = loadBitmap(mFitWidth, maxWidth, maxHeight, image_path, info.mNeedAlpha);
            // re-encode the bitmap and decode it back as a purgeable bitmap
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG keeps alpha when mNeedAlpha is set, otherwise JPEG at quality 80. The scaled
            // bitmap is recycled once encoded, and the bytes are decoded again with inPurgeable
            // set.
            bm.compress(info.mNeedAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, os);
            bm.recycle();
            final byte[] data = os.toByteArray();
            os.close();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = info.mNeedAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            return new ResultData(bm);
        } catch (Throwable tr) {
            Logger.d(TAG, "loadImage exception " + tr);
        }
        return null;
    }
    
    /**
     * Same as the five-argument form with support_png false.
     */
    public Bitmap loadBitmap(boolean fit_width,
    		int max_width, int max_height, String image_path) {
    	return loadBitmap(fit_width, max_width, max_height, image_path, false);
    }
    
    
    /**
     * In fit-width mode with a height limit, a bitmap taller than the limit when scaled to width
     * is cropped from the top to the max_width:max_height ratio. For example, with 600 by 400
     * limits a 300x600 bitmap gives sh 1200, which exceeds 400, so sh becomes 300*400/600 = 200
     * and rows 0 to 200 are kept, a 3:2 crop. Exceptions are swallowed and the bitmap reached so
     * far, possibly null, is returned.
     */
    public Bitmap loadBitmap(boolean fit_width,
    		int max_width, int max_height, String image_path, boolean support_png) {
    	Bitmap bm = null;
		try {
			if (fit_width) {
				if (max_height <= 0) {
					bm = BitmapUtils.loadBitmap(max_width, image_path, support_png);
				} else {
					bm = BitmapUtils.getBitmapFromSD(image_path, max_width, support_png);
					if (bm != null) {
						int w = bm.getWidth();
						int h = bm.getHeight();
						int sh = (int)(max_width * 1.0f * h / w);
						if (sh > max_height) {
							sh = (int)(w * 1.0f * max_height / max_width);
							bm = Bitmap.createBitmap(bm, 0, 0, w, sh);
						}
					}
				}
			} else {
				// In fit-height mode a bitmap too wide for the ratio is cropped around its
				// horizontal center. For example, with max_height 200 and max_width 300, an
				// 800x400 bitmap gives sw 400, which exceeds 300, so sw becomes 400*300/200 = 600,
				// x = 100, and a 600x400 region is kept.
				bm = BitmapUtils.getBitmapFromSD(image_path, 1000, max_height, support_png ? Bitmap.Config.ARGB_8888 : null);
				if (max_width > 0 && bm != null) {
					int w = bm.getWidth();
					int h = bm.getHeight();
					int sw = (int)(max_height * 1.0f * w / h);
					if (sw > max_width) {
						sw = (int)(h * 1.0f * max_width / max_height);
						int x = (w - sw) / 2;
						bm = Bitmap.createBitmap(bm, x, 0, sw, h);
					}
				}
			}
        } catch (Exception e) {}
        return bm;
    }
    
	/**
	 * Subclass hooks. By default gif and video handling is off, so every result is decoded as a
	 * bitmap, and the callbacks do nothing.
	 */
	protected void onImageLoadedHook(String key, ImageView image, boolean loaded) {}
    
    protected boolean checkGif() { return false; }
    protected boolean checkVideo() { return false; }
	protected boolean onProgressChangedHook() { return false; }
	protected void onGifLoaded(String key, ImageView image, String path) {}
	protected void onVideoLoaded(String key, ImageView image, String path) {}
    protected void onProgressChangedHook(ImageView image, String key,
			int progress) {}
    
    /**
     * Runs with every view that requested the key. Views whose tag moved to another key are
     * skipped. Gif and video results go to their hooks; other views get the bitmap or, on failure,
     * are cleared and marked failed. The bitmap is cached only if at least one view took it, so a
     * result no view still wants is not kept.
     */
    void onImageLoaded(String key, ImageInfo info,
            Collection<ImageView> views, ResultData result) {        
        if (!mAlive) return;
        
        if (key == null || views == null) {
            return;
        }
        Bitmap bm = null;
        String path = null;
        if (result != null) {
            bm = result.bm;
            path = result.path;
        }
        
        final boolean is_gif;
        if (checkGif() && info.mIsGif) {
        	is_gif = true;
        } else {
        	is_gif = false;
        }

        final boolean is_video;
        if (checkVideo() && info.mIsVideo) {
        	is_video = true;
        } else {
        	is_video = false;
        }

        boolean removed = false;
        for (ImageView image : views) {
            if (key.equals(image.getTag())) {
            	if (is_gif) {
                	onGifLoaded(key, image, path);
                	continue;
                }
            	if (is_video) {
            		onVideoLoaded(key, image, path);
            		continue;
            	}
                // The background is read before recycleDrawable clears the progress drawable, and
                // that clearing must come before the bitmap is set.
                Drawable bg = image.getBackground();
                recycleDrawable(image);
                if (bm != null) {
                    image.setImageBitmap(bm);
                    if (bg != null) {
                        bg.setLevel(LEVEL_LOADED);
                    }
                } else {
                    image.setImageDrawable(null);
                    if (bg != null) {
                        bg.setLevel(LEVEL_FAILED);
                    }
                }
                onImageLoadedHook(key, image, bm!=null);
                mMap.remove(image);
                removed = true;
            }
        }
        if (!is_gif && removed) {
        	if (bm != null) {
        		mCache.put(key, bm);
        		if (mExtraCache != null) {
        			mExtraCache.put(key, bm);
        		}
        	}
        }
    }
    
    /**
     * Also sets mAlive, so a loader that was stopped accepts binds again.
     */
    public void resume() {
        mAlive = true;
        mActive = true;
        mLoader.resume();
    }
    
    /**
     * Pauses the task queue and trims the bitmap cache. Views stay tracked.
     */
    public void pause() {
        mActive = false;
        mLoader.pause();
        mCache.shrink(8);
    }
    
    /**
     * Drops all tracked views and cached bitmaps, stops the loader, and marks the shared TaskInfo
     * canceled so downloads that were given it can see the cancellation.
     */
    public void stop() {
        mAlive = false;
        mMap.clear();
        mLoader.stop();
        mCache.clear();
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }

	public void invalidate() {
		if (mLoader != null) {
			mLoader.invalidate();
		}
	}

	/**
	 * Wraps the progress drawable: it forwards level changes, ignores alpha and color filters, and
	 * draws nothing at level 0.
	 */
	private static class SimpleClipDrawable extends Drawable {

        final Drawable mDrawable;

        public SimpleClipDrawable(Drawable drawable) {
            mDrawable = drawable;
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable != null ? mDrawable.getIntrinsicWidth() : 0;
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable != null ? mDrawable.getIntrinsicHeight() : 0;
        }

        @Override
        protected boolean onLevelChange(int level) {
            if (mDrawable == null) {
                return false;
            }
            mDrawable.setLevel(level);
            invalidateSelf();
            return true;
        }

        /**
         * Centers the inner drawable at its intrinsic size. For example, bounds 0,0,200,100 with a
         * 40x20 drawable give left 80 and top 40, so the drawable spans 80 to 120 by 40 to 60. If
         * any size is zero the old bounds are kept.
         */
        @Override
        protected void onBoundsChange(Rect bounds) {
            if (mDrawable != null) {
                final int iw = mDrawable.getIntrinsicWidth();
                final int ih = mDrawable.getIntrinsicHeight();
                final int w = bounds.width();
                final int h = bounds.height();
                if (w > 0 && h > 0 && iw > 0 && ih > 0) {
                    final int left = bounds.left + (w - iw) / 2;
                    final int top = bounds.top + (h - ih) / 2;
                    mDrawable.setBounds(left, top, left + iw, top + ih);
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if (mDrawable != null && mDrawable.getLevel() > 0) {
                mDrawable.draw(canvas);
            }
        }

    }
}
