/*
 * Turns an exception from networking, SSL, URL handling or data parsing into a short message a
 * user can read, and posts it to an Android Handler. handleException picks the text by testing the
 * exception's type in a fixed order. It wraps the text and the original exception in a
 * BelsanorException and passes it to notifyErrorMessage. notifyErrorMessage puts the text in a
 * Message under the "ERROR_MESSAGE" bundle key. When Config.DEBUG is true nothing is posted and
 * the exception is only logged.
 */
package com.belsanor.common;

import android.app.Activity;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Config;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLProtocolException;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class ExceptionHandler {
	
	
	/**
	 * handle exceptions gracefully only when not in development mode, log
	 * the exception instead
	 * 
	 * @param ex
	 * @param screen
	 * @param handler
	 */
	public static void handleException(Exception ex, final Activity screen, Handler handler) {

		if (!Config.DEBUG)
		{
			// An exception that is already a BelsanorException is forwarded unchanged, so its own
			// message is kept.
			if (ex instanceof BelsanorException) {
				notifyErrorMessage((BelsanorException) ex, handler);
			} else if (ex instanceof SocketException) {
				notifyErrorMessage(new BelsanorException("Connection to server refused.", ex), handler);
			} else if (ex instanceof SSLProtocolException) {
				notifyErrorMessage(new BelsanorException("Failed to open an SSL connection.\n" + "The server's SSL implementation is incompatible.", ex), handler);
			} else if (ex instanceof SSLKeyException) {
				notifyErrorMessage(new BelsanorException("Failed to open an SSL connection.\n" + "The server's SSL certificate is invalid.", ex), handler);
			} else if (ex instanceof SSLHandshakeException) {
				notifyErrorMessage(new BelsanorException("Failed to open an SSL connection.\n" + "Unable to negotiate a sufficient security level.", ex), handler);
			} else if (ex instanceof SSLException) {
				notifyErrorMessage(new BelsanorException("Failed to open an SSL connection.\n" + "Unexpected error type.", ex), handler);
			} else if (ex instanceof ConnectTimeoutException) {
				notifyErrorMessage(new BelsanorException("Connection to server timed out.", ex), handler);
			} else if (ex instanceof SocketTimeoutException) {
				notifyErrorMessage(new BelsanorException("Connection to server timed out.", ex), handler);
			} else if (ex instanceof MalformedURLException) {
				notifyErrorMessage(new BelsanorException("Invalid URL.\n" + "Operation couldn't be performed.", ex), handler);
			} else if (ex instanceof ClientProtocolException) {
				notifyErrorMessage(new BelsanorException("Invalid URL.\n" + "Invalid protocol in server URL.", ex), handler);
			} else if (ex instanceof IllegalArgumentException) {
				notifyErrorMessage(new BelsanorException("Invalid URL.\n" + "Invalid argurment in server URL", ex), handler);
			} else if (ex instanceof JSONException) {
				notifyErrorMessage(new BelsanorException("Error processing data.\n" + "Corrupted or invalid data.", ex), handler);
			} else if (ex instanceof ParseException) {
				notifyErrorMessage(new BelsanorException("Error processing data.\n" + "Corrupted or invalid data.", ex), handler);
			} else if (ex instanceof ParserConfigurationException) {
				notifyErrorMessage(new BelsanorException("Parser failure.\n" + "Operation couldn't be performed.", ex), handler);
			} else if (ex instanceof UnknownHostException) {
				notifyErrorMessage(new BelsanorException("Server name not found in DNS.", ex), handler);
			}  else if (ex instanceof IOException) {
				notifyErrorMessage(new BelsanorException("Error connecting to server.\nPlease try again.", ex), handler);
			} else {
				notifyErrorMessage(new BelsanorException("Error connecting to server.\nPlease try again.", ex), handler);
			}
		} else {
			// Only ex.toString() is logged, under the tag "Exception thrown", without a stack
			// trace.
			Log.e("Exception thrown", ex.toString());
		}
	}


	/**
	 * Sends a message to the handler with the error message and a -1 as the
	 * message's what value .
	 * 
	 * @param ex
	 * @param handler
	 */
	public static void notifyErrorMessage(BelsanorException ex, Handler handler) {
		// Only the message text is sent; innerException is not put in the bundle. handler must be
		// non-null.
		Bundle bundle = new Bundle();
		bundle.putString("ERROR_MESSAGE", ex.getMessage());
		Message msg = new Message();
		msg.what = -1;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
