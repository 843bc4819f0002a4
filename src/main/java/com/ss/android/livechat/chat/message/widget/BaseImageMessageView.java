/*
 * Base for image chat bubbles that sizes an AsyncImageView from an Image's dimensions. initData
 * sets the square side to 180 dp and the maximum width to 244 dp in pixels, and must run before
 * updateImageSize, or both sizes stay 0. updateImageSize picks a bubble size from the aspect
 * ratio, swapping width and height for rotated files, and writes it into the view's layout params.
 */
package com.ss.android.livechat.chat.message.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.livechat.media.utils.BitmapHelper;
import com.ss.android.livechat.utils.Utils;

public abstract class BaseImageMessageView extends CustomMessageView {

    // 正方形宽高.
    protected int squareSize = 0;
    // 最大宽度.
    protected int maxWidth = 0;
    // image width and height.
    protected int mImageWidth;
    protected int mImageHeight;
    /**
     * Set when getImageRotation reports 6 or 8, in which case width and height are swapped before
     * the ratio is computed.
     */
    protected boolean mIsNeedRotate;


    public BaseImageMessageView(Context context) {
        super(context);
    }

    @Override
    protected void initData() {
        squareSize = Utils.dipToPX(getContext(), 180);
        maxWidth = Utils.dipToPX(getContext(), 244); // 图片气泡最大宽度是 244 dp.
    }

    protected void updateImageSize(Image image, AsyncImageView imageView) {
        if (image != null && imageView != null) {
            // Unknown dimensions fall back to a square bubble, which also avoids dividing by zero.
            if (image.width == 0 || image.height == 0) {
                mImageHeight = squareSize;
                mImageWidth = squareSize;
            } else {
                int rotateDegree = BitmapHelper.getImageRotation(image.local_uri);
                if (rotateDegree == 6 || rotateDegree == 8) {
                    mIsNeedRotate = true;
                } else {
                    mIsNeedRotate = false;
                }
                int originWidth = 0;
                int originHeight = 0;
                if (mIsNeedRotate) {
                    originWidth = image.height;
                    originHeight = image.width;
                } else {
                    originWidth = image.width;
                    originHeight = image.height;
                }
                float ratio = (float) originWidth / (float) originHeight;
                if (ratio == 1.0f) {
                    mImageHeight = squareSize;
                    mImageWidth = squareSize;
                } else if (ratio < 1.0f) {
                    mImageWidth = squareSize;
                    if (ratio * 3 < 2) { // 图片比例小于 2/3.
                        mImageHeight = mImageWidth * 3 / 2;
                    } else {
                        mImageHeight = (int) (mImageWidth / ratio);
                    }
                } else if (ratio > 1.0f) {
                    mImageWidth = maxWidth;
                    mImageHeight = (int) (mImageWidth / ratio); // 图片的宽度，大于等于正方形的比例.
                }
            }
            // The view must already have layout params, and the new size applies only after
            // requestLayout.
            ViewGroup.LayoutParams params = imageView.getLayoutParams();

            params.width = mImageWidth;
            params.height = mImageHeight;
            imageView.requestLayout();
        }

    }

}
