// Stand-in for the file picker library's MediaFile: the chosen file's path, uri and size.
package com.jaiselrahman.filepicker.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This stub keeps just path, uri and size; the library's MediaFile also has a name and a mime
 * type.
 */
public class MediaFile implements Parcelable {
    private final String path;
    private final Uri uri;
    private final long size;

    public MediaFile(String path, Uri uri, long size) {
        this.path = path;
        this.uri = uri;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public long getSize() {
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeLong(size);
    }

    public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {
        @Override
        public MediaFile createFromParcel(Parcel in) {
            return new MediaFile(in.readString(), in.readParcelable(Uri.class.getClassLoader()), in.readLong());
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
