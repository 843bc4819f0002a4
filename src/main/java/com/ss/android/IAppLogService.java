/*
 * A single-method interface that plug-in code uses to report an event, named by tag and label,
 * with the caller's context.
 */
package com.ss.android;

import android.content.Context;

/**
 * The host's app log (analytics) service, handed in through ServiceManager by the app that loads
 * this plug-in.
 */
public interface IAppLogService {

    void mobOnEvent(Context context, String tag, String label);
}
