/*
 * Drives periodic pulling. start schedules a Timer task that calls the OnWorkListener at once and
 * then every mRefreshInterval milliseconds on the Timer's own thread, and stop cancels both the
 * task and the timer. restartPullIfNeed sets a new interval and restarts a running timer.
 * mIsStarted keeps repeated start calls from scheduling a second timer.
 */
package com.ss.android.livechat.chat.pull;

import com.bytedance.common.utility.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来控制周期执行 拉取任务 <br/>
 * 该类的起始与暂停一定要控制 生命周期函数来控制
 */
public class PullManager {

  public interface OnWorkListener {
    void onWork();
  }

  private static final String TAG = PullManager.class.getSimpleName();

  private static final long DELAY = 0L; // 执行任务的延迟时间

  private static final long PERIOD = 5 * 1000; // 循环间隔时间

  /**
   * Static, so one interval is shared by all instances; it starts at PERIOD and persists across
   * stop and start.
   */
  private static long mRefreshInterval = PERIOD;

  private Timer mTimer;
  private TimerTask mTimerTask;
  private OnWorkListener mOnWorkListener;
  private boolean mIsStarted;

  /**
   * 设置工作内容监听器
   */
  public void setOnWorkListener(OnWorkListener onWorkListener) {
    mOnWorkListener = onWorkListener;
  }

  /**
   * 启动
   */
  public synchronized void start() {
    if (!mIsStarted) {
      Logger.d(TAG, "start...");
      mIsStarted = true;

      // 创建任务
      mTimerTask = new TimerTask() {
        @Override
        public void run() {
          Logger.d(TAG, "doPullWork...");
          doPullWork();
        }
      };
      mTimer = new Timer();
      mTimer.schedule(mTimerTask, DELAY, mRefreshInterval);
    }
  }

  /**
   * 停止
   */
  public synchronized void stop() {
    Logger.d(TAG, "stop...");
    mIsStarted = false;

    if (null != mTimerTask) {
      mTimerTask.cancel();
      mTimerTask = null;
    }

    if (null != mTimer) {
      mTimer.cancel();
      mTimer = null;
    }
  }

  /**
   * 执行工作
   */
  private void doPullWork() {
    Logger.d(TAG, "call back...");
    if (null != mOnWorkListener) {
      mOnWorkListener.onWork();
    }
  }

  /**
   * 更新pull timer
   */
  public void restartPullIfNeed(long newInterval) {
    // Input is in seconds, so 10 becomes 10000 ms; a value equal to the current interval or below
    // 5000 ms leaves everything unchanged.
    if ((newInterval * 1000) == mRefreshInterval) {
      return;
    }

    if ((newInterval * 1000) < PERIOD) {
      return;
    }

    Logger.d(TAG, "refresh time changed from mRefreshInterval "
        + mRefreshInterval + " to " + (newInterval * 1000));
    mRefreshInterval = newInterval * 1000;
    if (mIsStarted) {
      // Stop then start rebuilds the timer, since a period already scheduled on a java.util.Timer
      // can't be changed.
      stop();
      start();
    }
  }
}
