package com.belsanor.cache;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belsanor.models.Ticket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This static class serves as an in-memory cache of {@link Ticket}s. The functions provided are
 * static, they don't need an instance's lifecycle to be used.
 * Standard oneliner usage:
 * TicketsCache.addTicket(someTicket) and TicketsCache.getTicket(someId)
 */
public class TicketsCache {

    private final Map<String, Ticket> mTickets;

    /**
     * Construct this class and initializes the collection of {@link Ticket}s.
     */
    private TicketsCache() {
        // A concurrent map, so tickets can be added and read from several threads.
        mTickets = new ConcurrentHashMap<>();
    }

    /**
     * Inserts the {@link Ticket} if it is not cached yet, or replaces the cached one if the new
     * ticket has more than one comment.
     *
     * @param ticket the ticket to insert in the cache
     */
    public static void addTicket(@NonNull Ticket ticket) {
        final TicketsCache instance = Holder.INSTANCE;
        Ticket cachedTicket = getTicket(ticket.getId());
        // An existing entry is kept unless the new ticket has at least two comments; a ticket
        // whose comments are null throws.
        if(cachedTicket == null || ticket.getComments().size() > 1) {
            instance.mTickets.put(ticket.getId(), ticket);
        }
    }

    /**
     * Gets the ticket corresponding to the id, if present, {@code null} if not.
     *
     * @param id unique identifier
     * @return the ticket corresponding to that id
     */
    @Nullable
    public static Ticket getTicket(String id) {
        final TicketsCache instance = Holder.INSTANCE;
        // A null id returns null directly, since ConcurrentHashMap rejects null keys.
        return id == null ? null : instance.mTickets.get(id);
    }

    public static void clear() {
        Holder.INSTANCE.mTickets.clear();
    }

    /**
     * Subclass holder to assure the creation of the singleton instance.
     */
    private static final class Holder {
        /**
         * The holder class is loaded on first use, so the instance is created lazily and safely
         * across threads.
         */
        private static final TicketsCache INSTANCE = new TicketsCache();
    }
}
