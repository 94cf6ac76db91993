/*
 * Downloads one URL into a sibling ".download" temp file on a background thread, resumes from an
 * existing temp file with an HTTP Range request, and renames the temp file to the target name on
 * success. The AsyncTask lifecycle drives it: onPreExecute records the start time, doInBackground
 * runs download(), which checks network, size, an existing complete file and free space, then
 * copy() streams the body into ProgressReportingRandomAccessFile. Each write publishes a running
 * byte count that onProgressUpdate turns into a percentage and speed for the listener. Exceptions
 * are kept in mError and reported from onPostExecute through errorDownload. pause and delete set
 * mInterrupt, which stops the copy loop and makes onPostExecute report through errorDownload.
 */
package tv.huan.ad.download.service;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

import tv.huan.ad.download.error.DownloadException;
import tv.huan.ad.download.http.AndroidHttpClient;
import tv.huan.ad.util.NetworkUtil;
import tv.huan.ad.util.StorageUtils;

/**
 * @description: 实际下载的异步网络请求类
 */
public class DownloadTask extends AsyncTask<Void, Integer, Long> {
	private static final String TAG = DownloadTask.class.getSimpleName();
	/**
	 * One size serves both the read buffer and the BufferedInputStream in copy, so each write and
	 * progress step is at most 8192 bytes.
	 */
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final String TEMP_SUFFIX = ".download";

	private String mUrl;
	private long mStartTime;
	private DownloadTaskListener mListener;
	private File mFile;
	private File mTempFile;
	private long mTotalSize;
	/**
	 * Bytes written in the current run only; getDownloadSize adds mPreviousFileSize to give the
	 * full amount on disk.
	 */
	private long mDownloadSize;
	private String mName;
	private AndroidHttpClient mHttpClient;
	/**
	 * Set on the UI side by onCancelled and read by the copy loop on the worker thread and by
	 * onPostExecute.
	 */
	private boolean mInterrupt = false;
	private Context mContext;
	private long mPreviousFileSize;// 断点续传时，已下载的文件长度
	private Throwable mError = null;
	private long mDownloadPercent;// 下载进度百分比
	private long mDownloadSpeed;// 下载速度

	int i = 0;

	public interface DownloadTaskListener {
		public void updateProgress(DownloadTask downloadTask);

		public void finishDownload(DownloadTask downloadTask);

		public void errorDownload(DownloadTask downloadTask, Throwable error);
	}

	/**
	 * Only builds the two paths; nothing touches the network or disk until the task is executed,
	 * and both files share one directory so the final rename stays inside it.
	 */
	public DownloadTask(Context context, String url, String filename, String path,
						DownloadTaskListener listener) throws MalformedURLException {
		mContext = context;
		mUrl = url;
		mName = filename;
		mListener = listener;
		mFile = new File(path, filename);
		Log.d(TAG, "----huan_downtask_mFile:"+mFile);
		// 下载中的临时文件，完成后再重命名
		mTempFile = new File(path, filename + TEMP_SUFFIX);
	}

	@Override
	/**
	 * 在ui线程中启动异步任务时执行的方法，在此处做一些数据的初始化赋值，在doInBackground方法之前执行的
	 */
	protected void onPreExecute() {
		mStartTime = System.currentTimeMillis();
	}
	
	@Override
	/**
	 * @description: 下载逻辑在此处实现，在onPreExecute()方法运行结束后立即被调用，用于执行较耗时的背景计算。
	 * 使用publishProgress()方法可以在此处发送计算的中间结果以推送到ui线程中的onProgressUpdate方法中.
	 */
	protected Long doInBackground(Void... params) {
		// Stays -1 when any listed exception is caught, which onPostExecute treats as failure.
		long ret = -1;
		try {
			// 开始下载：网络断开或者地址错误会抛出异常：下载文件并返回下载好的字节数
			ret = download();
		} catch (NetworkErrorException e) {
			Log.d(TAG, "----huan_downtask_mFile"+"下载错误"+e.toString());
			mError = e;
		} catch (DownloadException e){
			Log.d(TAG, "----huan_downtask_mFile"+"下载错误"+e.toString());
			mError = e;
		}catch (IOException e) {
			Log.d(TAG, "----huan_downtask_mFile"+"下载错误"+e.toString());
			mError = e;
		}

		return ret;
	}
	
