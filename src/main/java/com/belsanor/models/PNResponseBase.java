/*
 * Reads an id, a signing key and a list of HiperLink entries from a JSON response.
 */
package com.belsanor.models;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PNResponseBase {
    @JsonProperty("id")
    private String id;
    @JsonProperty("signing-key")
    private String signingKey;
    @JsonProperty("links")
    public ArrayList<HiperLink> links;

    /**
     * Prefers the signing key: a non-null, non-empty signing key is returned, otherwise the id,
     * which may itself be null.
     */
    public String getIdentifier() {
        String result = id;
        if (!TextUtils.isEmpty(signingKey)) {
            result = signingKey;
        }
        return result;
    }
}
