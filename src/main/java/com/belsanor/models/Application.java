/*
 * Parcelable holder for an application title plus new and old attribute strings, where the literal
 * text "null" counts as absent and leaves the field at its empty-string default. The constructor
 * and setters apply that filter; the parcel path copies the values exactly as written.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Application implements Parcelable {

    private String title_application = "";
    /**
     * Empty defaults mean the getters return "" rather than null when no value was given or "null"
     * was passed.
     */
    private String new_atrribute = "";
    private String old_atrribute  = "";

    public Application(String title_application) {
        this.title_application = title_application;
    }

    /**
     * Both attribute arguments must be non-null, since equals is called on them; passing "null"
     * keeps the field at "".
     */
    public Application(String title_application, String new_atrribute, String old_atrribute) {
        this.title_application = title_application;
        if(!new_atrribute.equals("null"))
            this.new_atrribute = new_atrribute;

        if(!old_atrribute.equals("null"))
            this.old_atrribute = old_atrribute;

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor, which reads the three
        // strings in the same sequence.
        dest.writeString(this.title_application);
        dest.writeString(this.new_atrribute);
        dest.writeString(this.old_atrribute);
    }

    private Application(Parcel in){
        this.title_application = in.readString();
        this.new_atrribute = in.readString();
        this.old_atrribute = in.readString();
    }

    public static final Parcelable.Creator<Application> CREATOR = new Parcelable.Creator<Application>() {
        public Application createFromParcel(Parcel in) {
            return new Application(in);
        }

        public Application[] newArray(int size) {
            return new Application[size];
        }
    };

    public String getTitle_application() {
        return title_application;
    }

    public void setTitle_application(String title_application) {
        this.title_application = title_application;
    }

    public String getNew_atrribute() {
        return new_atrribute;
    }

    /**
     * Passing "null" leaves the previous value in place instead of clearing it.
     */
    public void setNew_atrribute(String new_atrribute) {
        if(!new_atrribute.equals("null"))
            this.new_atrribute = new_atrribute;
    }

    public String getOld_atrribute() {
        return old_atrribute;
    }

    public void setOld_atrribute(String old_atrribute) {
        if(!old_atrribute.equals("null"))
            this.old_atrribute = old_atrribute;

    }
}
