/*
 * Turns a past date into a coarse label based on the whole days elapsed until now. ago gives
 * relative text and thisTime gives a section heading.
 */
package com.belsanor.models.formatters;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SpiceHumanizeTime {

    public static String ago(Date previous_date) {
        int days_aux = 0, months_aux = 0;
        String strOut = "Today";
        Calendar now = Calendar.getInstance();

        Calendar previous = Calendar.getInstance();
        previous.setTime(previous_date);

        long diff = now.getTimeInMillis() - previous.getTimeInMillis(); // result in milliseconds
        // toDays truncates, so 47 hours counts as 1 day.
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        // days is a long, so days / 7 and days / 30 are already truncated before Math.ceil runs.
        // For example, 13 days gives 1 week and 45 days gives 1 month.
        days_aux = (int) Math.ceil(days / 7);
        months_aux = (int) Math.ceil(days / 30);

        // Months win over weeks, and weeks win over days. 30 days or more reads as months, 7 to 29
        // as weeks and 2 to 6 as "N days ago"; e.g. 20 days gives "2 weeks ago".
        if (months_aux == 1) {
            strOut = months_aux + " month ago";
        } else if (months_aux > 1) {
            strOut = months_aux + " months ago";
        } else if (days_aux == 1) {
            strOut = days_aux + " week ago";
        } else if (days_aux > 1) {
            strOut = days_aux + " weeks ago";
        } else if (days == 1) {
            strOut = "Yesterday";
        } else if (days == 0) {
            strOut = "Today";
        } else {
            strOut = days + " days ago";
        }

        return strOut;
    }

    public static String thisTime(Date previous_date) {
        int days_aux = 0, months_aux = 0;
        String strOut = "TODAY";
        Calendar now = Calendar.getInstance();

        Calendar previous = Calendar.getInstance();
        previous.setTime(previous_date);

        long diff = now.getTimeInMillis() - previous.getTimeInMillis(); // result in milliseconds
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        days_aux = (int) Math.ceil(days / 7);
        months_aux = (int) Math.ceil(days / 30);

        // Buckets by elapsed days, not calendar periods. 30 or more gives EARLIER and 7 to 29
        // gives THIS MONTH. THIS WEEK effectively covers 2 to 6, since 7 is already taken above. 1
        // gives YESTERDAY and anything else gives TODAY.
        if (months_aux > 0){
            strOut = "EARLIER";
        } else if (days_aux >= 1 && days_aux <= 4){
            strOut = "THIS MONTH";
        } else if (days > 1 && days <= 7){
            strOut = "THIS WEEK";
        } else if (days == 1) {
            strOut = "YESTERDAY";
        } else {
            strOut = "TODAY";
        }

        return strOut;
    }
}
