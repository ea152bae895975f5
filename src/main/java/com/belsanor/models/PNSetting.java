/*
 * Holds one named on/off setting with an id, and passes it between Android components as a
 * Parcelable. The value is a Boolean so that null can mean unset, which isValid reports. In Parcel
 * form the value is kept as a single byte.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PNSetting implements Parcelable {
    private String id;
    private String name;
    private Boolean value;

    @Override
    public int describeContents() {
        return 0;
    }

    public PNSetting(String id, String name, Boolean value) {
        this.id =  id;
        this.name =  name;
        this.value =  value;
    }

    public PNSetting() {
    }

    public boolean isValid(){
        return value != null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the Boolean itself, which stays null until the constructor or checked sets it.
     */
    public Boolean isChecked() {
        return value;
    }

    public void checked(Boolean value) {
        this.value = value;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        // Stores true as 1 and false as 0, after id and name. The private constructor reads the
        // same three values in this order.
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static final Creator<PNSetting> CREATOR = new Creator<PNSetting>() {
        @Override
        public PNSetting createFromParcel(Parcel in) {
            return new PNSetting(in);
        }

        @Override
        public PNSetting[] newArray(int size) {
            return new PNSetting[size];
        }
    };

    private PNSetting(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        // Any nonzero byte reads back as true, so a setting rebuilt from a Parcel always has a
        // non-null value.
        this.value = in.readByte() != 0;
    }
}
