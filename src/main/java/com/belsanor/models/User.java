/*
 * Represents a user profile (contact details, role, department, avatar path, directory flag) and
 * carries it between Android components as a Parcelable. The constructors treat the literal text
 * "null" as absent and leave that field unset. The getters supply display fallbacks: "-1" for a
 * missing id, "Unassigned" for an empty department or role, the email for a missing name, and the
 * large avatar variant. Jackson builds instances through a custom deserializer, and the Parcel
 * constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.UserDeserializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@JsonDeserialize(using = UserDeserializer.class)
public class User implements Parcelable {

	private String mId;
	private String mEmail;
	private String mFirstName;
	private String mLastName;
	private String mCellPhone;
	private String mOfficePhone;
	private String mDepartment;
	private String mRole;
	private String mAvatarPath;
	private String by;
	private String mActiveDirectory;
	private String mNewAdPassword;

	public User() {
	}

	/**
	 * Each argument is compared with the text "null", so a field that arrived as that text stays
	 * null. Every argument must itself be non-null or equals throws.
	 */
	public User(String id,
				String cellPhone,
				String department,
				String email,
				String firstName,
				String lastName,
				String officePhone,
				String role,
				String avatarPath,
				String activeDirectory) {

		if(!id.equals("null"))
			this.mId = id;
		if(!firstName.equals("null"))
			this.mFirstName = firstName;
		if(!lastName.equals("null"))
			this.mLastName = lastName;
		if(!department.equals("null"))
			this.mDepartment = department;
		if(!role.equals("null"))
			this.mRole = role;
		if(!cellPhone.equals("null"))
			this.mCellPhone = cellPhone;
		if(!officePhone.equals("null"))
			this.mOfficePhone = officePhone;
		if(!email.equals("null"))
			this.mEmail = email;
		if(!avatarPath.equals("null"))
			this.mAvatarPath = avatarPath;
		if(!activeDirectory.equals("null"))
			this.mActiveDirectory = activeDirectory;

	}

	public User(String id, String by, String avatarPath) {
		if(!id.equals("null"))
			this.mId = id;
		if(!avatarPath.equals("null"))
			this.mAvatarPath = avatarPath;
		// The by field is guarded by its own value, so a "null" by leaves it unset.
		if(!by.equals("null"))
			this.by = by;
	}

	/**
	 * The read order must match writeToParcel exactly, including the trailing by, directory and
	 * password fields.
	 */
	public User(android.os.Parcel source) {
		mId = source.readString();
		mCellPhone = source.readString();
		mDepartment = source.readString();
		mEmail = source.readString();
		mFirstName = source.readString();
		mLastName= source.readString();
		mOfficePhone = source.readString();
		mRole = source.readString();
		mAvatarPath = source.readString();
		by = source.readString();
		mActiveDirectory= source.readString();
		mNewAdPassword = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(android.os.Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mCellPhone);
		dest.writeString(mDepartment);
		dest.writeString(mEmail);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mOfficePhone);
		dest.writeString(mRole);
		dest.writeString(mAvatarPath);
		dest.writeString(by);
		dest.writeString(mActiveDirectory);
		dest.writeString(mNewAdPassword);
	}

	/**
	 * Builds one single-entry map for each non-empty contact value, keyed by the TAG constants, in
	 * the order mobile, work, email. A user with only an office phone and an email yields two
	 * maps, Work then Email, and a user with none yields an empty list.
	 */
	public ArrayList<Map<String, String>> toHashMapForScreenDetail() {
		ArrayList<Map<String, String>> hashMapList = new ArrayList<>();
		if (mCellPhone != null && !mCellPhone.equals("")) {
			Map<String, String> map = new HashMap<>();
			map.put(TAG_MOBILE, mCellPhone);
			hashMapList.add(map);
		}
		if (mOfficePhone != null && !mOfficePhone.equals("")) {
			Map<String, String> map = new HashMap<>();
			map.put(TAG_WORK, mOfficePhone);
			hashMapList.add(map);
		}

		if (mEmail != null && !mEmail.equals("")) {
			Map<String, String> map = new HashMap<>();
			map.put(TAG_EMAIL, mEmail);
			hashMapList.add(map);
		}

		return hashMapList;
	}

	/**
	 * Shared fallback label returned by both getDepartment and getRole.
	 */
	public final static String DEPARTMENT_UNASSIGNED = "Unassigned";

	public final static String TAG_MOBILE = "Mobile";
	public final static String TAG_WORK = "Work";
	public final static String TAG_EMAIL = "Email";

	/**
	 * Writes the first name only; getName reads back the same field.
	 */
	public void setName(@NonNull String textName) {
		mFirstName = textName;
	}

	@NonNull
	public String getName() {
		return mFirstName;
	}

	/**
	 * Returns "first last" when both names are set and not blank, and otherwise falls back to the
	 * email, or to an empty string if the email is null too. Two empty names format to a single
	 * space, which trims to nothing and triggers the fallback.
	 */
	@NonNull
	public String getDisplayFullName() {
		String fullName = "";
		if (mFirstName == null || mLastName == null) {
			if(mEmail != null) {
				fullName = mEmail;
			}
		} else {
			fullName = String.format("%s %s", mFirstName, mLastName);
			if (fullName.trim().length() <= 0) {
				if(mEmail != null) {
					fullName = mEmail;
				}
			}
		}
		return fullName;
	}

	public void setDepartment(@NonNull String department){
		mDepartment = department;
	}

	@NonNull
	public String getDepartment() {
		// Requires mDepartment to be set; only empty text maps to Unassigned here, whereas getRole
		// also maps null.
		if (mDepartment.isEmpty()) {
			return DEPARTMENT_UNASSIGNED;
		} else {
			return mDepartment;
		}
	}

	public void setLastName(@NonNull String lastName){
		mLastName = lastName;
	}

	@NonNull
	public String getLastName() {
		return mLastName;
	}

	public void setRole(@NonNull String role){
		mRole = role;
	}

	@NonNull
	public String getRole() {
		if (mRole == null || mRole.isEmpty()) {
			return DEPARTMENT_UNASSIGNED;
		} else {
			return mRole;
		}
	}

	public void setAvatarPath(@NonNull String avatarPath){
		mAvatarPath = avatarPath;
	}

	@NonNull
	public String getAvatarPath() {
		// Replaces every occurrence of "medium" with "large", so a path containing "/medium/"
		// points at the large variant. mAvatarPath must be set.
		return mAvatarPath.replace("medium", "large");
	}

	public void setActiveDirectory(@NonNull String isAd){
		mActiveDirectory = isAd;
	}

	@NonNull
	public String getActiveDirectory() {
		return mActiveDirectory;
	}

	@NonNull
	public void setCellPhone(@NonNull String cellPhone){
		mCellPhone = cellPhone;
	}

	@NonNull
	public void setOfficePhone(@NonNull String officePhone){
		mOfficePhone = officePhone;
	}

	public void setEmail(@NonNull String email){
		mEmail = email;
	}

	@NonNull
	public String getEmail() {
		return mEmail;
	}

	public void setId(@NonNull String id) {
		mId = id;
	}

	@NonNull
	public String getId() {
		// A missing or empty id is reported as the fixed value "-1".
		if (mId == null || mId.equalsIgnoreCase("")) {
			return "-1";
		} else {
			return mId;
		}
	}

	@NonNull
	public String getBy() {
		// When by is empty, builds it from the first and last name joined by a space and stores
		// it, so later calls return that value even if the names change. by must be non-null.
		if (by.isEmpty()) {
			by = getName() + " " + getLastName();
		}

		return by;
	}

	public void setBy(@NonNull String by){
		this.by = by;
	}

	@NonNull
	public String getNewAdPassword() {
		return mNewAdPassword;
	}

	public void setNewAdPassword(@NonNull String mNewAdPassword) {
		this.mNewAdPassword = mNewAdPassword;
	}

	@SuppressWarnings("unused")
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()  {

		public User createFromParcel(android.os.Parcel source)
		{
			return new User(source);
		}

		public User[] newArray(int size)
		{
			return new User[size];
		}
	};
}
