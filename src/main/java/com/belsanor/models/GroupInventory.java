/*
 * Holds one inventory record read from JSON and passes it between Android components as a
 * Parcelable. Jackson builds it through the no-argument constructor and fills the private fields
 * by their JSON keys. writeToParcel and the Parcel constructor then flatten and rebuild the same
 * twenty-one strings in one fixed order. The getters and setters give plain access to each field,
 * with no checks or conversion.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * ignoreUnknown lets the JSON carry keys not declared here without deserialization failing on an
 * unrecognized property.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupInventory implements Parcelable {

    @JsonProperty("id")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("asset_tag")
    private String mAssetTag;

    @JsonProperty("auto_tag")
    private String mAutoTag;

    @JsonProperty("depreciation_start_date")
    private String mDepreciationStartDate;

    @JsonProperty("device_type")
    private String mDeviceType;

    /**
     * Counts, flags and timestamps are all kept as the raw JSON text and nothing here parses them.
     * Callers must convert them and should expect null when a key is absent.
     */
    @JsonProperty("error_alert_count")
    private String mErrorAlertCount;

    @JsonProperty("exclude_tag")
    private String mExcludeTag;

    /**
     * Filled from the ip_address key, although the getter and setter name it Address.
     */
    @JsonProperty("ip_address")
    private String mAddress;

    @JsonProperty("location")
    private String mLocation;

    @JsonProperty("manually_added")
    private String mManuallyAdded;

    @JsonProperty("manufacturer")
    private String mManufacturer;

    @JsonProperty("model")
    private String mModel;

    @JsonProperty("offline_at")
    private String mOfflineAt;

    @JsonProperty("online_at")
    private String mOnlineAt;

    @JsonProperty("operating_system")
    private String mOperatingSystem;

    @JsonProperty("primary_owner_name")
    private String mPrimaryOwnerName;

    @JsonProperty("serial_number")
    private String mSerialNumber;

    @JsonProperty("user_tag")
    private String mUserTag;

    @JsonProperty("warning_alert_count")
    private String mWarningAlertCount;

    @JsonProperty("icon")
    private String mIcon;

    /**
     * Jackson creates the object through this empty constructor and then sets the annotated
     * private fields directly.
     */
    public GroupInventory() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, from asset tag first to
     * icon last, and this order differs from the declaration order. A Parcel carries no field
     * names, so adding or moving a field on one side without the other shifts every later value
     * into the wrong field.
     */
    public GroupInventory(Parcel in) {

        mAssetTag = in.readString();
        mAutoTag = in.readString();
        mDepreciationStartDate = in.readString();
        mDeviceType = in.readString();
        mErrorAlertCount = in.readString();
        mExcludeTag = in.readString();
        mId = in.readString();
        mAddress = in.readString();
        mLocation = in.readString();
        mManuallyAdded = in.readString();
        mManufacturer = in.readString();
        mModel = in.readString();
        mName = in.readString();
        mOfflineAt = in.readString();
        mOnlineAt = in.readString();
        mOperatingSystem = in.readString();
        mPrimaryOwnerName = in.readString();
        mSerialNumber = in.readString();
        mUserTag = in.readString();
        mWarningAlertCount = in.readString();
        mIcon = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<GroupInventory> CREATOR = new Creator<GroupInventory>() {
        @Override
        public GroupInventory createFromParcel(Parcel in) {
            return new GroupInventory(in);
        }

        @Override
        public GroupInventory[] newArray(int size) {
            return new GroupInventory[size];
        }
    };

    /**
     * writeString accepts null and readString returns it as null, so absent values survive the
     * round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mAssetTag);
        dest.writeString(mAutoTag);
        dest.writeString(mDepreciationStartDate);
        dest.writeString(mDeviceType);
        dest.writeString(mErrorAlertCount);
        dest.writeString(mExcludeTag);
        dest.writeString(mId);
        dest.writeString(mAddress);
        dest.writeString(mLocation);
        dest.writeString(mManuallyAdded);
        dest.writeString(mManufacturer);
        dest.writeString(mModel);
        dest.writeString(mName);
        dest.writeString(mOfflineAt);
        dest.writeString(mOnlineAt);
        dest.writeString(mOperatingSystem);
        dest.writeString(mPrimaryOwnerName);
        dest.writeString(mSerialNumber);
        dest.writeString(mUserTag);
        dest.writeString(mWarningAlertCount);
        dest.writeString(mIcon);
    }

    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getAssetTag() {
        return mAssetTag;
    }

    public void setAssetTag(String assetTag) {
        this.mAssetTag = assetTag;
    }

    public String getAutoTag() {
        return mAutoTag;
    }

    public void setAutoTag(String autoTag) {
        this.mAutoTag = autoTag;
    }

    public String getDepreciationStartDate() {
        return mDepreciationStartDate;
    }

    public void setDepreciationStartDate(String depreciationStartDate) {
        this.mDepreciationStartDate = depreciationStartDate;
    }

    public String getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(String deviceType) {
        this.mDeviceType = deviceType;
    }

    public String getErrorAlertCount() {
        return mErrorAlertCount;
    }

    public void setErrorAlertCount(String errorAlertCount) {
        this.mErrorAlertCount = errorAlertCount;
    }

    public String getExcludeTag() {
        return mExcludeTag;
    }

    public void setExcludeTag(String excludeTag) {
        this.mExcludeTag = excludeTag;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Returns the value read from the ip_address key.
     */
    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public String getManuallyAdded() {
        return mManuallyAdded;
    }

    public void setManuallyAdded(String manuallyAdded) {
        this.mManuallyAdded = manuallyAdded;
    }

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

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getOfflineAt() {
        return mOfflineAt;
    }

    public void setOfflineAt(String offlineAt) {
        this.mOfflineAt = offlineAt;
    }

    public String getOnlineAt() {
        return mOnlineAt;
    }

    public void setOnlineAt(String onlineAt) {
        this.mOnlineAt = onlineAt;
    }

    public String getOperatingSystem() {
        return mOperatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.mOperatingSystem = operatingSystem;
    }

    public String getPrimaryOwnerName() {
        return mPrimaryOwnerName;
    }

    public void setPrimaryOwnerName(String primaryOwnerName) {
        this.mPrimaryOwnerName = primaryOwnerName;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.mSerialNumber = serialNumber;
    }

    public String getUserTag() {
        return mUserTag;
    }

    public void setUserTag(String userTag) {
        this.mUserTag = userTag;
    }

    /**
     * Returned as the unparsed string from warning_alert_count, in the same way as the error
     * count.
     */
    public String getWarningAlertCount() {
        return mWarningAlertCount;
    }

    public void setWarningAlertCount(String warningAlertCount) {
        this.mWarningAlertCount = warningAlertCount;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }
}
