/*
 * Sends form-encoded HTTP POST requests on a pool of three daemon threads and reports each outcome
 * to an SdkAsyncHttpResponseHandler on the main looper. post encodes the parameter map and writes
 * it with a fixed length. It then collects the status, the first value of each header and the
 * body, and turns any non-2xx status or thrown error into a failure. deliver posts one onSuccess
 * or onFailure followed by onFinish, or nothing when the handler is null. The pool is static and
 * shared by all callers, and its daemon threads do not keep the process alive.
 */
package com.zy.game.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zy.game.sdk.task.SdkAsyncHttpResponseHandler;
import com.zy.game.sdk.util.SdkUrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 表单方式的 HTTP POST 请求，在后台线程执行，回调在主线程。
 */
public final class TwitterRestClient {

    private static final String TAG = "TwitterRestClient";
    private static final int TIMEOUT = 15000;

    /**
     * Three threads cap how many requests run at once; further posts wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "zy-http");
            t.setDaemon(true);
            return t;
        }
    });

    private TwitterRestClient() {
    }

    public static void post(final String url, final Map<String, String> params, final SdkAsyncHttpResponseHandler handler) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                Map<String, String> headers = new HashMap<String, String>();
                byte[] body = null;
                Throwable error = null;
                HttpURLConnection conn = null;
                try {
                    // Encoding happens inside the try, so an encoding error also reaches the
                    // handler as a failure.
                    byte[] form = encode(params).getBytes("UTF-8");
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT);
                    conn.setReadTimeout(TIMEOUT);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    // Fixed-length streaming sends form.length as Content-Length instead of
                    // buffering the body, so exactly that many bytes must be written.
                    conn.setFixedLengthStreamingMode(form.length);
                    OutputStream out = conn.getOutputStream();
                    try {
                        out.write(form);
                    } finally {
                        out.close();
                    }
                    status = conn.getResponseCode();
                    for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
                        // The status line is reported under a null key and is skipped; for a
                        // repeated header only the first value is kept.
                        if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                            headers.put(e.getKey(), e.getValue().get(0));
                        }
                    }
                    // For status 400 and above the body comes from the error stream, which can be
                    // null; a null stream becomes an empty array rather than a null body.
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? new byte[0] : readAll(in);
                    // Any status outside 200 to 299, for example 302 or 404, is reported as a
                    // failure carrying "HTTP " plus the code, while the body read above is still
                    // passed on.
                    if (status < 200 || status >= 300) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (Throwable t) {
                    // Catching Throwable turns errors thrown while connecting, writing or reading
                    // into onFailure too; status stays 0 if no response code was read.
                    error = t;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (SdkUrl.DEBUG) {
                    Log.d(TAG, "url = " + url + " params = " + params);
                    // When no body was read, the error is logged in its place.
                    Log.d(TAG, "status = " + status + " answer = " + (body == null ? error : new String(body)));
                }
                // This still runs on the pool thread; deliver moves the callback onto the main
                // looper.
                deliver(handler, status, headers, body, error);
            }
        });
    }

    // 在主线程回调
    private static void deliver(final SdkAsyncHttpResponseHandler handler, final int status, final Map<String, String> headers,
                                final byte[] body, final Throwable error) {
        if (handler == null) {
            return;
        }
        // Each result is posted to the main looper, so callbacks arrive in the order requests
        // complete, not the order they were sent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        handler.onSuccess(status, headers, body);
                    } else {
                        handler.onFailure(status, headers, body, error);
                    }
                } finally {
                    // onFinish runs in finally, so it follows even if onSuccess or onFailure
                    // throws.
                    handler.onFinish();
                }
            }
        });
    }

    /**
     * Drops entries with a null key and sends a null value as empty. Keys and values are
     * URL-encoded as UTF-8 and joined with '&' in the map's iteration order; for example a=1 and
     * b="x y" give a=1&b=x+y. A null or empty map gives an empty body.
     */
    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * Copies the stream in 4 KB chunks until end of stream and closes it even when a read fails.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
