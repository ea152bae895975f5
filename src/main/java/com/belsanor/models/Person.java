/*
 * Holds one person's record (name, department, location, role, title, supervisor id, phone
 * numbers, email, avatar path and start date) and passes it between Android components as a
 * Parcelable. The long constructor takes every field as a string and keeps the default for any
 * value sent as the text "null". The Parcel constructor and writeToParcel copy the string fields
 * in one fixed order. toHashMapForScreenDetail turns the contact fields into named pairs and skips
 * the empty ones.
 */
package com.belsanor.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

public class Person implements Parcelable {
	/**
	 * The string fields start as empty strings, so the equals("") checks in
	 * toHashMapForScreenDetail do not hit null on an unset field. start_date alone starts as null.
	 */
	private String first_name = "";
	private String last_name = "";
	private String department = "";
	private String location = "";
	private String role = "";
	private Date start_date = null;
	private String supervisor_id = "";
	private String title = "";
	private String avatar_path = "";
	private String cell_phone = "";
	private String office_phone = "";
	private String email = "";
	private String personID = "";

	/**
	 * The name is stored as first_name; last_name and every other field keep their defaults.
	 */
	public Person(String name, String department) {
		this.setName(name);
		this.setDepartment(department);
	}

	/**
	 * Every argument must be non-null, since each one is compared with equals. Only the literal
	 * text "null" means the value is absent.
	 */
	public Person(String id, String cell_phone, String department,
			String email, String first_name, String last_name, String location,
			String office_phone, String role, String start_date,
			String supervisor_id, String title, String avatar_path) {

		// A value of "null" keeps the field's default
		if (!id.equals("null"))
			this.personID = id;
		if (!first_name.equals("null"))
			this.first_name = first_name;
		if (!last_name.equals("null"))
			this.last_name = last_name;
		if (!department.equals("null"))
			this.department = department;
		if (!location.equals("null"))
			this.location = location;
		if (!role.equals("null"))
			this.role = role;
		// The Date(String) constructor parses the text and throws IllegalArgumentException when it
		// cannot parse it.
		if (!start_date.equals("null"))
			this.start_date = new Date(start_date);
		if (!supervisor_id.equals("null"))
			this.supervisor_id = supervisor_id;
		if (!title.equals("null"))
			this.title = title;
		if (!cell_phone.equals("null"))
			this.cell_phone = cell_phone;
		if (!office_phone.equals("null"))
			this.office_phone = office_phone;
		if (!email.equals("null"))
			this.email = email;
		if (!avatar_path.equals("null"))
			this.avatar_path = avatar_path;
	}

	/**
	 * Reads the same twelve strings in the same order writeToParcel writes them. start_date is not
	 * in the parcel, so it stays null after rebuilding.
	 */
	public Person(Parcel in) {
		personID = in.readString();
		cell_phone = in.readString();
		department = in.readString();
		email = in.readString();
		first_name = in.readString();
		last_name = in.readString();
		location = in.readString();
		office_phone = in.readString();
		role = in.readString();
		supervisor_id = in.readString();
		title = in.readString();
		avatar_path = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(personID);
		dest.writeString(cell_phone);
		dest.writeString(department);
		dest.writeString(email);
		dest.writeString(first_name);
		dest.writeString(last_name);
		dest.writeString(location);
		dest.writeString(office_phone);
		dest.writeString(role);
		dest.writeString(supervisor_id);
		dest.writeString(title);
		dest.writeString(avatar_path);
	}

	public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {

		@Override
		public Person createFromParcel(Parcel source) {
			return new Person(source);
		}

		@Override
		public Person[] newArray(int size) {
			return new Person[size];
		}

	};

	/**
	 * Returns an ordered list. Each non-empty phone number adds two pairs, a call entry and a msg
	 * entry, and a non-empty email adds one. Example: cell "123", office "" and email "a@b" give
	 * mobile_call, mobile_msg and email, three pairs in that order. When all three fields are
	 * empty the list is empty.
	 */
	public ArrayList<BasicNameValuePair> toHashMapForScreenDetail() {
		ArrayList<BasicNameValuePair> personArray = new ArrayList<BasicNameValuePair>();
		if (!this.cell_phone.equals(""))
			personArray.add(new BasicNameValuePair("mobile_call",
					this.cell_phone));
		if (!this.cell_phone.equals(""))
			personArray.add(new BasicNameValuePair("mobile_msg",
					this.cell_phone));
		if (!this.office_phone.equals(""))
			personArray.add(new BasicNameValuePair("main_call",
					this.office_phone));
		if (!this.office_phone.equals(""))
			personArray.add(new BasicNameValuePair("main_msg",
					this.office_phone));
		if (!this.email.equals(""))
			personArray.add(new BasicNameValuePair("email",
					this.email));
		return personArray;
	}

	/**
	 * The name maps to first_name only; last_name has its own accessors.
	 */
	public void setName(String name) {
		this.first_name = name;
	}

	public String getName() {
		return first_name;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getDepartment() {
		return department;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}

	public void setStart_date(Date start_date) {
		this.start_date = start_date;
	}

	public Date getStart_date() {
		return start_date;
	}

	public void setSupervisor_id(String supervisor_id) {
		this.supervisor_id = supervisor_id;
	}

	public String getSupervisor_id() {
		return supervisor_id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAvatar_path(String avatar_path) {
		this.avatar_path = avatar_path;
	}

	public String getAvatar_path() {
		return avatar_path;
	}

	public void setCell_phone(String cell_phone) {
		this.cell_phone = cell_phone;
	}

	public String getCell_phone() {
		return cell_phone;
	}

	public void setOffice_phone(String office_phone) {
		this.office_phone = office_phone;
	}

	public String getOffice_phone() {
		return office_phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}

	public String getPersonID() {
		return personID;
	}
}
