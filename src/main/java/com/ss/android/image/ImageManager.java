/*
 * Exports the app's share icon as shared_app_icon.png in the inherited mImageDir so it can be
 * referred to by file path. checkAndCopyAppIcon returns the existing path. Otherwise it writes the
 * icon once and looks the file up again, so it returns null whenever the file could not be
 * produced.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class ImageManager extends BaseImageManager {
    public ImageManager(Context context) {
        super(context);
    }

    public String checkAndCopyAppIcon() {
        String iconPath = null;
        // Returns null without writing anything unless external storage is mounted.
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            return iconPath;
        }

        iconPath = getSharedAppIconPath();
        if (StringUtils.isEmpty(iconPath)) {
            if (mContext == null) {
                return null;
            }

            Drawable icon = mContext.getResources().getDrawable(R.drawable.share_icon);

            // Only a BitmapDrawable is written out. For any other drawable type no file is
            // created, and the lookup that follows returns null.
            if (icon instanceof BitmapDrawable) {
                BitmapDrawable holoIcon = (BitmapDrawable) icon;
                Bitmap bitmap = holoIcon.getBitmap();
                InputStream is = bitmap2InputStream(bitmap, 100);
                FileUtils.saveInputStream(is, mImageDir, "shared_app_icon.png");
            }
            // Looking the file up again confirms that the save actually produced it before its
            // path is returned.
            iconPath = getSharedAppIconPath();
        }

        return iconPath;
    }

    private String getSharedAppIconPath() {
        String iconPath;
        // Handles mImageDir with or without a trailing separator, so "/a/img" becomes
        // "/a/img/shared_app_icon.png".
        if (!mImageDir.endsWith(File.separator)) {
            iconPath = mImageDir + File.separator + "shared_app_icon.png";
        } else {
            iconPath = mImageDir + "shared_app_icon.png";
        }
        File iconFile = new File(iconPath);
        if (!iconFile.exists()) {
            iconPath = null;
        }
        return iconPath;
    }

    public InputStream bitmap2InputStream(Bitmap bm, int quality) {
        // Quality must be in 1..100, or the method returns null. PNG is lossless, so compress
        // ignores the quality value.
        if (bm == null || quality <= 0 || quality > 100) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
        // The whole encoded image is held in memory as a byte array.
        return new ByteArrayInputStream(baos.toByteArray());
    }
}
