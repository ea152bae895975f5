/*
 * Holds one event's fields, mapped from JSON by Jackson, which skips unknown properties, and lets
 * them travel in an Android Parcel. The parcel constructor reads the same eight values, in the
 * same order, that writeToParcel writes. added is neither written nor read, so it is null after a
 * parcel round trip. The due date travels as text in a pattern picked from the Server singleton's
 * version.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.ShortDateJsonDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TicketInfoEvent implements Parcelable {

    @JsonProperty("assigned_to")
    private String assignedTo;

    @JsonProperty("by")
    private String by;

    @JsonProperty("by_id")
    private String byId;

    @JsonProperty("due_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date dueAt;

    @JsonProperty("email")
    private String email;

    @JsonProperty("priority")
    private String priority;

    /**
     * A primitive, so a missing purchase_id leaves 0.
     */
    @JsonProperty("purchase_id")
    private int purchaseId;

    @JsonProperty("purchase_name")
    private String purchaseName;

    @JsonProperty("added")
    private String added;

    public TicketInfoEvent() {
    }

    /**
     * Private, so inside this class only CREATOR rebuilds events from a Parcel.
     */
    private TicketInfoEvent(Parcel in) {
        assignedTo = in.readString();
        by = in.readString();
        byId = in.readString();
        dueAt = getDateFromString(in.readString());
        email = in.readString();
        priority = in.readString();
        purchaseId = in.readInt();
        purchaseName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(assignedTo);
        dest.writeString(by);
        dest.writeString(byId);
        // An empty string marks a missing due date; on reading it fails to parse and comes back as
        // null.
        if (dueAt != null)
            dest.writeString(getStringFromDate(dueAt));
        else
            dest.writeString("");
        dest.writeString(email);
        dest.writeString(priority);
        dest.writeInt(purchaseId);
        dest.writeString(purchaseName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<TicketInfoEvent> CREATOR = new Parcelable.Creator<TicketInfoEvent>() {
        public TicketInfoEvent createFromParcel(Parcel in) {
            return new TicketInfoEvent(in);
        }

        public TicketInfoEvent[] newArray(int size) {
            return new TicketInfoEvent[size];
        }
    };

    /**
     * Picks the pattern from the server version: yyyy-MM-dd'T'HH:mm:ssZ from version 7, the
     * slashed date-time-zone form when is60() holds, and yyyy/MM/dd otherwise. No empty check
     * precedes parsing, so "" throws ParseException, which is logged, and null is returned.
     */
    private Date getDateFromString(String expectedString) {

        String DATE_FORMAT;

        if (Server.getInstance().getServerVersion() >= 7) {
            DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
        } else if (Server.getInstance().is60()) {
            DATE_FORMAT = "yyyy/MM/dd HH:mm:ss Z";
        } else {
            DATE_FORMAT = "yyyy/MM/dd";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

        Date date = null;
        try {
            date = simpleDateFormat.parse(expectedString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Uses the same pattern as getDateFromString so the written text reads back. Any exception is
     * logged and null is returned.
     */
    private String getStringFromDate(Date expectedDate) {
        String DATE_FORMAT;

        if (Server.getInstance().getServerVersion() >= 7) {
            DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
        } else if (Server.getInstance().is60()) {
            DATE_FORMAT = "yyyy/MM/dd HH:mm:ss Z";
        } else {
            DATE_FORMAT = "yyyy/MM/dd";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);

        String date = null;

        try {
            date = simpleDateFormat.format(expectedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public String getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(String assignedTo) {
        this.assignedTo = assignedTo;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getById() {
        return byId;
    }

    public void setById(String byId) {
        this.byId = byId;
    }

    public Date getDueAt() {
        return dueAt;
    }

    public void setDueAt(Date dueAt) {
        this.dueAt = dueAt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(int purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseName() {
        return purchaseName;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }
}
