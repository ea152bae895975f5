/*
 * Certificate exception carrying a user-facing description, by default an HTML-formatted template
 * with one %s placeholder for the server name.
 */
package com.belsanor.services.exceptions;

import java.security.cert.CertificateException;

public class SpiceCertificateChangedException extends CertificateException {

    private static final String ERROR_MESSAGE = "The previously pinned certificate for <b>%s</b> server has changed. Are you sure you want to continue?";

    private String mDescription = ERROR_MESSAGE;

    public String getDescription() {
        return mDescription;
    }

    /**
     * Replaces the template outright; nothing in this class formats the placeholder.
     */
    public void setDescription(String description) {
        mDescription = description;
    }
}
