/*
 * Holds app-wide state in one lazily created instance: ticket lists per view, people, groups,
 * disks, a timeline, the logged-in user's LoginInformation, a thumbnail, and several counters and
 * flags. Most members are plain getters and setters that store the caller's object itself. The
 * exceptions are the four ticket-list getters, which create an empty list when none is set, and
 * the role and server-version accessors, which go through the current user. destroyCache resets
 * counters and flags, empties the lists and drops the user and thumbnail.
 */
package com.belsanor.common;

import android.graphics.Bitmap;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.belsanor.models.Disk;
import com.belsanor.models.Group;
import com.belsanor.models.LoginInformation;
import com.belsanor.models.Person;
import com.belsanor.models.Ticket;
import com.belsanor.models.TimeLineAction;

import java.util.ArrayList;

/**
 * This class contains all the information that needs to be saved in a singleton instance.
 * */
public class Cache{
	
	/**
	 * Created on the first getInstance call and never replaced, so every caller shares the same
	 * lists and counters.
	 */
	private static Cache _instance;
	private ArrayList<Ticket> recentTickets;
	private ArrayList<Ticket> mineTickets;
	private ArrayList<Ticket> openTickets;
	private ArrayList<Person> peopleList;
	private ArrayList<Group> groupList;
	private ArrayList<Disk> disks;
	private ArrayList<Ticket> deviceTickets;
	private ArrayList<TimeLineAction> timeLine;
	private LoginInformation currentUser;
	private Bitmap personThumbnail;
	private int sTotalRecent;
	private int sTotalMine;
	private int sTotalOpen;
	private int sTotalDevice;
	private int totalTicketsRecent;
	private int totalTicketsOpen;
	private int totalTicketsMine;
	private boolean isEditableTicket;
	private boolean reloadDeviceTickets;

	private Cache(){}

	public static Cache getInstance(){
		if (_instance == null)
			_instance = new Cache();
		return _instance;
	}
	
	/**
	 * Delegates to the analytics library's own shared tracker; nothing is stored in this cache.
	 */
	public GoogleAnalyticsTracker getTracker() {
		return GoogleAnalyticsTracker.getInstance();
	}
	
	public Bitmap getPersonThumbnail() {
		return personThumbnail;
	}

	public void setPersonThumbnail(Bitmap personThumbnail) {
		this.personThumbnail = personThumbnail;
	}

	public int getsTotalRecent() {
		return sTotalRecent;
	}
	
	public void setsTotalRecent(int sTotalRecent) {
		this.sTotalRecent = sTotalRecent;
	}
	
	public int getsTotalMine() {
		return sTotalMine;
	}
	
	public void setsTotalMine(int sTotalMine) {
		this.sTotalMine = sTotalMine;
	}
	
	public int getsTotalOpen() {
		return sTotalOpen;
	}
	
	public void setsTotalOpen(int sTotalOpen) {
		this.sTotalOpen = sTotalOpen;
	}
	
	public int getTotalTicketsRecent() {
		return totalTicketsRecent;
	}
	
	public void setTotalTicketsRecent(int totalTicketsRecent) {
		this.totalTicketsRecent = totalTicketsRecent;
	}
	
	public int getTotalTicketsOpen() {
		return totalTicketsOpen;
	}
	
	public void setTotalTicketsOpen(int totalTicketsOpen) {
		this.totalTicketsOpen = totalTicketsOpen;
	}
	
	public int getTotalTicketsMine() {
		return totalTicketsMine;
	}
	
	public void setTotalTicketsMine(int totalTicketsMine) {
		this.totalTicketsMine = totalTicketsMine;
	}
	
	public boolean isEditableTicket() {
		return isEditableTicket;
	}

	public void setEditableTicket(boolean isEditableTicket) {
		this.isEditableTicket = isEditableTicket;
	}

	/**
	 * Needs a user set with setCurrentUser first; before that, or after destroyCache sets
	 * currentUser back to null, this and the three accessors below throw NullPointerException.
	 */
	public String getUserRole() {
		return currentUser.getUserRole();
	}
	
	public void setUserRole(String userRole){
		this.currentUser.setUserRole(userRole);
	}

