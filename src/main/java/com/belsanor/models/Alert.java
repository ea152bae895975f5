/*
 * Jackson model of one monitor alert as the server sends it, read only through getters once
 * parsed.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.belsanor.models.jsonDeserializer.ShortDateJsonDeserializer;

import java.util.Date;

/**
 * A monitor alert raised on a device or other monitored item. Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Alert {

    @JsonProperty("title")
    private String mTitle;

    @JsonProperty("message")
    private String mMessage;

    /**
     * What the alert is about, for example "Device".
     */
    @JsonProperty("monitorable_type")
    private String mType;

    /**
     * Both dates are parsed by ShortDateJsonDeserializer instead of Jackson's default Date
     * handling.
     */
    @JsonProperty("created_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date mCreatedAt;

    @JsonProperty("updated_at")
    @JsonDeserialize(using = ShortDateJsonDeserializer.class)
    private Date mUpdatedAt;

    /**
     * Jackson builds the object through this constructor and then fills the annotated private
     * fields directly; a key absent from the JSON leaves its getter returning null.
     */
    public Alert() {
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getmType() {
        return mType;
    }

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public Date getUpdatedAt() {
        return mUpdatedAt;
    }
}
