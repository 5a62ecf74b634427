/*
 * Carries four string fields across Android Parcels. writeToParcel writes them in a fixed order,
 * and the private Parcel constructor reads them back in that same order through CREATOR.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class FileEntity implements Parcelable {
    private String id;
    private String vid;
    private String path;
    private String file_identifier;

    public FileEntity() {
    }

    /**
     * Must read id, vid, path, file_identifier in exactly the order writeToParcel writes them;
     * swapping two lines would put each value in the wrong field.
     */
    private FileEntity(Parcel in) {
        id = in.readString();
        vid = in.readString();
        path = in.readString();
        file_identifier = in.readString();
    }

    /**
     * Android finds a Parcelable's factory through this public static final field named CREATOR;
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<FileEntity> CREATOR = new Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel in) {
            return new FileEntity(in);
        }

        @Override
        public FileEntity[] newArray(int size) {
            return new FileEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns it as null, so unset fields
        // round-trip unchanged.
        dest.writeString(id);
        dest.writeString(vid);
        dest.writeString(path);
        dest.writeString(file_identifier);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_identifier() {
        return file_identifier;
    }

    public void setFile_identifier(String file_identifier) {
        this.file_identifier = file_identifier;
    }
}
