/*
 * Holds only the totals part of a search response, read from JSON by Jackson: counts per result
 * kind, the searched model names and the query text. Its Parcel form writes totals through
 * writeTotals, which SearchTicket also uses, so both Parcel constructors decode the same
 * count-then-pairs layout. The three total getters look up the fixed keys "Ticket", "Device" and
 * "User".
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchTotals implements Parcelable {

    public static final Parcelable.Creator<SearchTotals> CREATOR
            = new Parcelable.Creator<SearchTotals>() {
        public SearchTotals createFromParcel(Parcel in) {
            return new SearchTotals(in);
        }

        public SearchTotals[] newArray(int size) {
            return new SearchTotals[size];
        }
    };

    @JsonProperty("totals")
    private Map<String, Long> mTotals;

    @JsonProperty("searched_models")
    private ArrayList<String> mModels;

    @JsonProperty("query")
    private String mQuery;

    public SearchTotals() {

    }

    public SearchTotals(Parcel pc) {
        int count = pc.readInt();
        // The map is always replaced with a new empty one, so the -1 count written for null totals
        // yields empty totals.
        setTotals(new HashMap<>());
        for (int i = 0; i < count; ++i) {
            String key = pc.readString();
            long value = pc.readLong();
            getTotals().put(key, value);
        }
        if (getModels() == null) {
            setModels(new ArrayList<>());
        }
        pc.readList(getModels(), null);
        setQuery(pc.readString());
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        writeTotals(pc, getTotals());
        pc.writeList(getModels());
        pc.writeString(getQuery());
    }

    /**
     * Writes totals as the Parcel constructors here and in SearchTicket read them: a count (-1 for
     * none) followed by key and long pairs.
     */
    static void writeTotals(Parcel pc, Map<String, Long> totals) {
        if (totals == null) {
            pc.writeInt(-1);
        } else {
            pc.writeInt(totals.size());
            for (Map.Entry<String, Long> entry : totals.entrySet()) {
                pc.writeString(entry.getKey());
                // writeLong unboxes each value, so a null value in the map throws
                // NullPointerException here.
                pc.writeLong(entry.getValue());
            }
        }
    }

    public Map<String, Long> getTotals() {
        return mTotals;
    }

    public void setTotals(Map<String, Long> mTotals) {
        this.mTotals = mTotals;
    }

    public ArrayList<String> getModels() {
        return mModels;
    }

    public void setModels(ArrayList<String> mModels) {
        this.mModels = mModels;
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String mQuery) {
        this.mQuery = mQuery;
    }

    public long getTicketTotals() {
        // totals must be non-null and hold a "Ticket" entry. A missing entry gives null, and
        // unboxing it to long throws NullPointerException. For example, {"Ticket": 12} returns 12.
        return mTotals.get("Ticket");
    }

    public long getDeviceTotals() {
        // Same rule with the "Device" key: the entry must exist, or unboxing throws
        // NullPointerException.
        return mTotals.get("Device");
    }

    public long getPeopleTotals() {
        // Same rule with the "User" key, which holds the people count.
        return mTotals.get("User");
    }
}
