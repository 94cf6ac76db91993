/*
 * Stores and reads keyed files under the app's files directory. Objects other than strings are
 * written as UTF-8 JSON through JsonUtils and read back into typed objects, lists, sets or maps.
 * Read failures come back as null instead of exceptions. The same class also converts content and
 * file URIs to paths, deletes trees, and decodes, rotates and re-saves images as JPEG.
 */
package com.talrizo.core.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.talrizo.core.app.AppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileUtils2 {
    /**
     * A null context falls back to the app context. If that is also null, a fixed folder on
     * external storage is used so key-based calls still get a directory.
     */
    public static File getBaseDir(Context context) {
        if(context == null) {
            context = AppManager.getInstance().getAppContext();
        }
        if (context != null) return context.getFilesDir();
        else return new File(Environment.getExternalStorageDirectory(), "TalriZo/error");
    }
    /**
     * The URI is first resolved to a path by getPathFromUri, then wrapped by FileProvider under
     * the fixed authority. That authority must match the provider the app declares.
     */
    public static Uri toProviderUri(Context context, Uri uri) {
        return FileProvider.getUriForFile(context,"com.talrizo.file.provider",new File(getPathFromUri(context,uri)));
    }
    public static boolean saveBytes(final Context context, String key, byte[] data) {
        return writeFile(new File(getBaseDir(context), key), data);
    }
    /**
     * Strings are stored as raw UTF-8 bytes rather than JSON. Null, an empty collection or an
     * empty map delete the stored file instead, and the result of that delete is returned. Any
     * encoding or write error yields false.
     */
    public static boolean saveObject(Context context, String key, Object object) {
        if (object instanceof String) {
            try {
                return saveBytes(context, key, ((String)object).getBytes("UTF-8"));
            } catch (Exception e) {
            }
            return false;
        }
        File file = new File(getBaseDir(context), key);
        try {
            if(object == null || (object instanceof Collection && ((Collection)object).size() == 0) || (object instanceof Map && ((Map)object).size() == 0)) {
                return file.delete();
            }
            else {
                return writeFile(file, JsonUtils.toJson(object).getBytes("UTF-8"));
            }
        }catch (Throwable e) {
        }
        return false;
    }
    /**
     * Parent directories are created first, with errors ignored. Returns false only when opening
     * or writing throws an IOException. The stream is closed in all cases.
     */
    public static boolean writeFile(File file, byte[] data) {
        try {
            File parent = file.getParentFile();
            if (!parent.exists()) parent.mkdirs();
        } catch (Exception e) {
        }
        FileOutputStream fos = null;
        boolean result = true;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        } catch (IOException e) {
            result = false;

        } finally{
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    /*
        ******************* READ ***************
     */
    public static byte[] readBytes(Context context, String key) {
        return readFile(new File(getBaseDir(context), key));
    }

    /**
     * When the file is missing, readFile returns null and the String constructor throws; the catch
     * turns that into a null result. The typed readers below then receive null JSON and return
     * null themselves.
     */
    public static String readString(Context context, String key) {
        byte[] rb = readFile(new File(getBaseDir(context), key));
        String r = null;
        try {
            r = new String(rb, "UTF-8");
        } catch (Exception e) {
        }
        return r;
    }

    public static <T> T readObject(Context context, String key, Class<T> clz) {
        String json = readString(context, key);
        return JsonUtils.fromJson(json, clz);
    }

    public static <T> List<T> readList(Context context, String key, Class<T> clz) {
        String json = readString(context, key);
        return JsonUtils.listFromJson(json, clz);
    }

    public static <A, B> Map<A, B> readMap(Context context, String key, Class<A> aclz, Class<B> bclz) {
        String json = readString(context, key);
        return JsonUtils.mapFromJson(json, aclz, bclz);
    }

    public static <A, B> LinkedHashMap<A, B> readLinkedMap(Context context, String key, Class<A> aclz, Class<B> bclz) {
        String json = readString(context, key);
        return JsonUtils.linkedMapFromJson(json, aclz, bclz);
    }

    /**
     * Reads a map with raw List values, whose elements come back as generic JSON structures. Each
     * list is then re-serialized and parsed into a list of bclz. A missing file gives an empty
     * map, not null. If any entry fails, the entries converted so far are kept.
     */
    public static <A, B> Map<A, List<B>> readMapOfLists(Context context, String key, Class<A> aclz, Class<B> bclz) {
        Map<A, List> map = readMap(context, key, aclz, List.class);
        Map<A, List<B>> rt = new HashMap<A, List<B>>();
        if (map != null) {
            try {
                for (Map.Entry<A, List> e : map.entrySet()) {
                    rt.put(e.getKey(), JsonUtils.listFromJson(JsonUtils.toJson(e.getValue()), bclz));
                }
            } catch (Exception e) {
            }
        }
        return rt;
    }

    public static <T> Set<T> readSet(Context context, String key, Class<T> clz) {
        String json = readString(context, key);
        return JsonUtils.setFromJson(json, clz);
    }

    public static <T> LinkedHashSet<T> readLinkedSet(Context context, String key, Class<T> clz) {
        String json = readString(context, key);
        return JsonUtils.linkedSetFromJson(json, clz);
    }

    public static final <T> T readParameterized(Context context, String key, Class<T> rawType, Class<?>... subclz) {
        String json = FileUtils2.readString(context, key);
        return JsonUtils.parameterizedFromJson(json, rawType, subclz);
    }

    /*
        ******************* DELETE ***************
    */
    public static void deleteFiles(Context context, String... keys) {
        // Deletes by key under getBaseDir; with a null context it does nothing at all. Each key's
        // failure is ignored so the rest are still tried.
        if (context == null || keys == null || keys.length == 0) {
            return;
        }
        for (String key : keys) {
            try {
                File f = new File(getBaseDir(context), key);
                f.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Recursive, depth first: children are handled before their directory, so the directory's own
     * delete can succeed once it is empty. Names in excepts spare only files, never directories. A
     * directory that still holds a spared file stays, because File.delete fails on a non-empty
     * directory.
     */
    public static void deleteDirectoryExcept(File directory, List<String> excepts) {
        if (directory != null && directory.exists()) {
            if (directory.isDirectory()) {
                File[] children = directory.listFiles();
                if (children != null) {
                    for (File f : children)
                        deleteDirectoryExcept(f, excepts);
                }
                try {
                    directory.delete();
                } catch (Exception e) {
                }
            } else if (excepts != null && excepts.contains(directory.getName())) {

            } else {
                try {
                    directory.delete();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns zero or less. Running out of memory or any
     * exception gives null instead of partial data.
     */
    public static byte[] readStream(InputStream is) {
        byte[] result = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int l;
            while ((l = is.read(buffer)) > 0) {
                baos.write(buffer, 0, l);
            }
            result = baos.toByteArray();
        } catch (OutOfMemoryError e) {
            result = null;

        }catch (Exception oome){
            result = null;
        }
        return result;
    }

    /**
     * Returns null for a missing file or any read error. The stream is always closed.
     */
    public static byte[] readFile(File file) {
        byte[] b = null;
        FileInputStream fis = null;
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
                b = readStream(fis);
            } catch (IOException ioe) {
            } catch (OutOfMemoryError ome) {
            } catch (Exception oome) {
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return b;
    }

    /**
     * An existing file is deleted and recreated so the old content is gone. Returns true once
     * compress has been called, without checking its return value. A null bitmap or any exception
     * gives false.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path,
                                     CompressFormat format, int quality) {
        FileOutputStream fos = null;
        if (bitmap != null) {
            try {
                File file = new File(path);
                if (file.exists()){
                     file.delete();
                }
                if (!(file.getParentFile().exists())) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();


                fos = new FileOutputStream(file);
                bitmap.compress(format, quality, fos);
                return true;

            } catch (Exception e) {

            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        return false;
    }
    /**
     * The first decode reads only the bounds to find the longer side. The second decode subsamples
     * by that side divided by maxLength, plus one. For example, 3000 px with maxLength 1024 gives
     * 3000 / 1024 = 2, then plus one, so 3. A 1000 px image gives 0 + 1 = 1, a full-size decode.
     * Any failure, including a zero maxLength, returns null.
     */
    public static final Bitmap decodeSampledBitmap(String path, int maxLength) {
        Bitmap b = null;
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, op);

            int outLength = Math.max(op.outWidth, op.outHeight);

            int sampleSize = outLength / maxLength + 1;
            op = new BitmapFactory.Options();
            op.inJustDecodeBounds = false;
            op.inScaled = true;
            op.inSampleSize = sampleSize;
            b = BitmapFactory.decodeFile(path, op);
        } catch (Throwable t) {
        }
        return b;
    }

    /**
     * Decodes a downsampled copy of the image and rotates it unless degree is a multiple of 360.
     * When imageSize has room, the final width and height are written into it. The result is saved
     * as JPEG at quality 80. A failed decode or rotate, or any throwable, leaves the result false.
     */
    public static final boolean compressRotatedImage(String path, String output, int maxLength, float degree, int[] imageSize) {
        boolean success = false;
        try {
            Bitmap b = decodeSampledBitmap(path, maxLength);
            if(degree%360!=0) {
                Bitmap ob = b;
                b = BitmapUtil.rotate(b, degree);
                // The unrotated bitmap is recycled right away because rotate returned a new bitmap
                // and the old pixels are no longer needed.
                ob.recycle();
            }
            if(imageSize!=null && imageSize.length>=2) {
                imageSize[0] = b.getWidth();
                imageSize[1] = b.getHeight();
            }
            success = saveBitmap(b, output, CompressFormat.JPEG, 80);
        } catch (Throwable t) {
        }
        return success;
    }

    public static final String getPathFromUri(Context context, Uri uri){
        String scheme = uri.getScheme();
        String filePath;
        // Content URIs from the app's own provider are mapped by swapping the leading
        // /external_files segment for the external storage root. Other content URIs are looked up
        // through the media store's DATA column of the first row. Any failure there returns null,
        // and the cursor is always closed.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            Cursor cursor= null;
            try{
                if("com.talrizo.file.provider".equals(uri.getHost())){
                    return uri.getPath().replaceFirst("/external_files",Environment.getExternalStorageDirectory().getAbsolutePath());
                }else {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    int columnIndex;
                    cursor = context.getContentResolver().query(uri, proj, null, null, null);
                    columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    return cursor.getString(columnIndex);
                }
            }catch (Exception e){
                return null;
            }finally {
                if(cursor!=null){
                    cursor.close();
                }

            }

        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            filePath = uri.getPath();
        } else {
            // Schemes other than content and file throw instead of returning null.
            throw new InvalidParameterException("unsupport scheme:"+scheme);
        }
        return filePath;
    }

    /**
     * Null or empty paths return false without touching the file system. Errors are logged and
     * also give false.
     */
    public static final boolean fileExists(String path) {
        boolean r = false;
        if(path != null && path.length()>0) {
            try {
                File f = new File(path);
                r = f.exists();
            } catch(Exception e) {
                ViewUtil2.logError("file", e);
            }
        }
        return r;
    }
}
