/*
 * Holds one process-wide set of help desk cookie strings in an eagerly created private instance;
 * the static setter swaps the set reference and clear sets it to null, so getHelpDeskCookies
 * returns null until a set is stored.
 */
package com.belsanor.cache;

import java.util.HashSet;

/**
 * This class keeps all the HelpDesk users cookies in memory
 */
public class AppCookiesManager {

    private static final AppCookiesManager ourInstance = new AppCookiesManager();
    private HashSet<String> helpDeskCookies;


    private AppCookiesManager() {
    }

    public static HashSet<String> getHelpDeskCookies() {
        return ourInstance.helpDeskCookies;
    }

    public static void setHelpDeskCookies(HashSet<String> helpDeskCookies) {
        ourInstance.helpDeskCookies = helpDeskCookies;
    }

    public static void clear() {
        ourInstance.helpDeskCookies = null;
    }

}
