/*
 * Stores push registration data. The signature key, registration URL and last registration time
 * live in a private SharedPreferences file, and the in-memory signing key lives in a private
 * singleton that is lost when the process ends. All public access is static, and each persistent
 * method takes a Context to open the preferences.
 */
package com.belsanor.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;

/**
 * Handler for the manage of the Push Notification registrations data
  */
public class PushRegistrationHelper {

    private static final String SIGNATURE_KEY = "SUBSCRIBER_SIGNING_KEY";
    private static final String REGISTRATION_URL_KEY = "SUBSCRIBER_URL";
    private static final String REGISTERED_AT_KEY = "REGISTERED_AT";
    private static final PushRegistrationHelper ourInstance = new PushRegistrationHelper();
    /**
     * In-memory only and separate from the persisted SIGNATURE_KEY entry, so setSigningKey and
     * setRegistrationData do not update each other.
     */
    private String signingKey;

    private static PushRegistrationHelper getInstance() {
        return ourInstance;
    }

    private PushRegistrationHelper() {
    }

    public static void setSigningKey(String key) {
        getInstance().signingKey = key;
    }

    public static String getSigningKey() {
        return getInstance().signingKey;
    }

    public static Long getLastRegisteredAt(Context context) {
        // Long.MIN_VALUE serves as the "never stored" marker and becomes null, so an absent entry
        // reads as null and a stored timestamp comes back boxed.
        long value = getPreferences(context).getLong(REGISTERED_AT_KEY, Long.MIN_VALUE);
        return value == Long.MIN_VALUE ? null : value;
    }

    public static void setLastRegisteredAt(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(REGISTERED_AT_KEY, System.currentTimeMillis());
        editor.apply();
    }

    public static void setRegistrationData(Context context, String signatureKey, String registrationUrl) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(SIGNATURE_KEY, signatureKey);
        // URI.create throws on a null or malformed URL before apply runs, so nothing is saved;
        // toASCIIString percent-encodes any non-ASCII characters.
        editor.putString(REGISTRATION_URL_KEY, URI.create(registrationUrl).toASCIIString());
        editor.apply();
    }

    public static void clearLastChanged(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.remove(REGISTERED_AT_KEY);
        editor.apply();
    }

    public static String getSignatureKey(Context context) {
        return getPreferences(context).getString(SIGNATURE_KEY, null);
    }


    public static String getRegistrationUrl(Context context) {
        return getPreferences(context).getString(REGISTRATION_URL_KEY, null);
    }

    private static SharedPreferences getPreferences(Context context) {
        // The file is named after this class's simple name, so every method shares one preferences
        // file, private to the app.
        return context.getSharedPreferences(PushRegistrationHelper.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }
}
