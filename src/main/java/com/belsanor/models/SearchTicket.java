/*
 * Holds a ticket search result read from JSON: a totals map of counts, the searched model names,
 * the query text and a list of Ticket results. Its Parcel form shares the totals layout of
 * SearchTotals. writeToParcel calls SearchTotals.writeTotals, and the Parcel constructor reads the
 * same count and string-and-long pairs before the models, query and Ticket list.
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
public class SearchTicket implements Parcelable {

    public static final Parcelable.Creator<SearchTicket> CREATOR
            = new Parcelable.Creator<SearchTicket>() {
        public SearchTicket createFromParcel(Parcel in) {
            return new SearchTicket(in);
        }

        public SearchTicket[] newArray(int size) {
            return new SearchTicket[size];
        }
    };

    @JsonProperty("totals")
    private Map<String, Long> mTotals;

    @JsonProperty("searched_models")
    private ArrayList<String> mModels;

    @JsonProperty("query")
    private String mQuery;

    @JsonProperty("results")
    private BaseList<Ticket> mResults;

    public SearchTicket() {

    }

    public SearchTicket(Parcel pc) {
        // A count of -1, written for a null map, skips the loop, so null totals come back as an
        // empty map rather than null.
        int count = pc.readInt();
        if (getTotals() == null) {
            setTotals(new HashMap<>());
        }
        for (int i = 0; i < count; ++i) {
            String key = pc.readString();
            // readLong mirrors the writeLong in writeTotals; the value is boxed when it is put
            // into the map.
            long value = pc.readLong();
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
        // Tickets are rebuilt through Ticket.CREATOR, mirroring writeTypedList in writeToParcel.
        pc.readTypedList(getResults(), Ticket.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        // Must stay the first write, because the Parcel constructor starts by reading the totals
        // count.
        SearchTotals.writeTotals(pc, getTotals());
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

    public BaseList<Ticket> getResults() {
        return mResults;
    }

    public void setResults(BaseList<Ticket> mResults) {
        this.mResults = mResults;
    }
}
