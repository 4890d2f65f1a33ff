/*
 * Small file helpers: a timestamp for unique names, a PNG writer that returns the saved path, and
 * a base64-to-Bitmap decoder.
 */
package com.calnodor.aswef.identify.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import com.calnodor.aswef.identify.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File names from the clock, saving bitmaps, decoding base64 pictures.
 */
public class FileNameUtils {

    /**
     * The current time as yyyyMMdd_HHmmss_SSS, for unique file names.
     */
    public static String getTimeString() {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe, and
        // Locale.US keeps the digits ASCII. Two calls within the same millisecond return the same
        // string.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Saves the bitmap as PNG in the app's pictures folder (App.getPicturePath(), or the app's own
     * external pictures folder when that one can't be created). Call it off the main thread.
     *
     * @return the file path, or null when saving failed
     */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File dir = new File(App.getContext().getPicturePath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            // Falls back only when the folder neither exists nor can be created.
            // getExternalFilesDir may return null when shared storage is unavailable, and the next
            // check turns that into a null result.
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        if (dir == null || bitmap == null) {
            return null;
        }
        File file = new File(dir, "IMG_" + getTimeString() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for lossless PNG; a false return means the bitmap
            // could not be encoded.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getPath();
    }

    /**
     * Decodes a base64 encoded picture; null when the text is no picture.
     */
    public static Bitmap decodeBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not an image format it knows.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
