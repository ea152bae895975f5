/*
 * Exposes status and assigned_to to Jackson, with assigned_to as an object holding a single id
 * entry.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Dictionary;
import java.util.Hashtable;

public class StatusToggle {
    @JsonProperty
    private String status;

    @JsonProperty
    private Dictionary<String, String> assigned_to;

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Replaces the map on each call. Hashtable rejects null, so user_id must be non-null.
     */
    public void setAssigned_to(String user_id) {
        this.assigned_to = new Hashtable<>();
        this.assigned_to.put("id", user_id);
    }
}
