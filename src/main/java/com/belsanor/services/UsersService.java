/*
 * Wraps the user, department and people-search endpoints with the same pattern as the other
 * services. Each request method builds a call on mApi, enqueues it with the caller's callback,
 * adds it to calls and returns it, and cancel() cancels everything recorded. There is no widget
 * option here: the default Retrofit instance is always used.
 */
package com.belsanor.services;

import android.content.Context;

import com.belsanor.models.ADCommand;
import com.belsanor.models.Department;
import com.belsanor.models.SearchPeople;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.UsersAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.callbacks.SearchCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class UsersService {

    private final UsersAPI mApi;

    /**
     * Only grows; every call made through this instance stays here for cancel().
     */
    private final ArrayList<Call> calls;

    public UsersService(final Context context) {
        mApi = RetrofitProvider.getRetrofit(context).create(UsersAPI.class);
        calls = new ArrayList<>();
    }

    public void cancel() {
        for (final Call call: calls) {
            call.cancel();
        }
    }

    /**
     * The overload without a page asks the same API for its unpaged variant.
     */
    public Call<BaseList<User>> getUsers(ListCallback<User> callback, int page) {
        final Call<BaseList<User>> call = mApi.getUsers(page);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<BaseList<User>> getUsers(ListCallback<User> callback) {
        final Call<BaseList<User>> call = mApi.getUsers();
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    /**
     * Takes a plain BaseCallback instead of a ListCallback, so this list response is handled
     * through the plain callback type rather than a list callback.
     */
    public Call<BaseList<User>> getHelpDeskUsers(BaseCallback<BaseList<User>> callback) {
        final Call<BaseList<User>> call = mApi.getHelpDeskUsers();
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<BaseList<User>> getOrganizationUsers(ListCallback<User> callback, String orgId) {
        final Call<BaseList<User>> call = mApi.getOrganizationUsers(orgId);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<ResponseBody> getUserAvatar(BaseCallback<ResponseBody> callback, String userId) {
        final Call<ResponseBody> call = mApi.getUserAvatar(userId);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<User> getUserById(BaseCallback<User> callback, String userId) {
        final Call<User> call = mApi.getUserById(userId);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    /**
     * Calls getUsersByEmail and receives a plain ArrayList, not a BaseList, so several users may
     * match one email.
     */
    public Call<ArrayList<User>> getUserByEmail(BaseCallback<ArrayList<User>> callback, String email) {
        final Call<ArrayList<User>> call = mApi.getUsersByEmail(email);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

    public Call<BaseList<Department>> getDepartments(ListCallback<Department> callback) {
        final Call<BaseList<Department>> call = mApi.getDepartments();
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * The only method in this class that stores the page on the callback, and it does so after the
     * call is built but before it is enqueued.
     */
    public Call<BaseList<User>> getUsersForDepartment(ListCallback<User> callback, String departmentId, int page) {
        final Call<BaseList<User>> call = mApi.getUsersForDepartment(departmentId, page);
        callback.setPage(page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<User> getUser(BaseCallback<User> callback, String userId) {
        final Call<User> call = mApi.getUser(userId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<User> getEndUser(BaseCallback<User> callback, String userId) {
        final Call<User> call = mApi.getEndUser(userId);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<SearchPeople> searchPeople(SearchCallback<SearchPeople> callback, String keyword, int page) {
        final Call<SearchPeople> call = mApi.searchPeople(keyword, page);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    /**
     * @param userId
     * @return call
     */
    public Call<User> resetADPassword(BaseCallback<User> callback, String userId) {
        // A freshly constructed ADCommand with no fields set here is sent as the request body,
        // with the user id alongside it.
        final ADCommand command = new ADCommand();
        final Call<User> call = mApi.resetADPassword(userId, command);
        call.enqueue(callback);
        calls.add(call);

        return call;
    }

    public Call<Map<String, String>> addAvatarToUser(BaseCallback<Map<String, String>> callback, String userId, SpicyFile file) {

        // The avatar goes out as a map of parts. The attachable type is fixed to "User" and the
        // content name to "avatar", and the file itself is the uploaded_data entry, typed by
        // file.getType().
        HashMap<String, RequestBody> map = new HashMap<>();
        map.put("attachment[attachable_type]", RequestBody.create(MediaType.parse("text/plain"), "User"));
        map.put("attachment[attachable_id]", RequestBody.create(MediaType.parse("text/plain"), userId));
        map.put("attachment[content_name]", RequestBody.create(MediaType.parse("text/plain"), "avatar"));
        map.put("attachment[uploaded_data]", RequestBody.create(MediaType.parse(file.getType()), file.getFile()));

        final Call<Map<String, String>> call = mApi.addAvatarToUser(map);
        call.enqueue(callback);

        calls.add(call);
        return call;
    }

}
