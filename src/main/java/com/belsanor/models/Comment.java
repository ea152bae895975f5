/*
 * Holds one ticket history entry and decides from its flags how it is drawn. After parsing it
 * travels inside a Parcel in a fixed field order that the private constructor mirrors. Which of
 * the two getCommentType methods applies depends on the server version, since only newer servers
 * send comment_type. The body helpers give the list a shortened text and tell when the full text
 * must be opened elsewhere.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.Constants;
import com.belsanor.models.jsonDeserializer.CommentDeserializer;
import com.belsanor.models.jsonDeserializer.UserDeserializer;

import java.util.Date;

/**
 * One entry of a ticket's history: a comment, a private note, the ticket description or an
 * event. It is read from JSON by CommentDeserializer and parcelled inside its Ticket.
 */
@JsonDeserialize(using = CommentDeserializer.class)
public class Comment implements Parcelable {

    /**
     * How a row is drawn. An event has no type of its own: getCommentType gives null for it.
     */
    public enum CommentType {
        DEFAULT, NOTE, DESCRIPTION
    }

    /**
     * The comment_type value that servers from 7.3 send for ticket events.
     */
    private static final String TYPE_EVENT = "event";

    private int mId;
    /**
     * Read like a missing "creator" key: a User whose fields are all "". The description entry has
     * no author, and TicketDetailsFragment reads getCreator().getId() of every entry.
     */
    private User mCreator = UserDeserializer.getUser(null);
    private Date mUpdatedAt;
    private String mBody;
    private String mAttachmentId;
    private String mAttachmentLocation;
    private String mAttachmentName;
    private String mAttachmentContentType;
    private boolean mPublic;
    private boolean mPurchase;
    private boolean mLabor;
    private boolean mDescription;
    /**
     * Raw comment_type text; null when never set, which getCommentType treats like any non-event
     * text.
     */
    private String mType;

    public Comment() {
    }

    /**
     * Reads in the same order writeToParcel writes. A missing date was written as -1.
     */
    private Comment(Parcel in) {
        mId = in.readInt();
        mCreator = in.readParcelable(User.class.getClassLoader());
        long updatedAt = in.readLong();
        mUpdatedAt = (updatedAt != -1L) ? new Date(updatedAt) : null;
        mBody = in.readString();
        mAttachmentId = in.readString();
        mAttachmentLocation = in.readString();
        mAttachmentName = in.readString();
        mAttachmentContentType = in.readString();
        // Booleans travel as 1 or 0 ints; any value other than 1 reads back false.
        mPublic = in.readInt() == 1;
        mPurchase = in.readInt() == 1;
        mLabor = in.readInt() == 1;
        mDescription = in.readInt() == 1;
        mType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        // A null creator is allowed and reads back as null.
        dest.writeParcelable(mCreator, flags);
        dest.writeLong((mUpdatedAt != null) ? mUpdatedAt.getTime() : -1L);
        dest.writeString(mBody);
        dest.writeString(mAttachmentId);
        dest.writeString(mAttachmentLocation);
        dest.writeString(mAttachmentName);
        dest.writeString(mAttachmentContentType);
        dest.writeInt(mPublic ? 1 : 0);
        dest.writeInt(mPurchase ? 1 : 0);
        dest.writeInt(mLabor ? 1 : 0);
        dest.writeInt(mDescription ? 1 : 0);
        dest.writeString(mType);
    }

    @Override
    public int describeContents() {
        // 0 because nothing in the parcel is a file descriptor.
        return 0;
    }

    /**
     * Android uses this field by name to rebuild Comment objects and arrays from a Parcel, such as
     * when a Ticket carrying them is restored.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Servers from 7.3 mark events with comment_type "event"; everything else is a comment,
     * public or a private note.
     */
    public CommentType getCommentType() {
        // The description check comes first, so a description entry stays DESCRIPTION even if its
        // type says event.
        if (mDescription) {
            return CommentType.DESCRIPTION;
        }
        // equalsIgnoreCase is false for a null type, so entries without comment_type fall through
        // to DEFAULT or NOTE; "Event" in any case counts as an event.
        if (TYPE_EVENT.equalsIgnoreCase(mType)) {
            return null;
        }
        return mPublic ? CommentType.DEFAULT : CommentType.NOTE;
    }

    /**
     * Servers before 7.3 send no comment_type; their purchase and labor entries are the events.
     */
    public CommentType getCommentType_previous73() {
        if (mDescription) {
            return CommentType.DESCRIPTION;
        }
        // A purchase or labor entry is an event whatever its public flag; otherwise public picks
        // DEFAULT and private picks NOTE.
        if (mPurchase || mLabor) {
            return null;
        }
        return mPublic ? CommentType.DEFAULT : CommentType.NOTE;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public User getCreator() {
        return mCreator;
    }

    public void setCreator(User creator) {
        this.mCreator = creator;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public String getBody() {
        return mBody;
    }

    /**
     * The whole body when complete is true, otherwise its first Constants.MAX_CHARACTERS_BODY
     * characters.
     */
    public String getBody(boolean complete) {
        // A null body is never over the limit, so it comes back null either way.
        if (complete || !isBodyLimit()) {
            return mBody;
        }
        // With a limit of 100, a 150-character body gives its first 100 characters here, and
        // isBodyLimit is true for it.
        return mBody.substring(0, Constants.MAX_CHARACTERS_BODY);
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    /**
     * The same rule as Ticket.hasValidDescription: empty text, "null" and the "(no description)"
     * placeholder are not shown.
     */
    public boolean hasValidBody() {
        // "null" is matched in any case, the placeholder only exactly.
        return mBody != null && !mBody.isEmpty() && !mBody.equalsIgnoreCase("null")
                && !mBody.equals("(no description)");
    }

    /**
     * True when the body is longer than the list shows, so the full text opens in CommentActivity.
     */
    public boolean isBodyLimit() {
        return mBody != null && mBody.length() > Constants.MAX_CHARACTERS_BODY;
    }

    public boolean hasAttachment() {
        // Decided by the name alone; an id or location without a name counts as no attachment.
        return mAttachmentName != null && !mAttachmentName.isEmpty();
    }

    public String getAttachmentId() {
        return mAttachmentId;
    }

    public void setAttachmentId(String attachmentId) {
        this.mAttachmentId = attachmentId;
    }

    public void setAttachmentLocation(String attachmentLocation) {
        this.mAttachmentLocation = attachmentLocation;
    }

    public String getAttachmentName() {
        return mAttachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.mAttachmentName = attachmentName;
    }

    public void setAttachmentContentType(String attachmentContentType) {
        this.mAttachmentContentType = attachmentContentType;
    }

    /**
     * The local file name of the attachment, prefixed with the comment id as
     * Attachment.fileNameToSave does with its own id, so equal names of different comments differ.
     */
    public String fileNameToSave() {
        // Comment 42 with attachment report.pdf saves as 42_report.pdf; a null name gives 42_null.
        return getId() + "_" + getAttachmentName();
    }

    public void setPublic(boolean isPublic) {
        this.mPublic = isPublic;
    }

    public void setPurchase(boolean isPurchase) {
        this.mPurchase = isPurchase;
    }

    public void setLabor(boolean isLabor) {
        this.mLabor = isLabor;
    }

    public void setDescription(boolean isDescription) {
        this.mDescription = isDescription;
    }

    public void setType(String type) {
        this.mType = type;
    }
}
