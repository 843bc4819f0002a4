/*
 * Base fragment that stamps a start time on each resume and, on pause, reports the time since then
 * together with mReportUrl. isActive and isViewValid tell callers whether it is resumed and has a
 * live view.
 */
package com.ss.android.common.app;

import android.support.v4.app.Fragment;

import com.ss.android.event.EventPageEnterHelper;

/**
 * Base fragment: reports its page enter on resume and, on pause, how long the page at
 * {@link #mReportUrl} was shown since {@link #mStartTime}.
 */
public class AbsFragment extends Fragment {

    // Page the display time is reported for; subclasses showing web pages set it.
    protected String mReportUrl;
    // When the current page began to show, in milliseconds.
    protected long mStartTime;

    @Override
    public void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
        EventPageEnterHelper.uploadEvent(this, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The duration is the pause time minus the last resume: resumed at 10000 and paused at
        // 13500 gives 3500. mReportUrl stays null unless a subclass sets it.
        EventPageEnterHelper.uploadDisplayDuration(this, getActivity(), mReportUrl,
                System.currentTimeMillis() - mStartTime);
    }

    public boolean isActive() {
        return isResumed();
    }

    /**
     * The fragment is in its activity and has its view.
     */
    public boolean isViewValid() {
        return isAdded() && !isRemoving() && getView() != null;
    }
}
