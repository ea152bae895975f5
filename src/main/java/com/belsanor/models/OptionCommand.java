/*
 * Holds a command string, an example string and an int parameters flag, and passes them between
 * Android components as a Parcelable. The constructors set the fields either directly or, through
 * readFromParcel, from a Parcel in the same order that writeToParcel writes them.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionCommand implements Parcelable {
    private String command = "";
    private String example = "";
    /**
     * Kept as an int and readable only through getHasParameters. The no-argument constructor
     * leaves it at 0.
     */
    private int hasParameters;

    public OptionCommand() {
        command = "";
        example = "";
    }

    public OptionCommand(Parcel p) {
        readFromParcel(p);
    }

    /**
     * Example starts as an empty string rather than null.
     */
    public OptionCommand (String command, int hasParameters) {
        this.command = command;
        this.example = "";
        this.hasParameters = hasParameters;
    }

    public OptionCommand(String command, String example, int hasParameters) {
        this.command = command;
        this.example = example;
        this.hasParameters = hasParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(command);
        dest.writeString(example);
        dest.writeInt(hasParameters);
    }

    /**
     * Must read command, example, then the int, mirroring writeToParcel. A string written as null
     * comes back as null, replacing the empty-string defaults.
     */
    private void readFromParcel(Parcel in) {
        this.command = in.readString();
        this.example = in.readString();
        this.hasParameters = in.readInt();
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }


    public static final Parcelable.Creator<OptionCommand> CREATOR = new Parcelable.Creator<OptionCommand> () {
        @Override
        public OptionCommand createFromParcel(Parcel p) {
            return new OptionCommand(p);
        }

        @Override
        public OptionCommand[] newArray(int size) {
            return new OptionCommand[size];
        }
    };

    public void setExample(String example) {
        this.example = example;
    }

    public String getExample() {
        return example;
    }

    public int getHasParameters() {
        return hasParameters;
    }
}
