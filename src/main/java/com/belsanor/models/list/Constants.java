/*
 * Shared page sizes and a pagination key; the private constructor throws AssertionError so nothing
 * instantiates it.
 */
package com.belsanor.models.list;

public final class Constants {

    public static final int PER_PAGE = 100;

    public static final int PER_PAGE_SEARCH = 20;
    public static final int PER_PAGE_WIDGET = 25;

    public static final String KEY_PAGINATION = "X-Belsanor-Total-Entries";

    private Constants() {
        throw new AssertionError();
    }
}
