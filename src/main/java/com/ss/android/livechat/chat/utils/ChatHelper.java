/*
 * Static helpers for the live chat screens: profile opening goes to the BaseAppDataProxy
 * singleton, night mode comes from ThemeConfig, URLs open through AppUtil after scheme conversion,
 * image views are tinted for night mode, and counts get thousands separators.
 */
package com.ss.android.livechat.chat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bytedance.article.common.utils.TTUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.newmedia.app.AdsAppBaseActivity;
import com.ss.android.newmedia.util.AppUtil;
import com.ss.android.proxy.BaseAppDataProxy;
import com.ss.android.theme.ThemeConfig;

public class ChatHelper {
    private static final String TAG = ChatHelper.class.getSimpleName();

    public static void startProfileActivity(Context context, long userID, String name, String avatarUrl, String enterFrom, boolean mobShowProfile) {
        BaseAppDataProxy.getInstance().startProfileActivity(context, userID, name, avatarUrl, enterFrom, mobShowProfile);
    }

    public static boolean isNightModeToggled() {
        return ThemeConfig.isNightModeToggled();
    }

    public static void openUrl(Context context, String url){
        Logger.d(TAG,"open url:" + url);
        // The URL is logged before this check, so empty or null input is logged and then ignored
        // without starting an activity.
        if(!TextUtils.isEmpty(url)){
            AppUtil.startAdsAppActivity(context,AdsAppBaseActivity.tryConvertScheme(url));
        }
    }

    public static void setColorFilter(ImageView iv) {
        if (iv != null) {
            // Passing null in day mode removes any earlier filter, so a view tinted at night
            // returns to its normal colors; a null view is skipped.
            iv.setColorFilter(isNightModeToggled() ? TTUtils.getNightColorFilter() : null);
        }
    }

    /**
     * Builds groups of three digits from the right, zero-padding each one, then appends a space;
     * for example 1005000 gives ',000', then 1005 gives ',005,000', then '1,005,000 '. Values
     * below 1000, negatives included, skip the loop.
     */
    public static String getParticipated(long mParcipated){
        String content = "";
        long likeCount = mParcipated;
        while (likeCount >= 1000){
            if (likeCount % 1000 == 0){
                content = ",000" + content;
            }else if (likeCount % 1000 < 10){
                content = ",00" + String.valueOf(likeCount % 1000) + content;
            }else if(likeCount % 1000 < 100){
                content = ",0" + String.valueOf(likeCount % 1000) + content;
            }else {
                content = "," + String.valueOf(likeCount % 1000) + content;
            }
            likeCount = likeCount/1000;
        }
        content = String.valueOf(likeCount) + content;
        content = content + " ";
        return content;
    }
}
