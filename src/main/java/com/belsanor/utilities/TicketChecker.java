/*
 * Treats two tickets as matching when their ids compare equal with compareTo.
 */
package com.belsanor.utilities;

import com.belsanor.models.Ticket;

public class TicketChecker implements Checker<Ticket>{

	@Override
	public boolean check(Ticket obj1, Ticket obj2) {
		return obj1.getId().compareTo(obj2.getId()) == 0; 
	}

}
