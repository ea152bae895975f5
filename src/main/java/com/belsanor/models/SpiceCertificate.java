/*
 * Immutable pair of pk and host strings, both set once by the constructor.
 */
package com.belsanor.models;

public class SpiceCertificate {

    private final String pk, host;

    public SpiceCertificate(String pk, String host) {
        this.pk = pk;
        this.host = host;
    }

    public String getPk() {
        return pk;
    }

    public String getHost() {
        return host;
    }
}
