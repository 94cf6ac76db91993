package tv.huan.ad.download.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the downloads of app start ad material, one DownloadTask per URL at a time.
 */
public class DownloadControl implements DownloadTask.DownloadTaskListener {
	private static final String TAG = DownloadControl.class.getSimpleName();
	private final Context mContext;
	private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();

	public DownloadControl(Context context) {
		mContext = context;
	}

	/**
	 * Downloads url to dir/name unless a download of the same url is running.
	 */
	public synchronized void addTask(String url, String name, String dir) {
		// Keyed by URL only, so the same URL for another name or folder is skipped while the first
		// download runs.
		if (mTasks.containsKey(url)) {
			return;
		}
		try {
			File path = new File(dir);
			if (!path.exists()) {
				path.mkdirs();
			}
			DownloadTask task = new DownloadTask(mContext, url, name, dir, this);
			// Put before execute, so a second addTask for this URL during start-up is already
			// refused.
			mTasks.put(url, task);
			// Runs on the shared pool, so downloads of different URLs run in parallel.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			Log.d(TAG, "addTask " + url + ": " + e);
		}
	}

	@Override
	public void updateProgress(DownloadTask downloadTask) {
	}

	@Override
	public synchronized void finishDownload(DownloadTask downloadTask) {
		// Removing the URL on finish or on error lets the same URL be added again.
		mTasks.remove(downloadTask.getUrl());
	}

	@Override
	public synchronized void errorDownload(DownloadTask downloadTask, Throwable error) {
		Log.d(TAG, "download " + downloadTask.getUrl() + " failed: " + error);
		mTasks.remove(downloadTask.getUrl());
	}
}
