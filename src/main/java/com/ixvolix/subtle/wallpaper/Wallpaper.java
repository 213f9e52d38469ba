/*
 * Holds one wallpaper's fields and lets Android carry it between components in a Parcel.
 * writeToParcel and the Parcel constructor handle the same six fields in the same order, with
 * locked as one byte, so a new field must go at the same position in both. CREATOR is the entry
 * point the platform calls to rebuild single instances and arrays.
 */
package com.ixvolix.subtle.wallpaper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper of the feed. showcaseUrl is the card's thumbnail, url the full image and subtitle
 * the author.
 */
public class Wallpaper implements Parcelable {
    boolean locked;
    String title;
    String subtitle;
    String url;
    String showcaseUrl;
    int backgroundColor;

    public Wallpaper() {
    }

    protected Wallpaper(Parcel in) {
        // writeToParcel writes 1 or 0, and any nonzero byte reads back as locked.
        locked = in.readByte() != 0;
        title = in.readString();
        subtitle = in.readString();
        url = in.readString();
        showcaseUrl = in.readString();
        backgroundColor = in.readInt();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (locked ? 1 : 0));
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(url);
        dest.writeString(showcaseUrl);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };
}
