/*
 * Parcelable Jackson model of a department, which can travel in an Intent or Bundle as a Parcel
 * after parsing.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A department of people, with its avatar and the number of people in it. Unknown JSON keys are
 * ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Department implements Parcelable {

    @JsonProperty("name")
    private String mName;

    /**
     * A path relative to the server root, like User's avatar_path.
     */
    @JsonProperty("avatar_path")
    private String mAvatarPath;

    /**
     * Stays 0 when the JSON has no total key, as an int cannot be null.
     */
    @JsonProperty("total")
    private int mTotal;

    /**
     * Used by Jackson, which then sets the annotated private fields directly.
     */
    public Department() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private Department(Parcel in) {
        mName = in.readString();
        mAvatarPath = in.readString();
        mTotal = in.readInt();
    }

    /**
     * The field order here must match the private constructor, or values land in the wrong fields
     * when read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAvatarPath);
        dest.writeInt(mTotal);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Found by name when Android rebuilds a Department or an array of them from a Parcel.
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    public String getName() {
        return mName;
    }

    public String getAvatarPath() {
        return mAvatarPath;
    }

    public int getTotal() {
        return mTotal;
    }
}
