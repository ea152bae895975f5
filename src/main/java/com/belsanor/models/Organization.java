/*
 * Describes an organization with a numeric id, a uuid, a name and a list of CustomAttribute
 * columns. Jackson fills it from JSON, and it passes between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel share one order: id, name, uuid, then the columns as a
 * typed list rebuilt with CustomAttribute.CREATOR. compareTo orders organizations by name.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("organizations")
public class Organization implements Parcelable, Comparable {
    @JsonProperty("id")
    private int idOrganization;
    @JsonProperty("uuid")
    private String uuid;
    @JsonProperty("name")
    private String orgName;
    @JsonProperty("custom_columns")
    private List<CustomAttribute> customColumns;

    public Organization() {
    }

    /**
     * The name is written before the uuid, although the fields are declared the other way round,
     * and both sides must keep that order.
     */
    protected Organization(Parcel in) {
        idOrganization = in.readInt();
        orgName = in.readString();
        uuid = in.readString();
        // writeTypedList writes a null list as a marker that createTypedArrayList turns back into
        // null. Otherwise it builds a new ArrayList of rebuilt attributes.
        customColumns = in.createTypedArrayList(CustomAttribute.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(idOrganization);
        dest.writeString(orgName);
        dest.writeString(uuid);
        dest.writeTypedList(customColumns);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel in) {
            return new Organization(in);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };

    public int getIdOrganization() {
        return idOrganization;
    }

    public void setIdOrganization(int idOrganization) {
        this.idOrganization = idOrganization;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public List<CustomAttribute> getCustomColumns() {
        return customColumns;
    }

    public void setCustomColumns(List<CustomAttribute> customColumns) {
        this.customColumns = customColumns;
    }

    /**
     * Uses a raw Comparable, so the argument is cast to Organization and any other type throws
     * ClassCastException. Names compare case-sensitively, so "Zeta" sorts before "alpha".
     */
    @Override
    public int compareTo(@NonNull Object o) {
        return this.getOrgName().compareTo(((Organization) o).getOrgName());
    }
}
