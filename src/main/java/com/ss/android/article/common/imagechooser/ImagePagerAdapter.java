/*
 * Supplies the pages of a swipeable image preview. Each page inflates an item layout and loads one
 * path from the list, either a remote URL or a local file, through the Fresco pipeline, scaled to
 * the screen size. A circular progress bar shows until the image arrives. instantiateItem returns
 * a ViewHolder rather than a View, so destroyItem and isViewFromObject both unwrap the holder to
 * reach its root view. A custom hierarchy on the touch image view turns pipeline callbacks into
 * visibility changes and reports each page's success or failure to the optional load-end listener.
 */
package com.ss.android.article.common.imagechooser;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.article.common.view.CircularProgressBar;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.DraweeImageViewTouch;
import com.ss.android.livechat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    /**
     * The constructor replaces this with the caller's own list, so getCount reflects whatever that
     * list holds when the pager asks.
     */
    private List<String> mDatas = new ArrayList<>();

    private OnLoadEndListener mOnLoadEndListener;

    /**
     * Read only inside the ViewHolder constructor, so pages built before a listener is set never
     * receive it.
     */
    private View.OnClickListener mOnClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public ImagePagerAdapter(ArrayList<String> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent; container.addView below attaches it with MATCH_PARENT in both
        // directions.
        View itemView =  LayoutInflater.from(container.getContext()).inflate(R.layout.image_preview_item, null);
        final ViewHolder holder = new ViewHolder(itemView);
        holder.mImageViewTouch.setFitToScreen(true);
        // The image stays hidden and the progress bar starts at 0 until the hierarchy receives a
        // complete drawable.
        holder.mImageViewTouch.setVisibility(View.INVISIBLE);
        holder.mLoadingProgressBar.setVisibility(View.VISIBLE);
        holder.mLoadingProgressBar.setProgress(0f);

        final String imgPath = mDatas.get(position);
        DisplayMetrics metrics = container.getContext().getResources().getDisplayMetrics();
        final int screenWidth = metrics.widthPixels;
        final int screenHeight = metrics.heightPixels;
        Uri uri;
        if (!TextUtils.isEmpty(imgPath) && imgPath.startsWith("http")) {
            uri = Uri.parse(imgPath);
        } else {
            uri = Uri.fromFile(new File(imgPath));
        }
        // ResizeOptions limits decoding to roughly the screen size, for example 1080x1920, which
        // keeps large photos from decoding at full resolution.
        ImageRequest mImageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(screenWidth, screenHeight))
                .build();
        // The old controller is passed so the builder can reuse whatever controller the freshly
        // inflated view already has.
        PipelineDraweeControllerBuilder mControllerBuilder = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(true)
                .setImageRequest(mImageRequest)
                .setOldController(holder.mImageViewTouch.getController());
        holder.mImageViewTouch.setController(mControllerBuilder.build());

        // Replacing the hierarchy routes the pipeline's image, progress and failure callbacks to
        // this page's own views instead of drawee-managed drawables.
        holder.mImageViewTouch.setHierarchy(new SettableDraweeHierarchy() {
            @Override
            public void reset() {
                holder.mImageViewTouch.setImageDrawable(null);
            }

            @Override
            public void setImage(Drawable drawable, float progress, boolean immediate) {
                // A null drawable counts as failure, and progress below 1 counts as an
                // intermediate update. Only a drawable at progress 1 is shown.
                if (drawable == null) {
                    setFailure(null);
                } else if (progress < 1.0f) {
                    setProgress(progress, immediate);
                } else {
                    holder.mImageViewTouch.setImageDrawable(drawable);
                    holder.mImageViewTouch.setVisibility(View.VISIBLE);
                    holder.mThumbImageView.setVisibility(View.GONE);
                    holder.mLoadingProgressBar.setProgress(1f);
                    holder.mLoadingProgressBar.setVisibility(View.GONE);
                    // Reports success with this page's position once the final image is shown.
                    if (mOnLoadEndListener != null) {
                        mOnLoadEndListener.onLoadEnd(position, true);
                    }
                }
            }

            @Override
            public void setProgress(float progress, boolean immediate) {
                holder.mLoadingProgressBar.setProgress(progress);
            }

            @Override
            public void setControllerOverlay(Drawable drawable) {

            }

            @Override
            public void setFailure(Throwable throwable) {
                // On failure the image stays hidden and the spinner is removed. The thumbnail is
                // already GONE, so the page shows only its background.
                holder.mImageViewTouch.setVisibility(View.INVISIBLE);
                holder.mLoadingProgressBar.setVisibility(View.GONE);
                if (mOnLoadEndListener != null) {
                    mOnLoadEndListener.onLoadEnd(position, false);
                }
            }

            @Override
            public void setRetry(Throwable throwable) {
            }

            @Override
            public Drawable getTopLevelDrawable() {
                // Returns the placeholder colour resource as the top-level drawable.
                return holder.mImageViewTouch.getResources().getDrawable(R.color.bg_place_holder);
            }
        });
        container.addView(holder.mItemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The holder, not the view, is the page key handed back to destroyItem and
        // isViewFromObject.
        return holder;
    }

    public Object getItem(int location) {
        // Returns null for an index at or past the list size.
        return location < mDatas.size() ? mDatas.get(location) : null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder mViewHolder = (ViewHolder) object;
        container.removeView(mViewHolder.mItemView);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches by identity against the holder's root view.
        return view == ((ViewHolder) o).mItemView;
    }

    class ViewHolder {
        View mItemView;
        DraweeImageViewTouch mImageViewTouch;
        AsyncImageView mThumbImageView;
        CircularProgressBar mLoadingProgressBar;

        ViewHolder(View itemView) {
            mItemView = itemView;
            mImageViewTouch = (DraweeImageViewTouch)mItemView.findViewById(com.ss.android.image.R.id.image);
            mThumbImageView = (AsyncImageView) mItemView.findViewById(com.ss.android.video.R.id.thumb_image);
            // Hidden from the start; on success the hierarchy sets it GONE again.
            mThumbImageView.setVisibility(View.GONE);
            mLoadingProgressBar = (CircularProgressBar)mItemView.findViewById(R.id.loading_progress);
            // The same listener goes on the image, the thumbnail and the root, so a tap anywhere
            // on the page reaches it.
            if (mOnClickListener != null) {
                mImageViewTouch.setMyOnClickListener(mOnClickListener);
                mThumbImageView.setOnClickListener(mOnClickListener);
                mItemView.setOnClickListener(mOnClickListener);
            }
        }
    }

    public void setOnLoadEndListener(OnLoadEndListener listener) {
        mOnLoadEndListener = listener;
    }

    /**
     * Called with the page position, and true after the full image is shown or false after a
     * failure.
     */
    public interface OnLoadEndListener {
        public void onLoadEnd(int position, boolean success);
    }


}
