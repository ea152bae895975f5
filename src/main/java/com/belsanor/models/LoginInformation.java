/*
 * Holds one saved server login profile: credentials, host, port, SSL flag, user role and server
 * version, plus its id and the selected and port-set-by-user flags. It can pass between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order, with each boolean carried as an int. The framework uses CREATOR
 * to rebuild instances from a Parcel.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginInformation implements Parcelable {
	private String username;
	private String password;
	private String server;
	private String userRole;
	private String serverVersion;
	private boolean isSSL;
	private int port;
	private String profileName;
	private int id;
	private boolean portSetByUser;
	private boolean isSelected;

	/**
	 * userRole and serverVersion are not set here and stay null, while the no-argument constructor
	 * makes them empty strings.
	 */
	public LoginInformation(int id, String profileName, String server,
			String username, String password, int port, boolean isSSL, boolean isSelected, boolean portSetByUser) {
		this.id = id;
		this.profileName = profileName;
		this.server = server;
		this.username = username;
		this.password = password;
		this.isSSL = isSSL;
		this.port = port;
		this.portSetByUser = portSetByUser;
		this.isSelected=isSelected;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getServer() {
		return server;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String pUserRole) {
		this.userRole = pUserRole;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	/**
	 * Changing the port does not update portSetByUser; callers set that flag separately with
	 * setPortSetByUser.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setSSL(boolean ssl) {
		this.isSSL = ssl;
	}

	public boolean isSSL() {
		return isSSL;
	}

	/**
	 * Defaults for a new, unsaved profile: id -1, port 443 with SSL on, and every string empty
	 * rather than null.
	 */
	public LoginInformation() {
		this.id = -1;
		this.port = 443;
		this.isSSL = true;
		this.isSelected = false;
		this.portSetByUser = false;
		this.profileName = "";
		this.serverVersion = "";
		this.userRole = "";
		this.server = "";
		this.password = "";
		this.username = "";

	}

	/**
	 * Must mirror writeToParcel field for field, because reading in a different order would shift
	 * every later value.
	 */
	public LoginInformation(Parcel in) {
		this.username = in.readString();
		this.password = in.readString();
		this.server = in.readString();
		this.userRole = in.readString();
		this.serverVersion = in.readString();
		this.port = in.readInt();
		int intIsSSL = in.readInt();
		// Any stored int other than 1 reads as false.
		this.isSSL = (intIsSSL == 1) ? true : false;
		this.profileName = in.readString();
		this.id = in.readInt();
		int intPortByUser = in.readInt();
		this.portSetByUser = (intPortByUser == 1) ? true : false;
		int intIsSelected = in.readInt();
		this.isSelected = (intIsSelected == 1) ? true : false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(password);
		dest.writeString(server);
		dest.writeString(userRole);
		dest.writeString(serverVersion);
		dest.writeInt(port);
		int intIsSSL = (isSSL) ? 1 : 0;
		dest.writeInt(intIsSSL);
		dest.writeString(profileName);
		dest.writeInt(id);
		int portByUser = (portSetByUser) ? 1 : 0;
		dest.writeInt(portByUser);
		dest.writeInt(this.isSelected?1:0);
	}

	/**
	 * Required by the Parcelable contract; createFromParcel hands the Parcel to the Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<LoginInformation> CREATOR = new Parcelable.Creator<LoginInformation>() {

		@Override
		public LoginInformation createFromParcel(Parcel source) {
			return new LoginInformation(source);
		}

		@Override
		public LoginInformation[] newArray(int size) {
			return new LoginInformation[size];
		}

	};

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServer(String server) {
		this.server = server;

	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setPortSetByUser(boolean portSetByUser) {
		this.portSetByUser = portSetByUser;
	}

	public boolean isPortSetByUser() {
		return portSetByUser;
	}

	/**
	 * Only the flag is stored here; nothing in this class clears other profiles' selection.
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;	
	}

	public boolean isSelected() {
		return isSelected;
	}

}
