/*
 * Checked exception that carries a user-facing message and can keep the lower-level exception that
 * caused it.
 */
package com.belsanor.common;

public class BelsanorException extends Exception {

	private static final long serialVersionUID = 8987962996765208095L;

	public Exception innerException;

	public BelsanorException(String detailMessage) {
		super(detailMessage);
	}
	
	public BelsanorException(String detailMessage, Exception ex) {
		super(detailMessage);
		innerException = ex;
	}
}
