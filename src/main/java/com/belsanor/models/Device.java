/*
 * Holds one device record read from JSON by Jackson, whose annotated fields map snake_case keys
 * onto the m-prefixed members and skip unknown keys. The same record can be passed between Android
 * components as a Parcelable. The private Parcel constructor and writeToParcel must walk the
 * fields in the same order. Besides plain accessors, it turns the raw memory byte count into a
 * readable size: convert snaps near-standard sizes, humanSize picks a binary unit, and
 * roundTwoDecimals rounds up. setmCustomAttributes keeps a generated "location" entry at the head
 * of the custom attribute list, built from whatever mLocation holds at the time of the call.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.ShortDateJsonDeserializer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device implements Parcelable {

    public static final String COMMENT_NAME = "comment";

    @JsonProperty("id")
    private String mId;

    @JsonProperty("manufacturer")
    private String mManufacturer;

    @JsonProperty("model")
    private String mModel;

    @JsonProperty("processor_type")
    private String mProcessor;

    @JsonProperty("memory")
    private long mMemory;

    @JsonProperty("operating_system")
    private String mOperatingSystem;

    @JsonProperty("serial_number")
    private String mSerialNumber;

    @JsonProperty("ip_address")
    private String mIP;

    @JsonProperty("primary_owner_name")
    private String mOwner;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("device_type")
    private String mType;

    @JsonProperty("asset_tag")
    private String mAssetTag;

    @JsonProperty("location")
    private String mLocation;

    @JsonProperty("icon")
    private String mIcon;

    @JsonProperty("site_name")
    private String mSiteName;

    @JsonProperty("offline_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date mOfflineAt;

    @JsonProperty("online_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date mOnlineAt;

    @JsonProperty("manually_added")
    private String mManuallyAdded;

    @JsonProperty("open_ticket_count")
    private int mOpenTicketCount;

    @JsonProperty("warning_alert_count")
    private int mWarningAlertCount;

    @JsonProperty("error_alert_count")
    private int mErrorAlertCount;

    @JsonProperty("notes")
    private String mNotes;

    @JsonProperty("class")
    private String mClass;

    @JsonProperty("up")
    private Boolean mIsUp;

    @JsonProperty("custom_columns_json")
    private List<CustomAttribute> mCustomAttributes;

    @JsonProperty("description")
    private String mDescription;

    @JsonProperty("wol_enabled")
    private Boolean mIsWolEnabled;

    /**
     * tickets is not written to or read from the parcel, so a copy rebuilt through CREATOR starts
     * with the empty list this initializer creates.
     */
    private List<Ticket> tickets = new ArrayList<Ticket>();

    /**
     * Binary unit thresholds used by humanSize: each step is 1024 times the last, so kTerabyte is
     * 2^40 bytes.
     */
    private static final long kKilobyte = 1024;
    private static final long kMegabyte = kKilobyte * 1024;
    private static final long kGigabyte = kMegabyte * 1024;
    private static final long kTerabyte = kGigabyte * 1024;

    public Device() {
    }

    /**
     * Reads every value in exactly the order writeToParcel writes it; adding, removing or moving a
     * field in one method without the other shifts every later read onto the wrong value.
     */
    private Device(Parcel in) {
        mId = in.readString();
        mManufacturer = in.readString();
        mModel = in.readString();
        mProcessor = in.readString();
        mMemory = in.readLong();
        mOperatingSystem = in.readString();
        mSerialNumber = in.readString();
        mIP = in.readString();
        mOwner = in.readString();
        mName = in.readString();
        mType = in.readString();
        mAssetTag = in.readString();
        mLocation = in.readString();
        mIcon = in.readString();
        mSiteName = in.readString();
        // writeToParcel stores a null date as 0, so a missing date comes back here as a Date at 0
        // ms, not as null.
        mOfflineAt = new Date(in.readLong());
        mOnlineAt = new Date(in.readLong());
        mManuallyAdded = in.readString();
        mOpenTicketCount = in.readInt();
        mWarningAlertCount = in.readInt();
        mErrorAlertCount = in.readInt();
        mNotes = in.readString();
        mClass = in.readString();
        // Only a byte of 1 reads as true; a null mIsUp was written as 0 and so comes back as
        // false.
        mIsUp = (in.readByte() == 1);
        // mCustomAttributes is always null on a freshly constructed object, so the setter runs. It
        // also inserts a location entry at index 0 built from mLocation, which is already read
        // above. readTypedList then fills this same list.
        if (getmCustomAttributes() == null) {
            setmCustomAttributes(new ArrayList<CustomAttribute>());
        }
        in.readTypedList(mCustomAttributes, CustomAttribute.CREATOR);
        mDescription = in.readString();
        mIsWolEnabled = (in.readByte() == 1);
    }

    public static final Parcelable.Creator<Device> CREATOR = new Parcelable.Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is the contract with the Parcel constructor. Null Date and Boolean fields are
     * flattened to 0 because writeLong and writeByte cannot carry null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mManufacturer);
        dest.writeString(mModel);
        dest.writeString(mProcessor);
        dest.writeLong(mMemory);
        dest.writeString(mOperatingSystem);
        dest.writeString(mSerialNumber);
        dest.writeString(mIP);
        dest.writeString(mOwner);
        dest.writeString(mName);
        dest.writeString(mType);
        dest.writeString(mAssetTag);
        dest.writeString(mLocation);
        dest.writeString(mIcon);
        dest.writeString(mSiteName);
        if (mOfflineAt != null) {
            dest.writeLong(mOfflineAt.getTime());
        } else {
            dest.writeLong(0);
        }
        if (mOnlineAt != null) {
            dest.writeLong(mOnlineAt.getTime());
        } else {
            dest.writeLong(0);
        }
        dest.writeString(mManuallyAdded);
        dest.writeInt(mOpenTicketCount);
        dest.writeInt(mWarningAlertCount);
        dest.writeInt(mErrorAlertCount);
        dest.writeString(mNotes);
        dest.writeString(mClass);
        if (mIsUp != null) {
            dest.writeByte((byte) (mIsUp ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeTypedList(mCustomAttributes);
        dest.writeString(mDescription);
        if (mIsWolEnabled != null) {
            dest.writeByte((byte) (mIsWolEnabled ? 1 : 0));
        } else {
            dest.writeByte((byte) 0);
        }
    }

    public String getAssetTag() {
        return mAssetTag;
    }

    public void setAssetTag(String assetTag) {
        this.mAssetTag = assetTag;
    }

    public int getErrorAlertCount() {
        return mErrorAlertCount;
    }

    public void setErrorAlertCount(int errorAlertCount) {
        this.mErrorAlertCount = errorAlertCount;
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    public String getClassT() {
        return mClass;
    }

    public void setClassT(String classT) {
        this.mClass = classT;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public Date getOfflineAt() {
        return mOfflineAt;
    }

    public void setOfflineAt(Date offlineAt) {
        this.mOfflineAt = offlineAt;
    }

    public Date getOnlineAt() {
        return mOnlineAt;
    }

    public void setOnlineAt(Date onlineAt) {
        this.mOnlineAt = onlineAt;
    }

    public int getOpenTicketCount() {
        return mOpenTicketCount;
    }

    public void setOpenTicketCount(int openTicketCount) {
        this.mOpenTicketCount = openTicketCount;
    }

    public int getWarningAlertCount() {
        return mWarningAlertCount;
    }

    public void setWarningAlertCount(int warningAlertCount) {
        this.mWarningAlertCount = warningAlertCount;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    public String getSiteName() {
        return mSiteName;
    }

    public void setSiteName(String siteName) {
        this.mSiteName = siteName;
    }

    // Getters and setters
    public String getManufacturer() {
        return mManufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.mManufacturer = manufacturer;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getProcessor() {
        return mProcessor;
    }

    public void setProcessor(String processor) {
        this.mProcessor = processor;
    }

    public long getMemory() {
        return mMemory;
    }

    /**
     * Goes through convert, so a value just under a standard size is shown as that size:
     * 130,000,000 bytes reads as "128 MB" rather than "124 MB".
     */
    public String getMemoryHumansize() {
        return convert(mMemory);
    }

    public void setMemory(long memory) {
        // A negative input is stored as its magnitude, e.g. -2048 becomes 2048, so the size
        // helpers see a non-negative count.
        this.mMemory = Math.abs(memory);
    }

    public String getOs() {
        return mOperatingSystem;
    }

    public void setOs(String os) {
        this.mOperatingSystem = os;
    }

    public String getSn() {
        return mSerialNumber;
    }

    public void setSn(String sn) {
        this.mSerialNumber = sn;
    }

    public String getIp() {
        return mIP;
    }

    public void setIp(String ip) {
        this.mIP = ip;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getId() {
        return mId;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getType() {
        return mType;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        this.tickets = tickets;
    }

    public List<Ticket> getTickets() {
        return this.tickets;
    }

    public Boolean getWol_enabled() {
        return mIsWolEnabled;
    }

    /**
     * Null is turned into false, unlike setIsUp, which keeps a null as given.
     */
    public void setWol_enabled(Boolean wol_enabled) {
        if (wol_enabled != null) {
            this.mIsWolEnabled = wol_enabled;
        } else {
            this.mIsWolEnabled = false;
        }
    }

    public void setManually_added(String manually_added) {
        this.mManuallyAdded = manually_added;
    }

    public String getManually_added() {
        return mManuallyAdded;
    }

    /**
     * Tries the nine sizes 128 MiB << i for i = 0..8, i.e. 128 MiB up to 32 GiB. A count in (95%
     * of base, base] is replaced by base at the first match; any other count passes through
     * unchanged. Example: 130,000,000 lies between 127,506,841 and 134,217,728, so it becomes
     * 134,217,728.
     */
    String convert(long bytes) {
        for (int i = 0; i < 9; i++) {
            // 128 * 1024 * 1024 is evaluated as an int (134,217,728, within int range). The shift
            // is done on the long, so the largest step of 32 GiB does not overflow.
            long base = 128 * 1024 * 1024;
            base = base << i;
            if (bytes <= base && bytes > ((base * 95) / 100)) {
                bytes = base;
                break;
            }
        }

        return humanSize(bytes);
    }

    /**
     * Picks the largest unit that still leaves a value of at least 1, testing from bytes upward.
     * For example, 1536 bytes is below kMegabyte, so it is divided by 1024 to give 1.5, and
     * roundTwoDecimals makes that "2 KB".
     */
    String humanSize(final long bytes) {
        String retValue = null;
        if (bytes < kKilobyte) {
            retValue = String.valueOf(bytes) + " bytes";
        } else if (bytes < kMegabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kKilobyte) + " KB";
        } else if (bytes < kGigabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kMegabyte) + " MB";
        } else if (bytes < kTerabyte) {
            retValue = roundTwoDecimals((bytes) * 1.0 / kGigabyte) + " GB";
        } else {
            retValue = roundTwoDecimals((bytes) * 1.0 / kTerabyte) + " TB";
        }
        return retValue;
    }

    /**
     * Math.ceil runs before formatting, so the result is always a whole number and "#.##" only
     * drops the ".0": 1.01 becomes "2" and 8.0 becomes "8".
     */
    private String roundTwoDecimals(Double value) {
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        return twoDForm.format(Math.ceil(value));
    }

    public Boolean getIsUp() {
        return mIsUp;
    }

    public void setIsUp(Boolean mIsUp) {
        this.mIsUp = mIsUp;
    }

    public List<CustomAttribute> getmCustomAttributes() {
        return mCustomAttributes;
    }

    /**
     * For a non-null list, builds a fresh location attribute from the current mLocation. If the
     * first element is already named "location", that element is dropped first. The new entry is
     * then placed at index 0, so repeated calls do not stack copies at the head.
     */
    public void setmCustomAttributes(List<CustomAttribute> mCustomAttributes) {

        if (mCustomAttributes != null) {
            CustomAttribute locationCustomAttribute = new CustomAttribute();
            locationCustomAttribute.setName("location");
            locationCustomAttribute.setLabel("Location");
            locationCustomAttribute.setType("string");
            locationCustomAttribute.setValue(mLocation);

            // Only index 0 is checked; a "location" entry elsewhere in the list is left in place.
            if (mCustomAttributes.size() > 0 && mCustomAttributes.get(0).getName().equals("location")) {
                mCustomAttributes.remove(0);
            }
            mCustomAttributes.add(0, locationCustomAttribute);
        }
        // The caller's list object itself is stored, after being changed in place above; a null
        // list is stored as null with no location entry added.
        this.mCustomAttributes = mCustomAttributes;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }
}
