/*
 * Static helpers for creating folders, sharing text through the system chooser, and deleting a
 * file by path.
 */
package com.calnodor.aswef.identify.utils;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public class FileUtils {

    /**
     * Creates the directory and its parents.
     *
     * @return true when the directory exists afterwards
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // mkdirs returns false when the folder already exists, so isDirectory makes that case
        // succeed too. The method still returns false when a file occupies the path.
        return dir.mkdirs() || dir.isDirectory();
    }

    /**
     * Offers the text to other apps through the system share sheet.
     */
    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    /**
     * Deletes the file if there is one; a null path does nothing.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
