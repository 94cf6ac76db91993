/*
 * Downloads the items of one DownloadGroup one after another on the calling thread, each wrapped
 * as a cancellable job. Each item resumes from its stored position with an HTTP Range request,
 * writes into a ".cache" file beside its target, and renames that file once the item is complete.
 * execute queues unfinished items, then takes and runs jobs until the queue is empty. downloadItem
 * handles connection, length checks and the rename, and writeStream copies bytes and records
 * progress. Listeners are held weakly and called through ThreadPools.executeSerially from a copy
 * of the list taken under the task's monitor. cancel flags every job and empties the queue.
 */
package com.talrizo.core.download;

import com.talrizo.core.data.WeakReferenceArrayList;
import com.talrizo.core.thread.ThreadPools;
import com.talrizo.core.util.AppHelper;
import com.talrizo.core.util.DeviceUtil;
import com.talrizo.core.util.EventUtils;
import com.talrizo.core.util.ViewUtil2;
import com.talrizo.core.app.AppManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 管理下载项的下载列表
 * 
 */
public class DownloadTask {

	/**
	 * errorCode is either a non-200/206 HTTP status, 10001 for an exception, 10002 for an
	 * incomplete stream or 10003 for a missing content length.
	 */
	public static interface Listener {

		void onStart(DownloadTask info);

		void onProgress(DownloadTask info, DownloadItem item);

		void onError(DownloadTask info, DownloadItem item, int errorCode);

		void onCancel(DownloadTask info);

		void onFinish(DownloadTask info);
	}
	
	public static class ListenerAdapter implements Listener {
		public void onStart(DownloadTask info){
			
		}

		public void onProgress(DownloadTask info, DownloadItem item){
			
		}

		public void onError(DownloadTask info, DownloadItem item, int errorCode){
			
		}

		public void onCancel(DownloadTask info){
			
		}

		public void onFinish(DownloadTask info){
			
		}
	}
	
	/**
	 * The per-job cancelled flag is checked by downloadItem and writeStream between steps, letting
	 * cancel stop a running job.
	 */
	private static abstract class DownloadJob implements Runnable {
		DownloadItem item;
		boolean cancelled;
		public DownloadJob(DownloadItem item){
			this.item = item;
		}
	}

	private DownloadGroup info;

	private List<DownloadJob> pendingJobs = new ArrayList<DownloadJob>();
	private DownloadJob currentJob;
	private WeakReferenceArrayList<WeakReference<Listener>> listeners = new WeakReferenceArrayList<WeakReference<Listener>>();
	private boolean running = false;
	/**
	 * Set by cancel; each queued job checks it before starting a download.
	 */
	private boolean cancelled = false;
	
	public DownloadTask(DownloadGroup info) {
		this.info = info;
	}

	public DownloadGroup getInfo() {
		return info;
	}

	public void execute() {
		// All items already present: finish is reported without any network work.
		if(isFinished()){
			this.running = false;
			this.notifyFinish();
		} else {
			this.running = true;
			this.enqueueUnfinished();
			this.notifyStart();
			while (true) {
				DownloadJob currentJob = takeNextJob();
				if (currentJob == null)
					break;
				this.currentJob = currentJob;
				currentJob.run();
			}
			this.running = false;
			
			// Finish is reported only if every item is complete. Errors go out through onError,
			// and a cancelled run reports nothing here.
			if(isFinished()){
				notifyFinish();
			} 
		}
	}

	private DownloadJob takeNextJob() {
		// 外部多次调用cancel，可能把 pendingJobs 给清空了
		if (pendingJobs.size() > 0)
			synchronized (this) {
				// Checked again under the lock because cancel may clear the list between the outer
				// check and here.
				if (pendingJobs.size() > 0)
					return pendingJobs.remove(0);
			}
		return null;
	}

	public void cancel() {
		// Flags both the current job and queued jobs, so the running job stops at its next
		// cancelled check.
		synchronized (this) {
			if (this.currentJob != null) {
				this.currentJob.cancelled = true;
				this.currentJob = null;
			}
			for (DownloadJob item : pendingJobs)
				item.cancelled = true;
			pendingJobs.clear();
		}
		cancelled = true;
		this.notifyCancel();
	}

	public List<WeakReference<Listener>> getListeners() {
		return listeners;
	}

	public void addListeners(Listener... listeners) {
		synchronized (this) {
			for (Listener listener : listeners) {
				if (listener != null)
					if (!this.listeners.contains(listener)) {
						this.listeners.add(new WeakReference<Listener>(listener));
					}
			}
		}
		// A listener added after the task ended is told at once whether it finished or was
		// cancelled.
		if(isFinished()){
			this.notifyFinish();
		} else if(cancelled){
			this.notifyCancel();
		}
	}

