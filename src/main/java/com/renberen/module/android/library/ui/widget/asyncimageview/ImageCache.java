package com.renberen.module.android.library.ui.widget.asyncimageview;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.renberen.module.android.library.core.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image bytes kept per URL, in memory and in a file under the app's cache dir named by the MD5 of
 * the URL. One per process.
 */
public class ImageCache {

    private static final String TAG = ImageCache.class.getSimpleName();

    private static final String DIRECTORY_NAME = "images";

    /**
     * Bytes held in memory at most.
     */
    private static final int MEMORY_SIZE = 4 * 1024 * 1024;

    private static ImageCache instance;

    private final File directory;

    private final LruCache<String, byte[]> memoryCache = new LruCache<String, byte[]>(MEMORY_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Sizes are in bytes, so MEMORY_SIZE (4 * 1024 * 1024 = 4,194,304) caps the total
            // bytes held, not the number of entries. A single array larger than that is evicted
            // straight away.
            return value.length;
        }
    };

    private ImageCache(Context context) {
        // Only the path is set here. The directory is created on put.
        directory = new File(context.getCacheDir(), DIRECTORY_NAME);
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the cache holds no activity in memory.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null when the URL is neither in memory nor on disk. Reads the disk, so not for the main
     * thread.
     */
    public synchronized byte[] get(String url) {
        byte[] bytes = memoryCache.get(url);
        // The disk is read only when memory misses.
        final File file = bytes == null ? getFile(url) : null;
        if (file != null && file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                bytes = readAll(in);
                // Put back into memory so the next get skips the disk.
                memoryCache.put(url, bytes);
            } catch (IOException e) {
                // A failed read leaves bytes null, so the caller treats it as a miss.
                Logger.e(TAG, "Could not read the cached image of " + url, e);
            }
        }
        return bytes;
    }

    /**
     * A file that cannot be written is only logged; the bytes stay in memory.
     */
    public synchronized void put(String url, byte[] bytes) {
        memoryCache.put(url, bytes);
        // Called on every put in case the cache dir was cleared. Its result is ignored, so a
        // missing directory shows up as the write's IOException.
        directory.mkdirs();
        try (OutputStream out = new FileOutputStream(getFile(url))) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.e(TAG, "Could not cache the image of " + url, e);
        }
    }

    /**
     * Drops the URL from memory too, so the next load downloads it again.
     */
    public synchronized void removeFromDisk(String url) {
        memoryCache.remove(url);
        getFile(url).delete();
    }

    private File getFile(String url) {
        try {
            // Hashing the URL's UTF-8 bytes means the same URL always maps to the same file.
            final byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
            // Signum 1 keeps the number positive. Leading zero digits are dropped, so a name can
            // be shorter than 32 characters.
            return new File(directory, new BigInteger(1, digest).toString(16));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime has MD5.
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads to the end of the stream. The caller closes it.
        final byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
