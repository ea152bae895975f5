/*
 * Jackson model of the user_role.json answer, with a check on the server's major version.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The logged-in user's role and the server version, as user_role.json gives them. Unknown JSON
 * keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRole {

    @JsonProperty("role")
    private String mRole;

    /**
     * Dotted numbers, for example "7.5.300".
     */
    @JsonProperty("version")
    private String mVersion;

    public String getRole() {
        return mRole;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * Reads the major number before the first dot, so it agrees with Server.isMoreThan70 for the
     * same version text.
     */
    public boolean isVersion7orHigher() {
        // Compares numbers, not text: "7.5.300" gives 7 and "10.1" gives 10, both true; a null
        // version or a non-numeric major part throws.
        return Integer.parseInt(mVersion.split("\\.")[0]) >= 7;
    }
}
