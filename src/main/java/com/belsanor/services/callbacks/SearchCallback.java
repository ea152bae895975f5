/*
 * Retrofit callback for search endpoints whose body is a SearchTicket, SearchDevice or
 * SearchPeople. It picks the result list by the body's exact class, stamps paging data on it and
 * passes it to the matching hook. The three success hooks do nothing by default, so a subclass
 * overrides only the ones its search can produce. Error statuses and thrown failures go through
 * BaseErrorHandlers to onFailure, and cancelled calls are ignored.
 */
package com.belsanor.services.callbacks;

import com.belsanor.models.GroupInventory;
import com.belsanor.models.SearchDevice;
import com.belsanor.models.SearchPeople;
import com.belsanor.models.SearchTicket;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.exceptions.ServiceException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class SearchCallback<T> implements Callback<T> {

    /**
     * Keys into each reply's totals map; each reply type reads its count under one of these keys.
     */
    private static final String KEY_PEOPLE_TOTALS = "User";
    private static final String KEY_TICKET_TOTALS = "Ticket";
    private static final String KEY_DEVICE_TOTALS = "Device";

    /**
     * Page number stamped onto the result list. Set it before the call completes.
     */
    private int page = 0;

    public void setPage(int page) {
        this.page = page;
    }

    protected void onTicketsSuccess(BaseList<Ticket> tickets){

    }

    protected void onUsersSuccess(BaseList<User> users){

    }

    protected void onGroupInventorySuccess(BaseList<GroupInventory> groupInventories){

    }

    public abstract void onFailure(ServiceException exception);

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            return;
        }

        if (response.isSuccessful()) {
            Object object = response.body();
            BaseList list = new BaseList();
            long count;
            if (object !=null) {
                // Classes are compared with ==, so a subclass of a search model matches no branch,
                // and its reply reaches no callback.
                if (object.getClass() == SearchTicket.class) {
                    // A reply without a totals map gets the upgrade warning instead of results.
                    if (((SearchTicket) object).getTotals() == null) {
                        onFailure(displaySearchIssue7_3());
                    } else {
                        count = ((SearchTicket) object).getTotals().get(KEY_TICKET_TOTALS);
                        BaseList<Ticket> tickets = ((SearchTicket) object).getResults();

                        //set page
                        tickets.setSizePerPage(com.belsanor.models.list.Constants.PER_PAGE_SEARCH);
                        tickets.setPage(page);
                        // Unlike list endpoints, the page size is the fixed search page constant
                        // rather than the number of items returned. The long total is narrowed to
                        // int.
                        tickets.setTotalItems((int) count);

                        list.addAll(tickets);
                        onTicketsSuccess(tickets);
                    }
                } else if (object.getClass() == SearchDevice.class) {
                    if (((SearchDevice) object).getTotals() == null) {
                        onFailure(displaySearchIssue7_3());
                    } else {
                        count = ((SearchDevice) object).getTotals().get(KEY_DEVICE_TOTALS);
                        BaseList<GroupInventory> inventories = ((SearchDevice) object).getResults();

                        //set page
                        inventories.setSizePerPage(com.belsanor.models.list.Constants.PER_PAGE_SEARCH);
                        inventories.setPage(page);
                        inventories.setTotalItems((int) count);
                        onGroupInventorySuccess(inventories);
                    }
                } else if (object.getClass() == SearchPeople.class) {
                    if (((SearchPeople) object).getTotals() == null){
                        onFailure(displaySearchIssue7_3());
                    } else {
                        count = ((SearchPeople) object).getTotals().get(KEY_PEOPLE_TOTALS);

                        BaseList<User> users = ((SearchPeople) object).getResults();

                        //set page
                        users.setSizePerPage(com.belsanor.models.list.Constants.PER_PAGE_SEARCH);
                        users.setPage(page);
                        users.setTotalItems((int) count);
                        list.addAll(users);
                        onUsersSuccess(users);
                    }
                }
            } else {
                // A successful reply with no body reaches onFailure with null, so implementations
                // must accept a null exception.
                onFailure(null);
            }
        } else {
            onFailure(BaseErrorHandlers.errorOnResponse(call, response));
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }

        onFailure(BaseErrorHandlers.errorOnFailure(call, t));
    }

    /**
     * Builds the warning used whenever a search reply has no totals map; its title and upgrade
     * text are fixed.
     */
    private ServiceException displaySearchIssue7_3() {

        ServiceException exception = new ServiceException();
        exception.setMessage("Please upgrade to the latest Belsanor Desktop version to restore search functionality");
        exception.setTitle("Warning");

        return exception;
    }
}
