/*
 * Keeps a saved, ordered set of download groups and hands out download tasks for them. On init it
 * loads the saved groups, moves .mp4 files out of subfolders of the video directory, adds finished
 * groups for files there that VideoManager recognises, and saves the set. obtainTask reuses a pool
 * task whose group matches the URL; otherwise it finds or builds a group and queues a new task.
 * That task carries the shared listener, which saves the set during progress and on finish.
 * obtainTask, createInfo and findInfoMatching lock on the set itself while reading or adding.
 */
package com.talrizo.core.download;

import android.content.Context;
import android.os.Environment;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.Video;
import com.talrizo.core.cache.StartupComponent;
import com.talrizo.core.data.OrderedSet;
import com.talrizo.core.util.FileUtils2;
import com.talrizo.core.util.JsonUtils;
import com.talrizo.core.video.VideoManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DownloadManager extends StartupComponent {

	private static final DownloadManager instance = new DownloadManager();

	public static DownloadManager getInstance() {
		return instance;
	}

	/**
	 * Saved under "KEY_FILE_DOWNLOAD_INFO" by saveInfos and reloaded in onInit; obtainTask and
	 * restoreOrphanFiles add groups to it.
	 */
	private OrderedSet<DownloadGroup> downloadInfos = new OrderedSet<DownloadGroup>();

	@Override
	protected void onInit(Context context) {
		List<DownloadGroup> list = FileUtils2.readList(context, "KEY_FILE_DOWNLOAD_INFO", DownloadGroup.class);
		if (list != null) {
			downloadInfos.addAll(list);
		}
		
		// Flattening runs first because restoreOrphanFiles only looks at top-level files, so
		// videos moved up from subfolders are then registered too.
		this.flattenDownloadDirs();
		this.restoreOrphanFiles();
	}

	private void saveInfos(Context context) {
		FileUtils2.saveObject(context, "KEY_FILE_DOWNLOAD_INFO", downloadInfos);
	}

	public File getVideoDir() {
		return new File(Environment.getExternalStorageDirectory(), "TalriZo/video");
	}

	public DownloadTask obtainTask(String dirPath, String url) {
		// A URL already queued or running in the pool returns that task, so one URL never gets two
		// tasks.
		DownloadTask task = DownloadPool.getInstance().findTaskByUrl(url);
		if (task == null) {
			DownloadGroup info = createInfo(dirPath, url, null);
			synchronized (downloadInfos) {
				// 如果原来的已存在，就采用原来的
				for (DownloadGroup item : downloadInfos) {
					if (item.equals(info)) {
						info = item;
						break;
					}
				}
				// a set: a group that is already stored is not added twice
				downloadInfos.add(info);
			}
			// The task holds the stored group itself, so positions written into its items are what
			// saveInfos writes out.
			task = new DownloadTask(info);
			// 自动管理下载信息的存储
			task.addListeners(taskListener);
			DownloadPool.getInstance().addTask(task);
		}
		return task;
	}

	public String buildFilePath(String dir, String url) {
		String fileName = fileNameFromUrl(url);
		return dir + "/" + fileName;
	}

	/**
	 * Builds a one-item group, but returns the stored group instead when an equal one is already
	 * in the set.
	 */
	private DownloadGroup createInfo(String dir, String url, String extra) {
		DownloadGroup info = new DownloadGroup();
		DownloadItem item = new DownloadItem();
		item.setFile(buildFilePath(dir, url));
		item.setUrl(url);
		item.setExtra(extra);
		info.addItems(item);
		synchronized (downloadInfos) {
			for (DownloadGroup info2 : downloadInfos) {
				if (info2.equals(info)) {
					info = info2;
					break;
				}
			}
		}
		return info;
	}

	public String fileNameFromUrl(String url) {
		String name = url;
		try {
			URL url2 = new URL(url);
			// 去掉路径中的 "/"，并截掉 "@" 之后的部分
			name = url2.getFile().replace("/", "");
			if (name.contains("@")) {
				name = name.substring(0, name.indexOf("@"));
			}
		} catch (MalformedURLException mue) {
			// A string that is not a URL keeps its text with slashes swapped, e.g. "abc/def"
			// becomes "abc_def".
			name = url.replace("/", "_");
		}
		return name;
	}

	public DownloadGroup findInfo(String url) {
		return findInfoMatching(url, true);
	}

	/**
	 * The contains flag goes unchanged to DownloadGroup.isMatchUrl; any exception during the scan
	 * is swallowed and gives null.
	 */
	public DownloadGroup findInfoMatching(String url, boolean contains) {
		try {
			synchronized (downloadInfos) {
				for (DownloadGroup info : downloadInfos) {
					if (DownloadGroup.isMatchUrl(info, url, contains)) {
						return info;
					}
				}
			}
		} catch (Exception ex) {

		}
		return null;
	}
	
	/**
	 * One listener shared by every task, so the two-second throttle counts across all downloads
	 * together.
	 */
	DownloadTask.ListenerAdapter taskListener = new DownloadTask.ListenerAdapter() {
		long lastNotifyTime = 0;
		@Override
		public void onProgress(DownloadTask info, DownloadItem item) {
			long time = System.currentTimeMillis();
			// lastNotifyTime starts at 0, so the first progress saves. Then, e.g., events at 1000
			// ms save, 2500 ms skip, 3000 ms save.
			if (time - lastNotifyTime < 2 * 1000) return;
			lastNotifyTime = time;
			try {
				saveInfos(AppManager.getInstance().getAppContext());
			} catch (Exception ex) {
			}
		}

		@Override
		public void onFinish(DownloadTask info) {
			try {
				// Finish always saves, ignoring the throttle, so the final position is stored.
				saveInfos(AppManager.getInstance().getAppContext());
			} catch (Exception ex) {
			}
		}
	};

	/**
	 * 原来存 下载目录/子目录/视频名字.mp4
	 * 现在直接存 下载目录/视频名字.mp4
	 */
	public void flattenDownloadDirs(){
		File dir = this.getVideoDir();
		File[] files0 = dir.listFiles();
		if(files0 != null){
			// Each .mp4 moves up unless a file of that name already exists at the top. Afterwards
			// the subfolder is passed to FileUtils2.deleteDirectoryExcept.
			for(File subDir : files0){
				if(!subDir.isDirectory()){
					continue;
				}
				File[] files = subDir.listFiles();
				if(files != null){
					for(File file : files){
						String name = file.getName();
						if(name.endsWith(".mp4")){
							File target = new File(dir, file.getName());
							if(!target.exists()){
								file.renameTo(target);
							}
						}
					}
				}
				FileUtils2.deleteDirectoryExcept(subDir, null);
			}
		}
	}
	
	/**
	 * For each top-level file whose name VideoManager maps to a video, and that no group matches
	 * by the video's URL, adds a completed group. The new item's URL is video.getFile(), not the
	 * URL used in the lookup.
	 */
	public void restoreOrphanFiles(){
		File[] files = this.getVideoDir().listFiles();
		if(files != null){
			for(File f : files){
				if(f.isDirectory()){
					continue;
				}
				String name = f.getName();
				Video video = VideoManager.getInstance().getVideoByUrl(name);
				if(video != null){
					if(this.findInfo(video.getUrl()) == null){
						DownloadGroup info = new DownloadGroup();
						info.setExtra(JsonUtils.toJson(video));
						DownloadItem item = new DownloadItem();
						item.setUrl(video.getFile());
						item.setFile(f.getAbsolutePath());
						item.setExtra(JsonUtils.toJson(video));
						// The file size is converted from megabytes to bytes, e.g. 1.5 gives
						// 1572864. Setting position equal to length marks the item finished.
						item.setLength((long)(video.getFileSize().doubleValue() * 1024.0 * 1024.0));
						item.setPosition(item.getLength());
						info.addItems(item);
						this.downloadInfos.add(info);
					}
				}
			}
		}
		// Saves even when nothing was added.
		saveInfos(AppManager.getInstance().getAppContext());
	}
}
