/*
 * Holds one saved connection profile: server address, port and SSL flag, login and community
 * credentials, filter and avatar details, and a type that marks it as desktop, community or cloud.
 * The same fields leave the object three ways: through a Parcel for passing between Android
 * components, as ContentValues for a database row, and through the getters. Username, password,
 * community credentials and cookies are stored in the form SimpleCrypto.getDBValue produces, and
 * their getters turn that back with getModelValue. The server text is kept lowercase, and
 * getCompleteServerUrl builds a full URL from server, SSL flag and port, substituting a cloud
 * address for cloud profiles.
 */
package com.belsanor.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belsanor.db.SimpleCrypto;
import com.belsanor.ui.activities.DevMode;

/**
 * The Class ProfileUser for profiles
 */

public class ProfileUser implements Parcelable {
    /**
     * Values for the type field. The no-argument constructor leaves type at 0, which matches none
     * of the three, so isDesktop, isCommunity and isCloudType all return false until setType is
     * called.
     */
    public static final int desktopType = 1;
    public static final int communityType = 2;
    public static final int cloudType = 3;

    /**
     * Rebuilds profiles through the Parcel constructor, whose reads must follow the order
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<ProfileUser> CREATOR
            = new Parcelable.Creator<ProfileUser>() {
        public ProfileUser createFromParcel(Parcel in) {
            return new ProfileUser(in);
        }

        public ProfileUser[] newArray(int size) {
            return new ProfileUser[size];
        }
    };
    /**
     * Kept in the stored form set by setUsername; read it through getUsername, not directly.
     */
    private String username;
    private String password;
    private String server;
    private String userRole;
    private String serverVersion;
    private int port;
    private boolean isSSL;
    private String profileName;
    private int id;
    private boolean portSetByUser;
    private boolean isSelected;
    private String uuid;
    private String communityUsername;
    private String communityPassword;
    private String filterURL;
    private String filterName;
    private boolean isQuickTicketOn;
    private String userId;
    private String userAvatarPath;
    /**
     * One of desktopType, communityType or cloudType, or 0 when unset. For cloud profiles it makes
     * getServer(Context) and getCompleteServerUrl ignore the saved server.
     */
    private int type;
    /**
     * Kept in the stored form setAaaCookies produces; getAaaCookies converts it back.
     */
    private String aaaCookies;

    /**
     * Starts an unsaved profile. Id -1 keeps _id out of getContentValues, port 443 with SSL on is
     * the default, and most text fields are empty strings. uuid, filterURL, filterName and userId
     * stay null.
     */
    public ProfileUser() {
        type = 0;
        id = -1;
        port = 443;
        isSSL = true;
        isSelected = false;
        portSetByUser = false;
        isQuickTicketOn = true;
        aaaCookies = "";
        userAvatarPath = "";
        communityPassword = "";
        communityUsername = "";
        profileName = "";
        serverVersion = "";
        userRole = "";
        server = "";
        password = "";
        username = "";
        type = 0;
    }

