/*
 * Holds field-keyed validation messages read from a JSON error body and flattens them into one
 * display string. Jackson fills each list from the key of the same name. getErrorMessage then
 * walks the sections in a fixed order (company, host, password, owner, email) and formats each one
 * that is non-empty. OwnerError supplies the text for the nested owner entries.
 */
package com.belsanor.models.errors;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Keys outside the five annotated ones are ignored rather than failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostCompanyError {

    @JsonProperty("host")
    private List<String> hostErrors;

    @JsonProperty("company")
    private List<String> companyErrors;

    @JsonProperty("password")
    private List<String> passwordErrors;

    @JsonProperty("email")
    private List<String> emailErrors;

    /**
     * Owner errors arrive as a list of nested objects, each parsed as an OwnerError. The email and
     * owner fields have no accessors here, so Jackson fills them through their annotations.
     */
    @JsonProperty("owner")
    private List<OwnerError> ownerErrors;

    public List<String> getHostErrors() {
        return hostErrors;
    }

    public void setHostErrors(List<String> hostErrors) {
        this.hostErrors = hostErrors;
    }

    public List<String> getCompanyErrors() {
        return companyErrors;
    }

    public void setCompanyErrors(List<String> companyErrors) {
        this.companyErrors = companyErrors;
    }

    public String getErrorMessage() {

        String errorMessage = "";

        // Null and empty lists are skipped alike. Each company message ends with its own newline
        // after the prefix, e.g. ["is taken"] gives "Company is taken\n".
        if (companyErrors != null && companyErrors.size() > 0) {
            errorMessage += "Company ";
            StringBuilder errosStrin = new StringBuilder();
            for (String errorItem : companyErrors) {
                errosStrin.append(errorItem).append("\n");
            }
            errorMessage += errosStrin.toString();
        }

        // Manage host errors
        if (hostErrors != null && hostErrors.size() > 0) {
            // Host messages get the "Domain " prefix and are otherwise formatted like company
            // ones.
            errorMessage += "Domain ";
            StringBuilder errosStrin = new StringBuilder();
            for (String errorItem : hostErrors) {
                errosStrin.append(errorItem).append("\n");
            }
            errorMessage += errosStrin.toString();
        }

        // Each password message starts a new "- " bullet line under a "Password:" header, e.g.
        // ["too short"] gives "Password:\n\n- too short".
        if (passwordErrors != null && passwordErrors.size() > 0) {
            StringBuilder errosStrin = new StringBuilder();
            for(String errorItem : passwordErrors){
                errosStrin.append("\n- ").append(errorItem);
            }
            errorMessage = "Password:\n"+ errosStrin.toString();
        }
        // Each nested owner entry contributes its own rendered block, and an entry with no email
        // messages adds nothing.
        if(ownerErrors != null && ownerErrors.size() > 0){
            StringBuilder errorString = new StringBuilder();
            for(OwnerError ownerError: ownerErrors){
                errorString.append(ownerError.getErrorMessage());
            }
            errorMessage += errorString.toString();
        }
        // Email messages go one per line, each ending in a newline, under an "Email:" header.
        if (emailErrors != null && emailErrors.size() > 0) {
            StringBuilder errosStrin = new StringBuilder();
            for (String errorItem : emailErrors) {
                errosStrin.append(errorItem).append("\n");
            }
            errorMessage = "Email:\n" + errosStrin.toString();
        }

        // Empty when every list is null or empty.
        return errorMessage;
    }

    public List<String> getPasswordErrors() {
        return passwordErrors;
    }

    public void setPasswordErrors(List<String> passwordErrors) {
        this.passwordErrors = passwordErrors;
    }
}
