/*
 * Holds UploadFileEntity, a Parcelable record of a file path, a type string and an index, so it
 * can be passed through intents or bundles.
 */
package com.drabetro.cloud.activities.broken;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsBrokeEditActivity {

    public static class UploadFileEntity implements Parcelable {
        private String path;
        private String type;
        private int index;

        public UploadFileEntity(String path, String type, int index) {
            this.path = path;
            this.type = type;
            this.index = index;
        }

        public String getPath() {
            return path;
        }

        public String getType() {
            return type;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the reads in createFromParcel, so a change to one side
            // needs the same change to the other.
            dest.writeString(path);
            dest.writeString(type);
            dest.writeInt(index);
        }

        public static final Creator<UploadFileEntity> CREATOR = new Creator<UploadFileEntity>() {
            @Override
            public UploadFileEntity createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so the two strings and the int are read
                // in the order they were written.
                return new UploadFileEntity(source.readString(), source.readString(), source.readInt());
            }

            @Override
            public UploadFileEntity[] newArray(int size) {
                return new UploadFileEntity[size];
            }
        };
    }
}
