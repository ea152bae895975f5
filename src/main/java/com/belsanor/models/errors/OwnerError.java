/*
 * Carries the email messages of one nested owner entry and renders them as a bulleted block.
 */
package com.belsanor.models.errors;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class OwnerError {

    @JsonProperty("email")
    private List<String> emailErrors;

    public List<String> getEmailErrors() {
        return emailErrors;
    }

    public void setEmailErrors(List<String> emailErrors) {
        this.emailErrors = emailErrors;
    }

    /**
     * Returns an empty string when there are no messages. Otherwise ["is invalid"] gives
     * "Email:\n\n- is invalid", with no trailing newline.
     */
    public String getErrorMessage(){
        StringBuilder stringBuilder = new StringBuilder();
        if(emailErrors != null && emailErrors.size() > 0){
            stringBuilder.append("Email:\n");
            for(String emailError: emailErrors){
                stringBuilder.append("\n- ").append(emailError);
            }
        }
        return stringBuilder.toString();
    }
}
