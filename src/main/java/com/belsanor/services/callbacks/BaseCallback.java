/*
 * Adapts Retrofit's two callback methods to two abstract outcomes. A successful response's body
 * goes to onSuccess. A non-success response, or a transport failure, is turned into a
 * ServiceException by BaseErrorHandlers and goes to onFailure(ServiceException).
 */
package com.belsanor.services.callbacks;

import com.belsanor.services.exceptions.ServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Plain callback: hands the body of a successful response to onSuccess and every error, mapped by
 * BaseErrorHandlers, to onFailure.
 */
public abstract class BaseCallback<T> implements Callback<T> {

    public abstract void onSuccess(T response);

    public abstract void onFailure(ServiceException exception);

    public BaseCallback() {

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // For a cancelled call neither onSuccess nor onFailure runs, so subclasses get no result
        // at all.
        if (call.isCanceled()) {
            return;
        }

        if (response.isSuccessful()) {
            // Retrofit can hand over a null body, for example on an empty success response, so
            // onSuccess must accept null.
            onSuccess(response.body());
        } else {
            // Covers HTTP responses outside the success range. Network and parsing errors come
            // through onFailure(Call, Throwable).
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
