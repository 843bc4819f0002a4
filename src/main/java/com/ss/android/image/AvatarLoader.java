package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.BitmapUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.common.load.LRUWeakCache;
import com.ss.android.common.load.MultiAsyncLoader;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Loads avatars off the main thread into ImageViews, using the view tag as the key to the pending
 * request, and keeps decoded bitmaps in a weak LRU cache.
 */
public class AvatarLoader {

    public static interface AvatarMaker {

        /** Convert original user avatar bitmap into an avatar that can be used directly. */
        public Bitmap makeAvatar(Bitmap bm);

    }

    /** Default impl, converts original avatar to rounded corner avatar. */
    public static class RoundedAvatarMaker implements AvatarMaker {

        /** Corner radius in pixels. */
        private final int mRadius;

        private final boolean mCircular;

        public RoundedAvatarMaker(final int radius) {
            this(radius, false);
        }

        public RoundedAvatarMaker(final int radius, final boolean circular) {
            mRadius = radius;
            mCircular = circular;
        }

        @Override
        public Bitmap makeAvatar(final Bitmap bm) {
            Bitmap retval = bm;
            // A radius of zero or less returns the input bitmap unchanged.
            if (mRadius > 0) {
                if (mCircular) {
                    retval = BaseImageManager.makeCircularBitmap(bm, mRadius);
                } else {
                    retval = BaseImageManager.makeRoundedBitmap(bm, mRadius);
                }
            }
            return retval;
        }

    }

    static final String TAG = "AvatarLoader";

    /**
     * Download size limit: 500 * 1024 = 512000 bytes.
     */
    public static final int MAX_SIZE = 500 * 1024;

    /** Default user avatar. */
    private final int mDefaultAvatar;

    private final BaseImageManager mImageMgr;

    /** Cache of loaded avatars. */
    protected LRUWeakCache<String, Bitmap> mAvatarCache;

    protected MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap> mAvatarProxy;

    protected MultiAsyncLoader<String, ImageInfo, Void, ImageView, Bitmap> mAvatarLoader;

    /** User defined user avatar. */
    private Drawable mDefaultDrawable;

    private Drawable mOriginBgDrawable;

    private boolean mIsNight;

    /**
     * Volatile because loadAvatar reads it on a loader thread.
     */
    volatile boolean mNetworkUp;

    /** Set the user avatar on background of the image view, or on the view itself. */
    private final boolean mSetOnBg;

    /** The lifetime switch. */
    boolean mAlive;

    /** The active switch. */
    boolean mActive;

    /** Max dimension of the bitmap. */
    private final int mMaxDimen;

    private final AvatarMaker mAvatarMaker;

    /** Optional, passed to downloads and canceled on stop. */
    private final TaskInfo mTaskInfo;

    Callback mCallback;

    /**
     * ctor for an avatar without post-processing.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, false, null);
    }

    /**
     * ctor for setting the corner radius of the user avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param radius
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final int radius) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, false, radius, false);
    }

    /**
     * ctor for setting the corner radius of the user avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param setOnBg
     * @param radius
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final boolean setOnBg,
            final int radius) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, setOnBg, radius, false);
    }

    /**
     * ctor for setting the corner radius of the user avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param setOnBg
     * @param radius
     * @param circular create a circular avatar instead.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final boolean setOnBg,
            final int radius, final boolean circular) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, setOnBg, new RoundedAvatarMaker(
                radius, circular));
    }

    /**
     * ctor for setting the corner radius of the user avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param setOnBg
     * @param radius
     * @param circular create a circular avatar instead.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final boolean setOnBg,
            final int radius, final boolean circular, final int cacheSize, final int maxPendingThread) {
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, setOnBg, new RoundedAvatarMaker(radius,
                circular), cacheSize, maxPendingThread);
    }

    /**
     * ctor for custom made avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param setOnBg
     * @param avatarMaker custom made avatar.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final boolean setOnBg,
            final AvatarMaker avatarMaker) {
        // Defaults to 16 for cacheSize and 2 for maxPendingThread.
        this(defaultAvatar, taskInfo, imageMgr, maxDimens, setOnBg, avatarMaker, 16, 2);
    }

    /**
     * ctor for custom made avatar.
     * 
     * @param defaultAvatar
     *            default image when there's none is in cache
     * @param taskInfo
     * @param imageMgr
     * @param maxDimens
     * @param setOnBg
     * @param avatarMaker custom made avatar.
     */
    public AvatarLoader(final int defaultAvatar, final TaskInfo taskInfo,
            final BaseImageManager imageMgr, final int maxDimens, final boolean setOnBg,
            final AvatarMaker avatarMaker, final int cacheSize, final int maxPendingThread) {
        mDefaultAvatar = defaultAvatar;
        mMaxDimen = maxDimens;
        mTaskInfo = taskInfo;
        mImageMgr = imageMgr;
        mSetOnBg = setOnBg;
        mAvatarMaker = avatarMaker;

        // The bitmap cache holds 32 entries no matter which cacheSize is given; cacheSize only
        // goes to the MultiAsyncLoader.
        mAvatarCache = new LRUWeakCache<String, Bitmap>(32);

        mAvatarProxy = new MultiAsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap>() {

            @Override
            public Bitmap doInBackground(String key, ImageInfo params, Void progress) {
                // Runs on a loader thread; onLoaded below then hands the result and all views
                // waiting on that key to onAvatarLoaded.
                return loadAvatar(key, params);
            }

            @Override
            public void onLoaded(final String key, final ImageInfo params, final Void progress,
                    final Collection<ImageView> targetList, final Bitmap result) {
                onAvatarLoaded(key, params, targetList, result);
            }
        };

        mAvatarLoader = new MultiAsyncLoader<String, ImageInfo, Void, ImageView, Bitmap>(cacheSize, maxPendingThread,
                mAvatarProxy);

        mNetworkUp = true;

        // lifetime switch
        mAlive = true;
        mActive = true;
    }

