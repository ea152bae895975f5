/*
 * Holds a people search result read from JSON: a totals map of counts, the searched model names,
 * the query text and a list of User results. For Parcel transport, totals are written with
 * writeMap and read with readMap. The models list, the query and the typed User list then follow
 * in the same order both ways.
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
public class SearchPeople implements Parcelable {

    public static final Parcelable.Creator<SearchPeople> CREATOR
            = new Parcelable.Creator<SearchPeople>() {
        public SearchPeople createFromParcel(Parcel in) {
            return new SearchPeople(in);
        }

        public SearchPeople[] newArray(int size) {
            return new SearchPeople[size];
        }
    };

    @JsonProperty("totals")
    private Map<String, Long> mTotals;

    @JsonProperty("searched_models")
    private ArrayList<String> mModels;

    @JsonProperty("query")
    private String mQuery;

    @JsonProperty("results")
    private BaseList<User> mResults;

    public SearchPeople() {

    }

    /**
     * Totals are read back as the map writeToParcel writes. Collections are created when absent
     * before the Parcel reads fill them. Order must match writeToParcel.
     */
    public SearchPeople(Parcel pc) {
        // This is always true on a fresh object, so the map exists before readMap, which fills a
        // given map rather than returning one. A null map written with writeMap therefore comes
        // back as this empty map.
        if (getTotals() == null) {
            setTotals(new HashMap<>());
        }
        pc.readMap(getTotals(), null);
        if (getModels() == null) {
            setModels(new ArrayList<>());
        }
        pc.readList(getModels(), null);
        setQuery(pc.readString());
        if (getResults() == null) {
            setResults(new BaseList<>());
        }
        // Users are rebuilt through User.CREATOR, mirroring writeTypedList in writeToParcel.
        pc.readTypedList(getResults(), User.CREATOR);
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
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

    public BaseList<User> getResults() {
        return mResults;
    }

    public void setResults(BaseList<User> mResults) {
        this.mResults = mResults;
    }
}
