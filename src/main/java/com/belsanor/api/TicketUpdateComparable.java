/*
 * Orders tickets by last update time, newest first, and puts null tickets or tickets without an
 * update time before all dated ones.
 */
package com.belsanor.api;

import com.belsanor.models.Ticket;

import java.util.Comparator;

public class TicketUpdateComparable implements Comparator<Ticket> {

	@Override	
	public int compare(Ticket object1, Ticket object2) {
		int nReturn = 0;
		// Two null or undated entries compare equal, leaving nReturn at 0.
		if(((object1 == null || object1.getUpdatedAt() == null) &&
			(object2 == null || object2.getUpdatedAt() == null))){
		
		}else if((object1 == null || object1.getUpdatedAt() == null)&& 
				 (object2 != null && object2.getUpdatedAt() != null)){
			nReturn = -1;
		}else if((object1 != null && object1.getUpdatedAt() != null)&& 
				 (object2 == null || object2.getUpdatedAt() == null)){
			nReturn = 1;
		}else{
			// Both dates are present: newest first
			nReturn = object2.getUpdatedAt().compareTo(object1.getUpdatedAt());
		}
		return nReturn;
	}

}
