/*
 * Singleton that checks permissions and answers at once when none are missing; otherwise it
 * records a pending request and asks the system. Results come back through
 * notifyPermissionsChange, which walks every pending request and drops the permissions now
 * granted. A request is settled when one of its permissions is refused or when none remain. The
 * pending list is shared between threads under its own lock, and actions are called only after
 * that lock is released.
 */
package com.ss.android.common.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asks for runtime permissions and runs an action with the answer. Permissions already granted
 * need no asking and the action runs at once; on SDK 23+ the rest are asked through the activity,
 * which must hand its onRequestPermissionsResult on to {@link #notifyPermissionsChange}.
 */
public class PermissionsManager {
    /**
     * Every request uses this one code, and notifyPermissionsChange never receives it, so results
     * are matched by permission name alone.
     */
    private static final int REQUEST_CODE = 0x7e01;
    private static final PermissionsManager sInstance = new PermissionsManager();

    /**
     * Requests still waiting for an answer, oldest first; guarded by synchronizing on the list
     * itself.
     */
    private final List<PendingRequest> mPending = new ArrayList<>();

    public static PermissionsManager getInstance() {
        return sInstance;
    }

    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
                                                       PermissionsResultAction action) {
        if (fragment != null) {
            // A fragment that is not attached gives a null activity, so the request is dropped and
            // the action never runs.
            requestPermissionsIfNecessaryForResult(fragment.getActivity(), permissions, action);
        }
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        // Without an activity or an action nothing happens, and no callback is made.
        if (activity == null || action == null) {
            return;
        }
        // A set, so a permission listed twice is asked for and waited on once. A null or empty
        // array counts as all granted.
        Set<String> missing = new HashSet<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // before runtime permissions, a permission not held cannot be asked for
            action.onDenied(missing.iterator().next());
            return;
        }
        synchronized (mPending) {
            // Added before the system is asked, so a result that arrives at once still finds the
            // request.
            mPending.add(new PendingRequest(action, missing));
        }
        // Only the missing permissions are asked for: with camera and storage requested and camera
        // already held, only storage is asked.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Results from Activity.onRequestPermissionsResult: settles every waiting action the results
     * answer.
     */
    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        List<PendingRequest> granted = new ArrayList<>();
        List<PendingRequest> denied = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        synchronized (mPending) {
            Iterator<PendingRequest> it = mPending.iterator();
            while (it.hasNext()) {
                PendingRequest request = it.next();
                String refused = null;
                // Both arrays are walked only as far as the shorter one, and entries this request
                // is not waiting on are skipped.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    if (!request.mWaiting.contains(permissions[i])) {
                        continue;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        request.mWaiting.remove(permissions[i]);
                    } else {
                        // The first refusal ends the scan for this request; permissions granted
                        // earlier in the same arrays have already left its set.
                        refused = permissions[i];
                        break;
                    }
                }
                // Example: a request waiting on A and B gets A granted and B denied, so it is
                // denied with B. If only A came back granted, it would stay pending, waiting on B.
                if (refused != null) {
                    it.remove();
                    denied.add(request);
                    deniedPermissions.add(refused);
                } else if (request.mWaiting.isEmpty()) {
                    it.remove();
                    granted.add(request);
                }
            }
        }
        // the actions run outside the lock, as they may ask again
        for (PendingRequest request : granted) {
            request.mAction.onGranted();
        }
        // Granted actions run before denied ones. The denied lists share indices, so request i is
        // told deniedPermissions entry i.
        for (int i = 0; i < denied.size(); i++) {
            denied.get(i).mAction.onDenied(deniedPermissions.get(i));
        }
    }

    private static class PendingRequest {
        final PermissionsResultAction mAction;
        final Set<String> mWaiting;

        PendingRequest(PermissionsResultAction action, Set<String> waiting) {
            mAction = action;
            // The set is copied, so removing answered permissions never changes the caller's set.
            mWaiting = new HashSet<>(waiting);
        }
    }
}
