/*
 * Parcelable Jackson model of one ticket purchase, which can be passed as a Parcel after parsing.
 * Its three flags are independent booleans; nothing here makes approved come before purchased or
 * received.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One purchase of a ticket, with its approved, purchased and received steps. Unknown JSON keys
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Purchase implements Parcelable {

    @JsonProperty("id")
    private int mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("quantity")
    private int mQuantity;

    /**
     * Stays 0 when the key is missing; the same goes for id and quantity, and the flags default to
     * false.
     */
    @JsonProperty("price")
    private float mPrice;

    @JsonProperty("approved")
    private boolean mApproved;

    @JsonProperty("purchased")
    private boolean mPurchased;

    @JsonProperty("received")
    private boolean mReceived;

    /**
     * Jackson creates the object here and then sets the annotated private fields.
     */
    public Purchase() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    private Purchase(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mQuantity = in.readInt();
        mPrice = in.readFloat();
        // Flags are read as 1 or 0 ints, matching how writeToParcel writes them; a new field must
        // be added at the same place in both methods.
        mApproved = in.readInt() == 1;
        mPurchased = in.readInt() == 1;
        mReceived = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mQuantity);
        dest.writeFloat(mPrice);
        dest.writeInt(mApproved ? 1 : 0);
        dest.writeInt(mPurchased ? 1 : 0);
        dest.writeInt(mReceived ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this by name to rebuild a Purchase or an array of them from a Parcel.
     */
    public static final Parcelable.Creator<Purchase> CREATOR = new Parcelable.Creator<Purchase>() {
        public Purchase createFromParcel(Parcel in) {
            return new Purchase(in);
        }

        public Purchase[] newArray(int size) {
            return new Purchase[size];
        }
    };

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public float getPrice() {
        return mPrice;
    }

    public boolean isApproved() {
        return mApproved;
    }

    public boolean isPurchased() {
        return mPurchased;
    }

    public boolean isReceived() {
        return mReceived;
    }
}
