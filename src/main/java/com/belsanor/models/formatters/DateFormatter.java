/*
 * Parses date text with a SimpleDateFormat pattern supplied by the caller.
 */
package com.belsanor.models.formatters;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter{
    public static Date parseStringToDate(String date_received, String outputFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(outputFormat);
        // Preset to the current time, which is what callers get back when parsing fails; the
        // exception is only printed.
        Date result = new Date();
        try {
            result = formatter.parse(date_received);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
