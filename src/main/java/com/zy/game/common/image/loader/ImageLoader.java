/*
 * Loads bitmaps from URLs through a fluent builder: with creates a fresh loader, load, placeholder
 * and error set its fields, and into or fetch starts the work. Downloads run on two shared daemon
 * threads, and successful results go into a static map keyed by URL, guarded by synchronizing on
 * that map. into shows the placeholder, uses the cache when it can, and otherwise posts the result
 * to the main looper. There it is applied only if the view's tag still holds that URL.
 */
package com.zy.game.common.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 简单的图片加载：后台下载，内存缓存，主线程设置到 ImageView。
 */
public final class ImageLoader {

    private static final int TIMEOUT = 15000;
    // 内存缓存，按 url
    private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "zy-image");
            t.setDaemon(true);
            return t;
        }
    });

    private String url;
    private int placeholderId;
    private int errorId;

    private ImageLoader() {
    }

    /**
     * The context is not used; each call returns a separate loader, so settings never carry over
     * between loads.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader placeholder(int resId) {
        this.placeholderId = resId;
        return this;
    }

    public ImageLoader error(int resId) {
        this.errorId = resId;
        return this;
    }

    /**
     * This touches the view directly, so it must be called on the main thread, as Android views
     * require.
     */
    public void into(final ImageView imageView) {
        // 记录当前请求的 url，避免先前未完成的下载覆盖新图
        imageView.setTag(url);
        if (placeholderId != 0) {
            imageView.setImageResource(placeholderId);
        }
        // An empty or null URL stops after the placeholder, but the tag was already updated, so
        // any earlier download for this view is discarded when it finishes.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cached(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The URL and error id are copied into finals, so the background task uses the values from
        // this call even if the loader is changed later.
        final String requestUrl = url;
        final int errorRes = errorId;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(requestUrl);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view has since been given another URL, as with a recycled list
                        // row, the stale bitmap is dropped here; download has still cached it.
                        if (!requestUrl.equals(imageView.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        } else if (errorRes != 0) {
                            imageView.setImageResource(errorRes);
                        }
                    }
                });
            }
        });
    }

    // 只下载到缓存
    public void fetch() {
        if (TextUtils.isEmpty(url) || cached(url) != null) {
            return;
        }
        final String requestUrl = url;
        // The bitmap is not delivered anywhere; a later into with the same URL finds it in the
        // cache.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                download(requestUrl);
            }
        });
    }

    private static Bitmap cached(String url) {
        synchronized (CACHE) {
            return CACHE.get(url);
        }
    }

    // 下载并放入缓存，失败返回 null
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Integer division maps 200 to 299 to 2, so any other status, for example 304 or 404,
            // gives null.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap;
            try {
                // decodeStream returns null for data that is not an image; such results are not
                // cached, so the next request downloads again.
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (bitmap != null) {
                synchronized (CACHE) {
                    // If two downloads of one URL run at once, both put their result and the later
                    // one replaces the earlier.
                    CACHE.put(url, bitmap);
                }
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
