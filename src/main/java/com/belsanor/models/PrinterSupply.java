/*
 * Describes one printer supply with a color, id, name, network printer id, level and type id. It
 * is filled by Jackson from JSON or set through the full constructor, and it passes between
 * Android components as a Parcelable. The Parcel constructor reads the six fields in the same
 * order and with the same types that writeToParcel writes them.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrinterSupply implements Parcelable {

    @JsonProperty("color")
    private String mColor;

    @JsonProperty("id")
    private int mId;

    @JsonProperty("name")
    private String mName;

    /**
     * Filled from network_printer_id and exposed as NetworkId.
     */
    @JsonProperty("network_printer_id")
    private int mNetworkId;

    /**
     * Held as a long, and the code places no range on it or interprets it.
     */
    @JsonProperty("level")
    private long mLevel;

    /**
     * Type arrives as the numeric type_id, and nothing here maps it to a name.
     */
    @JsonProperty("type_id")
    private int mType;

    /**
     * Jackson creates instances through this constructor and then sets the annotated fields.
     * Numbers absent from the JSON stay 0 and strings stay null.
     */
    public PrinterSupply () {}

    public PrinterSupply (String color, int id, String name, int networkId, long level, int type) {

        mColor = color;
        mId = id;
        mName = name;
        mNetworkId = networkId;
        mLevel = level;
        mType = type;
    }

    /**
     * The order is string, int, string, int, long, int. Reading a long where an int was written,
     * or skipping a value, misaligns every later field.
     */
    public PrinterSupply(Parcel in) {

        this.mColor = in.readString();
        this.mId = in.readInt();
        this.mName = in.readString();
        this.mNetworkId = in.readInt();
        this.mLevel = in.readLong();
        this.mType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.mColor);
        dest.writeInt(this.mId);
        dest.writeString(this.mName);
        dest.writeInt(this.mNetworkId);
        dest.writeLong(this.mLevel);
        dest.writeInt(this.mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild single instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<PrinterSupply> CREATOR = new Creator<PrinterSupply>() {

        @Override
        public PrinterSupply createFromParcel(Parcel source) {
            return new PrinterSupply(source);
        }

        @Override
        public PrinterSupply[] newArray(int size) {
            return new PrinterSupply[size];
        }
    };

    public String getColor() {
        return mColor;
    }

    public void setColor(String color) {
        this.mColor = color;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getNetworkId() {
        return mNetworkId;
    }

    public void setNetworkId(int networkId) {
        this.mNetworkId = networkId;
    }

    public long getLevel() {
        return mLevel;
    }

    public void setLevel(long level) {
        this.mLevel = level;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }
}
