/*
 * Holds a device search result read from JSON: a totals map of counts, the searched model names,
 * the query text and a list of GroupInventory results. For Parcel transport, writeToParcel writes
 * totals with Parcel.writeMap and the Parcel constructor decodes that same layout by hand. The
 * models, query and typed result list then follow in the same order both ways.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belsanor.models.list.BaseList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchDevice implements Parcelable {

    public static final Parcelable.Creator<SearchDevice> CREATOR
            = new Parcelable.Creator<SearchDevice>() {
        public SearchDevice createFromParcel(Parcel in) {
            return new SearchDevice(in);
        }

        public SearchDevice[] newArray(int size) {
            return new SearchDevice[size];
        }
    };
    @JsonProperty("totals")
    private Map<String, Long> mTotals;
    @JsonProperty("searched_models")
    private ArrayList<String> mModels;
    @JsonProperty("query")
    private String mQuery;
    @JsonProperty("results")
    private BaseList<GroupInventory> mResults;

    public SearchDevice() {

    }

    /**
     * Totals are read as a count followed by type-tagged key and value pairs. Models and results lists are
     * created when absent so the Parcel reads have a list to fill. Read order must match
     * writeToParcel.
     */
    public SearchDevice(Parcel pc) {
        // writeMap writes -1 for a null map, so a negative count leaves totals null and skips the
        // loop. A count of zero gives an empty map.
        int count = pc.readInt();
        if (count >= 0) {
            setTotals(new HashMap<>());
        }
        for (int i = 0; i < count; ++i) {
            // The casts assume String keys and Long values; any other type written into the map
            // would make them throw ClassCastException.
            String key = (String) pc.readValue(String.class.getClassLoader());
            Long value = (Long) pc.readValue(Long.class.getClassLoader());
            getTotals().put(key, value);
        }
        if (getModels() == null) {
            setModels(new ArrayList<>());
        }
        pc.readList(getModels(), null);
        setQuery(pc.readString());
        if (getResults() == null) {
            setResults(new BaseList<>());
        }
        // Each GroupInventory is rebuilt through its CREATOR, mirroring writeTypedList in
        // writeToParcel.
        pc.readTypedList(getResults(), GroupInventory.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        // Totals must stay the first write, because the Parcel constructor starts by reading their
        // count.
        pc.writeMap(getTotals());
        pc.writeList(getModels());
        pc.writeString(getQuery());
        pc.writeTypedList(getResults());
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

    public BaseList<GroupInventory> getResults() {
        return mResults;
    }

    public void setResults(BaseList<GroupInventory> mResults) {
        this.mResults = mResults;
    }
}
