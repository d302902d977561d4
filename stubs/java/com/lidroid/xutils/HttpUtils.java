/* Stand-in for xUtils' HttpUtils (com.lidroid.xutils), written for this project: send() makes the
 * request with java.net.HttpURLConnection on a worker thread and reports to the callback on the
 * main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    static final int TIMEOUT_MILLIS = 15 * 1000;

    /** Worker threads for all requests; daemon threads so they never keep the process alive. */
    static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-stand-in-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Sends the request. The params are the form body (the URL may already carry a query string);
     * params may be null. onStart runs first, then onSuccess with the body for a 2xx status, or
     * onFailure otherwise, all on the main thread. callBack may be null: then the request is sent
     * and its answer dropped.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, RequestCallBack<String> requestCallBack) {
        final RequestCallBack<String> callBack = requestCallBack != null ? requestCallBack
                : new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    public void onFailure(HttpException error, String msg) {
                    }
                };
        final Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            main.post(new Runnable() {
                public void run() {
                    callBack.onStart();
                }
            });
        }
        // Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this
        // returns nothing.
        WORKERS.execute(new Runnable() {
            public void run() {
                try {
                    final String body = execute(method, url, params);
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
    }

    private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        String form = params == null ? "" : params.toFormString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method.name());
            byte[] bytes = form.getBytes("UTF-8");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                String reason = conn.getResponseMessage();
                throw new HttpException(reason == null ? "HTTP " + status : reason);
            }
            InputStream in = conn.getInputStream();
            try {
                return new String(readAll(in), charsetOf(conn.getContentType()));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        } catch (RuntimeException e) {
            // e.g. a malformed URL that the URL class rejects late
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    String cs = part.substring("charset=".length()).replace("\"", "").trim();
                    if (cs.length() > 0 && java.nio.charset.Charset.isSupported(cs)) {
                        return cs;
                    }
                }
            }
        }
        return "UTF-8";
    }
}
