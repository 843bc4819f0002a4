/*
 * Host-supplied callbacks that ShareDialog reaches through ShareDialogModule.getDialogImpl. When
 * none is set, every target is shown and nothing is reported.
 */
package com.ss.android.auto.sharedialog;

/**
 * What the share dialog module asks of the application: reports, icon loads and which share
 * platforms are available.
 */
public interface DialogImpl {
    void onShareClickReport(int partnerId, String category);

    void downloadImage(String url);

    boolean isWXShareAvailable();

    boolean supportShareToQQ();

    boolean supportShareToQzone();

    boolean supportShareToSinaWeibo();
}
