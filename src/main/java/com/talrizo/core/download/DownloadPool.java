/*
 * Queues download tasks and runs them one at a time on a single worker thread. addTask merges
 * listeners into an already queued task for an equal group; otherwise it appends the task to the
 * pending list and wakes the worker. The worker moves each task from pending to running for the
 * length of its execute call. Both lists are guarded by the static lock. When a Wi-Fi change event
 * reports that Wi-Fi is off, every pending task is dropped, running Wi-Fi-only tasks are
 * cancelled, and the UI is told.
 */
package com.talrizo.core.download;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.ViewUtil2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadPool implements EventBus.EventListener {

	/**
	 * Guards pendingTasks and runningTasks and is the monitor for the worker's wait and addTask's
	 * notify.
	 */
	private static final Object lock = new Object();
	private static DownloadPool instance = new DownloadPool();

	public static DownloadPool getInstance() {
		return instance;
	}

	private List<DownloadTask> pendingTasks = new ArrayList<DownloadTask>();
	private List<DownloadTask> runningTasks = new ArrayList<DownloadTask>();
	/**
	 * One slot, so downloads run one after another; the array length sets the number of worker
	 * threads.
	 */
	private Worker[] workers = new Worker[1];

	DownloadPool() {
		// The instance is created eagerly, so this registration happens when the class loads.
		EventBus.getInstance().register(this, "NOTIFICATION_WIFI_STATE_CHANGE");
	}

	/**
	 * Matches by DownloadGroup equality, searching pending tasks before running ones.
	 */
	public DownloadTask findTaskByInfo(DownloadGroup info) {
		synchronized (lock) {
			for (DownloadTask task : pendingTasks) {
				if (task.getInfo().equals(info)) {
					return task;
				}
			}
			for (DownloadTask task : runningTasks) {
				if (task.getInfo().equals(info)) {
					return task;
				}
			}
		}
		return null;
	}
	
	public DownloadTask findTaskByUrl(String url) {
		return findTaskByUrlMatch(url, true);
	}

	/**
	 * Uses the isMatchUrl overload that takes an array of URLs, passing a single-element array.
	 */
	public DownloadTask findTaskByUrlMatch(String url, boolean contains) {
		synchronized (lock) {
			for (DownloadTask task : pendingTasks) {
				if (DownloadGroup.isMatchUrl(task.getInfo(), contains, new String[]{url})) {
					return task;
				}
			}
			for (DownloadTask task : runningTasks) {
				if (DownloadGroup.isMatchUrl(task.getInfo(), contains, new String[]{url})) {
					return task;
				}
			}
		}
		return null;
	}

	public DownloadTask addTask(DownloadTask task) {
		// Workers start before queuing, so a missing or stopped worker is replaced before the task
		// needs one.
		this.startWorkers();
		DownloadTask existsTask = this.findTaskByInfo(task.getInfo());
		if (existsTask != null) {
			// 稍复杂，无法获取 task 中的 listenner 强引用
			List<WeakReference<DownloadTask.Listener>> ls = task.getListeners();
			if(ls != null){
				DownloadTask.Listener[] ls1 = new DownloadTask.Listener[ls.size()];
				for(int i=0;i<ls.size();i++){
					WeakReference<DownloadTask.Listener> ref = ls.get(i);
					ls1[i] = ref != null ? ref.get() : null;
				}
				existsTask.addListeners(ls1);
			}
			
			return existsTask;
		} else {
			synchronized (lock) {
				this.pendingTasks.add(task);
				// Wakes a worker blocked in takeTask.
				lock.notify();
			}
			return task;
		}
	}

	public void cancelWifiOnlyTasks() {
		synchronized (lock) {
			// 一次cancel，会导致所有 目前pendingTasks 的任务cancel
			pendingTasks.clear();
			// Walks backwards so that remove(i) does not shift entries not yet visited. Running
			// tasks not marked Wi-Fi-only keep going.
			for (int i = runningTasks.size() - 1; i >= 0; i--) {
				DownloadTask task = runningTasks.get(i);
				if(task.getInfo().isOnlyWifi()){
					task.cancel();
					runningTasks.remove(i);
				}
			}
		}
	}

	private DownloadTask takeTask() {
		synchronized (lock) {
			// Waits in 10-second slices and ignores interrupts, so only a non-empty list ends the
			// loop.
			while (pendingTasks.size() == 0) {
				try {
					lock.wait(10 * 1000);
				} catch (InterruptedException e) {
				}
			}
			lock.notify();
			// First in, first out.
			return pendingTasks.remove(0);
		}
	}

	public void startWorkers() {
		for (int i = 0; i < workers.length; i++) {
			Worker w = workers[i];
			if (w == null || w.stopped) {
				w = new Worker("--->>  download : " + i);
				w.start();
				workers[i] = w;
			}
		}
	}

	class Worker extends Thread {
		public Worker(String name) {
			super(name);
		}

		private boolean stopped;

		public void run() {
			while (!stopped) {
				try {
					// The task runs outside the lock, so lookups, addTask and cancel are not
					// blocked during a download. Caught throwables keep the thread looping.
					DownloadTask task = takeTask();

					synchronized (lock) {
						runningTasks.add(task);
					}

					try {
						task.execute();
					} catch (Throwable e) {
					}

					synchronized (lock) {
						runningTasks.remove(task);
					}

				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public void onEvent(String eventName, Object data) {
		if(eventName.equals("NOTIFICATION_WIFI_STATE_CHANGE")){
			if (!DeviceUtil.isWifi(AppManager.getInstance().getAppContext())) {
				try {
					// 确定有过下载任务
					final boolean toastShow = pendingTasks.size() > 0 || runningTasks.size() > 0;
					cancelWifiOnlyTasks();
					// 通知UI
					EventBus.getInstance().post("NOTIFICATION_DOWNLOAD_POOL_CANCEL_JOBS_WHEN_WIFI_DISABLE", null);
					if (toastShow) {
						ViewUtil2.showToast(AppManager.getInstance().getTopActivity(), "wifi已断开，下载暂停");
					}
				} catch (Exception ex) {
				}
			}
		} 
	}
}