	public String getServerVersion() {
		return currentUser.getServerVersion();
	}

	public void setServerVersion(String serverVersion) {
		this.currentUser.setServerVersion(serverVersion);
	}

	public void setCurrentUser(LoginInformation currentUser) {
		this.currentUser = currentUser;
	}

	public LoginInformation getCurrentUser() {
		return currentUser;
	}

	/**
	 * Keeps the given list rather than a copy, so changes made by the caller and clearing by
	 * destroyCache are seen on both sides.
	 */
	public void setPeopleList(ArrayList<Person> peopleList) {
		this.peopleList = peopleList;
	}

	public ArrayList<Person> getPeopleList() {
		return peopleList;
	}

	/**
	 * Never returns null: an unset list is replaced by a new empty one stored in the field, so
	 * callers may add to it directly.
	 */
	public ArrayList<Ticket> getRecentTickets() {
		if(recentTickets==null){
			recentTickets=new ArrayList<Ticket>();
		}
		return   recentTickets;
	}

	public void setRecentTickets(ArrayList<Ticket> recentTickets) {
		this.recentTickets = recentTickets;
	}

	/**
	 * Lazily created the same way as getRecentTickets.
	 */
	public ArrayList<Ticket> getMineTickets() {
		if(mineTickets==null){
			mineTickets=new ArrayList<Ticket>();
		}
		return   mineTickets;
	}

	public void setMineTickets(ArrayList<Ticket> mineTickets) {
		this.mineTickets = mineTickets;
	}

	public ArrayList<Ticket> getOpenTickets() {
		if(openTickets==null){
			openTickets=new ArrayList<Ticket>();
		}
		return   openTickets;
	}

	public void setOpenTickets(ArrayList<Ticket> openTickets) {
		this.openTickets = openTickets;
	}

	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Unlike the ticket lists, returns null until setGroupList is called; the people, disk and
	 * timeline getters behave the same.
	 */
	public ArrayList<Group> getGroupList() {
		return groupList;
	}
	
	public void setDisks(ArrayList<Disk> disks) {
		this.disks = disks;
	}

	public ArrayList<Disk> getDisks() {
		return disks;
	}
	
	public void setTimeLine(ArrayList<TimeLineAction> timeLine) {
		this.timeLine = timeLine;
	}

	public ArrayList<TimeLineAction> getTimeLine() {
		return timeLine;
	}
	
	public void setReloadDeviceTickets(boolean reloadDeviceTickets) {
		this.reloadDeviceTickets = reloadDeviceTickets;
	}
	
	public boolean isReloadDeviceTickets() {
		return reloadDeviceTickets;
	}

	public void setsTotalDevice(int sTotalDevice) {
		this.sTotalDevice = sTotalDevice;
	}

	public int getsTotalDevice() {
		return sTotalDevice;
	}

	public void setDeviceTickets(ArrayList<Ticket> deviceTickets) {
		this.deviceTickets = deviceTickets;
	}

	public ArrayList<Ticket> getDeviceTickets() {
		if(deviceTickets==null){
			deviceTickets=new ArrayList<Ticket>();
		}
		return   deviceTickets;
	}


	/**
	 * The lists are emptied in place, so anyone still holding one sees it empty.
	 */
	public void destroyCache(){
		// Counters go back to 0 and flags to false, the same values a fresh instance starts with.
		totalTicketsRecent = 0;
		totalTicketsOpen = 0;
		totalTicketsMine = 0;
		sTotalRecent = 0;
		sTotalMine = 0;
		sTotalOpen = 0;
		sTotalDevice = 0;
		isEditableTicket = false;
		reloadDeviceTickets = false;

		if(null!=recentTickets){
			recentTickets.clear();
		}
		if(null!=mineTickets){
			mineTickets.clear();
		}
		if(null!=openTickets){
			openTickets.clear();
		}
		if(null!=deviceTickets){
			deviceTickets.clear();
		}
		if(null!=peopleList){
			peopleList.clear();
		}
		if(null!=groupList){
			groupList.clear();
		}
		if(null!=disks){
			disks.clear();
		}
		if(null!=timeLine){
			timeLine.clear();
		}

		currentUser = null;
		personThumbnail = null;
	}
}