	@Override
	/**
	 * 当doInBackground()方法完成后就可以调用此方法，会在ui线程中执行，并且
	 * 在doInBackground()方法return的时候把计算结果的返回值传递给此onPostExecute()方法。
	 * 通知下载完毕
	 */
	protected void onPostExecute(Long result) {
		// Success needs all three: a real byte count, no interrupt and no stored error; an
		// interrupted run with no exception still reaches errorDownload, with a null error.
		if(result == -1 || mInterrupt || mError != null){
			Log.d(TAG, "----huan_downtask_mFile"+"下载错误"+String.valueOf(mError));
			
			if(mListener != null) {
				mListener.errorDownload(this,mError);
			}
			return;
		}
		Log.d(TAG, "----huan_downtask_mFile"+"下载完成");
		mTempFile.renameTo(mFile);
		if(mListener != null) {
			mListener.finishDownload(this);
		}
	}

	/**
	 * Neither pause nor delete removes the temp file, so a later task for the same path resumes
	 * from it.
	 */
	public void pause() {
		onCancelled();
	}

	public void delete() {
		onCancelled();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mInterrupt = true;
	}
	
	@Override
	/**
	 * 此方法在ui线程中执行，系统会在调用publishProgress()方法时先调用此onProgressUpdate()方法，
	 * 且不会重复调用。在此方法中可以对ui进行操作，将异步任务的处理情况通过此时更新图形界面反应出来。
	 */
	protected void onProgressUpdate(Integer... values) {
		// The two-value call made by download carries the total size only; single values are
		// cumulative byte counts from ProgressReportingRandomAccessFile.
		if(values.length > 1) {
			mTotalSize = values[1];
			return;
		}
		mDownloadSize = values[0];
		long millis = System.currentTimeMillis() - mStartTime;
		long realDownloadSize = mDownloadSize + mPreviousFileSize;
		//计算下载速度
		mDownloadSpeed = mDownloadSize / millis;
		// Resumed bytes count toward the percentage, e.g. 300000 resumed plus 200000 new of
		// 1000000 gives 50.
		long percent = (realDownloadSize * 100) / mTotalSize;
		// 进度百分比变化时才通知监听者
		if(mDownloadPercent != percent){
			mDownloadPercent = percent;
			if(mListener != null){
				mListener.updateProgress(this);
			}
		}
	}

	private long download() throws NetworkErrorException, IOException, DownloadException {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			throw new NetworkErrorException();
		}
		// 创建AndroidHttpClient
		mHttpClient = AndroidHttpClient.newInstance(TAG);
		HttpGet get = new HttpGet(mUrl);

