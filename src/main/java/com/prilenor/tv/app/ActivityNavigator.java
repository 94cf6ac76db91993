/*
 * Downloads advertised apps through the system DownloadManager, hands the finished APK to the
 * package installer, and reports download and install events for the advert. enqueueDownload
 * records each download id against its advert. The download-complete receiver maps that id to the
 * APK's package name and then starts the install. The package-added receiver looks the package up
 * to report the install. Both receivers are registered once, on the application context, when the
 * class is first loaded.
 */
package com.prilenor.tv.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.Advertisement;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.advert.AdvertManager;
import com.talrizo.core.util.FileUtils2;
import com.prilenor.tv.util.DialogUtil;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
	 * 广告应用的下载与安装
	 */
	public class ActivityNavigator {

		/**
		 * Filled only by the download-complete receiver, keyed by the package name read from the
		 * downloaded archive.
		 */
		private static final Map<String, Advertisement> pendingAppsByPackage = new ConcurrentHashMap<String, Advertisement>();
		/**
		 * Download id returned by DownloadManager.enqueue, mapped to the advert that started it.
		 */
		private static final Map<Long, Advertisement> pendingDownloads = new ConcurrentHashMap<Long, Advertisement>();

		private static final BroadcastReceiver downloadCompleteReceiver =              new BroadcastReceiver() {

						@Override
						public void onReceive(Context context, Intent intent) {
							try {
								// Defaults to 0 when the broadcast carries no id.
								long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
								DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
								DownloadManager.Query query = new DownloadManager.Query();
								query.setFilterById(downloadId);
								Cursor c = manager.query(query);
								// The filter is a single id, so only the first row matters; a null
								// or empty cursor ends handling silently.
								if(c != null && c.moveToFirst()) {
									int status= c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
									String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
									
									switch (status) {
									case DownloadManager.STATUS_SUCCESSFUL:
										// 成功
										try {
											// getPackageArchiveInfo returns null for an unparsable
											// file, and the resulting exception is swallowed so
											// the install is still attempted.
											String packageName = context.getPackageManager().getPackageArchiveInfo(uri, 0).packageName;
											pendingAppsByPackage.put(packageName, pendingDownloads.get(downloadId));
										} catch (Exception e1) {}

										try {
											// installFromUri adds FLAG_ACTIVITY_NEW_TASK, which is
											// what lets it start from the application context.
											installApk(context.getApplicationContext(), new File(uri));
										} catch (Exception e) {}

										// track download
										AdvertManager.getInstance().trackDownload(pendingDownloads.get(downloadId));

										break;
									default:
										break;
									}
								}
							} catch (Throwable e) {}
						}
					};

		private static final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver(){
						@Override
						public void onReceive(Context context, Intent intent) {
							try {
								if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
									// The data string has the form "package:com.example.app", so
									// stripping the prefix leaves "com.example.app"; packages not
									// downloaded here look up as null.
									String packageName = intent.getDataString().replace("package:","");
									AdvertManager.getInstance().trackInstall(pendingAppsByPackage.get(packageName));
								}
							} catch (Throwable e) {}
						}
					};

		static {
			// Runs once at class load; a failure here is swallowed and the receiver simply never
			// fires.
			try {
				AppManager.getInstance().getAppContext().registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
			} catch (Throwable e) {}
			
			try {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
				// Package-added broadcasts carry a package: URI, so without this scheme the filter
				// would not match them.
				intentFilter.addDataScheme("package");
				AppManager.getInstance().getAppContext().registerReceiver(packageAddedReceiver, intentFilter);
			} catch (Throwable e) {}
		}

		/**
		 * A null or empty landing URL returns without calling the callback. APK URLs ask for
		 * confirmation: the first listener only calls the callback, the second queues the
		 * download. Other URLs go to SchemeRouter, and the callback runs only when routing returns
		 * false.
		 */
		public static void confirmAndDownload(final BaseActivityTV activity, final Advertisement advert, final ValueCallback<Void> callback) {
			if(advert == null || advert.getLandingUrl() == null || advert.getLandingUrl().length() <= 0) return;
			if(com.talrizo.core.util.AppHelper.isApkUrl(advert.getLandingUrl())) {
				DialogUtil.showDialog(activity, "确定要下载此应用?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(callback != null) {
							callback.accept(null);
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							enqueueDownload(activity, advert);
							DialogUtil.showToast(activity, "已加入下载队列");
						} catch (Exception e1) {}
					}
				});
			} else {
				if(!SchemeRouter.route(activity, advert.getLandingUrl(), null, null)) {
					if(callback != null) {
						callback.accept(null);
					}
				}
			}
		}

		public static void enqueueDownload(Context context, Advertisement advert) {
			try {
				DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				if(manager != null) {
					long downloadId = manager.enqueue(new DownloadManager.Request(Uri.parse(advert.getLandingUrl()))
							.setTitle(advert.getTitle())
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, UUID.randomUUID().toString() + ".apk"));
					pendingDownloads.put(downloadId, advert);
				} else {
					// Without a DownloadManager service, the URL is opened in a browser instead.
					com.talrizo.core.module.AppHelper.openBrowser(context, advert.getLandingUrl());
				}
			} catch (Throwable e) {
			}
		}
		
		public static final void installApk(Context context, File apk) {
			installFromUri(context, Uri.fromFile(apk));
		}
		
		public static final void installFromUri(Context context, Uri fileUri) {
			Intent i = new Intent(Intent.ACTION_VIEW);  
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			i.setDataAndType(
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
					FileUtils2.toProviderUri(context, fileUri) :
					fileUri, "application/vnd.android.package-archive");   
			context.startActivity(i);
		}

	}
