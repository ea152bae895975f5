/*
 * Jackson model of the cloud account answer, of which only the owner is kept.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a new cloud account: the account's owner, whose role is stored. Unknown JSON keys
 * are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateCloudResponse {

    @JsonProperty("owner")
    private User mOwner;

    /**
     * Null when the answer has no owner key.
     */
    public User getOwner() {
        return mOwner;
    }
}
