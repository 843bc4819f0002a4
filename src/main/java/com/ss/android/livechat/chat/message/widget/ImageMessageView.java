/*
 * Shows an image chat message in an AsyncImageView added to the base view, and opens a full-screen
 * image pager when that image is tapped. initView creates the image view and wires its click and
 * long-click handlers. initSkin and update both dereference mImageView, so they depend on initView
 * having run first. update sizes the view from the message's Image and loads the local file when
 * it exists, otherwise the remote image. A static flag shared by every instance ignores further
 * image taps for 500 ms after one is accepted.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.livechat.R;
import com.ss.android.livechat.chat.app.ImagePagerActivity;
import com.ss.android.livechat.chat.utils.ChatHelper;
import com.ss.android.livechat.chat.utils.ChatListDataManager;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.FileUtils;
import com.ss.android.livechat.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class ImageMessageView extends BaseImageMessageView {

    private AsyncImageView mImageView;

    /**
     * Static, so a tap on any image message locks out taps on all of them until ENABLE_AGAIN runs.
     */
    private static boolean mEnabled = true;
    private static final Runnable ENABLE_AGAIN = new Runnable() {
        @Override
        public void run() {
            mEnabled = true;
        }
    };

    public ImageMessageView(Context context) {
        super(context);
    }

    @Override
    public void update() {
        // Clears the earlier URL before binding; when the message has no image nothing else is
        // set, so no stale picture remains bound.
        mImageView.setUrl(null);
        Image image = mMessage.getImage();
        if (image != null) {
            if (getVisibility() != VISIBLE) {
                setVisibility(VISIBLE);
            }

            // Runs before the local-file branch, which copies mImageWidth and mImageHeight into
            // the new Image.
            updateImageSize(image, mImageView);

            if (FileUtils.exists(image.local_uri)) {
                Image localImage = new Image();
                localImage.local_uri = Uri.fromFile(new File(image.local_uri)).toString();
                localImage.width = mImageWidth;
                localImage.height = mImageHeight;
                mImageView.setImage(localImage);
            } else {
                mImageView.setImage(image);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initSkin() {
        mImageView.setPlaceHolderImage(R.color.ssxinmian2);
        ChatHelper.setColorFilter(mImageView);
    }

    @Override
    protected void initView() {
        showCustomView(true);

        mImageView = new AsyncImageView(getContext());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FIT_XY stretches the picture to the view's bounds, so the size from updateImageSize
        // decides the shown aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mImageView);

        mImageView.setOnClickListener(this);
        mImageView.setOnLongClickListener(mOnLongClickListener);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (mImageView == v) {
            // Ad cells skip the tap lock and the click event entirely.
            if (isAdCell()) {
                openAdCell();
            } else if (mEnabled) {
                mEnabled = false;
                openBigImage();

                // Re-enables taps 500 ms later; taps in between fall through this branch and do
                // nothing.
                v.postDelayed(ENABLE_AGAIN, 500);

                EventHelper.onEvent(getContext(), "livecell", "pic_click", 0, 1);
            }
        }
    }

    private void openBigImage() {
        // Without a network the tap does nothing, even when the image is a local file.
        if (Utils.checkNetworkAvailable(getContext())) {
            Image image = mMessage.getImage();
            if (image != null) {
                String path = FileUtils.exists(image.local_uri) ? image.local_uri : image.url;
                ArrayList<String> data = ChatListDataManager.getInstance().getImageList();
                // When the data manager returns an empty list, the pager is given this image
                // alone, so the index below resolves against a one-item list.
                if (data.size() == 0) {
                    data.add(path);
                }
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra("show_choose_bar", false);
                intent.putExtra("extra_tag_in_out_anim", false);
                intent.putExtra("extra_index",
                        ChatListDataManager.getInstance().getImageIndex(data, path));
                intent.putExtra("event_name", "");
                intent.putStringArrayListExtra("list", data);
                mContext.startActivity(intent);
            }
        }
    }
}
