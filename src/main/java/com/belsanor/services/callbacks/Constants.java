/*
 * Shared message and title strings for the error handlers. ErrorCertificate and ErrorUnableHost
 * are String.format patterns that take the host name. ErrorCertificate also holds HTML tags, which
 * show as literal text unless the text is rendered as HTML.
 */
package com.belsanor.services.callbacks;

public class Constants {

    public static final String ErrorNoInternet = "No internet connection";
    public static final String ErrorUnableHost = "Unable to resolve host '%s'";
    public static final String ErrorSomethingWentWrong = "Something went wrong";
    public static final String ErrorCertificate = "You attempted to reach <b>%s</b>, but the server presented a certificate issued by an entity that is not trusted. The Belsanor application uses a self signed certificate by default that could cause this behavior.<br><br>You may want to consider installing a certificate signed by a trusted CA.";
    public static final String ErrorTitleCertificate = "Untrusted certificate";
    public static final String ErrorTitleWarning = "Warning";

}
