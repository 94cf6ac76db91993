/*
 * Runs boot-ad downloads on a shared three-thread pool and waits until every submitted task has
 * reported back. Then it either moves the temp directory onto the standard one and rewrites the
 * boot-ad table, or drops the batch. Each BootDownloadRunnable posts THREAD_END or
 * THREAD_END_ERROR to mHandler, which counts these against thread_size. getInstance stores the
 * Context that setAD_Pid and the database calls use, so it must run first. setAD and setAD_Pid
 * must be set before the last task ends, because the handler reads them then. Counters, ad, paths
 * and the error flag are statics shared by all instances.
 */
package tv.huan.ad.boot.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.huan.ad.bean.Ad;
import tv.huan.ad.bean.AdBootInfo;
import tv.huan.ad.bean.Content;
import tv.huan.ad.bean.Pvtpm;
import tv.huan.ad.db.manager.AdDBManagerImpl;
import tv.huan.ad.util.FileUtils;
import tv.huan.ad.util.Log;

/**
 * 开机广告图片下载线程池 管理类
 */
public class BootDownloadManager {
    /**
     * The pool is static and created once. After shutdownNow it rejects submissions, so addTask
     * would then throw RejectedExecutionException.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(3);// 创建一个可重用固定线程数的线程池,同时只能支持三条
    private static BootDownloadManager bootDownloadManager;
    private static Context mContext;
    private static Ad ad;
    /**
     * Writes the static ad. Its content list is what saveAdInfo stores when a batch succeeds.
     */
    public void setAD(Ad ad){
        this.ad = ad;
    }

    /**
     * 当前线程池结束的子线程的数量
     */
    public static int thread_end_num = 0;

    /**
     * 当前线程池创建的子线程的数量
     */
    public static int thread_size = 0;
    // 线程结束
    public static final int THREAD_END = 111;
    public static final int THREAD_END_ERROR = 112;
    public static String file_temp_path = "";
    public static String file_standard_path = "";
    private static String TAG = "BootDownloadManager";
    private static boolean DownloadError = false;
    /**
     * Both paths derive from the same pid. The handler renames file_temp_path onto
     * file_standard_path, so the runnables' BootDownloadInfo must carry this pid for their files
     * to land in that temp directory.
     */
    public void setAD_Pid(String ad_pid){
        Log.d("","-----ad_file_getdir_BootDownloadManager_setAD_Pid()----");
        file_temp_path = FileUtils.getDir(mContext)+"/"+ad_pid+"_temp";
        file_standard_path = FileUtils.getDir(mContext)+"/"+ad_pid;

    }
    /**
     * Builds one AdBootInfo per Content. The file name is the part of src after its last slash,
     * for example ".../boot/a.jpg" gives "a.jpg", and the ad pid becomes the title. Returns false
     * and leaves the table untouched when ad is null or has no content.
     */
    private static boolean saveAdInfo(Ad ad,String mCookieKey){
        boolean flag = false;
        String file_name  ;
        if(ad != null){
            List<Content> content = ad.getContent();
            if(content != null && content.size()>0){
                List<AdBootInfo> maLists = new ArrayList<AdBootInfo>();
                for(int i=0;i<content.size();i++){
                    AdBootInfo info = new AdBootInfo();
                    info.setAd_url(content.get(i).getSrc());
                    info.setPvm(content.get(i).getPvm());
                    info.setPvtpm(arraysToString(content.get(i).getPvtpm()));
                    file_name = content.get(i).getSrc().substring(content.get(i).getSrc().lastIndexOf('/')+1);
                    info.setFile_name(file_name);
                    info.setAd_type(content.get(i).getType());
                    info.setAd_title(ad.getPid());
                    info.setCookie_key(mCookieKey);
                    maLists.add(info);
                }
                flag = saveInfoToDB(maLists);
            }
        }
        return flag;
    }

