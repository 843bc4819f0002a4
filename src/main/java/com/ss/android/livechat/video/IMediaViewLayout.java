/*
 * Holds only the nested CtrlFlag enum of four constants; it declares no methods.
 */
package com.ss.android.livechat.video;

public interface IMediaViewLayout {

    enum CtrlFlag{
        hideCloseBtn,
        alwayShowBackBtn,
        alwayShowMediaView,
        fixedSize
    }

}
