/*
 * SimpleDateFormat patterns for dates in server responses. ShortDateJsonDeserializer picks among
 * the first three according to the server version.
 */
package com.belsanor.models.jsonDeserializer;

public class Constants {
    public static final String date_format_received_from_server_6 = "yyyy/MM/dd HH:mm:ss Z";
    /**
     * A literal T separates date and time, and Z expects a numeric offset such as +0100.
     */
    public static final String date_format_received_from_server_7x = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String date_format_received_from_server = "yyyy/MM/dd";
    public static final String ticket_custom_att = "yyyy-MM-dd";
    /**
     * MMM and aa parse month and am/pm text, which depends on the formatter's locale.
     */
    public static final String ticket_custom_att_2 = "MMM dd, yyyy";
    public static final String ticket_date_format = "yyyy/MM/dd HH:mm:ss Z";
    public static final String timeLine_action_date_format = "yyyy/MM/dd";
    public static final String timeLine_action_updatedAt_format = "MM/dd/yy h:mmaa";
    public static final String person_date_format = "yyyy/MM/dd";
}
