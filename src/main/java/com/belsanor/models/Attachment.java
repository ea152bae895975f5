/*
 * Attachment metadata mapped from JSON by Jackson, with unknown properties ignored and the update
 * time parsed by ShortDateJsonDeserializer. It is also Parcelable: writeToParcel and the private
 * Parcel constructor move the seven fields in one fixed order. A null date crosses the parcel as 0
 * and comes back as the epoch date, not null. Besides the accessors it builds a display date and a
 * local file name.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.ShortDateJsonDeserializer;

import java.text.DateFormat;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Attachment implements Parcelable {

    /**
     * JSON keys differ from the field names, so a field can be renamed freely, but each annotation
     * value must stay equal to the key in the payload.
     */
    @JsonProperty("id")
    private int mId;
    @JsonProperty("content_type")
    private String mType;
    @JsonProperty("content_name")
    private String mName;
    @JsonProperty("updated_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date mDate;
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("user_id")
    private int mUserId;
    @JsonProperty("user_name")
    private String mUserName;

    public Attachment() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; reordering either side shifts every later
     * value into the wrong field.
     */
    private Attachment(Parcel parcel) {
        this.setAttachmentId(parcel.readInt());
        this.setAttachmentType(parcel.readString());
        this.setAttachmentName(parcel.readString());
        this.setAttachmentDate(new Date(parcel.readLong()));
        this.setAttachmentDescription(parcel.readString());
        this.setAttachmentUserId(parcel.readInt());
        this.setAttachmentUserName(parcel.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getAttachmentId());
        dest.writeString(this.getAttachmentType());
        dest.writeString(this.getAttachmentName());
        // A null date is written as 0, so the parceled copy gets new Date(0) instead of null.
        dest.writeLong((this.getAttachmentDate() != null) ? this.getAttachmentDate().getTime() : 0L);
        dest.writeString(this.getAttachmentDescription());
        dest.writeInt(this.getAttachmentUserId());
        dest.writeString(this.getAttachmentUserName());
    }

    /**
     * Uses the default locale's date-time style and returns an empty string when there is no date.
     */
    String getCommentFormattedDate() {
        return (getAttachmentDate() != null) ? DateFormat.getDateTimeInstance().format(getAttachmentDate()) : "";
    }

    public int getAttachmentId() {
        return mId;
    }

    public void setAttachmentId(int id) {
        this.mId = id;
    }

    public String getAttachmentType() {
        return mType;
    }

    public void setAttachmentType(final String type) {
        this.mType = type;
    }

    public String getAttachmentName() {
        return mName;
    }

    public void setAttachmentName(final String name) {
        this.mName = name;
    }

    public Date getAttachmentDate() {
        return mDate;
    }

    public void setAttachmentDate(final Date date) {
        this.mDate = date;
    }

    public String getAttachmentDescription() {
        return mDescription;
    }

    public void setAttachmentDescription(final String description) {
        this.mDescription = description;
    }

    public int getAttachmentUserId() {
        return mUserId;
    }

    public void setAttachmentUserId(final int userId) {
        this.mUserId = userId;
    }

    public String getAttachmentUserName() {
        return mUserName;
    }

    public void setAttachmentUserName(final String userName) {
        this.mUserName = userName;
    }

    /**
     * The id prefix keeps same-named attachments apart, e.g. id 42 and name "report.pdf" give
     * "42_report.pdf"; a null name gives "42_null".
     */
    public String fileNameToSave() {
        return getAttachmentId() + "_" + getAttachmentName();
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
