/*
 * Keeps media files in a media folder inside the app's files directory. It resolves paths there,
 * reads stored bytes or bitmaps, and imports an image by reading its EXIF rotation and saving a
 * rotated, downscaled JPEG copy through FileUtils2. The copy's longest side is capped relative to
 * the screen.
 */
package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;

public final class MediaUtils {


    private static File getMediaFile(Context context, String fileName) {
        if (fileName == null){
            return null;
        }
        File dir = getMediaDir(context);
        return new File(dir, fileName);
    }

    /**
     * The folder is created on demand, so every path helper can assume it exists.
     */
    private static final File getMediaDir(Context context) {
        File filesDir = context.getFilesDir();
        File mediaDir = new File(filesDir, "media");
        if (!mediaDir.exists()){
            mediaDir.mkdirs();
        }
        return mediaDir;
    }


    public static String getMediaPath(Context context) {
        File mediaDir = getMediaDir(context);
        return mediaDir.getAbsolutePath();
    }

    public static final String toMediaKey(String url) {
        return ImageLoader2.extractObjectKey(url);
    }

    /**
     * Builds the path by string joining, without the null check that getMediaFile has.
     */
    public static String getMediaFilePath(Context context, String fileName) {
        return getMediaPath(context) + File.separator + fileName;
    }

    public static byte[] readMediaBytes(Context context, String fileName) {
        return FileUtils2.readFile(getMediaFile(context, fileName));
    }

    public static boolean mediaExists(Context context, String fileName) {
        File f = getMediaFile(context, fileName);
        return f != null && f.exists();
    }
    /**
     * A missing file or a failed decode gives null.
     */
    public static Bitmap readMediaBitmap(Context context, String fileName){
        Bitmap result = null;
        try {
            byte[] b = readMediaBytes(context, fileName);
            if (b != null) {
                result = BitmapFactory.decodeByteArray(b, 0, b.length);
            }
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Maps the EXIF orientation of src to a rotation in degrees, then writes the compressed copy
     * to fileName in the media folder. Returns the copy's width and height. The array stays zeros
     * if reading EXIF throws, or if compression fails before the size is filled in.
     */
    public static int[] getScaledImageSize(Context context, String src, String fileName){
        int[] size;
        try {
            ExifInterface exifInterface = new ExifInterface(src);
            float degree;
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)){
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
            int maxSize = getScaledMaxSize(context);
            size = new int[2];
            FileUtils2.compressRotatedImage(src, getMediaFilePath(context, fileName), maxSize, degree, size);
        }
        catch (Exception e){
            size = new int[2];
        }
        return size;
    }
    /**
     * Takes the larger screen side, times 1.5, capped at 1024. For example, 720x1280 gives 1920,
     * which becomes 1024; 320x480 gives 720.
     */
    private static int getScaledMaxSize(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
        maxSize = (int)((double)maxSize * 1.5);
        return maxSize > 1024 ? 1024 : maxSize;
    }
}
