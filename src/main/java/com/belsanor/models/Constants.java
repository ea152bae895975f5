/*
 * Holds string constants for ticket and purchase events: snake_case event type identifiers and
 * readable event bodies, several of which are String.format templates with one %s slot.
 */
package com.belsanor.models;

/**
 * This class has package-private access, so its event names and message templates are visible only
 * inside com.belsanor.models.
 */
class Constants {
    public static final String Unspecified = "Unspecified";

    /**
     * Every ticket event type starts with EventTypeTicket, ticket_, including
     * EventTicketTimeUpdated below. ticket_updated is also a prefix of ticket_updated_time, so a
     * startsWith test on EventTypeTicketUpdated matches both.
     */
    public static final String EventTypeTicketOpened = "ticket_opened";
    public static final String EventTypeTicketReopened = "ticket_reopened";
    public static final String EventTypeTicketClosed = "ticket_closed";
    public static final String EventTypeTicketUpdated = "ticket_updated";
    public static final String EventTypeTicketAssigned = "ticket_assigned";
    public static final String EventTypeTicketReAssigned = "ticket_reassigned";
    public static final String EventTypeTicket = "ticket_";
    /**
     * comment has no ticket_ prefix, so a prefix check on EventTypeTicket leaves it out.
     */
    public static final String EventTypeComment = "comment";

    public static final String EventBodyTicketOpened = "Ticket opened";
    public static final String EventBodyTicketUpdated = "Ticket updated";
    public static final String EventBodyTicketClosed = "Ticket closed";
    /**
     * These two need one argument; for example String.format(EventBodyTicketAssigned, "Bob")
     * yields Assigned to Bob. The three bodies above are plain text.
     */
    public static final String EventBodyTicketAssigned = "Assigned to %s";
    public static final String EventBodyTicketTimeUpdated = "Time added %s";

    /**
     * All purchase types begin with purchase_. purchase_marked is a prefix of the three marked_as
     * types, and purchase_cleared of the three cleared_ flag types.
     */
    public static final String EventNewPurchase = "purchase_created";
    public static final String EventPurchasePurchased = "purchase_marked_as_purchased";
    public static final String EventPurchaseReceived = "purchase_marked_as_received";
    public static final String EventPurchaseApproved = "purchase_marked_as_approved";
    public static final String EventPurchaseMarked = "purchase_marked";
    public static final String EventPurchaseUnpurchased = "purchase_cleared_purchased_flag";
    public static final String EventPurchaseUnreceived = "purchase_cleared_received_flag";
    public static final String EventPurchaseUnapproved = "purchase_cleared_approved_flag";
    public static final String EventPurchaseUpdate = "purchase_updated";
    public static final String EventPurchaseCleared = "purchase_cleared";
    public static final String EventTicketTimeUpdated = "ticket_updated_time";

    /**
     * Each purchase body takes one %s. With an item name, the received body formats to name -
     * Purchase Received, while the created body puts the value after a colon.
     */
    public static final String EventBodyPurchaseCreated = "Purchase Created: %s";
    public static final String EventBodyPurchasePurchased = "%s - Purchased";
    public static final String EventBodyPurchaseReceived = "%s - Purchase Received";
    public static final String EventBodyPurchaseApproved = "%s - Purchase Approved";
    public static final String EventBodyPurchaseUnpurchased = "%s - Purchase Unpurchased";
    public static final String EventBodyPurchaseUnreceived = "%s - Purchase Unreceived";
    public static final String EventBodyPurchaseUnapproved = "%s - Purchase Unapproved";
    public static final String EventBodyPurchaseUpdated = "%s - Purchase Updated";
}
