/*
 * Checked exception that can carry a wrapped exception or a numeric status code next to its
 * message. Each is set only by its matching constructor and otherwise stays null or zero.
 */
package com.belsanor.services.exceptions;

public class BelsanorException extends Exception {

    private static final long serialVersionUID = 8987962996765208095L;

    public Exception innerException;

    public int statusCode;

    public BelsanorException() { }

    public BelsanorException(String message) {
        super(message);
    }

    public BelsanorException(String message, Exception e) {
        super(message);
        // The wrapped exception lives only in this field and is not handed to the superclass as a
        // cause.
        this.innerException = e;
    }

    public BelsanorException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public Exception getInnerException() {
        return innerException;
    }
}
