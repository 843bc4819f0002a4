/*
 * Declares the hooks through which optional third-party SDKs are started and called: ad and
 * statistics setup, statistics events, device-manager registration, a detail-info check and a jump
 * Intent.
 */
package com.ss.android.common.shrink.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The third-party SDKs (ads, statistics, device management) a build may add.
 */
public interface IExtendSdkAdapter {

    void initGoogleAdSdk(Context context);

    boolean hasDetailInfo(Context context);

    Intent getJumpIntent(Context context);

    void registDeviceManager(Activity activity);

    void initBaiduStatistics(Context context);

    void baiduStatisticsEvent(Context context, String eventKey, String label);

    void startAppseStatistics(Context context, String appKey);
}
