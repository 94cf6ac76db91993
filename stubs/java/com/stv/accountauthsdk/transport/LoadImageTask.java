// Stand-in for the image loader of LeTV's account auth SDK (com.stv.accountauthsdk): fetches an
// image URL into a file of the app's cache, named by the key, and decodes it.
package com.stv.accountauthsdk.transport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class LoadImageTask extends AsyncTask<Void, Void, Drawable> {

    public interface LoadImageCallback {
        /** image is null when it could not be loaded. */
        void onImageLoaded(String key, Drawable image, String fileName);
    }

    private final Context context;
    private final String key;
    private final String url;
    private final LoadImageCallback callback;
    private final File file;

    public LoadImageTask(Context context, String key, String url, LoadImageCallback callback) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.url = url;
        this.callback = callback;
        this.file = new File(context.getCacheDir(), key);
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        try {
            InputStream in = new URL(url).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable image) {
        callback.onImageLoaded(key, image, image == null ? null : file.getPath());
    }
}
