// Stand-in for the file picker library's Configurations: which files the picker lists (by suffix, optionally skipping empty files).
package com.jaiselrahman.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {
    private final String[] suffixes;
    private final boolean skipZeroSizeFiles;

    private Configurations(String[] suffixes, boolean skipZeroSizeFiles) {
        this.suffixes = suffixes;
        this.skipZeroSizeFiles = skipZeroSizeFiles;
    }

    public String[] getSuffixes() {
        return suffixes;
    }

    public boolean isSkipZeroSizeFiles() {
        return skipZeroSizeFiles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(suffixes);
        dest.writeInt(skipZeroSizeFiles ? 1 : 0);
    }

    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in.createStringArray(), in.readInt() == 1);
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    public static class Builder {
        private String[] suffixes;
        private boolean skipZeroSizeFiles;

        // The picker lists only the app's own folder, which needs no permission.
        public Builder setCheckPermission(boolean checkPermission) {
            return this;
        }

        // Images, videos and other files are told apart by the suffixes alone.
        public Builder setShowImages(boolean showImages) {
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            return this;
        }

        public Builder setShowFiles(boolean showFiles) {
            return this;
        }

        public Builder setSuffixes(String... suffixes) {
            this.suffixes = suffixes;
            return this;
        }

        // One tap returns one file, which every maximum allows.
        public Builder setMaxSelection(int maxSelection) {
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            this.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        public Configurations build() {
            return new Configurations(suffixes, skipZeroSizeFiles);
        }
    }
}
