/*
 * Retrofit callback for paged list endpoints. It stamps paging data onto the returned BaseList
 * before handing the list to onSuccess. Error statuses and thrown failures go through
 * BaseErrorHandlers, and cancelled calls produce no callback.
 */
package com.belsanor.services.callbacks;

import com.belsanor.models.list.BaseList;
import com.belsanor.services.exceptions.ServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ListCallback<T> implements Callback<BaseList<T>> {

    /**
     * Page number copied onto each successful list. Set it before the call completes, because the
     * value held when the response arrives is the one used.
     */
    private int page = 0;

    public void setPage(int page) {
        this.page = page;
    }

    public abstract void onSuccess(BaseList<T> list, Response response);

    public abstract void onFailure(ServiceException exception);

    public ListCallback() {

    }

    @Override
    public void onResponse(Call<BaseList<T>> call, Response<BaseList<T>> response) {
        if (call.isCanceled()) {
            return;
        }

        if (response.isSuccessful()) {

            BaseList<T> baseList = response.body();
            if (baseList == null) {
                // A missing body still counts as success and is delivered as an empty list; no
                // paging fields are set on it here.
                onSuccess(new BaseList<>(), response);
            } else {
                // The total comes from the total-entries header, matched case-insensitively;
                // without that header no total is set here. Page size is the item count of this
                // reply, so a reply with 20 items gives 20.
                for (int i = 0; i < response.headers().size(); i++) {
                    if (response.headers().name(i).equalsIgnoreCase("X-Belsanor-Total-Entries")) {
                        baseList.setTotalItems(Integer.valueOf(response.headers().value(i)));
                        break;
                    }
                }
                baseList.setSizePerPage(baseList.size());
                baseList.setPage(page);
                onSuccess(baseList, response);
            }
        } else {
            onFailure(BaseErrorHandlers.errorOnResponse(call, response));
        }
    }

    @Override
    public void onFailure(Call<BaseList<T>> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }

        onFailure(BaseErrorHandlers.errorOnFailure(call, t));
    }
}
