/*
 * Defines the push notification kinds for tickets as constants, each pairing a display label with
 * a hyphenated code name.
 */
package com.belsanor.pushNotifications;

public class Settings {

    public static final String LOG_TAG = "PushSetting";

    /**
     * Each constant keeps its two strings in the order display name first, then code name, and the
     * getters return them unchanged.
     */
    public enum Setting{
        TICKET_OPENED("Ticket Opened", "ticket-opened"),
        TICKET_CLOSED("Ticket Closed", "ticket-closed"),
        TICKET_ASSIGNED("Ticket Assigned", "ticket-assigned"),
        TICKET_CLOSED_DUP("Ticket Closed(Dup.)","ticket-closed-dup"),
        TICKET_REOPENED("Ticket Re-Opened","ticket-reopened"),
        TICKET_COMMENT("Ticket Comment", "ticket-comment");

        private String name;
        private String codeName;

        /**
         * The constructor takes the display label first and the code name second, so a new
         * constant must pass them in that order.
         */
        Setting(String name, String codeName){
            this.codeName = codeName;
            this.name = name;
        }

        public String getName(){
            return this.name;
        }

        public String getCodeName(){
            return this.codeName;
        }
    }
}
