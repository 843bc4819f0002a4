/*
 * Shows a full-screen image preview by hosting an ImagePreviewFragment inside a container built in
 * code. The launching intent's extras become the fragment's arguments unchanged, so the fragment
 * reads its image lists and options straight from them. Back presses go to the fragment first,
 * which sets the activity result. The fragment in turn calls getExtJson on this activity when it
 * logs page flips.
 */
package com.ss.android.media.image;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.router.annotation.RouteUri;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.livechat.R;
import com.ss.android.livechat.media.model.MediaChooserConstants;
import com.ss.android.newmedia.activity.SSActivity;

import org.json.JSONException;
import org.json.JSONObject;

@RouteUri("//mediamaker/imagepreview")
public class ImagePreviewActivity extends SSActivity {

    private ImagePreviewFragment mFragment;

    public ImagePreviewActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout localFrameLayout = new FrameLayout(this);
        // The id must be set before the transaction below, which adds the fragment into the view
        // that has this id.
        localFrameLayout.setId(R.id.image_preview_container);
        setContentView(localFrameLayout);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        mFragment = new ImagePreviewFragment();
        // If the intent carries no extras the arguments are null, and the fragment keeps its field
        // defaults.
        mFragment.setArguments(getIntent().getExtras());
        ft.add(R.id.image_preview_container, mFragment, "ImagePreviewFragment");
        ft.commit();
    }

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig().setStatusBarColor(R.color.image_preview_tool_bar_bg);
    }

    @Override
    public void onBackPressed() {
        // The fragment puts its current selection into a canceled result and calls finish before
        // the default back handling runs.
        if (mFragment != null) {
            mFragment.onBackClick();
        }
        super.onBackPressed();
    }

    /**
     * Returns an empty object when "gd_ext_json" is missing or empty, and null when the string is
     * not valid JSON.
     */
    public JSONObject getExtJson() {
        String extJson = getIntent().getStringExtra(MediaChooserConstants.EXTRA_JSON);
        JSONObject extJsonObj = null;

        try {
            if (StringUtils.isEmpty(extJson)) {
                extJsonObj = new JSONObject();
            } else {
                extJsonObj = new JSONObject(extJson);
            }
        } catch (JSONException e) {
        }
        return extJsonObj;
    }
}
