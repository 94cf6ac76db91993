package tv.huan.ad.util;

import android.content.Context;

import java.io.File;

public class FileUtils {
	private static final String TAG = "FileUtils";

	/**
	 * Folder of the boot ad material (it holds only the current and the temporary download).
	 */
	public static String getDir(Context context) {
		File dir = new File(context.getFilesDir(), "huan_boot_ad");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Deletes a file or a folder with everything in it.
	 */
	public static boolean deleteDirectory(String path) {
		if (path == null) {
			return false;
		}
		return delete(new File(path));
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		// Only a regular file is deleted; a folder path returns false and the folder stays.
		return file.isFile() && file.delete();
	}

	/**
	 * Replaces the folder newPath by oldPath (the finished temporary download).
	 */
	public static boolean renameToNewFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (!oldFile.exists()) {
			return false;
		}
		File newFile = new File(newPath);
		if (newFile.exists()) {
			delete(newFile);
		}
		// When this rename fails, the folder at newPath has already been deleted above.
		return oldFile.renameTo(newFile);
	}

	public static void chmodPath(String mode, String path) {
		try {
			// waitFor makes the mode apply before this returns; failures are only logged.
			Runtime.getRuntime().exec(new String[]{"chmod", mode, path}).waitFor();
		} catch (Exception e) {
			Log.d(TAG, "chmod " + path + ": " + e);
		}
	}

	private static boolean delete(File file) {
		boolean ret = true;
		// listFiles gives null for a plain file or an unreadable folder, so this also deletes
		// single files.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				ret &= delete(child);
			}
		}
		// Children go first because File.delete fails on a non-empty folder. One failed child
		// makes the result false, but the rest are still tried.
		return file.delete() && ret;
	}
}
