/*
 * Holds fixed user-facing message strings and a retry limit as static constants shared across the
 * services package. The class cannot be instantiated or extended, so its members are reached only
 * through the class name.
 */
package com.belsanor.services;

public final class Constants {

    /**
     * A count of 20 attempts for cloud sign-in retries. As a compile-time constant it is inlined
     * into every class that reads it, so changing it means rebuilding those classes.
     */
    public static final int TIMES_MAX_TO_RETRY_SIGN_IN_CLOUD = 20;
    /**
     * Several messages embed \n, which splits the text into separate lines when it is displayed as
     * plain text; keep the breaks when editing the wording.
     */
    public static final String MSG_ALERT_VIEW_CLOUD_DESK_SET_UP_TIME_OUT_MESSAGE = "Cloud Help Desk setup timed out.\nPlease try logging in again later.";
    public static final String MSG_COMMUNITY_ACCOUNT_ISNT_SET_UP = "Community user has not set up an account yet";
    public static final String MSG_ERROR_COULDNT_REACH_SERVER = "Couldn't reach the server";
    public static final String MSG_ERROR_INAVLID_USER_OR_PASS = "Failed to authenticate.\nInvalid username or password.";
    public static final String MSG_ERROR_INTERNAL_ERROR = "Internal server error.\nThe server encountered an unexpected condition that prevented it from fulfilling the request.";
    public static final String MSG_ERROR_INVALID_SERVER = "Invalid server name";
    public static final String MSG_ERROR_INVALID_SERVER_URL = "Invalid server URL";
    public static final String MSG_ERROR_OPERATION_FAILED = "This operation failed.\nPlease try again.";
    public static final String MSG_ERROR_REQUEST_NO_RESPOND = "The request could not respond.";
    public static final String MSG_ERROR_SERVER_ERROR = "Server error";
    public static final String MSG_ERROR_SERVER_INCOMPATIBLE = "Incompatible server version. Belsanor 5.1 or greater is required.";
    public static final String MSG_ERROR_BELSANOR_TOO_OLD = "The server does not appear to be a Belsanor Desktop server or is too old.\n\nFor additional help contact: help@vendor.example";
    public static final String MSG_ERROR_UNKNOWN = "Incompatible server version. Belsanor 5.1 or greater is required.";

    /**
     * Throwing AssertionError makes even a reflective construction fail, so the class stays a pure
     * holder of constants.
     */
    private Constants() {
        throw new AssertionError();
    }
}
