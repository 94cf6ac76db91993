package tv.huan.ad.boot.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tv.huan.ad.util.Log;

/**
 * Copies boot ad material that is already on disk into the temporary download folder and reports
 * to the BootDownloadManager handler like BootDownloadRunnable does.
 */
public class CopyFileRunnable implements Runnable {
	private static final String TAG = "CopyFileRunnable";
	private Context mContext;
	private Handler mHandler;
	private String mSourceFile;
	private String mTargetFile;
	private String mTargetDir;
	private String mCookieKey;

	public CopyFileRunnable(Context context, Handler handler, String sourceFile, String targetFile, String targetDir, String cookieKey) {
		mContext = context;
		mHandler = handler;
		mSourceFile = sourceFile;
		mTargetFile = targetFile;
		mTargetDir = targetDir;
		mCookieKey = cookieKey;
	}

	@Override
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = new File(mTargetDir);
			// If the folder cannot be made, opening the target throws and THREAD_END_ERROR is
			// sent.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			in = new FileInputStream(mSourceFile);
			// FileOutputStream truncates an existing target, so every copy starts from an empty
			// file.
			out = new FileOutputStream(mTargetFile);
			byte[] b = new byte[8 * 1024];
			int n;
			// read gives -1 at the end. A file stream gives 0 only for a zero-length buffer, so >
			// 0 ends on the same condition.
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
			// Sent before the streams close. FileOutputStream writes without a buffer, so the data
			// is already in the file.
			Message message = mHandler.obtainMessage();
			message.what = BootDownloadManager.THREAD_END;
			message.obj = mCookieKey;
			mHandler.sendMessage(message);
		} catch (Exception e) {
			Log.d(TAG, "copy " + mSourceFile + " failed: " + e);
			// Any failure, including a missing source, sends THREAD_END_ERROR without the cookie
			// key.
			mHandler.sendEmptyMessage(BootDownloadManager.THREAD_END_ERROR);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
