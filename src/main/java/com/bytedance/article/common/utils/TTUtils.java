/*
 * Groups static helpers used across the app: cached screen size, a dimming color filter, WebView
 * loading with an optional Referer header and URL filtering, mapping network exceptions to numeric
 * error codes and those codes to string resources, permission-guarded gallery and camera launches,
 * content-Uri to file-path lookup, and screen and color comparisons. The screen size fields are
 * shared state, filled by initDeviceData on the first getEquipmentWidth or getEquipmentHeight
 * call. The two-argument loadWebViewUrl calls the four-argument one, which builds headers and
 * calls the three-argument one. checkApiException produces the codes that getApiErrorStringRes
 * turns into message resources.
 */
package com.bytedance.article.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.bytedance.common.util.HoneyCombMR2V13Compat;
import com.bytedance.common.util.JellyBeanV16Compat;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.loader.p.PluginProviderClient;
import com.ss.android.common.AppConsts;
import com.ss.android.common.R;
import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.app.permission.PermissionsResultAction;
import com.ss.android.common.config.AppConfig;
import com.ss.android.common.util.LoadUrlUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.webview.SSWebView;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class TTUtils {
    /**
     * Scale applied to each color channel and the offset placed in every other cell of the
     * mNightColorFilter matrix.
     */
    static final float CF_contr = 0.5f;
    static final float CF_bright = 0;
    /**
     * Multiplies red, green and blue by 0.5 with no offset and keeps alpha at 1, so every pixel
     * drops to half brightness; a channel value of 200 becomes 100.
     */
    protected static final ColorFilter mNightColorFilter = new ColorMatrixColorFilter(
            new float[]{
                    CF_contr, CF_bright, CF_bright, CF_bright, CF_bright, //R
                    CF_bright, CF_contr, CF_bright, CF_bright, CF_bright, //G
                    CF_bright, CF_bright, CF_contr, CF_bright, CF_bright, //B
                    CF_bright, CF_bright, CF_bright, 1.0f, CF_bright, //A

            });
    /**
     * Screen size in pixels as seen at rotation 0, filled by initDeviceData; deviceDataInited is
     * never reset here, so a later rotation does not refresh these unless initDeviceData is called
     * again.
     */
    private static int displayMetricsWidthPixels;
    private static int displayMetricsHeightPixels;
    private static final String TAG = "TTUtils";
    private static boolean deviceDataInited = false;
    /**
     * Exclusive upper bound on the RGB distance that isColorSimilar still counts as similar.
     */
    private static final double COLOR_MAX = 120;

    /**
     * The display metrics follow the current rotation, so width and height are swapped at 90 or
     * 270 degrees to store the unrotated size; for example a 1920x1080 reading at ROTATION_90 is
     * stored as width 1080 and height 1920.
     */
    public static void initDeviceData(Context pContext) {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) pContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metric);
        int rotation = windowManager.getDefaultDisplay().getOrientation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            displayMetricsWidthPixels = metric.heightPixels;
            displayMetricsHeightPixels = metric.widthPixels;
        } else {
            displayMetricsWidthPixels = metric.widthPixels;
            displayMetricsHeightPixels = metric.heightPixels;
        }
        deviceDataInited = true;
    }

    /**
     * Initialises the cache with this context only on the first call; contexts passed on later
     * calls are ignored.
     */
    public static int getEquipmentWidth(Context pContext) {
        if (!deviceDataInited) {
            initDeviceData(pContext);
        }
        return displayMetricsWidthPixels;
    }

    /**
     * Same lazy cache as getEquipmentWidth, returning the cached height instead.
     */
    public static int getEquipmentHeight(Context pContext) {
        if (!deviceDataInited) {
            initDeviceData(pContext);
        }
        return displayMetricsHeightPixels;
    }

    public static ColorFilter getNightColorFilter() {
        return mNightColorFilter;
    }

    public static boolean isHttpUrl(String url) {
        return !StringUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Automatic Referer on and no explicit Referer, so http(s) URLs are loaded with
     * AppConsts.http_refer.
     */
    public static void loadWebViewUrl(String url, WebView pWebView) {
        loadWebViewUrl(url, pWebView, null, true);
    }

    public static void loadWebViewUrl(String url, WebView pWebView, String pRefer, boolean pAutoRefer) {
        if (pWebView == null || StringUtils.isEmpty(url)) {
            return;
        }

        boolean isHttpUrl = isHttpUrl(url);
        if (isHttpUrl) {
            // 如果是网页，并且允许自动refer, 同时没有指定refer, 则使用http_refer
            if (pAutoRefer && StringUtils.isEmpty(pRefer)) {
                pRefer = AppConsts.http_refer;
            }
        }

        if (!isHttpUrl) {
            pRefer = null;
        }

        // An empty map sends the three-argument overload down its plain load path without headers.
        HashMap<String, String> header = new HashMap<>();
        if (!StringUtils.isEmpty(pRefer)) {
            header.put("Referer", pRefer);
        }
        loadWebViewUrl(url, pWebView, header);
    }

    /**
     * 统一通过此方法加载URL
     * 对URL进行屏蔽过滤, 同时带上header
     */
    public static void loadWebViewUrl(String url, WebView pWebView, HashMap<String, String> header) {
        if (pWebView == null || StringUtils.isEmpty(url)) {
            return;
        }


        boolean isHttpUrl = isHttpUrl(url);

        Context context = pWebView.getContext();

        // 对URL进行屏蔽处理
        if (!(pWebView instanceof SSWebView) && isHttpUrl && context != null) {
            // Only plain WebViews loading http(s) URLs go through AppConfig's filter, whose result
            // replaces the URL; SSWebView instances skip this step here.
            url = AppConfig.getInstance(context).filterUrlOnUIThread(url);
        }

        // Without headers the load goes through LoadUrlUtils; with headers WebView.loadUrl(String,
        // Map) sends them with the request.
        if (header == null || header.isEmpty()) {
            LoadUrlUtils.loadUrl(pWebView, url);
        } else {
            pWebView.loadUrl(url, header);
        }
    }

    /**
     * The instanceof order matters: ConnectTimeoutException, SocketTimeoutException and
     * SSLPeerUnverifiedException are all IOException subclasses and would otherwise fall into the
     * generic IOException branch and get 15. A throwable that matches nothing, null included,
     * gives 18.
     */
    public static int checkApiException(Context pContest, Throwable pE) {
        int retCode;
        if (pE instanceof ConnectTimeoutException) {
            // connection timeout
            retCode = 13;
        } else if (pE instanceof SocketTimeoutException) {
            // waiting for data timed out
            retCode = 14;
        } else if (pE instanceof SocketException) {
            // network error
            retCode = 15;
            Logger.v(TAG, "api socket exception: " + pE);
        } else if (pE instanceof SSLPeerUnverifiedException) {
            // ssl failure
            retCode = 21;
            Logger.v(TAG, "api ssl exception: " + pE);
        } else if (pE instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) pE;
            // A 503 status is reported on its own as 19; every other HTTP status error becomes 16.
            if (exception.getStatusCode() == 503) {
                // service unavailable
                retCode = 19;
            } else {
                // server response failure
                retCode = 16;
            }
            Logger.w(TAG, "server error: " + pE);
        } else if (pE instanceof IOException) {
            retCode = 15;
            Logger.v(TAG, "api io exception: " + pE);
        } else {
            // request failure
            retCode = 18;
            Logger.w(TAG, "api exception: " + pE);
        }
        // Codes 14 and 15 are replaced by 12 when the device has no network, so a
        // SocketTimeoutException while offline returns 12; connect timeouts (13) are not
        // rechecked, and nothing is rechecked without a context.
        if (pContest != null && (retCode == 15 || retCode == 14)) {
            if (!NetworkUtils.isNetworkAvailable(pContest)) {
                // no connection
                retCode = 12;
            }
        }
        return retCode;
    }

    /**
     * Turns a checkApiException code into a message resource; 18 and 21 from that method, like any
     * unlisted value, fall to the unknown-error string, while 17 is mapped even though
     * checkApiException never returns it.
     */
    public static int getApiErrorStringRes(int returnType) {
        int resId;
        switch (returnType) {
            case 15:
                resId = R.string.ss_error_network_error;
                break;
            case 17:
                resId = R.string.ss_error_api_error;
                break;
            case 16:
                resId = R.string.ss_error_server_error;
                break;
            case 12:
                resId = R.string.ss_error_no_connections;
                break;
            case 13:
                resId = R.string.ss_error_connect_timeout;
                break;
            case 14:
                resId = R.string.ss_error_network_timeout;
                break;
            case 19:
                resId = R.string.ss_error_service_unavailable;
                break;
            default:
                resId = R.string.ss_error_unknown;
                break;
        }

        return resId;
    }

    /**
     * 启动相册
     */
    public static void startGalleryActivity(final Activity context, final Fragment fragment, final int requestCode) {
        // Work continues only in onGranted; a denial does nothing. Once storage permission is
        // granted, external storage must be mounted, then an ACTION_GET_CONTENT image picker is
        // started, with the result going to the fragment when one is given and otherwise to the
        // activity, under the same requestCode. If starting the picker throws, for example when no
        // app handles the intent, a no-gallery toast is shown instead.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                //访问相册
                String state = Environment.getExternalStorageState();
                // "mounted" is the value of Environment.MEDIA_MOUNTED; any other storage state
                // shows the no-SD-card toast.
                if (!"mounted".equals(state)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                            R.string.photo_error_no_sdcard);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    try {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            context.startActivityForResult(intent, requestCode);
                        }
                    } catch (Exception e) {
                        UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                R.string.photo_error_no_gallery);
                    }
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        });

    }


    /**
     * 启动相机
     */
    public static void startCameraActivity(final Activity context,
                                           final Fragment fragment,
                                           final int requestCode,
                                           final String path,
                                           final String name) {
        // Needs both camera and storage permission; on grant it creates the target directory if it
        // is missing and asks the capture app to write the photo to path/name, so the caller finds
        // the image in that file when its onActivityResult runs.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                //访问摄像头
                String state = Environment.getExternalStorageState();
                if (!"mounted".equals(state)) {
                    UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                            R.string.photo_error_no_sdcard);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    File pathFile = new File(path);
                    if (!pathFile.exists()) {
                        pathFile.mkdirs();
                    }
                    intent.putExtra("output", Uri.fromFile(new File(pathFile, name)));
                    try {
                        if (fragment != null) {
                            fragment.startActivityForResult(intent, requestCode);
                        } else {
                            context.startActivityForResult(intent, requestCode);
                        }
                    } catch (Exception e) {
                        UIUtils.displayToastWithIcon(context, R.drawable.close_popup_textpage,
                                R.string.photo_error_no_camera);
                    }
                }
            }

            @Override
            public void onDenied(String permission) {

            }
        });
    }

    /**
     * A null Uri gives null; no scheme or "file" gives the path part; "http" gives the whole Uri
     * string; "content" is looked up in the media store; any other scheme, https included, gives
     * null.
     */
    public static String convertUriToPath(Context context, Uri uri) {
        String realPath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (StringUtils.isEmpty(scheme) || "file".equals(scheme)) {
                realPath = uri.getPath();
            } else if ("http".equals(scheme)) {
                realPath = uri.toString();
            } else if ("content".equals(scheme)) {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = null;
                try {
                    // Starting from an empty string means a content Uri returns "" rather than
                    // null when both lookups fail. This first query asks the Uri's own provider
                    // for the DATA column through RePlugin's plugin context, and any exception is
                    // swallowed.
                    realPath = "";
                    // fails early when context is null
                    context.getContentResolver();
                    cursor = PluginProviderClient.query(RePlugin.getPluginContext(),uri, projection, null, null, null);
                    if (cursor.moveToFirst()) {
                        realPath = cursor.getString(0);
                    }

                } catch (Exception e) {

                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {

                        }
                    }
                }

                // Second lookup by _id in the external images table; on API 19 and up a last
                // segment such as "image:42" is cut to "42" before the search.
                if (StringUtils.isEmpty(realPath)) {
                    try {
                        String wholeID = "_id= ?";
                        context.getContentResolver();
                        String id = uri.getLastPathSegment();
                        if (Build.VERSION.SDK_INT >= 19 && !StringUtils.isEmpty(id) && id.contains(":")) {
                            id = id.split(":")[1];
                        }
                        String[] selectionArgs = {id};
                        Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        cursor = PluginProviderClient.query(RePlugin.getPluginContext(),baseUri, projection, wholeID, selectionArgs, null);
                        if (cursor.moveToFirst()) {
                            realPath = cursor.getString(0);
                        }


                    } catch (Exception e) {

                    } finally {
                        if (cursor != null) {
                            try {
                                cursor.close();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        }

        return realPath;
    }

    /**
     * Compares the textColor of the NotificationTitle style with the app's notification_title
     * color, only on API 21 and above (above KITKAT_WATCH). A missing textColor reads as 0, and
     * any error leaves the result false.
     */
    public static boolean isMaterialNotification(Context context) {
        boolean isMaterial = false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && context != null) {
            TypedArray ta = null;
            try {
                int defaultColor = context.getResources().getColor(R.color.notification_title);
                int[] attrs = new int[] {android.R.attr.textColor, android.R.attr.textSize};
                ta = context.obtainStyledAttributes(R.style.NotificationTitle, attrs);
                int systemColor = ta.getColor(0, 0);
                if (isColorSimilar(defaultColor, systemColor)) {
                    Logger.d(TAG, "similar color:" + defaultColor + ' ' + systemColor);
                    isMaterial = true;
                }
            } catch (Throwable t) {

            } finally {
                if (ta != null) {
                    try {
                        // A TypedArray must be recycled after use; doing it in finally frees it
                        // even when reading or comparing throws.
                        ta.recycle();
                    } catch (Throwable t) {

                    }
                }
            }
        }
        return isMaterial;
    }

    public static void setViewBackground(View view , Drawable background) {
        JellyBeanV16Compat.setViewBackground(view, background);
    }

    /**
     * Returns true when the summed widths of all children exceed the parent's width, e.g. children
     * 100 and 150 in a 200-wide parent give 250 > 200, so true. Margins and padding are not
     * counted, and before layout every width is 0, so the result is false; null or childless
     * parents also give false.
     */
    public static boolean isChildWidthCountLTParentWidth(ViewGroup parent) {
        if (parent == null || parent.getChildCount() == 0) {
            return false;
        }
        int count = parent.getChildCount();
        int width = 0;
        int parentWidth = parent.getWidth();
        for (int i = 0; i < count; i++) {
            View v = parent.getChildAt(i);
            width += v.getWidth();
        }
        return width > parentWidth ? true : false;
    }

    /**
     * 判断是否是大屏的平板
     */
    public static boolean isLargeScreenPad(Display display, Context context) {
        // Fills point with the display size through the compat helper, then applies the pixel
        // thresholds to it.
        Point point = new Point();
        HoneyCombMR2V13Compat.getDisplaySize(display, point);
        return isLargeScreenPad(context, point.x, point.y);
    }

    public static boolean isLargeScreenPad(Context context, int screenWidth, int screenHeight) {
        Resources res = context.getResources();
        int minPadW = res.getDimensionPixelSize(R.dimen.large_pad_min_width);
        int minPadH = res.getDimensionPixelSize(R.dimen.large_pad_min_height);

        // Each side is checked against its own minimum as given, with no swap, so the same screen
        // can pass in one orientation and fail in the other when the two dimension resources
        // differ.
        if (screenWidth >= minPadW && screenHeight >= minPadH) {
            return true;
        }
        return false;
    }

    /**
     * Two colors count as similar when their RGB points lie less than COLOR_MAX apart in Euclidean
     * distance. For example 0xFFFF0000 and 0xFFC83200 differ by (55, -50, 0), a distance of about
     * 74.3, so they match.
     */
    public static boolean isColorSimilar(int baseColor, int color) {
        if (baseColor == color) {
            return true;
        }
        // Forcing alpha to 0xFF means two colors that differ only in alpha end at distance 0 and
        // count as similar.
        baseColor = baseColor | 0xff000000;
        color = color | 0xff000000;
        int r = Color.red(baseColor) - Color.red(color);
        int g = Color.green(baseColor) - Color.green(color);
        int b = Color.blue(baseColor) - Color.blue(color);

        double value = Math.sqrt(r * r + g * g + b * b);
        Logger.d(TAG, "value:" + value);
        if (value < COLOR_MAX) {
            return true;
        }
        return false;
    }

}
