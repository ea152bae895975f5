/*
 * Plain data holder for one ticket-style post: owner, summary, description, contact, date,
 * priority, and expired and closed flags, each with a getter and a setter.
 */
package com.belsanor.models;

import java.util.Date;

public class Post {
	
	/**
	 * No constructor sets anything, so the strings and the date start as null, the flags as false
	 * and the priority as 0 until a setter is called.
	 */
	private String ticketOwner;
	private String ticketDescription;
	private String ticketSummary;
	private boolean ticketExpired;
	/**
	 * Any int is accepted; no range is enforced here.
	 */
	private int ticketPriority;
	private boolean ticketClosed;
	private String contact;
	private Date ticketDate;

	public boolean isTicketClosed() {
		return ticketClosed;
	}

	public void setTicketClosed(boolean ticketClosed) {
		this.ticketClosed = ticketClosed;
	}

    public String getTicketOwner() {
		return ticketOwner;
	}

	public void setTicketOwner(String ticketOwner) {
		this.ticketOwner = ticketOwner;
	}

    public Date getTicketDate() {
		return ticketDate;
	}

	public void setTicketDate(Date ticketDate) {
		this.ticketDate = ticketDate;
	}

	public String getTicketDescription() {
		return ticketDescription;
	}

	public void setTicketDescription(String ticketDescription) {
		this.ticketDescription = ticketDescription;
	}

	public String getTicketSummary() {
		return ticketSummary;
	}

	public void setTicketSummary(String ticketSummary) {
		this.ticketSummary = ticketSummary;
	}

	public void setTicketExpired(boolean ticketExpired) {
		this.ticketExpired = ticketExpired;
	}

	public boolean isTicketExpired() {
		return ticketExpired;
	}

	public void setTicketPriority(int ticketPriority) {
		this.ticketPriority = ticketPriority;
	}

	public int getTicketPriority() {
		return ticketPriority;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getContact() {
		return contact;
	}

}
