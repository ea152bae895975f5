/*
 * Holds one disk record bound from JSON by Jackson, or built from string fields through the second
 * constructor, and passed between Android components as a Parcelable. The Long size fields may be
 * null and survive parcelling as null. The size getters format bytes in binary units with up to
 * two decimals. convert first snaps counts just under a standard capacity and then rounds up to a
 * whole number.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Disk implements Parcelable {

    @JsonProperty("computer_id")
    private String mComputerId;

    @JsonProperty("description")
    private String mDescription;

    @JsonProperty("file_system")
    private String mFileSystem;

    @JsonProperty("free_space")
    private Long mFreeSpace;

    @JsonProperty("id")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("size")
    private Long mSize;

    @JsonProperty("spice_version")
    private String mSpiceVersion;

    @JsonProperty("updated_on")
    private String mUpdatedOn;

    private static final long kKilobyte = 1024;
    private static final long kMegabyte = kKilobyte * 1024;
    private static final long kGigabyte = kMegabyte * 1024;
    private static final long kTerabyte = kGigabyte * 1024;

    public Disk() {
    }

    /**
     * freeSpace and size arrive as text and are parsed via parseStringToLong, so a null or
     * non-numeric string makes construction throw.
     */
    public Disk(String computerId, String description, String fileSystem, String freeSpace, String id, String name, String size, String spiceVersion, String updatedOn) {
        this.mComputerId = computerId;
        this.mDescription = description;
        this.mFileSystem = fileSystem;
        this.mFreeSpace = parseStringToLong(freeSpace);
        this.mId = id;
        this.mName = name;
        this.mSize = parseStringToLong(size);
        this.mSpiceVersion = spiceVersion;
        this.mUpdatedOn = updatedOn;
    }

    private Disk(Parcel in) {
        mComputerId = in.readString();
        mDescription = in.readString();
        mFileSystem = in.readString();
        // readValue/writeValue tag each value with its type, so a null mFreeSpace or mSize comes
        // back as null. The order must match writeToParcel.
        mFreeSpace = (Long) in.readValue(Long.class.getClassLoader());
        mId = in.readString();
        mName = in.readString();
        mSize = (Long) in.readValue(Long.class.getClassLoader());
        mSpiceVersion = in.readString();
        mUpdatedOn = in.readString();
    }

    public static final Parcelable.Creator<Disk> CREATOR = new Parcelable.Creator<Disk>() {
        @Override
        public Disk createFromParcel(Parcel source) {
            return new Disk(source);
        }

        @Override
        public Disk[] newArray(int size) {
            return new Disk[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mComputerId);
        dest.writeString(mDescription);
        dest.writeString(mFileSystem);
        dest.writeValue(mFreeSpace);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeValue(mSize);
        dest.writeString(mSpiceVersion);
        dest.writeString(mUpdatedOn);
    }

    /**
     * Trims before parsing, so " 1024 " gives 1024. A null value throws NullPointerException, and
     * text that is not a decimal long throws NumberFormatException.
     */
    Long parseStringToLong(String value) {
        return Long.parseLong(value.trim());
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getComputerId() {
        return mComputerId;
    }

    public void setComputerId(String computerId) {
        this.mComputerId = computerId;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getFileSystem() {
        return mFileSystem;
    }

    public void setFileSystem(String fileSystem) {
        this.mFileSystem = fileSystem;
    }

    public Long getFreeSpace() {
        return mFreeSpace;
    }

    /**
     * Neither snaps nor rounds up, so the exact value is shown to two decimals: 1,000,000,000
     * bytes is below kGigabyte and reads "953.67 MB".
     */
    public String getProp_free_spaceHumanSize() {
        return mFreeSpace == null ? null : humanSize(mFreeSpace, false);
    }

    public void setFreeSpace(Long freeSpace) {
        this.mFreeSpace = freeSpace;
    }

    public Long getSize() {
        return mSize;
    }

    public String getProp_sizeHumanSize() {
        return mSize == null ? null : humanSize(mSize, false);
    }

    public void setSize(Long size) {
        this.mSize = size;
    }

    public String getSpiceVersion() {
        return mSpiceVersion;
    }

    public void setSpiceVersion(String spiceVersion) {
        this.mSpiceVersion = spiceVersion;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.mUpdatedOn = updatedOn;
    }

    /**
     * Uses the same snapping loop as Device (128 MiB << i, i = 0..8, within 5% below). It then
     * formats with rounding up, so 130,000,000 bytes snaps to 134,217,728 and reads "128 MB".
     */
    public String convert(long bytes, boolean roundUp) {

        for (int i = 0; i < 9; i++) {
            long base = 128 * 1024 * 1024;
            base = base << i;
            if (bytes <= base && bytes > ((base * 95) / 100)) {
                bytes = base;
                break;
            }
        }

        return humanSize(bytes, true);
    }

    /**
     * The unit is the largest one still giving a value of at least 1. roundup chooses the
     * rounding: 1536 bytes gives "2 KB" with it and "1.5 KB" without.
     */
    String humanSize(final long bytes, boolean roundup) {
        String retValue = null;
        if (bytes < kKilobyte) {
            retValue = String.valueOf(bytes) + " bytes";
        } else if (bytes < kMegabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kKilobyte, roundup) + " KB";
        } else if (bytes < kGigabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kMegabyte, roundup) + " MB";
        } else if (bytes < kTerabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kGigabyte, roundup) + " GB";
        } else {
            retValue = roundTwoDecimals((bytes) * 1.0 / kTerabyte, roundup) + " TB";
        }
        return retValue;
    }

    /**
     * "#.##" prints at most two decimals and no trailing zeros, e.g. 1.5 prints as "1.5" and 2.0
     * as "2". With roundUp the value is raised to the next whole number first.
     */
    private String roundTwoDecimals(Double value, boolean roundUp) {

        DecimalFormat twoDForm = new DecimalFormat("#.##");

        if (roundUp) {
            return twoDForm.format(Math.ceil(value));
        } else {
            return twoDForm.format(value);
        }
    }
}
