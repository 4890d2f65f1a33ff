/*
 * Immutable value for one media file that can be passed between components as a Parcelable. Its
 * identity is the file path alone, so lists and sets of models de-duplicate by path.
 */
package com.calnodor.aswef.identify.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One media file from the device. Two models are equal when they have the same path.
 */
public class MediaModel implements Parcelable {

    /**
     * Values stored in flag. MediaLoader picks one per query, and only the non-image flags get a
     * formatted duration.
     */
    public static final int FLAG_IMAGE = 0;
    public static final int FLAG_AUDIO = 1;
    public static final int FLAG_VIDEO = 2;

    private final String path;
    private final int flag;
    private final String duration;

    /**
     * @param flag     0 image, 1 audio, 2 video
     * @param duration play time as text, e.g. "00:12"; unused for images
     */
    public MediaModel(String path, int flag, String duration) {
        this.path = path;
        this.flag = flag;
        this.duration = duration;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (path, flag, duration).
     * Changing one order without the other mixes up the values.
     */
    protected MediaModel(Parcel in) {
        path = in.readString();
        flag = in.readInt();
        duration = in.readString();
    }

    public String getPath() {
        return path;
    }

    public int getFlag() {
        return flag;
    }

    public String getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // flag and duration are ignored: an audio model and a video model with the same path are
        // equal, and two null paths are equal too.
        return o instanceof MediaModel && Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the path only, matching equals; a null path hashes to 0.
        return Objects.hashCode(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(flag);
        dest.writeString(duration);
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };
}