    /**
     * Appends each Pvtpm value followed by a semicolon, so values p1 and p2 give "p1;p2;". A null
     * or empty list gives an empty string.
     */
    private static String arraysToString(List<Pvtpm> mContentLists){
        String aa = "";
        if(mContentLists != null && mContentLists.size()>0){
            aa = "";
            for(int i = 0;i<mContentLists.size();i++){
                aa+=mContentLists.get(i).getPvtpm()+";";
            }
            return aa;
        }
        return aa;
    }

    /**
     * All boot-ad rows are removed before the insert, so the table holds only the latest batch.
     * Returns true even for a null list.
     */
    private static boolean saveInfoToDB(List<AdBootInfo> maLists)
    {
        if(maLists != null){
            //删除
            AdDBManagerImpl.getInstance(mContext).removeAllBootAdInfo();
            //更新
            AdDBManagerImpl.getInstance(mContext).saveListBootAdInfo(maLists);
            Log.d(TAG, "更新数据库数据 == ！"+TAG);
        }
        return true;
    }
    /**
     * 获取管理类实例
     */
    public static BootDownloadManager getInstance(Context context) {
        // The stored Context is replaced on every call, even when the singleton already exists.
        mContext = context;
        if (bootDownloadManager == null) {
            bootDownloadManager = new BootDownloadManager();
        }
        return bootDownloadManager;
    }

    /**
     * 线程池执行一个 Runnable方法
     */
    public  void addTask(Runnable runnable,boolean isNew) {
        if (runnable == null)
            return;
        // isNew begins a fresh batch by clearing both counters and the error flag.
        if(isNew) {
            thread_size = 0;
            thread_end_num = 0;
            DownloadError = false;
        }
        // A zero task count also clears the error flag, so a batch started without isNew still
        // begins without a leftover error.
        if (thread_size == 0){
            DownloadError = false;

        }
        Log.d(TAG, "see the add task==="+runnable+"=="+thread_size+"="+thread_end_num+"="+DownloadError);
        thread_size++;
        Log.d(TAG, "see the add task==="+runnable);
        executorService.submit(runnable);
    }

    /**
     * 关闭线程池
     */
    public void shutdownNow() {
        executorService.shutdownNow();
        thread_size = 0;
        thread_end_num = 0;
        ad = null;
        DownloadError = false;
    }

	/**
	 * The Handler binds to the Looper of the thread that first loads this class. That thread must
	 * have a Looper, and all counting and the final save run on it.
	 */
	public static Handler mHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case THREAD_END:
			    String mCookieKey = (String) msg.obj;
                thread_end_num++;
                Log.d(TAG, "see the receive ==" + "thread_end_num==" + thread_end_num+"=thread_size="+thread_size+"=DownloadError="+DownloadError);
                // Only the last outstanding report acts. For example, with thread_size 3, the
                // third end message triggers the rename and database save, using that message's
                // cookie key.
                if(thread_end_num == thread_size) {
                    thread_end_num = 0;
                    thread_size = 0;
                    if (!DownloadError) {
                        FileUtils.renameToNewFile(file_temp_path, file_standard_path);
                        Log.d(TAG, "开机广告物料下载完成!!!");
                        saveAdInfo(ad, mCookieKey);
                    }
                    else
                    {
                        Log.d(TAG, "开机广告物料未下载完成!!!");
                    }
                }
				break;
            case THREAD_END_ERROR:
                // The flag stays set until the batch completes, so one failure makes the final
                // report skip the rename and the save.
                DownloadError = true;
                thread_end_num++;
                Log.d(TAG, "see the receive ==" + "thread_end_num=error=" + thread_end_num+"=thread_size="+thread_size+"=DownloadError="+DownloadError);
                // If the failing task is the last one, the flag and counters are reset here, so
                // the next batch starts clean. Files already in the temp directory are left in
                // place.
                if(thread_end_num == thread_size) {
                    DownloadError = false;
                    thread_end_num = 0;
                    thread_size = 0;
                    Log.d(TAG, "开机广告物料需要重新下载!!!");
                }
                break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
