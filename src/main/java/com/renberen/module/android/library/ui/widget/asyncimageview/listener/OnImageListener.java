package com.renberen.module.android.library.ui.widget.asyncimageview.listener;

/**
 * Lets the owner of an AsyncImageView keep image bytes itself; both are called off the main thread.
 */
public interface OnImageListener {

    /**
     * Gets the bytes that were downloaded for the id.
     */
    void onSaveImage(long id, byte[] bytes);

    /**
     * Null when the owner has no bytes for the id, so the cache or the URL is used.
     */
    byte[] getImageData(long id);
}
