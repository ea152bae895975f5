package com.belsanor.models;

import android.app.Activity;

/**
 * The Class Server is a singleton where all information regarding server is stored.
 */
public class Server {
    /**
     * Lazily created, process-wide holder of the connected server's version; the first call
     * creates it, without synchronization.
     */
    private static Server _instance = null;

    private String serverVersion;

    /**
     * Instantiates a new server.
     */
    private Server() {
        serverVersion = "";
    }

    /**
     * Gets the single instance of Server.
     *
     * @return single instance of Server
     */
    public static Server getInstance() {
        if (_instance == null)
            _instance = new Server();
        return _instance;
    }

    /**
     * Gets the server version.
     *
     * @return the serverVersion
     */
    public double getServerVersion() {
        if (serverVersion == null || serverVersion.equals(""))
            return 0;
        int lastIndexOf = serverVersion.lastIndexOf(".");
        String major_minor_version = serverVersion.substring(0, lastIndexOf);
        return Double.parseDouble(major_minor_version);

    }

    public boolean is60() {
        return getServerVersion() == 6.0;
    }

    public boolean isMoreThan70() {
        return getServerVersion() >= 7.0;
    }

    /**
     * True from 7.2.221 upward. Example: "7.2.300" and "8.0" pass, "7.2.100" fails. A missing
     * third part counts as 0, so "7.2" fails. At least two numeric parts are required.
     */
    public boolean is72ForADPassReset() {
        String[] numbers = serverVersion.split("\\.");
        int majorVer = Integer.parseInt(numbers[0]);
        int minorVer = Integer.parseInt(numbers[1]);
        int releaseVer = numbers.length > 2 ? Integer.parseInt(numbers[2]) : 0;
        if (majorVer > 7) {
            return true;
        } else if (majorVer == 7) {
            if (minorVer > 2){
                return true;
            }else if (minorVer == 2) {
                if (releaseVer >= 221){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the server version.
     *
     * @param serverVersion the serverVersion to set
     */
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    /**
     * Clears the shared reference so the next getInstance builds a fresh instance. The version is
     * also blanked on this object for any caller still holding it.
     */
    public void destroyServer() {
        _instance = null;
        serverVersion = "";
    }

    public int getServerVersion(Activity activity) {
        return 0;
    }
}