		HttpResponse response = null;
		// 检查下载文件的情况，根据返回mTotalSize值以及TempFile是否存在来判断是否为断点续传
		response = mHttpClient.execute(get);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
		}
		// getContentLength returns -1 when the length is unknown, which the next check then
		// rejects.
		mTotalSize = response.getEntity().getContentLength();
		
		if (mTotalSize < 1024) {
			throw new DownloadException("101");
		}

		// 先判断文件是否已完整存在，如果存在，抛出异常
		if(mFile.exists() && mFile.length() == mTotalSize) {
			throw new DownloadException("100");
		}
		
		// 先从tmp文件判断是否存在，如果存在，进行断点续传
		if (mTempFile.exists() && mTempFile.length() > 0) {
            mPreviousFileSize = mTempFile.length();  
            mPreviousFileSize = mPreviousFileSize-1;  
            //开始从服务器获取数据  
            get.addHeader("Range", "bytes=" + mPreviousFileSize + "-");  
            //手动释放掉HttpClient  
            mHttpClient.close();  
            //再次进行获取  
            mHttpClient = AndroidHttpClient.newInstance(TAG);  
            response = mHttpClient.execute(get); 
            int status = response.getStatusLine().getStatusCode();
            // A 200 means the server ignored Range, so writing restarts at offset 0; only 206
            // keeps the resume offset.
            if (status == HttpStatus.SC_OK) {
                // 服务器忽略Range，返回完整内容，从头写入
                mPreviousFileSize = 0;
            } else if (status != HttpStatus.SC_PARTIAL_CONTENT) {
                throw new IOException("HTTP " + status);
            }
		}
		// 检查存储空间是否足够(此处判断了断点续传的问题,已排除之前下载的大小)
		long availableSize = StorageUtils.getAvailableStorage(mContext);
		// mTempFile.length()：断点续传时已下载的文件部分文件长度
		if (mTotalSize - mTempFile.length() > availableSize) {
			Log.d(TAG, "存储内存不够，无法下载");
			throw new DownloadException("102");
		}
		RandomAccessFile out = null;
		// 初始化RandomAccessFile类，扩展类中的progress实现了RandomAccessFile类中的write方法，实现进度更新
		out = new ProgressReportingRandomAccessFile(mTempFile, "rw");
		// mTotalSize still holds the full length from the first response, so the percentage and
		// the completeness check below compare against the whole file.
		publishProgress(
				0, (int)mTotalSize
		);//传递给 onProgressUpdate 方法，设置文件总大小

		// 根据response,执行copy方法，out是写入文件流
		int readsize = copy(response.getEntity().getContent(), out);
		
		// For a 10000-byte file resumed at 4999, a full run reads 5001 bytes and passes; an
		// interrupted run skips this check and is reported through mInterrupt instead.
		if (readsize + mPreviousFileSize != mTotalSize && mTotalSize != 0 && !mInterrupt) {
			// 本次读取的大小加上已下载的大小与文件总大小不符
			Log.d(TAG, "下载过程中网络断开或者超时");
			throw new DownloadException("103");
		}
		return readsize;
	}

	private int copy(InputStream remoteStream, RandomAccessFile out) throws IOException {
		if (remoteStream == null || out == null) {
			return -1;
		}
		byte[] buf = new byte[BUFFER_SIZE];
		int readSize, totalSize = 0;
		BufferedInputStream bis = new BufferedInputStream(remoteStream, BUFFER_SIZE);
		try {
			// 断点续传时，设置从多大才开始写入
			out.seek(mPreviousFileSize);// 设置从指定位置开始下载该部分
			 // 从向服务器请求的这一个流输入中读取数据
			while (!mInterrupt) {
				readSize = remoteStream.read(buf, 0, buf.length);
				/* 读取结束时read返回-1 */
				if (readSize == -1) {
					break;
				}
				// 每次读取都写入文件，由ProgressReportingRandomAccessFile发布进度
				out.write(buf, 0, readSize);
				totalSize += readSize;
			}
		} finally {
			// 释放httpclient连接
			mHttpClient.close();
			mHttpClient = null;
			out.close();
			remoteStream.close();
			bis.close();
		}
		return totalSize;
	}

	/**
	 * 通过设置一个扩展类，里面重写RandomAccessFile的write方法，然后调用父类的write方法实现了写入文件的重写，
	 * 且每次写入都publishProgress(progress)，这样就可以获得下载进度。
	 */
	private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
		/**
		 * Counts bytes written through this instance only, matching mDownloadSize; the resumed
		 * part is added separately.
		 */
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			// Called on the worker thread; AsyncTask delivers it to onProgressUpdate on the UI
			// thread.
			publishProgress(progress);
		}
	}

	public String getUrl() {
		return mUrl;
	}

	public String getName(){
		return mName;
	}
	
	public long getDownloadPercent(){
		return mDownloadPercent;
	}

	// 下载速度
	public long getDownloadSpeed(){
		return mDownloadSpeed;
	}
	
	/**
	 * Resumed bytes plus bytes from this run, i.e. the total written so far.
	 */
	public long getDownloadSize() {
		return mDownloadSize + mPreviousFileSize;
	}
	
}
