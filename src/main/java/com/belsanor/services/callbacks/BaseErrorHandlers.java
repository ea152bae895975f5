/*
 * Converts the outcome of a failed Retrofit call into a ServiceException that carries a
 * user-facing message, an optional title, a status code and certificate warning flags.
 * errorOnResponse handles calls that got an HTTP reply with an error status: it chooses the text
 * by status and, for some statuses, reads the error body. errorOnFailure handles calls that threw,
 * and separates changed certificates, untrusted certificates, protocol mismatches and lost
 * connectivity. Both methods are static and keep no state. The callback classes in this package
 * pass the exception they return straight to their own onFailure hook.
 */
package com.belsanor.services.callbacks;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.belsanor.models.errors.ResponseError;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.exceptions.SpiceCertificateChangedException;
import com.belsanor.ui.activities.BaseActivity;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class BaseErrorHandlers {

    /**
     * Statuses at or above this value take the server-error branch, which never reads the response
     * body. Every lower status, such as 404 or 422, goes to the status switch, which may inspect
     * the body.
     */
    private static final int SERVER_ERROR_RANGE_MIN = 500;

    public static ServiceException errorOnResponse(Call call, Response response) {

        int statusCode = response.code();
        ServiceException exception = new ServiceException();

        // statusCode is filled for every response. setCode is called for each 5xx status, but for
        // 4xx only in the 403 and 422 branches, and there only when the body was decoded.
        exception.statusCode = statusCode;

        if (statusCode >= SERVER_ERROR_RANGE_MIN) {
            switch (statusCode) {
                case 502:
                    exception.setMessage("Internal server error.\nThe app cannot communicate with the server.");
                    exception.setCode(statusCode);
                    break;
                case 500:
                    exception.setMessage("Internal server error.\nThe server encountered an unexpected condition that prevented it from fulfilling the request.");
                    exception.setCode(statusCode);
                    break;
                case 503:
                    exception.setMessage("Internal server error.\nThe service is unavailable.\nPlease try again.");
                    exception.setCode(statusCode);
                    break;

                default:
                    // Any other 5xx status lands here with its number appended, so a 504 reply
                    // ends with "Error code: 504".
                    exception.setMessage("Internal server error.\nThis operation failed.\nPlease try again.\n\nError code: " + response.code());
                    exception.setCode(statusCode);
                    break;
            }
        } else {
            // The error body is fetched once for the client-error switch. The branches that turn
            // it into text do so only when its content type declares a charset; otherwise they
            // keep their fixed message.
            ResponseBody errorBody = response.errorBody();
            switch (statusCode) {
                case 403:
                    if (errorBody != null) {
                        try {
                            String body;
                            byte[] bytes = errorBody.bytes();
                            MediaType contentType = errorBody.contentType();
                            // Without a declared charset the body is skipped, so neither the cause
                            // text nor the code is recorded, but the permission message below is
                            // still set.
                            if ((contentType != null) && (contentType.charset() != null)) {
                                body = new String(bytes, contentType.charset());
                                exception.setCauseException(body);
                                exception.setCode(statusCode);
                            }
                        } catch (IOException ignore) {
                        }
                    }
                    exception.setMessage("Your user don't have permission to access to the service.");
                    break;
                case 400:
                    String message = "This operation failed. Please check your profile credentials and try again";
                    if (errorBody != null) {
                        try {
                            byte[] bytes = errorBody.bytes();
                            MediaType contentType = errorBody.contentType();
                            if (contentType != null) {
                                Charset charset = contentType.charset();
                                if (charset != null) {
                                    String body = new String(bytes, charset);
                                    // The decoded body is searched for the phrase about plain HTTP
                                    // reaching an SSL port. When it is found, the default 400 text
                                    // is replaced by one explaining that the scheme and port
                                    // disagree.
                                    if (body.contains("Reason: You're speaking plain HTTP to an SSL-enabled server port")) {
                                        message = "Your browser sent a request that this server could not understand. Reason: The protocol and port you are trying to connect to doesn't match, one of them is for an SSL-enabled server and the other is not. Check the server URL and try again, please.";
                                    }
                                }
                            }
                        } catch (IOException ignore) {
                        }
                    }
                    exception.setMessage(message);
                    break;
                case 401:
                    exception.setMessage("Failed to authenticate.\nInvalid username or password.");
                    break;
                case 406:
                    exception.setMessage("The request could not respond.");
                    break;
                case 404:
                    if (errorBody != null) {
                        try {
                            byte[] bytes = errorBody.bytes();
                            MediaType contentType = errorBody.contentType();
                            if (contentType != null) {
                                Charset charset = contentType.charset();
                                if (charset != null) {
                                    String body = new String(bytes, charset);
                                    // This break leaves the whole switch, so a body mentioning
                                    // "Couldn't find" becomes the message exactly as sent. Every
                                    // other 404, including unreadable or charset-less bodies,
                                    // falls through to the fixed message below.
                                    if (body.contains("Couldn't find")) {
                                        exception.setMessage(body);
                                        break;
                                    }
                                }
                            }
                        } catch (IOException ignore) {
                        }
                    }
                    exception.setMessage("The server does not appear to be a Belsanor Desktop server or is too old.\n\n" +
                            "For additional help contact: support@vendor.example");
                    break;
                case 422:
                    // The 422 body is parsed as JSON into a ResponseError and attached to the
                    // exception. A parse failure is only logged, and the message stays the fixed
                    // internal-app text.
                    ObjectMapper mapper422 = new ObjectMapper();
                    ResponseBody errorBody422 = response.errorBody();
                    if (errorBody422 != null) {
                        try {
                            ResponseError responseError422 = mapper422.readValue(errorBody422.string(), ResponseError.class);
                            exception.setResponseError(responseError422);
                        } catch (IOException e) {
                            Log.e("Deserialization failed", e.getMessage());
                        }
                    }
                    if (errorBody != null) {
                        try {
                            byte[] bytes = errorBody.bytes();
                            MediaType contentType = errorBody.contentType();
                            if ((contentType != null) && (contentType.charset() != null)) {
                                String body = new String(bytes, contentType.charset());
                                exception.setCauseException(body);
                                exception.setCode(422);
                            }
                        } catch (IOException ignore) {
                        }
                    }
                    exception.setMessage("Internal app error.\nThe app was unable to process the service.");
                    break;
                default:
                    // Other client statuses, and any non-success status below 400 such as a 3xx,
                    // get the generic text with their number, for example "Error code: 409".
                    exception.setMessage("Internal app error.\nThis operation failed.\nPlease try again.\n\nError code: " + response.code());
            }
        }

        return exception;
    }

    /**
     * Builds the exception for a call that threw instead of returning a response. Only IOException
     * failures get a message here; for any other throwable, this method sets no message, title or
     * flag.
     */
    public static ServiceException errorOnFailure(Call call, Throwable t) {
        ServiceException exception = new ServiceException();

        // Jackson's UnrecognizedPropertyException is an IOException subtype, so after this log
        // line it still continues through the IOException branch below.
        if (t instanceof UnrecognizedPropertyException) {
            Log.e("Deserialization error:", t.getMessage());
        }

        if (t instanceof IOException) {
            HttpUrl url = call.request().url();
            // A changed certificate is the cause (Conscrypt) or the cause of the cause (older
            // Android); its description is a format string that takes the host.
            Throwable changed = t.getCause() instanceof SpiceCertificateChangedException || t.getCause() == null ? t.getCause() : t.getCause().getCause();
            if ((changed instanceof SpiceCertificateChangedException) && (url != null)) {
                // The changed-certificate exception supplies its own format string, which is
                // filled with the request host. The two warning flags are set as a pair, so only
                // the changed warning is raised.
                exception.setMessage(String.format(((SpiceCertificateChangedException) changed).getDescription(), url.host()));
                exception.setWarningCertificateChanged(true);
                exception.setWarningCertificateUntrusted(false);
                exception.setTitle("Warning");
            } else {
                if ((t.getCause() instanceof SSLException) || (t.getCause() instanceof CertificateException)) {
                    // A TLS protocol error, found by its text on the cause or on the cause's
                    // cause, is reported as a scheme and port mismatch. The early return leaves
                    // both certificate flags and the title unset.
                    if (t.getCause() instanceof SSLException && ((t.getCause() != null && t.getCause().toString().contains("Failure in SSL library, usually a protocol error")) || (t.getCause().getCause() != null && t.getCause().getCause().toString().contains("Failure in SSL library, usually a protocol error")))) {
                        exception.setMessage("Your browser sent a request that this server could not understand. Reason: The protocol and port you are trying to connect to doesn't match, one of them is for an SSL-enabled server and the other is not. Check the server URL and try again, please.");
                        return exception;
                    }
                    // The host is put into the untrusted-certificate text only when the URL is
                    // known, but the untrusted flag and the title are set either way.
                    if (url != null)
                        exception.setMessage(String.format(Constants.ErrorCertificate, url.host()));
                    exception.setWarningCertificateUntrusted(true);
                    exception.setWarningCertificateChanged(false);
                    exception.setTitle(Constants.ErrorTitleCertificate);
                } else {
                    // Any other IOException gets the no-internet text only when the connectivity
                    // check reports no network; otherwise it is returned without a message.
                    if (!BaseActivity.checkInternet(null)) {
                        exception.setMessage(Constants.ErrorNoInternet);
                    }
                }
            }
        }

        return exception;
    }
}
