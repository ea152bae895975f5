/*
 * Orders tickets by id as plain strings, with null tickets and empty ids first. The comparison is
 * lexicographic, so "10" sorts before "9".
 */
package com.belsanor.models;

import java.util.Comparator;

public class TicketIDComparable implements Comparator<Ticket> {
    @Override
    public int compare(Ticket ticket, Ticket t1) {
        if ((ticket == null || ticket.getId().equals("")) && (t1 == null || t1.getId().equals("")))
            return 0;

        if (ticket == null || ticket.getId().equals(""))
            return -1;

        if (t1 == null || t1.getId().equals(""))
            return 1;

        return ticket.getId().compareTo(t1.getId());
    }
}
