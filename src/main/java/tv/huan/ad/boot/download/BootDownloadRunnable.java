/*
 * Downloads one boot-ad file over HTTP into a type-specific folder under the platform's temp
 * directory and reports the outcome to the manager's handler. The target path comes from getDir
 * and then setDir, is checked to stay inside that folder, and receives the body in 1 KB chunks. A
 * normal finish sends THREAD_END carrying the cookie key. Any exception inside the try sends
 * THREAD_END_ERROR, which the manager counts the same way toward batch completion.
 */
package tv.huan.ad.boot.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import tv.huan.ad.util.FileUtils;
import tv.huan.ad.util.Log;

/**
 * 开机广告图片下载线程池 类
 * 
 */
public class BootDownloadRunnable implements Runnable {
	public static String AD_IMAGE = "I";
	public static String AD_VIDEO = "V";
	public static String AD_SOUND = "A";
	public static String path_video = "ad_video";
	public static String path_image ="ad_image";
	public static String path_sound = "ad_sound";
	public static String path_other = "ad_other";
	private BootDownloadInfo bootDownloadInfo;
	private String address;
	private FileOutputStream fos = null;
	private InputStream is = null;
	private Context mContext;
	private String TAG = "BootDownloadRunnable";
	private Handler mHandler;
	private String mCookieKey;
	/**
	 * When context or bootDownloadInfo is null, neither is stored. run then throws at its first
	 * log line, which is before the try, so no message reaches the handler.
	 */
	public BootDownloadRunnable(Context context, BootDownloadInfo bootDownloadInfo,final Handler mHandler,String mCookieKey) {
		if(context != null && bootDownloadInfo != null){
			this.bootDownloadInfo = bootDownloadInfo;
			mContext = context;
		}
        if(mHandler != null)
		    this.mHandler = mHandler;
        this.mCookieKey = mCookieKey;
	}

	@Override
	public void run() {
		Log.d(TAG, "see the down load start=="+bootDownloadInfo.getDownloadUrl());
		try {
			URL url = new URL(bootDownloadInfo.getDownloadUrl());
			Log.d(TAG,"开机广告下载中");
			Log.d(TAG, "see the down load =ing="+bootDownloadInfo.getDownloadUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// Requesting identity encoding keeps the stream as the raw file bytes rather than a
			// compressed body.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			int filesize = connection.getContentLength();
			Log.d(TAG, "see the download file length:"+filesize);
			Log.d(TAG, "see the download file ResponseCode():"+connection.getResponseCode());
			is = connection.getInputStream();
			// getDir must run before setDir. setDir creates the folder, sets mode 777 on it and
			// appends the generated file name to form address.
			String dir = getDir();
			setDir(dir);
			Log.d(TAG, "see the download file address:"+address);
			File file = new File(address);
			// The canonical-path check rejects a generated name that resolves outside the type
			// folder, such as one containing "..". It throws IOException, which is reported as
			// THREAD_END_ERROR.
			if (!isInsideDir(file, dir)) {
				throw new IOException("download file name leaves the ad directory: " + bootDownloadInfo.getName());
			}
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int numread = 0;
			// read returns -1 at end of stream, which ends the loop. Only positive counts are
			// written.
			while (true) {
				numread = is.read(b);
				filesize+=numread;
				Log.d(TAG, "see the download file numread:"+numread);
				if (numread <= 0) {
					break;
				}
				fos.write(b, 0, numread);
			}
			Log.d(TAG, "see the down finish =="+numread);
			// Sent only after the whole body is written. The cookie key travels in obj for the
			// manager's save step.
			Message message = mHandler.obtainMessage();
			message.what = BootDownloadManager.THREAD_END;
			message.obj = mCookieKey;
			mHandler.sendMessage(message);
		} catch (MalformedURLException e) {
			Log.d(TAG, "see the error send =1="+e.toString());
			mHandler.sendEmptyMessage(BootDownloadManager.THREAD_END_ERROR);
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(TAG, "see the error send =2="+e.toString());
			mHandler.sendEmptyMessage(BootDownloadManager.THREAD_END_ERROR);
			e.printStackTrace();
		} finally {
			// The streams are fields and are closed here on both success and failure.
			if (fos  != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The trailing separator stops a sibling such as "ad_image2" from passing as inside
	 * "ad_image".
	 */
	private static boolean isInsideDir(File file, String dir) throws IOException {
		String base = new File(dir).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 按下载类型返回临时目录下的子目录
	 */
	private String getDir() {
        Log.d("","-----ad_file_getdir_BootDownloadRunnable_getDir()----");
		// The path is the FileUtils dir, then "<pid>_temp/", then the type folder; for example
		// type "V" gives ..._temp/ad_video. Any type other than I, A or V maps to ad_other, and a
		// null type throws NullPointerException.
		String dir = FileUtils.getDir(mContext)+"/"+bootDownloadInfo.getAd_pid()+"_temp/";
		if(bootDownloadInfo.getDownloadtype().equals(AD_IMAGE)){
			dir += path_image;
		}
		else if(bootDownloadInfo.getDownloadtype().equals(AD_SOUND)){
			dir += path_sound;
		}
		else if(bootDownloadInfo.getDownloadtype().equals(AD_VIDEO)){
			dir += path_video;
		}else{
			dir += path_other;
		}
		return dir;
	}

	public void setDir(String DE) {
        if(DE != null){
            File path = new File(DE);
            if (!path.exists()) {
                path.mkdirs();
            }
            FileUtils.chmodPath("777", DE);
            // The name comes from BootDownloadInfo.getName, which is ad_md5 plus the URL's
            // extension.
            address = DE + "/" + bootDownloadInfo.getName();
        }
	}
}
