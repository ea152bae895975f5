/*
 * Orders User objects by "last,first", compared case-insensitively. A null user, or one with an
 * empty last or first name, gets an empty key and so sorts before any named user.
 */
package com.belsanor.models;

import java.util.Comparator;

public class MyNameComparable implements Comparator<User> {

    @Override
    public int compare(User o1, User o2) {
        String o1LastNameAndFirstName = "";
        String o2LastNameAndFirstName = "";

        if (o1 != null && !o1.getLastName().isEmpty() && !o1.getName().isEmpty()) {
            o1LastNameAndFirstName = o1.getLastName() + ","+o1.getName();
        }

        if (o2 != null && !o2.getLastName().isEmpty() && !o2.getName().isEmpty()) {
            o2LastNameAndFirstName = o2.getLastName() + ","+o2.getName();
        }

        return o1LastNameAndFirstName.compareToIgnoreCase(o2LastNameAndFirstName);

    }

}
