package com.belsanor.utilities;

import com.belsanor.models.Ticket;

public class TicketChecker implements Checker<Ticket>{

	@Override
	public boolean check(Ticket obj1, Ticket obj2) {
		return obj1.getTicketId().compareTo(obj2.getTicketId()) == 0; 
	}

}
