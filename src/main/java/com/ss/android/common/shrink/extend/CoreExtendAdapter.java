/*
 * Implements IExtendSdkAdapter with empty bodies: void methods return at once, and both queries
 * report nothing, so callers run without extension work.
 */
package com.ss.android.common.shrink.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CoreExtendAdapter implements IExtendSdkAdapter {

    @Override
    public void initGoogleAdSdk(Context context) {

    }

    @Override
    public boolean hasDetailInfo(Context context) {
        // Always false, whatever the context.
        return false;
    }

    @Override
    public Intent getJumpIntent(Context context) {
        // Always null, so callers must check before starting anything with it.
        return null;

    }

    @Override
    public void registDeviceManager(Activity activity) {

    }

    @Override
    public void initBaiduStatistics(Context context) {

    }

    @Override
    public void baiduStatisticsEvent(Context context, String key, String tag) {

    }

    @Override
    public void startAppseStatistics(Context context, String appKey) {

    }
}
