/*
 * Drives login-related requests. Role lookup, the company-domain check and cloud account creation
 * go through a Retrofit API created lazily on first use, while sign-in and sign-out are delegated
 * to AAAndroid. Each Retrofit-based method first calls initializeRetrofit; if building the API
 * throws IllegalArgumentException, the error is turned into a ServiceException on the callback
 * instead of propagating. Enqueued calls are kept in a list so cancel() can stop them, and these
 * methods return null, leaving results to the callbacks.
 */
package com.belsanor.services;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belsanor.aaandroid.AAAndroid;
import com.belsanor.models.CreateCloudResponse;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.UserRole;
import com.belsanor.providers.RetrofitProvider;
import com.belsanor.services.apis.LoginAPI;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.LoginCallback;
import com.belsanor.services.exceptions.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LoginService {
    /**
     * Stays null until the first Retrofit-based request and is kept afterwards, so later requests
     * reuse the API built from the first Context passed in.
     */
    private LoginAPI mApi;

    private final ArrayList<Call> calls;

    /**
     * No Retrofit is built here, so construction never touches the server configuration.
     */
    public LoginService() throws IllegalArgumentException {
        calls = new ArrayList<>();
    }

    /**
     * cancels all currently loading calls.
     */
    public void cancel() {
        for (Call call : calls) {
            call.cancel();
        }
    }

    /**
     * can throw IllegalArgumentException
     */
    private void initializeRetrofit(Context context) {
        // Creates the API only once. If creation throws, mApi stays null and the next request
        // tries again.
        if (mApi == null) {
            mApi = RetrofitProvider.getRetrofit(context).create(LoginAPI.class);
        }
    }

    @Nullable
    public Call<UserRole> getUserRole(Context context, LoginCallback<UserRole> callback) {
        try {
            initializeRetrofit(context);
            Call<UserRole> call = mApi.getUserRole();
            call.enqueue(callback);
            calls.add(call);
        } catch (IllegalArgumentException error) {
            // Uses LoginCallback's three-argument failure, passing 0 and null ahead of the
            // exception because no request was sent.
            callback.onFailure(0, null, new ServiceException("The server name or IP address is invalid."));
        }
        // Returns null on both paths; the enqueued call can be reached only through calls.
        return null;
    }

    public void login(Context context, String username, String password, AAAndroid.Callback callback) {
        // Authentication is handed entirely to AAAndroid. No call is recorded, so cancel() does
        // not affect it.
        AAAndroid.with(context).authenticate(username, password, callback);
    }

    public void logout(Context context, ProfileUser user) {
        String cookies = user.getAaaCookies();
        // With no stored cookies, logout does nothing.
        if (cookies != null) {
            AAAndroid.with(context).deauthenticate(getAAACookies(cookies));
        }
    }


    @Nullable
    public Call<ResponseBody> verifyCompanyDomain(Context context, BaseCallback<ResponseBody> callback, String username, String testInput) {
        try {
            initializeRetrofit(context);
            Call<ResponseBody> call = mApi.verifyCompanyDomain(username, testInput);
            call.enqueue(callback);
            calls.add(call);
        } catch (IllegalArgumentException error) {
            callback.onFailure(new ServiceException("The server name or IP address is invalid."));
        }
        return null;
    }

    /**
     * Enqueues the request that creates a cloud account.
     *
     * @param context context
     * @param callback call back for the request
     * @return always null
     */
    @Nullable
    public Call<CreateCloudResponse> createCloudAccount(Context context, BaseCallback<CreateCloudResponse> callback, String lastName, String firstName, String user, String pass, String catchAllParameterField, String destinationCompany) {
        try {
            initializeRetrofit(context);
            // Passes every form field through in order, with a fixed true as the final argument.
            Call<CreateCloudResponse> call = mApi.createCloudAccount(lastName, firstName, user, pass, catchAllParameterField, destinationCompany, true);
            call.enqueue(callback);
            calls.add(call);
        } catch (IllegalArgumentException error) {
            callback.onFailure(new ServiceException("The server name or IP address is invalid."));
        }
        return null;
    }

    /**
     * getAAACookies - splits the stored AAA cookie string into single cookies
     *
     * @param cookies the cookies to parse
     * @return List
     */
    private List<String> getAAACookies(@NonNull String cookies) {
        // Splits on ";" without trimming, so "a=1; b=2" yields "a=1" and " b=2". The result is a
        // fixed-size list backed by the array.
        return Arrays.asList(cookies.split(";"));
    }
}
