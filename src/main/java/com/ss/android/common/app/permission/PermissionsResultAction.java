/*
 * Callback base that gets at most one outcome per request: either all permissions granted, or the
 * name of the first one refused.
 */
package com.ss.android.common.app.permission;

/**
 * What to do once requested runtime permissions are answered: onGranted when all are granted,
 * onDenied with the first one refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
