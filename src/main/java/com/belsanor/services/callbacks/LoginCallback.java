/*
 * Handles the login request and reduces every outcome to one of three hooks. onSuccess receives
 * the server's UserRole when its version is new enough. userIsNotRegistered is called when a 403
 * body says the account is not set up. Every other outcome goes to onFailure with a
 * ServiceException. Unlike the shared handlers in BaseErrorHandlers, this class builds its own
 * login-specific messages for each status and for thrown TLS, certificate and host-resolution
 * failures. Cancelled calls are ignored in both Retrofit entry points.
 */
package com.belsanor.services.callbacks;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belsanor.models.User;
import com.belsanor.models.UserRole;
import com.belsanor.models.errors.ResponseError;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.exceptions.SpiceCertificateChangedException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class LoginCallback<T> implements Callback<T> {

    public abstract void userIsNotRegistered(User user);

    public abstract void onSuccess(UserRole userRole);

    /**
     * Every call made from this class passes -1 as the code and null as the body, so subclasses
     * must read the details from the exception.
     */
    public abstract void onFailure(int code, ResponseBody errorBody, ServiceException exception);

    public LoginCallback() {

    }

    /**
     * Only an IOException with a cause gets a specific message. The cause, or in some cases its
     * own cause, decides between a changed certificate, an untrusted certificate, an unknown host
     * and a plain cause message.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled())  {
            return;
        }

        if (t instanceof IOException && t.getCause() != null) {
            HttpUrl url = call.request().url();
            // the cause (Conscrypt) or the cause of the cause (older Android)
            Throwable changed = t.getCause() instanceof SpiceCertificateChangedException ? t.getCause() : t.getCause().getCause();
            // The changed-certificate case is tested first and takes precedence over the SSL and
            // certificate checks below. Its description is a format string filled with the host.
            if (changed instanceof SpiceCertificateChangedException && url != null) {
                ServiceException exception = new ServiceException();
                exception.setMessage(String.format(((SpiceCertificateChangedException) changed).getDescription(), url.host()));
                exception.setWarningCertificateChanged(true);
                exception.setWarningCertificateUntrusted(false);
                exception.setTitle("Warning");
                onFailure(-1, null, exception);
            } else if (t.getCause() instanceof SSLException || t.getCause() instanceof CertificateException) {
                ServiceException exception = new ServiceException();
                if (url != null) {
                    exception.setMessage(String.format(Constants.ErrorCertificate, url.host()));
                }
                exception.setWarningCertificateUntrusted(true);
                exception.setWarningCertificateChanged(false);
                exception.setTitle("Untrusted certificate");
                onFailure(-1, null, exception);
            } else if (t.getCause() instanceof UnknownHostException && url != null) {
                ServiceException exception = new ServiceException();
                exception.setMessage(String.format(Constants.ErrorUnableHost, url.host()));
                onFailure(-1, null, exception);
            } else {
                ServiceException exception = new ServiceException();
                // Any other cause passes its own message through unchanged.
                exception.setMessage(t.getCause().getMessage());
                onFailure(-1, null, exception);
            }
        } else {
            // Non-IO failures and IOExceptions without a cause share this generic login text.
            ServiceException exception = new ServiceException();
            exception.setMessage("Login error.\nThis operation failed.\nPlease try again.");
            onFailure(-1, null, exception);
        }
    }

    /**
     * Dispatches on the exact status code, so only 200 counts as success. Other 2xx codes, such as
     * 204, reach the generic branch with their number.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            return;
        }

        // The raw OkHttp body is used for the plain-text checks in the 400, 422 and 403 branches.
        // The JSON parsing in the 422 and 403 branches reads errorBody() instead.
        ResponseBody bodyByResponse = response.raw().body();
        int statusCode = response.code();
        switch (statusCode) {
            case 200:
                // The cast assumes the call was declared with UserRole as T. A 200 with no body
                // calls none of the hooks.
                UserRole userRole = (UserRole) response.body();

                if (userRole != null) {
                    // The server version is split on dots and compared with the app's required
                    // major and minor numbers. With a required 5.1, "5.2" and "6.0" pass, while
                    // "5.0" and "4.9" are rejected. Only the first two parts are compared.
                    String[] splitedVersion = TextUtils.split(userRole.getVersion(), "\\.");

                    if (Integer.parseInt(splitedVersion[0]) > com.belsanor.Constants.BELSANOR_VERSION[0] || (Integer.parseInt(splitedVersion[0]) == com.belsanor.Constants.BELSANOR_VERSION[0] && Integer.parseInt(splitedVersion[1]) >= com.belsanor.Constants.BELSANOR_VERSION[1])) {

                        onSuccess(userRole);

                    } else {
                        ServiceException exceptionError = new ServiceException();
                        exceptionError.setMessage("Incompatible server version. Belsanor 5.1 or greater is required.");

                        onFailure(-1, null, exceptionError);
                    }
                }
                break;
            case 400:
                ServiceException exceptionBadRequest = new ServiceException();
                // Fixed text for a 400. It is replaced by the protocol-mismatch explanation only
                // when the decoded body mentions plain HTTP reaching an SSL port.
                String message = "This operation failed. Please check your profile credentials and try again";
                if (bodyByResponse != null) {
                    try {
                        byte[] bytes = bodyByResponse.bytes();
                        MediaType contentType = bodyByResponse.contentType();
                        if (contentType != null) {
                            Charset charset = contentType.charset();
                            if (charset != null) {
                                String body = new String(bytes, charset);
                                if (body.contains("Reason: You're speaking plain HTTP to an SSL-enabled server port")) {
                                    message = "Your browser sent a request that this server could not understand. Reason: The protocol and port you are trying to connect to doesn't match, one of them is for an SSL-enabled server and the other is not. Check the server URL and try again, please.";
                                }
                            }
                        }
                    } catch (IOException | IllegalStateException ignore) {
                    }
                }
                exceptionBadRequest.setMessage(message);
                onFailure(-1, null, exceptionBadRequest);
                break;
            // Only 500 is named here; other 5xx statuses fall to the default branch with their
            // code in the text.
            case 500:
                ServiceException exceptionServiceUnavailable = new ServiceException();
                exceptionServiceUnavailable.setMessage("Server error");

                onFailure(-1, null, exceptionServiceUnavailable);
                break;
            case 406:
                ServiceException exceptionNotAccetable = new ServiceException();
                exceptionNotAccetable.setMessage("The request could not respond.");

                onFailure(-1, null, exceptionNotAccetable);
                break;
            case 422:
                ServiceException exceptionProcessInformation = new ServiceException();

                // When the body can be decoded with a declared charset, its text is stored as the
                // cause and a code is recorded; otherwise neither is set.
                if (bodyByResponse != null) {
                    try {
                        byte[] bytes = bodyByResponse.bytes();
                        MediaType contentType = bodyByResponse.contentType();
                        if ((contentType != null) && (contentType.charset() != null)) {
                            String body = new String(bytes, contentType.charset());
                            exceptionProcessInformation.setCauseException(body);
                            exceptionProcessInformation.setCode(403);
                        }
                    } catch (IOException | IllegalStateException ignore) {
                    }
                }

                // The message is fixed whatever the body says. The parsed ResponseError below only
                // adds structured detail, and a parse failure is ignored.
                exceptionProcessInformation.setMessage("Login error.\nThe app was unable to process the service.");

                ObjectMapper mapper422 = new ObjectMapper();
                ResponseBody errorBody422 = response.errorBody();

                if (errorBody422 != null) {
                    try {
                        // The parsed body, when readable, is attached before onFailure is called.
                        ResponseError responseError422 = mapper422.readValue(errorBody422.string(), ResponseError.class);
                        exceptionProcessInformation.setResponseError(responseError422);
                    } catch (IOException e) {
                    }
                }
                onFailure(-1, null, exceptionProcessInformation);
                break;
            case 401:
                ServiceException exceptionUnauthorized = new ServiceException();
                exceptionUnauthorized.setMessage("Failed to authenticate.\nInvalid username or password.");
                onFailure(-1, null, exceptionUnauthorized);
                break;
            case 403:
                ServiceException exceptionForbidden = new ServiceException();

                // As in the 422 branch, the decoded text is kept as the cause. Read failures are
                // only logged, and processing continues to the JSON step.
                if (bodyByResponse != null) {
                    try {
                        byte[] bytes = bodyByResponse.bytes();
                        MediaType contentType = bodyByResponse.contentType();
                        if ((contentType != null) && (contentType.charset() != null)) {
                            String body = new String(bytes, contentType.charset());
                            exceptionForbidden.setCauseException(body);
                            exceptionForbidden.setCode(403);
                        }
                    } catch (IOException e) {
                        Log.e(LoginCallback.class.getName(), e.getMessage());
                    } catch (IllegalStateException e) {
                        Log.e(LoginCallback.class.getName(), e.getMessage());
                    }
                }

                ObjectMapper mapper = new ObjectMapper();
                ResponseBody errorbody = response.errorBody();
                // The "not set up an account" error reaches the caller through userIsNotRegistered;
                // any other 403 outcome is reported through onFailure.
                try {
                    if (errorbody != null) {
                        ResponseError error = mapper.readValue(errorbody.string(), ResponseError.class);
                        exceptionForbidden.setResponseError(error);

                        if (error.getError().contains("Community user has not set up an account yet")) {
                            userIsNotRegistered(error.getUser());
                        } else {
                            exceptionForbidden.setMessage(error.getError());
                            onFailure(-1, null, exceptionForbidden);
                        }
                    } else {
                        // An error body that is missing altogether is reported as a credentials
                        // failure.
                        exceptionForbidden.setMessage("Failed to authenticate.\nInvalid username or password.");
                        onFailure(-1, null, exceptionForbidden);
                    }
                } catch (IOException e) {
                    // An error body that cannot be read or parsed as a ResponseError also falls
                    // back to the credentials message.
                    exceptionForbidden.setMessage("Failed to authenticate.\nInvalid username or password.");
                    onFailure(-1, null, exceptionForbidden);
                }
                break;
            default:
                ServiceException genericException = new ServiceException();
                // Statuses not listed above carry their number, so a 409 ends with "Error code:
                // 409".
                genericException.setMessage("Login error.\nThis operation failed.\nPlease try again.\n\nError code: " + response.code());
                onFailure(-1, null, genericException);
                break;
        }


    }
}
