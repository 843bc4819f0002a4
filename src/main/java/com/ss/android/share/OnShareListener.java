package com.ss.android.share;

import android.app.Dialog;

/**
 * 用于实例化一个分享列表的异步回调
 * 在列表实例化之前，要求返回需要分享的图标
 */
public interface OnShareListener {
        /**
         * 分享图标click回调
         * @param shareType 分享的图标类型
         * @return 若当前事件处理了改点击操作，则返回true，表示该操作是耗时操作，结束后会主动Cancel该dialog
         */
        public boolean onItemClick(final ShareContent shareContent, final ShareType shareType,
                                   final int position, Dialog dialog, ShareDialogBuilder.Extra extra);

        /**
         * 获取该图标时需要的ShareContent
         * @param shareType 分享的图标类型
         * @return if shareContent is null, dialog will be cancel
         */
        public ShareContent getShareContent(final ShareType shareType);

}
