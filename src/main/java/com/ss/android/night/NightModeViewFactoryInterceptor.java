/*
 * Callback that takes a created View and its AttributeSet; its body is empty.
 */
package com.ss.android.night;

import android.util.AttributeSet;
import android.view.View;

public class NightModeViewFactoryInterceptor {
    public void onViewCreated(View view, AttributeSet attrs) {

    }
}
