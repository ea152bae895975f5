/*
 * Describes one remote site, filled from JSON by Jackson with unknown keys ignored, and passed
 * between Android components as a Parcel. The Parcel form carries id, name, url, version, uuid and
 * the default flag. siteID and isEnabled are not written, so a copy rebuilt from a Parcel has 0
 * and false for them.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RemoteSite implements Parcelable {

    public static final Parcelable.Creator<RemoteSite> CREATOR
            = new Parcelable.Creator<RemoteSite>() {
        public RemoteSite createFromParcel(Parcel in) {
            return new RemoteSite(in);
        }

        public RemoteSite[] newArray(int size) {
            return new RemoteSite[size];
        }
    };
    @JsonProperty("site_id")
    private int siteID;
    @JsonProperty("enabled")
    private boolean isEnabled;
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String siteName;
    private String url;
    private String version;
    @JsonProperty("uuid")
    private String uuid;
    @JsonProperty("is_default")
    private String defaultSite;

    /**
     * A bare site has id 0, which getSiteName reports as "Central Server", and the loopback
     * address as url.
     */
    public RemoteSite() {
        this.id = 0;
        this.siteName = "Central Server";
        this.url = "127.0.0.1";
        this.version = "";
    }

    /**
     * Read order must match writeToParcel field for field.
     */
    public RemoteSite(Parcel pc) {
        this.id = pc.readInt();
        this.siteName = pc.readString();
        this.url = pc.readString();
        this.version = pc.readString();
        this.uuid = pc.readString();
        this.defaultSite = pc.readString();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        pc.writeInt(this.id);
        pc.writeString(this.siteName);
        pc.writeString(this.url);
        pc.writeString(this.version);
        pc.writeString(this.uuid);
        pc.writeString(this.defaultSite);

    }

    public int getSiteID() {
        return siteID;
    }

    public void setSiteID(int value) {
        this.siteID = value;
    }

    public void setEnabled(boolean selected) {
        this.isEnabled = selected;
    }

    public boolean isEnabled() {
        return this.isEnabled;
    }

    public int getId() {
        return this.id;
    }

    public String getSiteName() {
        // Id 0 always yields the fixed name "Central Server", whatever name was stored or
        // received.
        if (this.id == 0) {
            return "Central Server";
        } else {
            return this.siteName;
        }
    }

    public String getUrl() {
        return this.url;
    }

    public String getVersion() {
        return this.version;
    }

    public String getUuid() {
        return this.uuid;
    }

    public Boolean isDefault() {
        // The flag arrives as text, and only the exact string "true" counts. Null, "True" or any
        // other value gives false.
        return "true".equals(this.defaultSite);
    }

}
