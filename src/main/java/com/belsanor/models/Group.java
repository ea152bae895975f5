/*
 * Holds one group record bound from JSON by Jackson, with unknown keys ignored, and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move its six string
 * fields in the same fixed order. getName returns the stored name with its first character
 * upper-cased, while the stored value itself is left unchanged.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Group implements Parcelable {

    @JsonProperty("icon")
    private String mIcon;

    @JsonProperty("id")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("image_for_icon")
    private String mImageForIcon;

    @JsonProperty("group_url")
    private String mGroupUrl;

    @JsonProperty("tag_name")
    private String mTagName;

    public Group() {

    }

    /**
     * Reads the six strings in the order writeToParcel writes them; both must change together.
     */
    public Group(Parcel in) {
        mIcon = in.readString();
        mId = in.readString();
        mName = in.readString();
        mImageForIcon = in.readString();
        mGroupUrl = in.readString();
        mTagName = in.readString();
    }

    public static final Parcelable.Creator<Group> CREATOR = new
            Parcelable.Creator<Group>() {

                @Override
                public Group createFromParcel(Parcel source) {
                    return new Group(source);
                }

                @Override
                public Group[] newArray(int size) {
                    return new Group[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mIcon);
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImageForIcon);
        dest.writeString(mGroupUrl);
        dest.writeString(mTagName);
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getIcon() {
        return mIcon;
    }

    /**
     * Takes no argument and always stores "-1", replacing any id read from JSON or a parcel.
     */
    public void setId() {
        this.mId = "-1";
    }

    public String getId() {
        return mId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Upper-cases only the first character, using the default locale, and leaves the rest as
     * stored, so "printers" reads "Printers". An empty name is returned as is, and a null mName
     * throws at length().
     */
    public String getName() {
        String firstLetterUpper = mName;
        if (firstLetterUpper.length() > 0) {
            firstLetterUpper = String.valueOf(firstLetterUpper.charAt(0)).toUpperCase() + firstLetterUpper.subSequence(1, firstLetterUpper.length());
        }

        return firstLetterUpper;
    }

    public void setImageForIcon(String imageForIcon) {
        this.mImageForIcon = imageForIcon;
    }

    public String getImageForIcon() {
        return mImageForIcon;
    }

    public void setGroupUrl(String groupUrl) {
        this.mGroupUrl = groupUrl;
    }

    public String getGroupUrl() {
        return mGroupUrl;
    }

    public String getmTagName() {
        return mTagName;
    }

    public void setmTagName(String mTagName) {
        this.mTagName = mTagName;
    }
}
