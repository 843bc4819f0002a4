/*
 * Keeps at most one pending file request, either the current form (a Uri array) or the older form
 * (a single Uri). startPicker opens a chooser for an open-content intent from the fragment under a
 * fixed request code. The fragment must pass its onActivityResult here, where the picked uris go
 * back to the page and both callbacks are cleared.
 */
package com.ss.android.newmedia.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bytedance.common.utility.Logger;

import java.lang.ref.WeakReference;

/**
 * A chrome client whose file inputs (&lt;input type=file&gt;) open the device's picker from the
 * fragment; the fragment hands its onActivityResult on here, and the picked files go back to the
 * page.
 */
public class UploadableWebChromeClient extends WebChromeClient {
    private static final String TAG = "UploadableWebChromeClient";
    /**
     * Results with any other request code are ignored, so the fragment can forward all of its
     * results.
     */
    public static final int REQUEST_CODE_FILE_CHOOSER = 0x1f11;

    /**
     * Held weakly so the client does not keep a destroyed fragment.
     */
    private final WeakReference<Fragment> mFragmentRef;
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;

    public UploadableWebChromeClient(Fragment fragment) {
        mFragmentRef = new WeakReference<Fragment>(fragment);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams params) {
        String[] types = params != null ? params.getAcceptTypes() : null;
        String type = types != null && types.length > 0 ? types[0] : null;
        boolean multiple = params != null && params.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        // An unanswered earlier request is answered with null before the new one starts.
        cancelPending();
        mFilePathCallback = filePathCallback;
        if (!startPicker(type, multiple)) {
            mFilePathCallback = null;
            // Returning false tells the WebView the request was not taken on, so this callback is
            // not kept.
            return false;
        }
        return true;
    }

    /**
     * The file input of web views before Android 5.0, which call it by name.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        cancelPending();
        mUploadMessage = uploadMsg;
        if (!startPicker(acceptType, false)) {
            mUploadMessage = null;
            // The older callback is answered with null even when no picker opens, so the page is
            // not left waiting.
            uploadMsg.onReceiveValue(null);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        Uri[] result = null;
        // A cancelled pick or a missing intent leaves the result null, and the page receives null.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // A multiple pick arrives as ClipData, and a single pick may come only through
            // getData.
            if (clip != null && clip.getItemCount() > 0) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                result = new Uri[]{data.getData()};
            }
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(result);
        } else if (mUploadMessage != null) {
            // The older form takes one file, so only the first uri is passed.
            mUploadMessage.onReceiveValue(result != null ? result[0] : null);
        }
        // Cleared so that a later result is not delivered twice.
        mFilePathCallback = null;
        mUploadMessage = null;
    }

    private boolean startPicker(String type, boolean multiple) {
        Fragment fragment = mFragmentRef.get();
        // A fragment that is gone or not added cannot start an activity for a result.
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type != null && type.length() > 0 ? type : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
        try {
            // The chooser has no title; any failure to start is reported as false.
            fragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE_CHOOSER);
            return true;
        } catch (Exception e) {
            Logger.w(TAG, "no file picker: " + e);
            return false;
        }
    }

    // a page may open a new chooser before the last one answered: the last one gets nothing
    private void cancelPending() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }
}