	private void notifyStart() {
		ThreadPools.executeSerially(new Runnable() {

			@Override
			public void run() {
				List<WeakReference<Listener>> ls = new ArrayList<WeakReference<DownloadTask.Listener>>();
				// Copying under the monitor lets listeners be added while callbacks are running.
				synchronized (DownloadTask.this) {
					ls.addAll(listeners);
				}

				for (WeakReference<Listener> item : ls) {
					Listener listener = item.get();
					if (listener != null) {
						try {
							listener.onStart(DownloadTask.this);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}

	private void notifyProgress(final DownloadItem item) {
		ThreadPools.executeSerially(new Runnable() {

			@Override
			public void run() {
				List<WeakReference<Listener>> ls = new ArrayList<WeakReference<DownloadTask.Listener>>();
				synchronized (DownloadTask.this) {
					ls.addAll(listeners);
				}

				for (WeakReference<Listener> ref : ls) {
					Listener listener = ref.get();
					if (listener != null) {
						try {
							listener.onProgress(DownloadTask.this, item);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}

	private void notifyFinish() {
		ThreadPools.executeSerially(new Runnable() {

			@Override
			public void run() {
				List<WeakReference<Listener>> ls = new ArrayList<WeakReference<DownloadTask.Listener>>();
				synchronized (DownloadTask.this) {
					ls.addAll(listeners);
					// Once finish is delivered, the listeners are dropped.
					listeners.clear();
				}

				for (WeakReference<Listener> item : ls) {
					Listener listener = item.get();
					if (listener != null) {
						try {
							listener.onFinish(DownloadTask.this);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}

	private void notifyCancel() {
		ThreadPools.executeSerially(new Runnable() {

			@Override
			public void run() {
				List<WeakReference<Listener>> ls = new ArrayList<WeakReference<DownloadTask.Listener>>();
				synchronized (DownloadTask.this) {
					ls.addAll(listeners);
				}

				for (WeakReference<Listener> item : ls) {
					Listener listener = item.get();
					if (listener != null) {
						try {
							listener.onCancel(DownloadTask.this);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}

	private void notifyError(final DownloadItem item, final int errorCode) {
		ThreadPools.executeSerially(new Runnable() {

			@Override
			public void run() {
				List<WeakReference<Listener>> ls = new ArrayList<WeakReference<DownloadTask.Listener>>();
				synchronized (DownloadTask.this) {
					ls.addAll(listeners);
				}

				for (WeakReference<Listener> ref : ls) {
					Listener listener = ref.get();
					if (listener != null) {
						try {
							listener.onError(DownloadTask.this, item, errorCode);
						} catch (Exception ex) {
						}
					}
				}
			}
		});
	}

	private synchronized void enqueue(DownloadItem item){
		this.pendingJobs.add(new DownloadJob(item) {
			@Override
			public void run() {
				// A task-wide cancel makes every queued job skip its download.
				if(!cancelled){
					try {
						DownloadTask.this.downloadItem(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void enqueueUnfinished() {
		for(DownloadItem item : info.getItems()){
			// prepareFile renames a completed cache file into place, so only items still missing
			// are queued.
			if(!prepareFile(item)){
				this.enqueue(item);
			} 
		}		
	}

	private boolean isFinished(){
		return isDownloadFinished(info);
	}
	
	private void downloadItem(DownloadJob job) {
		try {
			if(job.cancelled) return;
			DownloadItem item = job.item;

			// The item may have been completed since it was queued.
			if (prepareFile(item)) {
				return;
			}

			URL url = new URL(item.getUrl());
			File file = new File(item.getFile());
			final File parentFile = file.getParentFile();
			File cacheFile = getCacheFile(file);

			if(!parentFile.exists()){
				parentFile.mkdirs();
			}
			// Reaching here with position at or past length means no usable complete cache exists,
			// so the item restarts from zero.
			if(item.getLength() > 0 && item.getPosition() >= item.getLength()){
				this.resetItem(item);
			}
			HttpURLConnection httpConn = null;
			// On a mobile connection the system proxy is tried first. Any failure, or an address
			// that does not split into host and port, falls back to a direct connection below.
			if (DeviceUtil.isNetworkAvailable(AppManager.getInstance().getAppContext()) && !DeviceUtil.isWifi(AppManager.getInstance().getAppContext())) {
				try {
					String proxy = DeviceUtil.getProxyAddress(AppManager.getInstance().getAppContext());
					String[] addr = DeviceUtil.parseProxyAddress(proxy);
					if(addr != null && addr.length == 2){
						Proxy proxy2 = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(addr[0], Integer.parseInt(addr[1])));
						httpConn = (HttpURLConnection) url.openConnection(proxy2);
					}
				} catch (Exception e) {
				}
			} 
			if(httpConn == null){
				httpConn = (HttpURLConnection) url.openConnection();
			}
			httpConn.setConnectTimeout(10000);
			httpConn.setReadTimeout(30000);

			// Resumes from the stored byte. At position 0 this asks for "bytes=0-", the whole
			// file.
			httpConn.setRequestProperty("RANGE", "bytes=" + item.getPosition() + "-");
			httpConn.connect();
			if(job.cancelled) return;
			
			int code = httpConn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				int contentLength = httpConn.getContentLength();
				// getContentLength gives -1 when the length is unknown or too large for an int.
				if(contentLength <= 0){
					this.notifyError(item, 10003);
				} else {
					// On a fresh start the full length is recorded from the response.
					if(item.getPosition() <= 0 && item.getLength() <= 0){
						item.setLength(contentLength);
					}
					
					// Example: length 1000, position 400 and a server that ignores Range and sends
					// all 1000 bytes gives 1000 != 1400. The item resets, and enqueueUnfinished
					// queues it again from zero.
					if(item.getLength() != contentLength + item.getPosition()){
						this.resetItem(item);
						if(job.cancelled){
							try {
								httpConn.disconnect();
							} catch (Exception ex) {
							}
							return;
						}
						this.enqueueUnfinished();
					} else {
						if(job.cancelled){
							try {
								httpConn.disconnect();
							} catch (Exception ex) {
							}
							return;
						}

						InputStream inputStream = httpConn.getInputStream();
						String contentEncoding = httpConn.getHeaderField("Content-Encoding");
						if(contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")){
							inputStream = new GZIPInputStream(inputStream);
						}

						// writeStream returns true only when position reached length. The
						// one-second pause is followed by a fresh cancel check before renaming.
						if (this.writeStream(job, inputStream, cacheFile)) {
							try {
								Thread.sleep(1*1000);
							} catch (Exception ex) {
							}
							if(job.cancelled){
								try {
									httpConn.disconnect();
								} catch (Exception ex) {
								}
								return;
							}
							try {
								cacheFile.renameTo(file);
							} catch (Exception e) {
							}
							
							try {
								// The media scan runs only for items that ask to be added to the
								// system.
								if(item.isInsertToSystem()){
									AppHelper.scanMediaFile(item.getFile());
								}
							} catch (Exception ex){
								if(EventUtils.enabled){
									// 调试信息
									ex.printStackTrace();
									String s = "";
									for(StackTraceElement le : ex.getStackTrace()){
										s += le.getClassName() + " : " + le.getMethodName() + " : " + le.getLineNumber() + "\n";
									}
									ViewUtil2.showToast(AppManager.getInstance().getTopActivity(), s);
								}
							}
						} else {
							if(job.cancelled){
								try {
									httpConn.disconnect();
								} catch (Exception ex) {
								}
								return;
							}
							this.notifyError(item, 10002);
						}
					}
				}
			} else {
				this.notifyError(item, code);
			}

			try {
				httpConn.disconnect();
			} catch (Exception ex) {
			}
				
		} catch (Exception ex) {
			// The exception's message is stored on the item for listeners that read it after error
			// 10001.
			job.item.message = ex.getMessage();
			this.notifyError(job.item, 10001);
		}
	}
	
	private void resetItem(DownloadItem item) {
		item.setLength(0);
		item.setPosition(0);
	}

	/**
	 * Copies the stream into the cache file at the item's position and returns true only when
	 * position equals length. Example: length 10000, position 4096 seeks to 4096, and reaching
	 * 10000 returns true. A cancel breaks the loop and leaves a partial file, returning false.
	 */
	private boolean writeStream(DownloadJob job, InputStream input, File file) {

		try {
			DownloadItem item = job.item;
			if (!file.exists()) {
				file.createNewFile();
			}

			RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
			// Sizes the file to the full expected length before seeking, so writes land at their
			// final offsets.
			if (accessFile.length() != item.getLength()) {
				accessFile.setLength(item.getLength());
			}
			long position = item.getPosition();
			accessFile.seek(position);

			byte[] buffer = new byte[4096];
			while (true) {
				int result = input.read(buffer, 0, buffer.length);
				if (result == -1)
					break;

				if (job.cancelled)
					break;

				position += result;
				accessFile.write(buffer, 0, result);
				item.setPosition(position);
				// Every 4 KB chunk posts a progress event; DownloadManager's listener throttles
				// the saves these trigger.
				notifyProgress(item);
			}
			try {
				accessFile.close();
			} catch (Exception e) {
			}
			if(item.getPosition() == item.getLength()){
				return true;
			}
		} catch (Exception ex) {
			if(EventUtils.enabled){
				ex.printStackTrace();
				// 调试信息
				ViewUtil2.showToast(AppManager.getInstance().getTopActivity(), "download:2:" + ex.getMessage());
			}
		}
		return false;
	}

	public static final File getCacheFile(File file) {
		// Example: ".../video.mp4" gives ".../video.mp4.cache" in the same directory.
		return new File(file.getParent(), file.getName() + ".cache");
	}

	public static final boolean isDownloadFinished(DownloadGroup info){
		return DownloadGroup.isDownloadFinished(info);
	}

	/**
	 * True when the final file exists, or when a cache file with length above zero and position
	 * equal to length exists, which is then renamed into place. False means the item still needs
	 * downloading.
	 */
	public static boolean prepareFile(DownloadItem item) {
		boolean ret = true;
		File file = new File(item.getFile());
		File cacheFile = getCacheFile(file);
		if (!file.exists()) {
			if (cacheFile.exists() && item.getLength() > 0
					&& item.getLength() == item.getPosition()) {
				cacheFile.renameTo(file);
			} else {
				ret = false;
			}
		}
		return ret;
	}
}
