/*
 * Each load method starts a new background thread that queries one MediaStore collection and posts
 * the result to the activity's UI thread. The callback always runs, with an empty list when the
 * query fails or finds nothing. scanFile and deleteFromMedia keep MediaStore entries in step with
 * files the app writes or removes.
 */
package com.calnodor.aswef.identify.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.calnodor.aswef.identify.entity.MediaModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the device's media from MediaStore, and keeps MediaStore up to date with files the app
 * writes or deletes.
 */
public class MediaLoader {

    public static void loadImages(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaModel.FLAG_IMAGE, callback);
    }

    public static void loadVideos(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaModel.FLAG_VIDEO, callback);
    }

    public static void loadAudio(Activity activity, MediaLoadCallback callback) {
        load(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaModel.FLAG_AUDIO, callback);
    }

    /**
     * Queries off the main thread, newest first, and delivers the list on the main thread.
     */
    private static void load(Activity activity, Uri uri, int flag, MediaLoadCallback callback) {
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            // Video and audio carry a duration column; images do not.
            boolean timed = flag != MediaModel.FLAG_IMAGE;
            // Column order matters: the loop reads DATA at index 0 and DURATION at index 1.
            String[] projection = timed
                    ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.DURATION}
                    : new String[]{MediaStore.MediaColumns.DATA};
            try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
                // A null cursor ends the loop at once, leaving the list empty.
                while (cursor != null && cursor.moveToNext()) {
                    String duration = timed ? formatDuration(cursor.getLong(1)) : "";
                    list.add(new MediaModel(cursor.getString(0), flag, duration));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(() -> callback.onLoaded(list));
        }).start();
    }

    /**
     * Milliseconds as mm:ss.
     */
    private static String formatDuration(long millis) {
        long seconds = millis / 1000;
        // Example: 125000 ms is 125 s, giving 02:05. Minutes are not capped, so 6000000 ms gives
        // 100:00.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Adds the file to MediaStore; a null path does nothing.
     */
    public static void scanFile(Context context, String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * Removes the file's MediaStore entry; a null path does nothing.
     */
    public static void deleteFromMedia(Context context, String path) {
        if (path != null) {
            // Deletes every row in the external files table whose DATA column equals path exactly.
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        }
    }

    public interface MediaLoadCallback {
        void onLoaded(ArrayList<MediaModel> list);
    }
}
