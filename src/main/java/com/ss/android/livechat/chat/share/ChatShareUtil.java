/*
 * Opens the share dialog for a live chat. shareChart offers a fixed list of six DialogConstant
 * targets. A click builds host share content from the ChatInfo.Share title, summary, URL and
 * image, then passes it to ShareProxy with the clicked item's type.
 */
package com.ss.android.livechat.chat.share;

import android.app.Activity;

import com.ss.android.auto.repluginprovidedjar.coordinator.hostdata.HostShareContentAdapter;
import com.ss.android.auto.repluginprovidedjar.coordinator.hostdata.HostShareImageBeanAdapter;
import com.ss.android.auto.sharedialog.DialogConstant;
import com.ss.android.auto.sharedialog.DialogModel;
import com.ss.android.auto.sharedialog.ShareDialog;
import com.ss.android.livechat.chat.model.ChatInfo;
import com.ss.android.proxy.ShareProxy;

import java.util.ArrayList;

public class ChatShareUtil {
    public static final int SHARE_SOURCE_LIVE_CHAT = 212;

    public static void shareChart(Activity activity, final ChatInfo.Share chatShare, String eventName) {
        // A null or finishing Activity can't host a dialog, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ArrayList<DialogModel> shareModels = new ArrayList<>();

        shareModels.add(DialogConstant.SHARE_WX);
        shareModels.add(DialogConstant.SHARE_WX_TIMELINE);
        shareModels.add(DialogConstant.SHARE_QQ);
        shareModels.add(DialogConstant.SHARE_QZONE);
        shareModels.add(DialogConstant.SHARE_SINA_WEIBO);
        shareModels.add(DialogConstant.SHARE_COPY_LINK);

        // setPreloadImageUrl reads chatShare's image while the dialog is built, so a null
        // chatShare fails before anything shows.
        ShareDialog shareDialog = new ShareDialog.Builder(activity)
            .setShareModels(shareModels).setDialogListener(new ShareDialog.DialogListener() {
                @Override
                public void onShareClick(DialogModel item, int position, int logPosition) {
                    // Content is rebuilt on every click, and every target gets the same fields;
                    // only item.mItemType tells ShareProxy where it goes.
                    HostShareContentAdapter shareContent = new HostShareContentAdapter();
                    HostShareImageBeanAdapter shareImageBean = new HostShareImageBeanAdapter();
                    shareImageBean.setUrl(chatShare.getImage());
                    shareContent.setTitle(chatShare.getTitle());
                    shareContent.setText(chatShare.getSummary());
                    shareContent.setTargetUrl(chatShare.getUrl());
                    shareContent.setMedia(shareImageBean);

                    ShareProxy.getInstance().share(shareContent, item.mItemType);
                }
            }).setPreloadImageUrl(chatShare.getImage()).build();

        shareDialog.show();
    }
}
