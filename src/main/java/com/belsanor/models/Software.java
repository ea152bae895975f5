/*
 * Carries a name, an install date and an id as strings, and lets them be written to and rebuilt
 * from an Android Parcel. All three fields start as empty strings. writeToParcel and the Parcel
 * constructor must list the fields in the same order: name, date, id.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Software implements Parcelable {

    private String prop_name = "";

    private String prop_install_date = "";

    private String prop_id = "";

    /**
     * Reads in writeToParcel's order, so changing either side alone would load each value into the
     * wrong field.
     */
    public Software(Parcel in) {
        prop_name = in.readString();
        prop_install_date = in.readString();
        prop_id = in.readString();
    }

    /**
     * Parameters come as id, name, date, which differs from the parcel order. An empty name leaves
     * the field at its default empty string.
     */
    public Software(String id, String prop_name, String prop_install_date) {
        this.prop_id = id;

        if (!prop_name.equals("")) {
            this.prop_name = prop_name;
        }

        this.prop_install_date = prop_install_date;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(prop_name);
        dest.writeString(prop_install_date);
        dest.writeString(prop_id);
    }

    public static final Parcelable.Creator<Software> CREATOR = new Parcelable.Creator<Software>() {
        @Override
        public Software createFromParcel(Parcel in) {
            return new Software(in);
        }

        @Override
        public Software[] newArray(int size) {
            return new Software[size];
        }
    };

    public void setProp_name(String prop_name) {
        this.prop_name = prop_name;
    }

    public String getProp_name() {
        return prop_name;
    }

    public String getProp_install_date() {
        return prop_install_date;
    }

    public void setProp_installed_date(String prop_install_date) {
        this.prop_install_date = prop_install_date;
    }

    public String getProp_id() {
        return prop_id;
    }

    public void setProp_id(String prop_id) {
        this.prop_id = prop_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
