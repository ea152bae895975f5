package com.belsanor.pushNotifications;

import java.net.URI;

/**
 * Exception for push service failures that records which endpoint was involved, so failures can be
 * traced per endpoint.
 */
public class PushNotificationServiceException extends Exception{

    public final String endpoint;
    public String message;
    public Throwable cause;

    /**
     * Creates a PushNotificationServiceException
     *
     * @param endPoint In case the Exception is an HTTP Response, we save the
     *                 endpoint that triggered it.
     * @param message Rest of the error message.
     * @param cause Underlying exception.
     */
    public PushNotificationServiceException(String endPoint, String message, Throwable cause) {
        super(cause);
        this.endpoint = endPoint;
        this.message = message;
    }

    public PushNotificationServiceException(String endpoint, int responseStatusCode) {
        this.endpoint = endpoint;
        this.message = "HTTP Status Code:" + responseStatusCode;
    }

    public PushNotificationServiceException(URI uri, int statusCode) {
        this.endpoint = uri.getRawPath();
        this.message = statusCode + ":" + uri.getPath();
    }


    /**
     * Only this constructor fills the cause field, so only exceptions built here append the
     * cause's message in getMessage.
     */
    public PushNotificationServiceException(URI endpoint, String message, Throwable cause) {
        super(cause);
        this.endpoint = endpoint.getRawPath();
        this.message = message;
        this.cause = cause;
    }

    /**
     * Appends the cause's message after a colon when the cause field is set, e.g. "Timeout:connect
     * failed".
     */
    @Override
    public String getMessage(){
        return this.cause != null ? this.message + ":"+ this.cause.getMessage() : this.message;
    }
}
