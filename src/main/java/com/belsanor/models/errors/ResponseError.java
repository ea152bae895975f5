/*
 * Jackson model of an error body that can carry a single error text, the user it concerns, or a
 * block of field errors.
 */
package com.belsanor.models.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belsanor.models.User;

/**
 * The JSON body of a refused request: a 403 gives an error text and the user it concerns, a 422
 * of the cloud sign-up gives the field errors under "errors". Unknown JSON keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseError {

    @JsonProperty("error")
    private String error;

    /**
     * Null when the body has no user key.
     */
    @JsonProperty("user")
    private User user;

    @JsonProperty("errors")
    private HostCompanyError errors;

    public String getError() {
        return error;
    }

    public User getUser() {
        return user;
    }

    /**
     * The field errors as one text, or the error text when there are none.
     */
    public String getErrorMessage() {
        // Field errors win when both are present; with neither, the result is null.
        return (errors != null) ? errors.getErrorMessage() : error;
    }
}
