/*
 * Loads an image for a view on a shared background pool and shows it on the main thread. loadImage
 * records the URL, clears the view and queues a task that tries the owner's bytes, then
 * ImageCache, then a download; downloaded bytes are written to both cache and owner. The task
 * hands its bitmap or error to deliver, which posts to the main thread and drops the result if the
 * view has been given another URL.
 */
package com.renberen.module.android.library.ui.widget.asyncimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.renberen.module.android.library.core.util.ImageUtils;
import com.renberen.module.android.library.ui.widget.asyncimageview.listener.OnImageListener;
import com.renberen.module.android.library.ui.widget.asyncimageview.listener.OnImageViewLoadListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image off the main thread: from the OnImageListener, else from
 * ImageCache, else from the URL. Only the last URL asked for is shown.
 */
public class AsyncImageView extends AppCompatImageView {

    /**
     * Fifteen seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * Shared by every instance, so at most three images load at once and the rest wait in the
     * pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Lets background tasks post their results to the main thread, where the view may be changed.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private OnImageViewLoadListener onImageViewLoadListener;
    private OnImageListener onImageListener;

    /**
     * The URL of the last loadImage call; results for other URLs are dropped.
     */
    private String mUrl;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnImageViewLoadListener(OnImageViewLoadListener onImageViewLoadListener) {
        this.onImageViewLoadListener = onImageViewLoadListener;
    }

    public void setOnImageListener(OnImageListener onImageListener) {
        this.onImageListener = onImageListener;
    }

    /**
     * Clears the current image and loads the URL's; the listeners set at this call are the ones
     * used for it.
     */
    public void loadImage(final long id, final String url) {
        // Set before the task is queued, so a result from an earlier call for a different URL is
        // dropped by deliver.
        mUrl = url;
        // Cleared so the previous image does not stay visible while the new one loads.
        setImageDrawable(null);
        // Captured now, so the task keeps using this listener even if setOnImageListener is called
        // during the load.
        final OnImageListener imageListener = onImageListener;
        final ImageCache cache = ImageCache.getInstance(getContext());
        if (onImageViewLoadListener != null) {
            onImageViewLoadListener.onLoadingStarted(this);
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Owner's bytes first, then the cache; only a miss in both leads to a
                    // download.
                    byte[] bytes = imageListener != null ? imageListener.getImageData(id) : null;
                    if (bytes == null) {
                        bytes = cache.get(url);
                    }
                    if (bytes == null) {
                        bytes = download(url);
                        // Only downloaded bytes are written to the cache and passed to
                        // onSaveImage; bytes that came from the owner or the cache are not stored
                        // again.
                        cache.put(url, bytes);
                        if (imageListener != null) {
                            imageListener.onSaveImage(id, bytes);
                        }
                    }
                    final Bitmap bitmap = ImageUtils.getImage(bytes);
                    if (bitmap == null) {
                        // A null bitmap from ImageUtils.getImage is turned into an exception so it
                        // reaches onLoadingFailed.
                        throw new IOException("Could not decode the image of " + url);
                    }
                    deliver(url, bitmap, null);
                } catch (Exception e) {
                    deliver(url, null, e);
                }
            }
        });
    }

    /**
     * Shows the result on the main thread if the view still wants this URL.
     */
    private void deliver(final String url, final Bitmap bitmap, final Throwable error) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // TextUtils.equals also treats two nulls as equal. For example, after loadImage(a)
                // and then loadImage(b), the result for a arrives while mUrl is b and is dropped
                // without any callback.
                if (!TextUtils.equals(url, mUrl)) {
                    return;
                }
                if (bitmap != null) {
                    setImageBitmap(bitmap);
                    if (onImageViewLoadListener != null) {
                        onImageViewLoadListener.onLoadingEnded(AsyncImageView.this, bitmap);
                    }
                } else if (onImageViewLoadListener != null) {
                    onImageViewLoadListener.onLoadingFailed(AsyncImageView.this, error);
                }
            }
        });
    }

    private static byte[] download(String url) throws IOException {
        // The cast holds for http and https URLs; any other scheme throws ClassCastException,
        // which the task's catch turns into a failure.
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            try (InputStream in = connection.getInputStream()) {
                return ImageCache.readAll(in);
            }
        } finally {
            // Disconnects whether reading succeeded or threw.
            connection.disconnect();
        }
    }
}
