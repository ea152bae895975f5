/*
 * Orders tickets newest update first, because it compares the second argument's date with the
 * first's. Null tickets and missing dates sort before all dated ones.
 */
package com.belsanor.models;

import java.util.Comparator;

public class TicketUpdateComparable implements Comparator<Ticket> {
    @Override
    public int compare(Ticket o1, Ticket o2) {
        if ((o1 == null || o1.getUpdatedAt() == null) && (o2 == null || o2.getUpdatedAt() == null))
            return 0;

        if (o1 == null || o1.getUpdatedAt() == null)
            return -1;

        if (o2 == null || o2.getUpdatedAt() == null)
            return 1;

        return o2.getUpdatedAt().compareTo(o1.getUpdatedAt());
    }
}
