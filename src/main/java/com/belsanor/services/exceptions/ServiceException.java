/*
 * Mutable service-layer exception: after construction, callers fill in a code, display title and
 * message, cause text, certificate-warning flags and a parsed response error through setters. It
 * keeps its own message field rather than the one in Throwable.
 */
package com.belsanor.services.exceptions;

import com.belsanor.models.errors.ResponseError;

public class ServiceException extends BelsanorException {

    /**
     * Defaults to 0 until setCode is called.
     */
    private int mCode;
    // Contain original message
    private String mMessage;
    private String mTitle;
    private String mCause;
    /**
     * These Boolean wrappers start as false, but the setters accept null, so the matching getters
     * can return null and unboxing that result would throw.
     */
    private Boolean isWarningCertificateUntrusted = false;
    private Boolean isWarningCertificateChanged = false;
    private ResponseError responseError;

    public ServiceException() {
        mMessage = "Something went wrong";
    }

    /**
     * The superclass is built with no message, so only mMessage holds the text; that is why
     * getMessage is overridden below.
     */
    public ServiceException(String message) {
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int code) {
        mCode = code;
    }

    /**
     * Returns the mutable field, so a later setMessage changes what every later getMessage call
     * returns.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Plain cause text, separate from Throwable.getCause(), which this class never sets.
     */
    public String getCauseException() {
        return mCause;
    }

    public void setCauseException(String cause) {
        mCause = cause;
    }

    public Boolean isWarningCertificateUntrusted() {
        return isWarningCertificateUntrusted;
    }

    public void setWarningCertificateUntrusted(Boolean warningCertificateUntrusted) {
        isWarningCertificateUntrusted = warningCertificateUntrusted;
    }

    public Boolean isWarningCertificateChanged() {

        return isWarningCertificateChanged;
    }

    public void setWarningCertificateChanged(Boolean warningCertificateChanged) {
        isWarningCertificateChanged = warningCertificateChanged;
    }

    public ResponseError getResponseError() {
        return responseError;
    }

    public void setResponseError(ResponseError responseError) {
        this.responseError = responseError;
    }
}
