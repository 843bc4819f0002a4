package com.ss.android.share;

/**
 * 用于实例化一个分享列表的异步回调
 * 在列表实例化之前，要求返回需要分享的图标
 */
public interface OnDetailActionShareListener extends OnShareListener {

    /**
     * 提供字体的Action （调节字体大小）
     * @param style 字体的Style
     */
    public void fontAction(int style);


    /**
     * 提供中断Action （调节皮肤明亮）
     * @param mode 模式
     */
    public void brightAction(int mode);
}
