/*
 * Receives only the id key of a JSON response and ignores all other keys.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PNDesktopIdResponse {
    @JsonProperty("id")
    public String id;
}
