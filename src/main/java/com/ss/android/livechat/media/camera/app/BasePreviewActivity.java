/*
 * Base for full-screen, black-background preview screens with a bottom toolbar of left, middle and
 * right buttons. A subclass calls initData to load the selected media list and the button labels
 * from the intent, optionally calls restoreInstanceState, assigns mToolbar, and then calls
 * setToolbar with TYPE_VIDEO or TYPE_PHOTO. The toolbar listener sends left clicks to
 * onLeftButtonClicked and sends middle and right clicks to the abstract handlers. The back key
 * takes the same left-button path, which hands the current selection back to the caller with
 * RESULT_CANCELED and finishes.
 */
package com.ss.android.livechat.media.camera.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.ss.android.livechat.R;
import com.ss.android.livechat.media.MediaInfoManager;
import com.ss.android.livechat.media.camera.widget.MediaToolbar;
import com.ss.android.livechat.media.model.MediaAttachmentList;
import com.ss.android.livechat.utils.EventHelper;
import com.ss.android.livechat.utils.Utils;

public abstract class BasePreviewActivity extends MediaActivity {
    protected static final int TYPE_VIDEO = 0;
    protected static final int TYPE_PHOTO = 1;

    protected MediaAttachmentList mSelectMediaList;
    protected MediaToolbar mToolbar;
    protected String mLeftText = "";
    protected String mRightText = "";
    /**
     * Holds TYPE_VIDEO or TYPE_PHOTO as passed to setToolbar. It picks the initial middle icon and
     * which reclick event a left click logs.
     */
    private int mMediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(
                getResources().getDrawable(android.R.color.black));
    }

    protected abstract void onMiddleButtonClicked();

    protected abstract void onRightButtonClicked();

    /**
     * Does nothing while mToolbar is null, so a subclass must assign it first. The height is the
     * larger of the dimension and the screen height left below a 4:3 preview spanning the display
     * width; on a 1080x1920 screen that leaves 1920 - 1080*4/3 = 480 px.
     */
    protected void setToolbar(int mediaType) {
        if (mToolbar != null) {
            mMediaType = mediaType;
            int height = getResources().getDimensionPixelOffset(R.dimen.preview_bottom_height);
            int winHeight = Utils.getScreenHeight(this) - Utils.getDisplayWidth(this) * 4 / 3;
            if (height < winHeight) height = winHeight;
            mToolbar.getLayoutParams().height = height;
            mToolbar.setGravity(Gravity.CENTER_VERTICAL);
            // Null or empty labels leave that side of the toolbar untouched.
            if (!TextUtils.isEmpty(mLeftText)) {
                mToolbar.setText(mLeftText, null, MediaToolbar.AlignType.LEFT);
            }
            if (!TextUtils.isEmpty(mRightText)) {
                mToolbar.setText(mRightText, null, MediaToolbar.AlignType.RIGHT);
            }
            // Video starts with the stop icon, which treats playback as already running; photos
            // get no middle icon here.
            if (mMediaType == TYPE_VIDEO) {
                setPlayView(true);
            }
            mToolbar.setOnToolbarClickListener(new MediaToolbar.OnToolbarClickListener() {
                @Override
                public void onToolbarClicked(MediaToolbar.AlignType alignType) {
                    if (alignType == MediaToolbar.AlignType.LEFT) {
                        onLeftButtonClicked();
                        if (mMediaType == TYPE_VIDEO) {
                            EventHelper.onEvent(BasePreviewActivity.this, "liveshot", "video_reclick", 0L);
                        } else if (mMediaType == TYPE_PHOTO) {
                            EventHelper.onEvent(BasePreviewActivity.this, "liveshot", "photo_reclick", 0L);
                        }
                    } else if (alignType == MediaToolbar.AlignType.RIGHT) {
                        onRightButtonClicked();
                    } else if (alignType == MediaToolbar.AlignType.MIDDLE) {
                        onMiddleButtonClicked();
                    }
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the left-button handler so the caller still gets the selection
        // back; super is still invoked afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onLeftButtonClicked();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The caller receives mSelectMediaList under "return_media_data" even though the result code
     * is RESULT_CANCELED.
     */
    protected void onLeftButtonClicked() {
        Intent intent = new Intent();
        intent.putExtra("return_media_data", mSelectMediaList);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    protected void initSkin() {

    }

    /**
     * True shows the stop icon and false shows the play icon, both in the middle slot with empty
     * text.
     */
    protected void setPlayView(boolean isPlaying) {
        if (mToolbar != null) {
            if (isPlaying) {
                mToolbar.setText("", getResources().getDrawable(R.drawable.chatroom_video_preview_stop), MediaToolbar.AlignType.MIDDLE);
            } else {
                mToolbar.setText("", getResources().getDrawable(R.drawable.chatroom_video_preview_play), MediaToolbar.AlignType.MIDDLE);
            }
        }
    }

    /**
     * Missing extras set the labels to null, which setToolbar's isEmpty check treats like the
     * empty default.
     */
    protected void initData() {
        mSelectMediaList = MediaInfoManager.getInstance().getSelectedMediaAttachmentList();
        Intent intent = getIntent();
        if (intent != null) {
            mLeftText = intent.getStringExtra("left_button_text");
            mRightText = intent.getStringExtra("right_button_text");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("right_button_text", mRightText);
        outState.putString("left_button_text", mLeftText);
    }

    /**
     * Uses the same keys that onSaveInstanceState writes; a subclass has to call it, and calling
     * it after initData lets the saved labels replace the intent ones.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRightText = savedInstanceState.getString("right_button_text");
            mLeftText = savedInstanceState.getString("left_button_text");
        }
    }
}