    /**
     * Username, password, community credentials and cookies are stored exactly as passed, without
     * the SimpleCrypto conversion the setters apply. Callers must therefore pass them in the
     * stored form the getters expect. server must be non-null because it is lowercased here;
     * userId and the avatar path start empty.
     */
    public ProfileUser(int id, String profileName, String server, String username, String password,
                       int port, boolean isSSL, boolean isSelected, boolean portSetByUser,
                       String communityUsername, String communityPassword, boolean isTicketQuickOn,
                       int type, String aaaCookies) {
        this.id = id;
        this.profileName = profileName;
        this.server = server.toLowerCase();
        this.username = username;
        this.password = password;
        this.isSSL = isSSL;
        this.port = port;
        this.portSetByUser = portSetByUser;
        this.isSelected = isSelected;
        this.communityUsername = communityUsername;
        this.communityPassword = communityPassword;
        this.isQuickTicketOn = isTicketQuickOn;
        this.userId = "";
        this.userAvatarPath = "";
        this.type = type;
        this.aaaCookies = aaaCookies;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as one byte each
     * where nonzero means true. Any change to one method must be mirrored in the other, or every
     * later field is misread.
     */
    public ProfileUser(Parcel pc) {
        type = 0;
        username = pc.readString();
        password = pc.readString();
        server = pc.readString().toLowerCase();
        userRole = pc.readString();
        serverVersion = pc.readString();
        port = pc.readInt();
        isSSL = pc.readByte() != 0;
        profileName = pc.readString();
        id = pc.readInt();
        portSetByUser = pc.readByte() != 0;
        isSelected = pc.readByte() != 0;
        isQuickTicketOn = pc.readByte() != 0;
        uuid = pc.readString();
        communityUsername = pc.readString();
        communityPassword = pc.readString();
        filterURL = pc.readString();
        filterName = pc.readString();
        userId = pc.readString();
        userAvatarPath = pc.readString();
        type = pc.readInt();
        aaaCookies = pc.readString();
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc, int i) {
        pc.writeString(username);
        pc.writeString(password);
        pc.writeString(server.toLowerCase());
        pc.writeString(userRole);
        pc.writeString(serverVersion);
        pc.writeInt(port);
        pc.writeByte((byte) (isSSL ? 1 : 0));
        pc.writeString(profileName);
        pc.writeInt(id);
        pc.writeByte((byte) (portSetByUser ? 1 : 0));
        pc.writeByte((byte) (isSelected ? 1 : 0));
        pc.writeByte((byte) (isQuickTicketOn ? 1 : 0));
        pc.writeString(uuid);
        pc.writeString(communityUsername);
        pc.writeString(communityPassword);
        pc.writeString(filterURL);
        pc.writeString(filterName);
        pc.writeString(userId);
        pc.writeString(userAvatarPath);
        pc.writeInt(type);
        pc.writeString(aaaCookies);
    }

    /**
     * Builds a database row keyed by column name, with each boolean turned into 1 or 0.
     */
    public ContentValues getContentValues() {
        ContentValues _values = new ContentValues();
        // A negative id, such as the -1 of a new profile, leaves the _id column out entirely.
        if (id >= 0) {
            _values.put("_id", id);
        }
        _values.put("account_name", profileName);
        _values.put("account_server", server.toLowerCase());
        _values.put("account_username", username);
        // Credentials go into the row in their stored form, not in the form the getters return.
        _values.put("account_password", password);
        _values.put("account_port", port);
        _values.put("account_isssl", isSSL ? 1 : 0);
        _values.put("account_isselected", isSelected ? 1 : 0);
        _values.put("account_useportbydefault", portSetByUser ? 1 : 0);
        _values.put("uuid", uuid);
        _values.put("account_filterurl", filterURL);
        _values.put("account_filtername", filterName);
        _values.put("account_community_username", communityUsername);
        _values.put("account_community_password", communityPassword);
        _values.put("account_is_quick_ticket_on", isQuickTicketOn ? 1 : 0);
        _values.put("account_user_id", userId);
        _values.put("account_user_avatar_path", userAvatarPath);
        _values.put("account_user_type", type);
        _values.put("account_aaa_cookies", aaaCookies);
        return _values;
    }

    /* getters and setters */

    public String getUsername() {
        return SimpleCrypto.getModelValue(username);
    }

    public String getPassword() {
        return SimpleCrypto.getModelValue(password);
    }

    /**
     * Cloud profiles ignore the saved server and use the CLOUD_URL entry from the preference file
     * named after DevMode. They fall back to Constants.cloud_url when that entry is missing or
     * empty. That cloud address is returned unchanged, while the other types return the stored
     * server lowercased.
     */
    public String getServer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DevMode.class.getSimpleName(), Context.MODE_PRIVATE);
        String cloud_url = prefs.getString("CLOUD_URL", null);
        if (getType() == ProfileUser.cloudType) {
            return cloud_url != null && !cloud_url.equals("") ? cloud_url : com.belsanor.Constants.cloud_url;
        } else {
            return server.toLowerCase();
        }
    }

    public String getServer() {
        return server.toLowerCase();
    }

    public String getUserRole() {
        return userRole;
    }
    public void setUserRole(String role) {
        userRole = role;
    }

    public String getServerVersion() {
        return serverVersion;
    }
    public void setServerVersion(String version) {
        serverVersion = version;
    }
    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return this.port;
    }

    public void setSSL(boolean isSSL) {
        this.isSSL = isSSL;
    }

    public boolean isSSL() {
        return this.isSSL;
    }

    /**
     * Stores the getDBValue form; getUsername reverses it with getModelValue.
     */
    public void setUsername(String username) {
        this.username = SimpleCrypto.getDBValue(username);
    }

    public void setPassword(String password) {
        this.password = SimpleCrypto.getDBValue(password);
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return this.profileName;
    }

    public void setCommunityUsername(String username) {
        this.communityUsername = SimpleCrypto.getDBValue(username);
    }

    public void setCommunityPassword(String password) {
        this.communityPassword = SimpleCrypto.getDBValue(password);
    }

    public String getCommunityUsername() {
        return SimpleCrypto.getModelValue(communityUsername);
    }

    public String getCommunityPassword() {
        return SimpleCrypto.getModelValue(communityPassword);
    }

    /**
     * Lowercases on every write, so server must be non-null; for example, "Host.Local" is kept as
     * "host.local".
     */
    public void setServer(String server) {
        this.server = server.toLowerCase();
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setPortSetByUser(boolean reset) {
        this.portSetByUser = reset;
    }

    public boolean isPortSetByUser() {
        return !portSetByUser;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setQuickTicketOn(boolean isQuickTicketOn) {
        this.isQuickTicketOn = isQuickTicketOn;
    }

    public boolean isQuickTicketOn() {
        return this.isQuickTicketOn;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * For cloud profiles this overwrites the server field with the preference or constant address.
     * When that address lacks "https", it also turns SSL off and sets port 80, so calling this
     * changes the profile's own state.
     */
    public String getCompleteServerUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DevMode.class.getSimpleName(), Context.MODE_PRIVATE);
        String cloud_url = prefs.getString("CLOUD_URL", null);
        if (getType() == ProfileUser.cloudType) {
            setServer(cloud_url != null && !cloud_url.equals("") ? cloud_url : com.belsanor.Constants.cloud_url);
            if (!getServer(context).contains("https")) {
                setSSL(false);
                setPort(80);
            }
        }
        String protocol = getServer(context).contains("https://") || getServer(context).contains("http://") ? "" : (isSSL ? "https://" : "http://");
        String portSuffix = getServer(context).matches(".*:[0-9]+(/|\\?|$).*") || this.port <= 0 ? "" : (":" + this.port);
        return protocol + getServer(context) + portSuffix;
    }

    /**
     * Builds the URL the same way as the Context version, but cloud profiles always use
     * Constants.cloud_url and never read the CLOUD_URL preference.
     */
    public String getCompleteServerUrl() {
        if (getType() == ProfileUser.cloudType) {
            setServer(com.belsanor.Constants.cloud_url);
            if (!getServer().contains("https")) {
                setSSL(false);
                setPort(80);
            }
        }
        String protocol = getServer().contains("https://") || getServer().contains("http://") ? "" : (isSSL ? "https://" : "http://");
        String portSuffix = getServer().matches(".*:[0-9]+(/|\\?|$).*") || this.port <= 0 ? "" : (":" + this.port);
        return protocol + getServer() + portSuffix;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFilterURL() {
        return filterURL;
    }

    public void setFilterURL(String filterURL) {
        this.filterURL = filterURL;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    /**
     * Each type check compares against one constant, so at most one of isCommunity, isCloudType
     * and isDesktop is true.
     */
    public boolean isCommunity() {
        return getType() == ProfileUser.communityType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserAvatarPath() {
        return userAvatarPath;
    }

    public void setUserAvatarPath(@NonNull String userAvatarPath) {
        this.userAvatarPath = userAvatarPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    public String getAaaCookies() {
        // Converts the stored cookie string back with getModelValue; the result is marked as
        // possibly null.
        return SimpleCrypto.getModelValue(aaaCookies);
    }

    public void setAaaCookies(String aaaCookies) {
        this.aaaCookies = SimpleCrypto.getDBValue(aaaCookies);
    }

    @Override
    public String toString() {
        // Returns the profile name, so anything that turns the profile into text shows that name.
        return getProfileName();
    }

    public boolean isCloudType() {
        return getType() == ProfileUser.cloudType;
    }

    public boolean isDesktop() {
        return getType() == ProfileUser.desktopType;
    }
}
