/*
 * Reads, writes and deletes files by name in the app's private files directory. Errors are logged,
 * not thrown. readByte returns null on failure, read returns the text read so far (empty if
 * nothing was read), and the write methods return nothing either way.
 */
package com.renberen.module.android.library.core.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class FileUtils {

    public static byte[] readByte(Context context, String fileName) {

        try (InputStream is = context.openFileInput(fileName)) {

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // Copies in 1024-byte chunks until read returns -1, so the whole file ends up in
            // memory.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, length);
            }

            return outStream.toByteArray();

        } catch (Resources.NotFoundException e) {

            Log.e(FileUtils.class.getSimpleName(), "Could not find file!", e);

        } catch (IOException e) {

            Log.e(FileUtils.class.getSimpleName(), e.getMessage());

            return null;

        }

        return null;
    }

    public static String read(Context context, String fileName) {

        String fileContents = "";

        try (InputStream is = context.openFileInput(fileName)) {

            // The buffer is sized by available(). Each chunk read is decoded with the platform
            // default charset and appended to the result.
            byte[] buffer = new byte[is.available()];
            int length;

            while ((length = is.read(buffer)) > 0) {
                String section = new String(buffer, 0, length);
                fileContents = fileContents + section;
            }

        } catch (Resources.NotFoundException e) {

            Log.e(FileUtils.class.getSimpleName(), "Could not find file!", e);

        } catch (IOException e) {

            Log.e(FileUtils.class.getSimpleName(), e.getMessage());

        }

        return fileContents;
    }

    public static void write(Context context, String fileName, byte[] bytes) {
        // MODE_PRIVATE replaces any existing file of that name and keeps it readable only by this
        // app.
        try (OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            os.write(bytes);
            os.flush();

        } catch (FileNotFoundException e) {

            Log.e(FileUtils.class.getSimpleName(), "Could not find file!", e);

        } catch (IOException e) {

            Log.e(FileUtils.class.getSimpleName(), e.getMessage());

        }
    }

    public static void write(Context context, String fileName, String content) {
        try (OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            // Encodes with the platform default charset, the same charset read uses to decode.
            os.write(content.getBytes());
            os.flush();

        } catch (FileNotFoundException e) {

            Log.e(FileUtils.class.getSimpleName(), "Could not find file!", e);

        } catch (IOException e) {

            Log.e(FileUtils.class.getSimpleName(), e.getMessage());

        }
    }

    public static boolean delete(Context context, String fileName) {
        // Resolves the name in getFilesDir, the directory that openFileInput and openFileOutput
        // use. Returns false when the file is absent or cannot be deleted.
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
