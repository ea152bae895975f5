/*
 * Holds a community notice's message, button link and valid flag, starting from a default message,
 * an empty link and false until setters replace them. writeToParcel and the private Parcel
 * constructor form a matched pair, and the Creator rebuilds instances through that constructor.
 */
package com.belsanor.models.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunitySetting {

    private String message = "Community push notifications were moved to the new Belsanor Community app";
    private String buttonLink = "";
    private boolean valid = false;

    public CommunitySetting() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public void setButtonLink(String buttonLink) {
        this.buttonLink = buttonLink;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written as message, buttonLink, then valid as a single byte of 1 or 0; the Parcel
     * constructor must read them back in this same order, and it treats any nonzero byte as true.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(buttonLink);
        dest.writeByte((byte) (valid ? 1 : 0));
    }

    private CommunitySetting(Parcel in) {
        message = in.readString();
        buttonLink = in.readString();
        valid = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CommunitySetting> CREATOR = new Parcelable.Creator<CommunitySetting>() {
        @Override
        public CommunitySetting createFromParcel(Parcel in) {
            return new CommunitySetting(in);
        }

        @Override
        public CommunitySetting[] newArray(int size) {
            return new CommunitySetting[size];
        }
    };
}
