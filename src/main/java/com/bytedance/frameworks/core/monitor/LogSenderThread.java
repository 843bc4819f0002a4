/*
 * Runs a background loop that moves queued log items into a database through MonitorLog, then
 * batches stored logs for upload and deletes them once sent. Each pass polls at most one item,
 * calls handleLogToQueue, tries a pack-and-send, and notifies every registered inactive monitor.
 * It waits up to 15 seconds only when no item was moved, and sendHeartbeat can wake it early. The
 * shared AtomicBoolean ends the loop once it reads true.
 */
package com.bytedance.frameworks.core.monitor;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class LogSenderThread extends Thread {
	
	private static final String TAG = "logSenderThred";
	/**
	 * Wait timeout in milliseconds.
	 */
	private static final int WAIT_INTERVAL = 15000;
	public static interface IInactiveMonitor{
		public void handleEvent();
	}
	private static List<IInactiveMonitor> sAllInactiveMonitor = new CopyOnWriteArrayList<IInactiveMonitor>();
	private final AtomicBoolean mFlag;

	private final Object mLock = new Object();
	private Context mContext;
	private LinkedList<LogItem> mPendingQueue;
	private MonitorLog mMonLog;
	private JSONObject mHeaderInfo;

	/**
	 * Starting at zero makes the first time check pass at once, since now minus zero is far beyond
	 * any interval.
	 */
	private long mLastPackTime = 0L;
	/**
	 * Seconds. For example, 121 seconds since the last pack exceeds 120 and triggers a pack, but
	 * exactly 120 does not.
	 */
	private int mInterval = 120;
	private volatile boolean mCollectLogSwitch = true;
	private int mReportCount = 100;
	
	public static void registerInactiveMonitor(IInactiveMonitor observer){
		if(!sAllInactiveMonitor.contains(observer)){
			sAllInactiveMonitor.add(observer);
		}
	}
	public static void unregisterInavtiveMonitor(IInactiveMonitor observer){
		if(sAllInactiveMonitor.contains(observer)){
			sAllInactiveMonitor.remove(observer);
		}
	}
	public LogSenderThread(Context context, LinkedList<LogItem> pendingQueue, MonitorLog monitorLog,
			AtomicBoolean flag) {
		mContext = context;
		mPendingQueue = pendingQueue;
		mMonLog = monitorLog;
		mFlag = flag;
	}

	private boolean processPendingQueue() {
		boolean hasProcessedLog = false;
		LogItem item;
		
		synchronized (mPendingQueue) {
			if (mPendingQueue.isEmpty()) {
				return false;
			}
			item = mPendingQueue.poll();
		}
		
		if(item != null){
			if(mMonLog != null){
				try {
					if(mCollectLogSwitch){
						mMonLog.getMonitorDBHelper().insertMonitorLog(item.type, item.value);
					}
				} catch (Exception e) {
					//exception 保存失败
				}
				// Set even when the insert throws or collection is off, so the loop keeps going
				// without waiting while the queue still has items.
				hasProcessedLog = true;
			}
		}
		return hasProcessedLog;
	}

	@Override
	public void run() {
		while (!isStop()) {
			boolean hasProcessedLog = processPendingQueue();
			mMonLog.handleLogToQueue();
			if (isStop())
				break;
			
			//如果检查打包发送间隔等，不仅依赖心跳检测，也确保至少检查一次
			packAndSendLog();
			
			if(sAllInactiveMonitor != null && !sAllInactiveMonitor.isEmpty()){
				for(IInactiveMonitor observer : sAllInactiveMonitor){
					observer.handleEvent();
				}
			}
			
			//如果没有需要处理的log， 进入等待
			if(!hasProcessedLog){
				synchronized (mLock) {
					try {
						// Returns after the timeout or when sendHeartbeat notifies the lock.
						mLock.wait(WAIT_INTERVAL);
					} catch (InterruptedException e) {
						Log.e(TAG, "Thread wait failed :" + e.toString());
					}
				}
			}
		}
	}

	/**
	 * 判定发送间隔达到设置数据或者log记录数达到设置值 则打包并发送
	 * 
	 */
	private void packAndSendLog() {
		long now = System.currentTimeMillis();
		MonitorDBHelper helper = mMonLog.getMonitorDBHelper();
		long count = helper.getEventCount(null);
		// Either the stored event count or the time since the last pack can trigger a pack.
		if (count > mReportCount
				|| (now - mLastPackTime) / 1000L > mInterval) {
			JSONObject journal = new JSONObject();
			long lastId = helper.pollAllLog(journal, 100);
			// A negative id means nothing was polled, so the method returns and the pack time
			// stays unchanged.
			if (lastId >= 0){
				mLastPackTime = now;
			}else{
				return;
			}	
			if (journal != null && journal.length() > 0) {
				try {
					if (mHeaderInfo != null) {
						journal.put("header", mHeaderInfo);
					}
					//手动配置， 如果不允许采集上报 那么直接删除数据
					if(!mCollectLogSwitch){
						helper.deleteLog(lastId, true);
					}else if (MonitorLogSender.send(journal.toString())) {
						helper.deleteLog(lastId, true);
					} 
				} catch (Exception e) {
					Log.e(TAG, "json resolve failed:"
							+ Log.getStackTraceString(e));
				}
			}
		}
	}

	void sendHeartbeat() {
		synchronized (mLock) {
			// Wakes the worker if it is waiting in run.
			mLock.notify();
		}
	}

	public void setReportInterval(int interval) {
		// Non-positive values are ignored, and the previous interval is kept.
		if (interval > 0)
			mInterval = interval;
	}

	public void setHeaderInfo(JSONObject headerInfo) {
		if (headerInfo != null && headerInfo.length() > 0)
			mHeaderInfo = headerInfo;
	}

	/**
	 * 设置发送log最大数
	 * 
	 * @param reportCount
	 *            最大数
	 */
	public void setReportCount(int reportCount) {
		if (reportCount > 0)
			mReportCount = reportCount;
	}

	private boolean isStop() {
		return mFlag.get();
	}

	public void setCollectLogSwitch(boolean on) {
		mCollectLogSwitch = on;
	}
}
