/*
 * Behaves exactly like CoreExtendAdapter: each IExtendSdkAdapter method ignores its arguments,
 * void methods do nothing, and the two queries return false and null.
 */
package com.ss.android.common.shrink.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class CoreExtendSdkManager implements IExtendSdkAdapter {

    @Override
    public void initGoogleAdSdk(Context context) {

    }

    @Override
    public boolean hasDetailInfo(Context context) {
        // Always false, whatever the context passed.
        return false;
    }
    @Override
    public Intent getJumpIntent(Context context) {
        // Always null, so a caller must null-check before launching.
        return null;
    }

    @Override
    public void registDeviceManager(Activity context) {

    }

    @Override
    public void initBaiduStatistics(Context context) {
        
    }

    @Override
    public void baiduStatisticsEvent(Context context, String eventKey, String contactData) {
        
    }

    @Override
    public void startAppseStatistics(Context context, String appKey) {
    }
}
