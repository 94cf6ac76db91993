/*
 * Picks a storage base, external storage when it is mounted and otherwise the app's internal files
 * directory, then builds ad download paths beneath it. getFileRoot appends FILE_AD; getDir adds
 * Constants.LID and one per-type subfolder. getAdFiles, getDirFilePath and hasADLocalmaterial list
 * what is stored there. The remaining helpers measure free space on the chosen volume, create
 * directories, decode a local image, format byte counts and delete files recursively.
 */
package tv.huan.ad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import tv.huan.ad.bean.Constants;
import tv.huan.ad.boot.download.BootDownloadRunnable;

public class StorageUtils {
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes; checkAvailableStorage reports false below this.
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024L*1024*10;
	private static final String TAG = StorageUtils.class.getSimpleName();
	 /**
	  * Appended to whichever base getFileRoot picks, so the two roots differ only in their base.
	  */
	 public static String FILE_AD = "/HuanAD_down";
	 
	 
	 public static boolean isSdCardWrittenable() {  
	        // Only MEDIA_MOUNTED counts as writable; a read-only mount has a different state and
	        // returns false.
	        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  
	            return true;  
	        }  
	  
	        return false;  
	    }  
	
	 public static String getFileRoot(Context context) {    
	        if (isSdCardWrittenable()) {  
	            return Environment.getExternalStorageDirectory().getAbsolutePath() + FILE_AD;   
	        } else {  //外部存储不可用，用内部存储替代
	            // Concatenating the File uses its path string, e.g. the app's files directory
	            // followed by "/HuanAD_down".
	            return context.getFilesDir()+FILE_AD; 
	        }    
	    }
	 
	   /**
	    * Discards the boolean from mkdirs.
	    */
	   public static void crdirs(String dirStr){
		   mkdirs(dirStr);
	   }
	   
	   /**
	    * Returns true only when the directory did not exist and mkdirs() created it. For an
	    * existing path it applies mode 755 and still returns false, so false does not mean the
	    * directory is missing.
	    */
	   public static boolean mkdirs(String dirStr){
		   boolean flag = false;
		   try {
			File f = new File(dirStr);
			if(!f.exists()){
				// mkdirs creates any missing parent directories as well.
				flag = f.mkdirs();
			}else{
				// An existing path is passed to FileUtils.chmodPath with mode "755" instead of
				// being created again.
				FileUtils.chmodPath("755", dirStr);
			}
			} catch (Exception e) {
				flag = false;
				Log.d(TAG, "huan_sto_mkdir:"+e.toString());
			}
		   
		   return flag;
	   }
	 
	    /**
	     * Returns number of bytes available on external storage, or on internal
	     * storage if external storage is not mounted. Returns 0 if the query fails.
	     * @param context
	     * @return number of bytes available
	     */
	    public static long getAvailableStorage(Context context) {
	        String storageDirectory = null;
	        if (isSdCardWrittenable()) {  
	            // Same choice of volume as getFileRoot, but without the suffix, so the query runs
	            // against the volume that holds the ad root.
	            storageDirectory = Environment.getExternalStorageDirectory().toString();   
	        } else { 
	            storageDirectory = context.getFilesDir().toString();   
	        }
	        try {
	            StatFs stat = new StatFs(storageDirectory);
	            // Casting to long before multiplying keeps large volumes correct: 3,000,000 blocks
	            // × 4096 bytes = 12,288,000,000, which exceeds the int range.
	            long avaliableBlocks = (long) stat.getAvailableBlocks();
	            return avaliableBlocks * stat.getBlockSize();
	        } catch (RuntimeException ex) {
	        }
	        return 0;
	    }
	    
		public static boolean checkAvailableStorage(Context context) {
	        // Exactly 10,485,760 free bytes still counts as enough.
	        if (getAvailableStorage(context) <LOW_STORAGE_THRESHOLD) {
	            return false;
	        }

	        return true;
	    }
	
	
	   /**
	     * 判断sd卡是否被挂载
	     */
	    public static boolean isSDCardPresent(){
	        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	    }
	    
	    /**
	     * 创建广告文件根目录
	     * @param context
	     * @return
	     */
	    public static boolean mkdir(Context context) throws IOException{
	    	boolean flag = false;
	        File fDir = new File(getFileRoot(context));
	        if (!fDir.exists()){
	        	// mkdir creates only the last path element, so this returns false when the parent
	        	// is missing or the directory already exists.
	        	flag =  fDir.mkdir();
	        }
	        return flag;
	        
	    }
	    
	    /**
	     * Same single-level creation as mkdir(Context) for any path; an exception is logged and
	     * yields false.
	     */
	    public static boolean mkdir(String dirStr){
	    	boolean flag = false;
	    	try {
	    	 File fDir = new File(dirStr);
		        if (!fDir.exists()){
		        	flag =  fDir.mkdir();
		        }
			} catch (Exception e) {
				flag = false;
				Log.d(TAG, "huan_sto_mkdir:"+e.toString());
			}
	        return flag;
	    }
	    
	    /**加载本地图片
     */
    public static Bitmap getLoacalBitmap(String url) {
	     try {
	          FileInputStream fis = new FileInputStream(url);
	          // decodeStream returns null when the bytes cannot be decoded, and a missing file
	          // also gives null, so callers must null-check.
	          return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
	
	          } catch (FileNotFoundException e) {
	          e.printStackTrace();
	          return null;
	          }
     }
    
    
    public static String size(long mSize) {
        String size = "";
        // Integer division selects the unit. 1,572,864 bytes gives "1.5MB", 2,047 gives "1KB"
        // because the KB branch truncates, and 1,023 gives "1023B".
        if (mSize/(1024*1024) > 0) {
            float tmpSize = (float)mSize /(float) (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            size = df.format(tmpSize) + "MB";
        } else if (mSize / 1024 > 0) {
            size = (mSize / 1024) + "KB";
        } else {
            size = mSize + "B";
        }
        return size;
    }
    
    /**
     * Deletes children before their parent, because File.delete fails on a non-empty directory.
     * Any single failure makes the result false, but deletion of the remaining entries continues.
     * A missing path returns false.
     */
    public static boolean delete(File path) {
        boolean ret = true;
        if (path.exists()) {
            if (path.isDirectory()) {
                for (File child : path.listFiles()) {
                    ret &= delete(child);
                }
                ret &= path.delete();
            }

            // Once a directory has been deleted, isFile() is false, so nothing is deleted twice.
            if (path.isFile()) {
                ret &= path.delete();
            }
            if (!ret) {
            	Log.e(null, "Delete failed;");
            }
        } else {
        	Log.e(null, "File does not exist.");
            ret = false;
        }
        return ret;
    }
    
    /**
     * For an image type the result is getFileRoot + "/" + LID + "/" + path_image + "/". Any
     * unrecognised type falls through to path_other. An exception, such as a null type, makes it
     * return "".
     */
    public static String getDir(Context context ,String type){
    	String str = "";
    	try {
    		str = getFileRoot(context)+"/"+Constants.LID+"/";
			if(type.equals(BootDownloadRunnable.AD_IMAGE)){
				str =str + BootDownloadRunnable.path_image + "/";
			}else if (type.equals(BootDownloadRunnable.AD_SOUND)) {
				str =str + BootDownloadRunnable.path_sound + "/";
			}else if (type.equals(BootDownloadRunnable.AD_VIDEO)) {
				str =str +BootDownloadRunnable.path_video + "/";
			}else{
				str =str + BootDownloadRunnable.path_other + "/";
			}
			Log.d(TAG, "huanad_str----"+str);
		} catch (Exception e) {
			str = "";
			Log.d(TAG, "huanad_mk----"+e.toString());
		}
    	
    	return str;
    }
    
    public static String[] getAdFiles(Context context , String type){
    	String str = "";
    	String[] files = null;
    	try {
    		str = getDir(context, type);
			Log.d(TAG, "huan_getadfils_--str--:"+str);
			files = getDirFilePath(str);
			Log.d(TAG, "huan_getadfils_--files--:"+files);
			// An empty array is turned into null, so null means a missing directory, a
			// non-directory or no entries.
			if(files != null && files.length > 0){
				
			}else{
				files = null;
			}
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
    	
    	return files;
    }
    
    /**
     * Returns absolute paths in the order listFiles gives them, which is not guaranteed to be
     * sorted. It returns null when the path does not exist, is not a directory or is empty.
     */
    public static String[] getDirFilePath(String dir){
    	String[] file = null;
    	
    	try {
			File f = new File(dir);
	    	int index = 0;
	    	if(f.exists()){
	    		if(f.isDirectory() && f.listFiles().length > 0){
	    			 file = new String[f.listFiles().length];
	    			for (File o : f.listFiles()) {
	    				file[index] = o.getAbsolutePath();
	    				index++;
	    			}
	    		}else{
	    			file = null;
	    		}
	    	}
		} catch (Exception e) {
			file = null;
			Log.d(TAG, e.toString());
		}
    	
    	return file;
    }
    
    
    /**
     * Same null rules as getDirFilePath, but it returns bare names rather than full paths.
     */
    public static List<String> getDirFileNames(String dir){
    	List<String> file = null;
    	try {
			File f = new File(dir);
	    	if(f.exists()){
	    		if(f.isDirectory() && f.listFiles().length > 0){
	    			 file = new ArrayList<String>();
	    			for (File o : f.listFiles()) {
	    				file.add(o.getName());
	    			}
	    		}else{
	    			file = null;
	    		}
	    	}
		} catch (Exception e) {
			file = null;
			Log.d(TAG, e.toString());
		}
    	
    	return file;
    }
    
    
    /**
     * True whenever the type's directory has at least one entry; subdirectories count as entries
     * too.
     */
    public static boolean hasADLocalmaterial(Context context ,String type){
    	boolean flag = false;
    	String[] paths = getAdFiles(context, type);
    	if(paths != null){
    		flag = true;
    	}
    	return flag;
    }
}
