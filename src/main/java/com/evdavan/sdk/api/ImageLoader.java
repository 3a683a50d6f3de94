package com.evdavan.sdk.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Shows images from the network in ImageViews (avatars, tip icons): fetched off the main thread
 * with RequestSender, kept in a small memory cache, and set only if the view still waits for
 * that address.
 */
public class ImageLoader {

    /** Told how much of a download has arrived (total -1 when unknown). */
    public interface ProgressListener {
        void onProgress(long current, long total);
    }

    private static ImageLoader instance;

    private final RequestSender sender;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

    private ImageLoader(Context context) {
        sender = new RequestSender(context);
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void displayImage(final ImageView view, final String url) {
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = sender.executeBytes(new HttpRequest(null, url, HttpRequest.GET, null));
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
