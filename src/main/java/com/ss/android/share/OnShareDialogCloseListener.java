package com.ss.android.share;

/**
 * 分享弹框关闭时事件监听
 */
public interface OnShareDialogCloseListener {

    /**
     * 分享弹框关闭时调用
     * @param cancelBtnClicked  点击‘取消’ 时 为true ; 点击其它item时 传入false
     * @return 是否拦截该事件
     */
    public boolean onDialogClosed(boolean cancelBtnClicked);
}
