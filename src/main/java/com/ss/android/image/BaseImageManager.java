/*
 * Resolves where cached images are stored, copies them into the public picture folder for the
 * user, and shapes bitmaps into rounded or circular ones. Paths come from getImageDir and
 * getImageName, so getImagePath and getInternalImagePath both join a dir and a file name. Both
 * save entry points end in saveToSdcard, which finds the file's type from its first bytes, writes
 * it as key plus extension into mImageDir, asks the media scanner to index it and shows a toast.
 * The bitmap helpers are static and share no state.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where images live: downloads are cached under "images" in the external cache dir (the internal
 * cache dir when there is no external storage, and as the fallback), each file named by its key,
 * the md5 of its uri. mImageDir is the public picture folder images are saved into for the user.
 */
public class BaseImageManager {
    private static final String TAG = "BaseImageManager";
    private static final String CACHE_DIR_NAME = "images";

    protected Context mContext;
    protected String mImageDir;
    private final String mCacheDir;
    private final String mInternalCacheDir;

    public BaseImageManager(Context context) {
        // The application context is kept when there is one, so this long-lived manager holds no
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Every dir string ends with a separator, so a file name can be appended directly.
        mImageDir = new File(pictures, mContext.getPackageName()).getPath() + File.separator;
        mInternalCacheDir = new File(mContext.getCacheDir(), CACHE_DIR_NAME).getPath() + File.separator;
        File external = mContext.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; both cache dirs
        // are then the same internal path.
        mCacheDir = external != null
                ? new File(external, CACHE_DIR_NAME).getPath() + File.separator : mInternalCacheDir;
    }

    /**
     * The key is not used here: every key maps into the same cache dir.
     */
    public String getImageDir(String key) {
        return mCacheDir;
    }

    public String getInternalImageDir(String key) {
        return mInternalCacheDir;
    }

    public String getImageName(String key) {
        return key;
    }

    public String getImagePath(String key) {
        return getImageDir(key) + getImageName(key);
    }

    public String getInternalImagePath(String key) {
        return getInternalImageDir(key) + getImageName(key);
    }

    /**
     * Copies the downloaded image of key (see getImagePath) into the picture folder; a toast tells
     * the result. uri is the image's address, for the log.
     */
    public boolean saveCacheToSdcard(Context context, String key, String uri) {
        File file = new File(getImagePath(key));
        // Falls back to the internal copy when the external path holds no file, which matches the
        // two places a download may land.
        if (!file.isFile()) {
            file = new File(getInternalImagePath(key));
        }
        Logger.d(TAG, "save " + uri + " from " + file);
        return saveToSdcard(context, key, file);
    }

    /**
     * Copies the image Fresco fetched from url out of its disk cache into the picture folder.
     */
    public boolean saveFrescoCacheToSdcard(Context context, String key, String url) {
        // An empty url gives a null file, which saveToSdcard reports with the failure toast.
        File file = StringUtils.isEmpty(url) ? null : FrescoUtils.getCachedImageOnDisk(Uri.parse(url));
        return saveToSdcard(context, key, file);
    }

    private boolean saveToSdcard(Context context, String key, File file) {
        boolean saved = false;
        String name = null;
        // A missing file or an empty key skips the copy, so saved stays false and the failure
        // toast shows.
        if (file != null && file.isFile() && !StringUtils.isEmpty(key)) {
            try {
                name = key + extensionOf(file);
                saved = FileUtils.saveInputStream(new FileInputStream(file), mImageDir, name);
            } catch (IOException e) {
                Logger.w(TAG, "save " + file + " failed: " + e);
            }
        }
        if (saved) {
            // lets the gallery list the new picture
            MediaScannerConnection.scanFile(context, new String[]{mImageDir + name}, null, null);
        }
        // A toast is shown whether or not the copy worked, so this must run on a thread with a
        // Looper, normally the main thread.
        Toast.makeText(context, saved ? R.string.image_save_success : R.string.image_save_failure,
                Toast.LENGTH_SHORT).show();
        return saved;
    }

    // The file's type from its first bytes: GIF, PNG, else JPEG.
    private static String extensionOf(File file) throws IOException {
        byte[] head = new byte[4];
        InputStream in = new FileInputStream(file);
        try {
            // n is -1 for an empty file and under 4 for a very short one; both fall through to
            // .jpg.
            int n = in.read(head);
            if (n >= 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') {
                return ".gif";
            }
            // Java bytes are signed, so the first byte is masked with 0xff before it is compared
            // with 0x89.
            if (n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
                return ".png";
            }
            return ".jpg";
        } finally {
            in.close();
        }
    }

    /**
     * The bitmap with its corners rounded to radius, the rest transparent.
     */
    public static Bitmap makeRoundedBitmap(Bitmap bm, int radius) {
        // ARGB_8888 keeps an alpha channel, so the area outside the rounded rectangle stays
        // transparent.
        Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels into whatever shape is drawn; CLAMP matters only
        // outside the bitmap, which the rectangle never reaches.
        paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * A circle of the given radius showing the centre square of the bitmap scaled to fit it.
     */
    public static Bitmap makeCircularBitmap(Bitmap bm, int radius) {
        // Example: a 300x200 bitmap with radius 40 gives side 200, a crop from x 50 and y 0, a
        // scale to 80x80, then rounding with radius 40, which makes a full circle.
        int side = Math.min(bm.getWidth(), bm.getHeight());
        Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - side) / 2, (bm.getHeight() - side) / 2, side, side);
        // radius must be positive, since a scaled bitmap of width 0 cannot be created.
        Bitmap scaled = Bitmap.createScaledBitmap(square, radius * 2, radius * 2, true);
        return makeRoundedBitmap(scaled, radius);
    }
}
