/*
 * Holds a display name paired with a filter URL and lets the pair cross Android component
 * boundaries as a Parcelable. The Parcel constructor must read fields in the order writeToParcel
 * writes them, and CREATOR is how the framework rebuilds instances.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TicketsFilter implements Parcelable {

	private String prop_name = "";
	private String prop_filter_url = "";

	/**
	 * Reads the name first and then the URL, matching the write order; swapping either side would
	 * swap the two values.
	 */
	public TicketsFilter(Parcel source) {
		prop_name = source.readString();
		prop_filter_url = source.readString();
	}

	public TicketsFilter(String name, String groupURL) {
		prop_name = name;
		prop_filter_url = groupURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(prop_name);
		dest.writeString(prop_filter_url);
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<TicketsFilter> CREATOR = new Parcelable.Creator<TicketsFilter>() {

		public TicketsFilter createFromParcel(Parcel source) {
			return new TicketsFilter(source);
		}

		public TicketsFilter[] newArray(int size) {
			return new TicketsFilter[size];
		}

	};

	public String getProp_name() {
		return prop_name;
	}

	/**
	 * Despite the group wording, this setter and the getter below both work on the filter URL
	 * field.
	 */
	public void setProp_group_url(String prop_group) {
		this.prop_filter_url = prop_group;
	}

	public String getProp_group_url() {
		return prop_filter_url;
	}

	/**
	 * Returns only the name, so any view that renders this object through toString shows the name.
	 */
	@Override
	public String toString() {
		return getProp_name();
	}
}
