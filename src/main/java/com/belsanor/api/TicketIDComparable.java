/*
 * Orders tickets by id, putting null tickets and tickets with empty ids first.
 */
package com.belsanor.api;

import com.belsanor.models.Ticket;

import java.util.Comparator;

public class TicketIDComparable implements Comparator<Ticket> {

	@Override
	public int compare(Ticket object1, Ticket object2) {
		int nReturn = 0;
		
		// A null ticket and an empty id are treated the same: two such tickets compare equal, and
		// either one sorts before any ticket that has an id.
		if(((object1 == null || object1.getId().equals("")) &&
		   (object2 == null || object2.getId().equals("")))){
			
		}else if((object1 == null || object1.getId().equals("")) && 
				 (object2 != null && !object2.getId().equals(""))){
			nReturn = -1;
		}else if((object1 != null && !object1.getId().equals("")) && 
				 (object2 == null || object2.getId().equals(""))){
			nReturn = 1;
		}else{
			// When both ids are present, they are ordered by the ids' own compareTo.
			nReturn = object1.getId().compareTo(object2.getId());
		}
		return nReturn;
	}
}
