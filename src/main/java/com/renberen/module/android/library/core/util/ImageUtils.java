/*
 * Decodes bitmaps from streams, byte arrays and resources, and encodes them as PNG bytes. It also
 * scales and center-crops bitmaps and wraps a cropped bitmap in a circular drawable. The resize
 * methods recycle the source bitmap whenever a new one is made, so callers must use only the
 * returned bitmap afterwards.
 */
package com.renberen.module.android.library.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Get bitmap
     */

    public static Bitmap getImage(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * The BitmapFactory decoders return null when the data can't be decoded. A null array here
     * throws on data.length.
     */
    public static Bitmap getImage(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap getImage(Context context, int source) {
        return BitmapFactory.decodeResource(context.getResources(), source);
    }

    /**
     * Get byte
     */

    public static byte[] getByte(Context context, int source) {
        return getByte(BitmapFactory.decodeResource(context.getResources(), source));
    }

    public static byte[] getByte(InputStream inputStream) {
        return getByte(BitmapFactory.decodeStream(inputStream));
    }

    public static byte[] getByte(Bitmap source) {
        // A null bitmap, such as a failed decode in the two methods above, gives null instead of
        // bytes. PNG is lossless, so the quality value of 100 has no effect.
        if (source != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        }
        return null;
    }

    /**
     * Resize
     */
    public static Bitmap resizeFitWidth(Bitmap target, int targetSize) {
        // Scales so the height becomes targetSize while keeping the aspect ratio. For example, a
        // 400x200 bitmap with targetSize 100 gives ratio 0.5 and a 200x100 result.
        float ratio = (float) targetSize / target.getHeight();
        int targetWidth = Math.round(target.getWidth() * ratio);
        Bitmap result = Bitmap.createScaledBitmap(target, targetWidth, targetSize, true);
        // createScaledBitmap can return the source itself when the size is unchanged; that bitmap
        // must not be recycled.
        if (result != target) target.recycle();
        return result;
    }

    public static Bitmap resizeFitHeight(Bitmap target, int targetSize) {
        // Scales so the width becomes targetSize while keeping the aspect ratio. For example, a
        // 400x200 bitmap with targetSize 100 gives ratio 0.25 and a 100x50 result.
        float ratio = (float) targetSize / target.getWidth();
        int targetHeight = Math.round(target.getHeight() * ratio);
        Bitmap result = Bitmap.createScaledBitmap(target, targetSize, targetHeight, true);
        if (result != target) target.recycle();
        return result;
    }

    public static Bitmap resize(Bitmap target, int width, int height) {
        Bitmap result = Bitmap.createScaledBitmap(target, width, height, true);
        if (result != target) target.recycle();
        return result;
    }

    /**
     * Cropping
     */

    public static Bitmap cropCenter(Bitmap target) {

        int dimen = target.getWidth(), x = 0, y = 0;

        // Crops a centered square whose side is the shorter edge, capped at 1024. For example, a
        // 2000x1500 bitmap gives side 1024 at x 488, y 238. A square at most 1024 wide is kept
        // whole at 0,0.
        if (target.getWidth() != target.getHeight() || target.getWidth() > 1024) {

            dimen = target.getWidth() < target.getHeight() ? target.getWidth() : target.getHeight();
            dimen = dimen > 1024 ? 1024 : dimen;

            x = (target.getWidth() - dimen) / 2;
            y = (target.getHeight() - dimen) / 2;
        }

        return Bitmap.createBitmap(target, x, y, dimen, dimen);
    }

    /**
     * Make drawable
     */
    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context, Bitmap bitmap) {
        return getRoundedBitmapDrawable(context, bitmap, 0);
    }

    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context, Bitmap bitmap, int radius) {

        Bitmap result = cropCenter(bitmap);

        RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), result);

        // A corner radius of half the square's width makes the drawable a circle.
        drawable.setCornerRadius(result.getWidth() / 2);

        return drawable;
    }
}
