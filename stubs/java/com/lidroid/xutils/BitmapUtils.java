/* Stand-in for xUtils' BitmapUtils (com.lidroid.xutils), written for this project: display()
 * downloads the image with java.net.HttpURLConnection (or reads a local file) on a worker thread,
 * decodes it with BitmapFactory and sets it into the view on the main thread, showing the
 * configured loading image meanwhile and the failed image on failure. Decoded bitmaps are kept in
 * a memory cache; downloaded bytes also go to the disk cache directory when one is given. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private final Context context;
    private final File diskCacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /** The uri each view is currently waiting for, so a recycled view ignores an older load. */
    private final Map<View, String> pending = new WeakHashMap<View, String>();

    private int loadingImageRes;
    private int loadFailedImageRes;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    public BitmapUtils(Context context) {
        // With no path this stub keeps no disk cache, while xUtils falls back to a default cache
        // directory.
        this(context, null, 0.25f);
    }

    /**
     * @param diskCachePath directory for downloaded image files, or null for none
     * @param memoryCacheSizePercent share of the VM's maximum memory for decoded bitmaps
     */
    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent) {
        this.context = context;
        this.diskCacheDir = diskCachePath == null ? null : new File(diskCachePath);
        float percent = Math.max(0.05f, Math.min(0.8f, memoryCacheSizePercent));
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() * percent);
        this.memoryCache = new LruCache<String, Bitmap>(Math.max(1, maxBytes)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return Math.max(1, value.getRowBytes() * value.getHeight());
            }
        };
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImageRes = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    /**
     * Shows the image at uri (http/https URL, file: URI or local path) in the view: the image of
     * an ImageView, the background of any other view. Call on the main thread.
     */
    public <T extends View> void display(final T container, final String uri) {
        if (container == null) {
            return;
        }
        if (uri == null || uri.length() == 0) {
            pending.remove(container);
            showResource(container, loadFailedImageRes);
            return;
        }
        Bitmap cached = memoryCache.get(uri);
        if (cached != null) {
            pending.remove(container);
            showBitmap(container, cached);
            return;
        }
        pending.put(container, uri);
        showResource(container, loadingImageRes);
        final Handler main = new Handler(Looper.getMainLooper());
        final Bitmap.Config config = bitmapConfig;
        HttpUtils.WORKERS.execute(new Runnable() {
            public void run() {
                Bitmap loaded = null;
                try {
                    byte[] bytes = load(uri);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = config;
                    loaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                } catch (IOException e) {
                    loaded = null;
                } catch (RuntimeException e) {
                    loaded = null;
                }
                final Bitmap bitmap = loaded;
                main.post(new Runnable() {
                    public void run() {
                        if (bitmap != null) {
                            memoryCache.put(uri, bitmap);
                        }
                        if (!uri.equals(pending.get(container))) {
                            return; // the view has since been given another uri
                        }
                        pending.remove(container);
                        if (bitmap != null) {
                            showBitmap(container, bitmap);
                        } else {
                            showResource(container, loadFailedImageRes);
                        }
                    }
                });
            }
        });
    }

    private byte[] load(String uri) throws IOException {
        String lower = uri.toLowerCase();
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            String path = lower.startsWith("file://") ? uri.substring("file://".length()) : uri;
            return readFile(new File(path));
        }
        File cacheFile = diskCacheDir == null ? null : new File(diskCacheDir, md5(uri));
        if (cacheFile != null && cacheFile.isFile()) {
            return readFile(cacheFile);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        byte[] bytes;
        try {
            conn.setConnectTimeout(HttpUtils.TIMEOUT_MILLIS);
            conn.setReadTimeout(HttpUtils.TIMEOUT_MILLIS);
            int status = conn.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + uri);
            }
            InputStream in = conn.getInputStream();
            try {
                bytes = HttpUtils.readAll(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        if (cacheFile != null) {
            try {
                diskCacheDir.mkdirs();
                FileOutputStream out = new FileOutputStream(cacheFile);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                cacheFile.delete(); // the disk cache is optional
            }
        }
        return bytes;
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return HttpUtils.readAll(in);
        } finally {
            in.close();
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(s.hashCode());
        }
    }

    private void showBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private void showResource(View view, int resId) {
        if (resId == 0) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }
}
