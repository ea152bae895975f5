/*
 * Request body of the community login, turned into JSON by Jackson from the two annotated final
 * fields, with no getters needed.
 */
package com.belsanor.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The JSON body of the community login: the same email and password fields the old client
 * posted as a form.
 */
public class CommunityLogin {

    @JsonProperty("email")
    private final String mEmail;

    @JsonProperty("password")
    private final String mPassword;

    public CommunityLogin(String username, String password) {
        // The username argument is sent as the email field.
        mEmail = username;
        mPassword = password;
    }
}
