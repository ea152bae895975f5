/*
 * Orders users by "name lastName", ignoring case; a null user compares as an empty string, so it
 * sorts first.
 */
package com.belsanor.models;

import java.util.Comparator;

public class AssignComparable implements Comparator<User> {

    @Override
    public int compare(User user1, User user2) {
        String value1 = (user1 != null) ? user1.getName() + " " + user1.getLastName() : "";
        String value2 = (user2 != null) ? user2.getName() + " " + user2.getLastName() : "";
        return value1.compareToIgnoreCase(value2);
    }
}
