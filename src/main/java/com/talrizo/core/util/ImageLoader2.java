package com.talrizo.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.talrizo.core.bean.ServerConfig;
import com.talrizo.core.cache.ValueCallback;
import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.thread.MainThread;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Image URLs on the current server's image host, and loading through Picasso.
 */
public class ImageLoader2 {

    private static LruCache memoryCache;

    /** Whether the app's Picasso was offered as the singleton, so that it is built once. */
    private static boolean installTried;

    /** Picasso holds targets weakly; these are held until their load ends. */
    private static final Set<Target> pendingTargets = Collections.synchronizedSet(new HashSet<Target>());

    /**
     * The app's Picasso, with a memory cache this class can clear. Installed on first use; if
     * Picasso was already set up elsewhere, that instance is used and its cache is left alone.
     */
    private static synchronized Picasso picasso(Context context) {
        if (!installTried) {
            installTried = true;
            Context app = context.getApplicationContext();
            LruCache cache = new LruCache(app);
            Picasso built = new Picasso.Builder(app).memoryCache(cache).build();
            try {
                Picasso.setSingletonInstance(built);
                memoryCache = cache;
            } catch (IllegalStateException alreadySet) {
                built.shutdown();
            }
        }
        return Picasso.with(context);
    }

    /**
     * A full URL or file path is kept; an object key becomes a URL on the image host. A numeric
     * size asks the host for an image of that width. Null or empty gives "".
     */
    public static String buildImageUrl(String url, String size) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file") || url.startsWith("/")) {
            return url;
        }
        ServerConfig server = ServerConfigManager.getInstance().getCurrentServer();
        String host = server != null ? server.getImageHost() : null;
        String result = (host != null ? host : "") + "/" + url;
        if (size != null && size.length() > 0 && TextUtils.isDigitsOnly(size)) {
            result += "?imageView2/2/w/" + size;
        }
        return result;
    }

    /**
     * The object key of an image URL: its path without the leading slash and without a query.
     * A bare key is returned without its query.
     */
    public static String extractObjectKey(String url) {
        if (url == null) {
            return null;
        }
        String key = url;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            String path = Uri.parse(url).getPath();
            key = path != null ? path : "";
        }
        int q = key.indexOf('?');
        if (q >= 0) {
            key = key.substring(0, q);
        }
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        return key;
    }

    /** Fetches the image into the caches. */
    public static void loadImage(Context context, String url) {
        String full = buildImageUrl(url, "");
        if (full.length() > 0) {
            picasso(context).load(full).fetch();
        }
    }

    /** Loads the image and hands the bitmap to the callback on the main thread, once it has it. */
    public static void loadImage(final Context context, String url, final ValueCallback<Bitmap> callback) {
        final String full = buildImageUrl(url, "");
        if (full.length() == 0) {
            return;
        }
        final Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                if (callback != null) {
                    callback.accept(bitmap);
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        pendingTargets.add(target);
        // Picasso takes targets on the main thread only.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                picasso(context).load(full).into(target);
            }
        });
    }

    public static void clearImageMemory(Context context) {
        picasso(context);
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }
}
