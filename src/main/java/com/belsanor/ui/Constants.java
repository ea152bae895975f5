/*
 * Holds fixed user-facing texts, one for each AAAndroid.Error failure of the cloud sign-in.
 */
package com.belsanor.ui;

import com.belsanor.aaandroid.AAAndroid;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Texts that the login screens show for each failure of the cloud sign-in service (AAAndroid).
 */
public final class Constants {

    /**
     * Read-only after class load. An error with no entry gives null from get, so callers need
     * their own fallback text.
     */
    public static final Map<AAAndroid.Error, String> AAA_ERRORS;

    static {
        // An EnumMap keeps its entries in the enum's declared order.
        Map<AAAndroid.Error, String> errors = new EnumMap<>(AAAndroid.Error.class);
        // The "\n" splits each message into a headline and an advice line in the dialog.
        errors.put(AAAndroid.Error.INVALID_CREDENTIALS, "Failed to authenticate.\nInvalid email or password.");
        errors.put(AAAndroid.Error.SERVICE_UNAVAILABLE, "The sign-in service is unavailable.\nPlease try again later.");
        errors.put(AAAndroid.Error.UNKNOWN_ERROR, "This operation failed.\nPlease try again.");
        errors.put(AAAndroid.Error.USER_LOCKED, "Your account is locked after too many failed sign-in attempts.\nPlease try again later.");
        errors.put(AAAndroid.Error.USER_LOCK_WARNING, "Failed to authenticate.\nYour account will be locked after one more failed attempt.");
        // Wrapping the map makes put and remove throw, so no caller can change the shared texts.
        AAA_ERRORS = Collections.unmodifiableMap(errors);
    }

    private Constants() {
    }
}
