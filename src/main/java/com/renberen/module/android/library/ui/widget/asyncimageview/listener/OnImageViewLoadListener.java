package com.renberen.module.android.library.ui.widget.asyncimageview.listener;

import android.graphics.Bitmap;

import com.renberen.module.android.library.ui.widget.asyncimageview.AsyncImageView;

/**
 * Called on the main thread; every load that starts ends with either onLoadingEnded or
 * onLoadingFailed, unless the view was given another URL meanwhile.
 */
public interface OnImageViewLoadListener {

    /**
     * Called synchronously from loadImage on the caller's thread, before any background work
     * starts.
     */
    void onLoadingStarted(AsyncImageView imageView);

    /**
     * e may be any exception, including one thrown by an OnImageListener.
     */
    void onLoadingFailed(AsyncImageView imageView, Throwable e);

    void onLoadingEnded(AsyncImageView imageView, Bitmap bitmap);
}
