/*
 * Holds one ticket's data, built from JSON by TicketDeserializer, and lets it be written to and
 * rebuilt from an Android Parcel. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them. Dates travel as epoch millis except the due date, which goes as text
 * in a pattern chosen from the Server singleton's version, so writer and reader need the same
 * server state. Helpers derive display values: priority names, a weeks/days/hours/minutes string,
 * filtered custom attributes and a name-to-value map.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.TicketDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@JsonDeserialize(using = TicketDeserializer.class)
public class Ticket implements Parcelable {
    /**
     * Time-spent units in seconds for a working calendar: a week is 40 hours (5 days of 8) and a
     * day is 8 hours. That gives 144000, 28800, 3600 and 60 seconds.
     */
    private static final int week_const = 40 * 60 * 60;
    private static final int day_const = 8 * 60 * 60;
    private static final int hour_const = 60 * 60;
    private static final int minute_const = 60;


    private String mId;
    private String mStatus;
    private User mCreator;
    private Date mUpdatedAt;
    private Date mDueDate;
    private String mDescription;
    private String mSummary;
    private boolean mExpired;
    private int mPriority;
    private boolean isNew;
    private User mAssignee;
    private List<Comment> mComments;
    private List<User> users;
    private ArrayList<Purchase> mPurchases;
    /**
     * Seconds of work, which updateTimeSpent splits using the constants above.
     */
    private long mTimeSpent;
    private Date mCreationDate;
    private int mSiteId;
    private String mCategory;
    private List<CustomAttribute> mCustomAttributes;
    private String organizationName;
    private String remoteSiteName;
    private int mOrganizationId;

    public Ticket() {

    }

    public Ticket(String id) {

        this.mId = id;
    }

    /**
     * Goes through the setters, so values are normalised again: an assignee with id "-1" becomes
     * null, an empty category becomes "Unspecified", and the description passes through
     * setDescription once more. The comment, user and purchase lists are the source's own list
     * objects, so a change to one shows in both tickets. Custom attributes get a new list holding
     * the same elements.
     */
    public Ticket(Ticket ticket) {
        setId(ticket.getId());
        setExpired(ticket.isExpired());
        setSiteId(ticket.getSiteId());
        setCreator(ticket.getCreator());
        setUpdatedAt(ticket.getUpdatedAt());
        // The source's attributes already hold its due-date entry, so they are copied as they are.
        setDueDate(ticket.getDueDate());
        setCreationDate(ticket.getCreationDate());
        setDescription(ticket.getDescription());
        setSummary(ticket.getSummary());
        setPriority(ticket.getPriority());
        setTimeSpent(ticket.getTimeSpent());
        setCategory(ticket.getCategory());
        setStatus(ticket.getStatus());
        setAssignee(ticket.getAssignee());
        setComments(ticket.getComments());
        setUsers(ticket.getUsers());
        mCustomAttributes = new ArrayList<>(ticket.getmCustomAttributes());
        isNew = ticket.isNew();
        remoteSiteName = ticket.getSiteName();
        mPurchases = ticket.getPurchases();
        setOrganizationId(ticket.getOrganizationId());
        setOrganizationName(ticket.getOrganizationName());
    }

    /**
     * Adding or moving a field here without the same change in writeToParcel shifts every later
     * read. A null date that was written as 0 comes back as the epoch, not as null.
     */
    public Ticket(Parcel in) {
        mId = in.readString();
        setSiteId(in.readInt());
        mExpired = in.readInt() == 1;
        mCreator = in.readParcelable(this.getClass().getClassLoader());
        mUpdatedAt = new Date(in.readLong());
        mDueDate = getDateFromString(in.readString());
        mCreationDate = new Date(in.readLong());
        mDescription = in.readString();
        mSummary = in.readString();
        mPriority = in.readInt();
        mStatus = in.readString();
        isNew = in.readInt() == 1;
        mAssignee = in.readParcelable(this.getClass().getClassLoader());

        // readTypedList fills an existing list, and no list field has been assigned yet at this
        // point, so all three lists are created before reading.
        if (mComments == null) {
            mComments = new ArrayList<Comment>();
        }

        if (mPurchases == null) {
            mPurchases = new ArrayList<Purchase>();
        }

        if (mCustomAttributes == null) {
            mCustomAttributes = new ArrayList<CustomAttribute>();
        }

        in.readTypedList(mComments, Comment.CREATOR);
        in.readTypedList(mPurchases, Purchase.CREATOR);
        in.readTypedList(mCustomAttributes, CustomAttribute.CREATOR);

        mOrganizationId = in.readInt();
        organizationName = in.readString();
        mCategory = in.readString();
        mTimeSpent = in.readLong();
        remoteSiteName = in.readString();
        users = in.readArrayList(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Ticket> CREATOR = new Parcelable.Creator<Ticket>() {
        @Override
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        @Override
        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(mId);
        dest.writeInt(getSiteId());
        dest.writeInt(mExpired ? 1 : 0);
        dest.writeParcelable(mCreator, i);

        // A null date still takes its long slot, as 0, so that later fields stay aligned.
        if (mUpdatedAt != null)
            dest.writeLong(mUpdatedAt.getTime());
        else
            dest.writeLong(0);
        // An empty string marks a missing due date; getDateFromString turns it back into null.
        if (mDueDate != null)
            dest.writeString(getStringFromDate(mDueDate));
        else
            dest.writeString("");
        if (mCreationDate != null)
            dest.writeLong(mCreationDate.getTime());
        else
            dest.writeLong(0);
        dest.writeString(mDescription);
        dest.writeString(mSummary);
        dest.writeInt(mPriority);
        dest.writeString(mStatus);
        dest.writeInt(isNew ? 1 : 0);
        dest.writeParcelable(mAssignee, i);
        dest.writeTypedList(mComments);
        dest.writeTypedList(mPurchases);
        dest.writeTypedList(mCustomAttributes);
        dest.writeInt(mOrganizationId);
        dest.writeString(organizationName);
        dest.writeString(mCategory);
        dest.writeLong(mTimeSpent);
        dest.writeString(remoteSiteName);
        // Pairs with readArrayList, which needs User's class loader to rebuild each entry.
        dest.writeList(users);
    }

    /**
     * Exact, case-sensitive match on "closed"; a null status counts as not closed.
     */
    public boolean isClosed() {
        if (mStatus == null) { // status may not be set yet
            return false;
        }
        return mStatus.equals("closed");
    }

    public boolean isWaiting() {
        if (mStatus == null) { // status may not be set yet
            return false;
        }
        return mStatus.equals("waiting");
    }

    @NonNull
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(@NonNull String status) {
        mStatus = status;
    }

    @Nullable
    public User getCreator() {
        return mCreator;
    }

    public void setCreator(User creator) {
        this.mCreator = creator;
    }

    @Nullable
    public Date getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    /**
     * Passing any argument, even false, truncates to the first 400 characters. For example, a
     * 1000-character description yields characters 0 to 399, while a 50-character one is returned
     * whole.
     */
    @NonNull
    public String getDescription(boolean... limited) {
        if (limited.length == 0) {
            return mDescription;
        }

        int length = mDescription.length();
        int limit = Math.min(length, 400);
        return mDescription.substring(0, limit);
    }

    /**
     * Empty input, or the text null in any letter case, stores the placeholder "(no description)".
     * Otherwise each \n becomes \r\n, so "a\nb" is stored as "a\r\nb".
     */
    public void setDescription(@NonNull String description) {
        if (description.isEmpty() || description.compareToIgnoreCase("null") == 0) {
            mDescription = "(no description)";
        } else {
            mDescription = description.replace("\n", "\r\n");
        }
    }

    /**
     * False for an empty description or for the placeholder that setDescription stores.
     */
    public boolean hasValidDescription() {
        if (getDescription().isEmpty() || getDescription().length() <= 0
                || getDescription().equals("(no description)")) {
            return false;
        } else {
            return true;
        }
    }

    @NonNull
    public String getSummary() {
        return mSummary;
    }

    public void setSummary(@NonNull String summary) {
        this.mSummary = summary;
    }

    public boolean isExpired() {
        return mExpired;
    }

    public void setExpired(boolean expired) {
        this.mExpired = expired;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * An assignee with id "-1" is reported as no assignee.
     */
    @Nullable
    public User getAssignee() {
        if (mAssignee != null && mAssignee.getId().equalsIgnoreCase("-1")) {
            return null;
        }
        return mAssignee;
    }

    public void setAssignee(User assignee) {
        this.mAssignee = assignee;
    }

    @Nullable
    public Date getDueDate() {
        return mDueDate;
    }

    public void setDueDate(Date dueDate) {
        this.mDueDate = dueDate;
    }

    /**
     * Maps 1, 2 and 3 to High, Medium and Low. Any other value, such as 0 or 4, gives an empty
     * string.
     */
    @NonNull
    public String getPriorityToString() {
        String priorityString = "";

        switch (mPriority) {
            case 1:
                priorityString = "High";
                break;
            case 2:
                priorityString = "Medium";
                break;
            case 3:
                priorityString = "Low";
                break;
        }

        return priorityString;
    }

    public List<Comment> getComments() {
        return mComments;
    }

    public void setComments(List<Comment> comments) {
        this.mComments = comments;
    }

    public ArrayList<Purchase> getPurchases() {
        return mPurchases;
    }

    public void setPurchases(ArrayList<Purchase> purchases) {
        this.mPurchases = purchases;
    }

    /**
     * Recomputes the text from mTimeSpent on every call.
     */
    @NonNull
    public String getTicketTimeSpent() {
        return updateTimeSpent();
    }

    public long getTimeSpent() {
        return mTimeSpent;
    }

    public void setTimeSpent(long timeSpent) {
        this.mTimeSpent = timeSpent;
    }

    @Nullable
    public Date getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.mCreationDate = creationDate;
    }

    public int getSiteId() {
        return mSiteId;
    }

    public void setSiteId(int siteId) {
        this.mSiteId = siteId;
    }

    /**
     * Never returns null. A missing list yields a fresh empty list, so adding to that result
     * leaves the ticket unchanged.
     */
    public List<CustomAttribute> getmCustomAttributes() {
        if (mCustomAttributes == null) {
            return new ArrayList<>();
        }

        return mCustomAttributes;
    }

    /**
     * Call setDueDate first: only a due date present at this moment is inserted, at index 0, as a
     * "due_date" attribute formatted yyyy-MM-dd in the US locale. The insert goes into the
     * caller's list, so that list changes too and must allow add.
     */
    public void setCustomAttributes(List<CustomAttribute> mCustomAttributes) {
        this.mCustomAttributes = mCustomAttributes;
        //putting due date first into CustomAttributes
        if (getDueDate() != null) {
            SimpleDateFormat simpleDateFormat;
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String dueDate = simpleDateFormat.format(getDueDate());

            CustomAttribute attribute = new CustomAttribute("due_date", "Due Date", "date_formatted", dueDate, "", null);
            mCustomAttributes.add(0, attribute);
        }

        // Copying detaches the field from the caller's list when it has entries; an empty list is
        // kept as passed.
        List<CustomAttribute> newCustomAttributes = new ArrayList<>();
        newCustomAttributes.addAll(mCustomAttributes);

        if (newCustomAttributes.size() > 0) {
            this.mCustomAttributes = newCustomAttributes;
        } else {
            this.mCustomAttributes = mCustomAttributes;
        }

    }

    /**
     * Keeps, in order, attributes whose value is non-null, non-empty and not the placeholder "(no
     * value)". The field itself is not changed.
     */
    public List<CustomAttribute> getValidCustomAttributes() {

        List<CustomAttribute> newAttributes = new ArrayList<>();

        if (mCustomAttributes != null) {
            for (int i = 0; i < mCustomAttributes.size(); i++) {
                CustomAttribute attribute = mCustomAttributes.get(i);

                if (attribute.getValue() != null && !attribute.getValue().equals("") && !attribute.getValue().equals("(no value)")) {
                    newAttributes.add(attribute);
                }
            }
        }

        return newAttributes;
    }

    /**
     * A null or empty category reads as "Unspecified".
     */
    @NonNull
    public String getCategory() {

        if (mCategory == null || mCategory.isEmpty()) {
            return "Unspecified";
        } else {
            return mCategory;
        }
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    /**
     * Takes the first attribute named "category" in any case, sets its value from the raw
     * mCategory (possibly null, never "Unspecified"), and appends that same object to the ticket's
     * attributes. Later matches are ignored. When the field list is null, nothing is set or added.
     */
    public void addCategory(ArrayList<CustomAttribute> customAttributes) {
        CustomAttribute category;

        for (int i = 0; i < customAttributes.size(); i++) {
            category = customAttributes.get(i);

            if (category.getName().toLowerCase().equals("category")) {
                if (mCustomAttributes != null) {
                    category.setValue(mCategory);
                    mCustomAttributes.add(category);
                }
                break;
            }
        }
    }

    /**
     * Puts replacingUser at every index whose user has the same id, or appends it when none
     * matched. A null list or null argument does nothing.
     */
    public void replaceUser(User replacingUser) {
        if (users != null && replacingUser != null) {
            final String replacingUserId = replacingUser.getId();
            Boolean replaced = false;
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user != null && user.getId().equals(replacingUserId)) {
                    users.set(i, replacingUser);
                    replaced = true;
                }
            }
            if (!replaced) {
                users.add(replacingUser);
            }
        }
    }

    /**
     * Returns the first user whose id equals userId. Returns null when none matches or when the
     * list or the id is null.
     */
    @Nullable
    public User getUserById(String userId) {
        if (users != null && userId != null) {
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                if (user != null && user.getId().equals(userId)) {
                    return user;
                }
            }
        }

        return null;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * Empty text means no due date. Otherwise the pattern follows Server: version 7 or later uses
     * yyyy-MM-dd'T'HH:mm:ssZ, is60() selects the slashed date-time-zone form, and anything else is
     * date only. Text that fails to parse is logged and gives null.
     */
    @Nullable
    private Date getDateFromString(String expectedString) {

        if (expectedString.isEmpty())
            return null;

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
     * Uses the same version-based pattern as getDateFromString so the due date parses back after a
     * parcel round trip. With the date-only pattern the time of day is dropped. Any formatting
     * error is logged and gives null.
     */
    @Nullable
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

    /**
     * Splits the seconds greedily into weeks, days, hours and minutes, drops leftover seconds, and
     * lists only the non-zero parts. Example: 151260 gives 1 week (144000), leaving 7260, which is
     * 0 days, 2 hours (7200) and 1 minute, so "1w 2h 1m". 7200 gives "2h " with a trailing space,
     * and anything under 60 gives "0h".
     */
    @NonNull
    private String updateTimeSpent() {
        String timeSpent = "";
        long unformattedTime = mTimeSpent;

        int weeks = (int) Math.floor(unformattedTime / week_const);
        unformattedTime %= week_const;
        int days = (int) Math.floor(unformattedTime / day_const);
        unformattedTime %= day_const;
        int hours = (int) Math.floor(unformattedTime / hour_const);
        unformattedTime %= hour_const;
        int minutes = (int) Math.floor(unformattedTime / minute_const);

        if (hours == 0 && minutes == 0 && days == 0 && weeks == 0) {
            timeSpent = "0h";
        } else {
            if (weeks > 0) {
                timeSpent += weeks + "w ";
            }

            if (days > 0) {
                timeSpent += days + "d ";
            }

            if (hours > 0) {
                timeSpent += hours + "h ";
            }

            if (minutes > 0) {
                timeSpent += minutes + "m";
            }
        }

        return timeSpent;
    }

    /**
     * Includes any due-date entry. When two attributes share a name, the later one's value wins.
     */
    public Map<String, String> customAttributes() {
        Map<String, String> customUserDataMap = new HashMap<>();
        List<CustomAttribute> customAttributes = getmCustomAttributes();
        for (CustomAttribute customAttribute : customAttributes) {
            customUserDataMap.put(customAttribute.getName(), customAttribute.getValue());
        }
        return customUserDataMap;
    }

    public void setRemoteSiteName(@NonNull String siteName) {
        remoteSiteName = siteName;
    }

    @NonNull
    public String getSiteName() {
        return remoteSiteName;
    }

    @NonNull
    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(@NonNull String name) {
        this.organizationName = name;
    }

    public int getOrganizationId() {
        return mOrganizationId;
    }

    public void setOrganizationId(int organizationId) {
        this.mOrganizationId = organizationId;
    }
}
