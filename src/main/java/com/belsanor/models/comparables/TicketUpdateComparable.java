/*
 * Orders tickets by newest update first. A null ticket, or one without an update time, sorts ahead
 * of every dated one, and two undated entries compare equal.
 */
package com.belsanor.models.comparables;

import com.belsanor.models.Ticket;

import java.util.Comparator;

public class TicketUpdateComparable implements Comparator<Ticket> {

    @Override
    public int compare(Ticket ticket1, Ticket ticket2) {
        return ticket1 != null && ticket1.getUpdatedAt() != null || ticket2 != null && ticket2.getUpdatedAt() != null
                ? (ticket1 != null && ticket1.getUpdatedAt() != null ? (ticket2 != null && ticket2.getUpdatedAt() != null ?
                ticket2.getUpdatedAt().compareTo(ticket1.getUpdatedAt()) : 1) : -1) : 0;
    }
}
