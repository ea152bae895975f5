package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' result codes (play-services-base, not loadable here).
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