    public void setDefaultDrawable(final Drawable d) {
        mDefaultDrawable = d;
    }

    public void setNetworkUp(final boolean net) {
        mNetworkUp = net;
    }

    void bindDefault(final ImageView image) {

        // A positive resource id takes precedence over the drawable; the id is mapped for night
        // mode. With neither, the background saved at bind time is put back.
        if (mDefaultAvatar > 0) {
            if (mSetOnBg) {
                image.setBackgroundResource(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight));;
            } else {
                image.setImageResource(ImageDependManager.inst().getId(mDefaultAvatar, mIsNight));
            }
        } else if (mDefaultDrawable != null) {
            if (mSetOnBg) {
                TTUtils.setViewBackground(image, mDefaultDrawable);
            } else {
                image.setImageDrawable(mDefaultDrawable);
            }
        } else {
        	if(mOriginBgDrawable != null){
        		image.setBackgroundDrawable(mOriginBgDrawable);
        	}
        }
    }

    public void unbindAvatar(final ImageView image) {
        if (image != null) {
            // A non-empty String tag means a load is pending for this view, so cancel it before
            // clearing the tag.
            if (isImageWithTask(image)) {
                final String key = (String)image.getTag();
                mAvatarLoader.cancelTask(key, image);
            }

            image.setTag(null);
            if (mSetOnBg) {
                TTUtils.setViewBackground(image, null);
            } else {
                image.setImageDrawable(null);
            }
        }
    }

    public void bindAvatar(final ImageView image, final String key) {
        bindAvatar(image, key, false);
    }

    public void bindAvatar(final ImageView image, final String key, final boolean toastAlterIcon) {
        ImageInfo avatarInfo = new ImageInfo(key, null);
        bindAvatar(image, avatarInfo, toastAlterIcon);
    }

    public void bindAvatar(final ImageView image, final ImageInfo avatarInfo) {
        bindAvatar(image, avatarInfo, false);
    }

    private void bindAvatar(final ImageView image, final ImageInfo avatarInfo, final boolean toastAlterIcon) {
        // sanity
        if (null == image) {
            return;
        }

        // get avatar key
        String key = null;
        if (avatarInfo != null) {
            key = avatarInfo.mKey;
        }

        // Saved for bindDefault; this field is shared, so it always holds the background of the
        // view bound last.
        mOriginBgDrawable = image.getBackground();
        // The tag marks which key this view is waiting for, so a result arriving late for an older
        // key is not drawn on a reused view.
        image.setTag(key);

        // fast binding
        if (key == null) {
            bindDefault(image);
        } else {
            final Bitmap bm = mAvatarCache.get(key);
            // With toastAlterIcon set, the cache is skipped and the avatar is loaded again.
            if (null != bm && !toastAlterIcon) {

                if (mSetOnBg) {
                    final Drawable drawable = new BitmapDrawable(image.getResources(), bm);
                    TTUtils.setViewBackground(image, drawable);
                } else {
                    image.setImageBitmap(bm);
                    image.setBackgroundDrawable(null);
                }

                final ArrayList<ImageView> temp = new ArrayList<ImageView>();
                temp.add(image);
                if (mCallback != null) {
                    mCallback.onAvatarLoaded(key, avatarInfo, temp, bm);
                }
                // A cache hit finishes here, so the tag is cleared and the view no longer counts
                // as having a task.
                image.setTag(null);

            } else {

                // set default
                bindDefault(image);

                // enqueue task
                mAvatarLoader.loadData(key, avatarInfo, null, image);
            }
        }
    }

    Bitmap loadAvatar(final String key, final ImageInfo avatarInfo) {
        Bitmap retval = null;
        try {
            String path = mImageMgr.getImagePath(key);
            String alt_path = mImageMgr.getInternalImagePath(key);
            final File f = new File(path);
            final File alt_f = new File(alt_path);

            // The avatar is found in either the external or the internal path; it is downloaded
            // only if both are missing and the network is marked up.
            boolean succ = f.isFile() || alt_f.isFile();
            if (!succ && mNetworkUp) {

                // download avatar
                final String dir = mImageMgr.getImageDir(key);
                final String name = mImageMgr.getImageName(key);
                
                final String alt_dir = mImageMgr.getInternalImageDir(key);

                succ = ImageDependManager.inst().downloadImage(null, MAX_SIZE, avatarInfo.mUri, avatarInfo.mUrlList, dir, alt_dir,
                        name, null, mTaskInfo);
            }

            if (succ) {

                // try load local bitmap
                final File f1 = new File(path);
                // Prefer the external file and fall back to the internal one, where the download
                // may have written it.
                if(!f1.isFile()){
                	path = alt_path;
                }
                // Decoded within mMaxDimen in each dimension to limit memory use.
                final Bitmap bitmapFromSD = BitmapUtils.getBitmapFromSD(path, mMaxDimen, mMaxDimen);
                if (null != bitmapFromSD) {

                    // make some, er, custom bitmap.
                    retval = bitmapFromSD;
                    if (mAvatarMaker != null) {
                        retval = mAvatarMaker.makeAvatar(bitmapFromSD);
                    }
                }
            }

        } catch (final Exception e) {
            Logger.d(TAG, "loadAvatar exception " + e);
        } catch (final Throwable ignore) {
            // ignore 
        }

        return retval;
    }

    void onAvatarLoaded(final String key, final ImageInfo avatarInfo, final Collection<ImageView> targetList,
            final Bitmap bm) {
        // Results that arrive after stop() are dropped, the callback included.
        if (!mAlive) {
            return;
        }

        if (null != mCallback) {
            // The callback runs before the null checks, so it also gets failed loads with a null
            // bitmap.
            mCallback.onAvatarLoaded(key, avatarInfo, targetList, bm);
        }

        if (null == key || null == targetList || bm == null) {
            return;
        }

        if (bm != null) {
            mAvatarCache.put(key, bm);
        }

        for (final ImageView image : targetList) {
            // Only views still tagged with this key are updated; a view rebound to another key in
            // the meantime is skipped.
            if (key.equals(image.getTag())) {
                if (mSetOnBg) {
                    final Drawable drawable = new BitmapDrawable(image.getResources(), bm);
                    image.setBackgroundDrawable(drawable);
                } else {
                    image.setImageBitmap(bm);
                    if (bm != null) {
                        image.setBackgroundDrawable(null);
                    }
                }
                image.setTag(null);
            }
        }
    }

    public static boolean isImageWithTask(final ImageView iv) {
        if (null == iv) {
            return false;
        }

        final Object tag = iv.getTag();
        if (tag instanceof String) {
            final String tagStr = (String)tag;
            // A null or empty String tag counts as no task.
            if (StringUtils.isEmpty(tagStr)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    public void setNight(boolean isNight) {
        mIsNight = isNight;
    }

    public static interface Callback {
        public void onAvatarLoaded(String key, ImageInfo avatarInfo, Collection<ImageView> targetList, Bitmap result);
    }

    public void resume() {
        mAlive = true;
        mActive = true;
        mAvatarLoader.resume();
    }

    /**
     * Keeps the loader alive but suspended and trims the cache to 8 entries.
     */
    public void pause() {
        mActive = false;
        mAvatarLoader.pause();
        mAvatarCache.shrink(8);
    }

    /**
     * Final shutdown; resume() sets mAlive back to true. Canceling the shared TaskInfo aborts
     * downloads in progress.
     */
    public void stop() {
        mAlive = false;
        mAvatarLoader.stop();
        if (mTaskInfo != null) {
            mTaskInfo.setCanceled();
        }
    }

    public void invalitdate() {
        if (mAvatarLoader != null) {
            mAvatarLoader.invalidate();
        }
    }

    public void setCallback(Callback cb) {
        mCallback = cb;
    }
}
