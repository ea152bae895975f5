/*
 * Adapts a Retrofit callback for image or file downloads. Cancelled calls are dropped silently. A
 * successful reply goes to onSuccess with the body and a filename taken from the response headers.
 * Any error status or thrown failure is turned into a ServiceException by BaseErrorHandlers.
 */
package com.belsanor.services.callbacks;

import com.belsanor.services.exceptions.ServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ImageCallback<T> implements Callback<T> {

    public abstract void onSuccess(T data, String filename);

    public abstract void onFailure(ServiceException exception);

    public ImageCallback() {

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            return;
        }

        if (response.isSuccessful()) {
            String filename = "";
            // Header names are matched case-sensitively. The filename is the text after the last
            // '=' with quotes removed, so attachment; filename="scan.png" gives scan.png. An
            // absent header leaves an empty string.
            for (String s : response.headers().names()) {
                if (s.equals("Content-Disposition")) {
                    String header = response.headers().get(s);
                    if ((header != null) && !header.startsWith("image/")) {
                        filename = header.substring(header.lastIndexOf("=") + 1).replaceAll("\"", "");
                        break;
                    }
                }
            }
            onSuccess(response.body(), filename);
        } else {
            onFailure(BaseErrorHandlers.errorOnResponse(call, response));
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }

        onFailure(BaseErrorHandlers.errorOnFailure(call, t));
    }

}
