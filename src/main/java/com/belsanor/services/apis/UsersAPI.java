/*
 * Covers user lookups, paging and search, department lists, AD password commands, and avatar fetch
 * and upload. Lists are parsed either into BaseList wrappers or bare arrays depending on the
 * endpoint. Most list calls fix active=true in the path and let Retrofit append the remaining
 * parameters.
 */
package com.belsanor.services.apis;

import com.belsanor.models.ADCommand;
import com.belsanor.models.Department;
import com.belsanor.models.SearchPeople;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UsersAPI {
    @GET("/api/users.json?active=true&helpdesk_users=true")
    Call<BaseList<User>> getHelpDeskUsers();

    @GET("/api/users/{id}.json?type=end_user")
    Call<User> getEndUser(@Path("id") String id);

    @GET("/api/users/{id}.json")
    Call<User> getUser(@Path("id") String id);

    /**
     * Each request keeps active=true and per_page=100 and adds page, so page 3 sends
     * ?active=true&per_page=100&page=3.
     */
    @GET("/api/users.json?active=true&per_page=100")
    Call<BaseList<User>> getUsers
            (@Query("page") int numberOfPage);

    @GET("/api/users.json?active=true")
    Call<BaseList<User>> getUsers();

    @GET("/api/users.json")
    Call<ArrayList<User>> getUsersByEmail(@Query("user_name_or_email") String email);

    @GET("/api/users.json")
    ArrayList<User> getUserByEmail(@Query("user_name_or_email") String email);

    @GET("/api/users/{id}.json")
    Call<User> getUserById(@Path("id") String id);

    @GET("/api/users.json?active=true")
    Call<BaseList<User>> getOrganizationUsers
            (@Query("organization_id") String organization);

    @GET("/search?model=User&format=json")
    Call<SearchPeople> searchPeople(
            @Query("query") String query,
            @Query("page") int numberOfPage);

    /**
     * The converter serializes the ADCommand as the request body, and the reply is parsed as a
     * User.
     */
    @POST("/api/users/ad_command/{id}.json")
    Call<User> resetADPassword
            (@Path("id") String id,
             @Body ADCommand command);

    @GET("/users/departments.json")
    Call<BaseList<Department>> getDepartments();

    /**
     * encoded=true makes Retrofit insert the department value unchanged, so the caller must
     * URL-encode it first; a raw space or & would corrupt the query.
     */
    @GET("/api/users.json?active=true")
    Call<BaseList<User>> getUsersForDepartment(@Query(value = "department", encoded = true) String department,
            @Query("page") int numberOfPage);

    /**
     * The argument replaces {url} as a single encoded path segment, so "a/b.png" becomes
     * /a%2Fb.png rather than two segments.
     */
    @GET("/{url}")
    Call<ResponseBody> getUserAvatar(@Path("url") String url);

    /**
     * Each map entry becomes a named multipart part; the reply is parsed as a string map.
     */
    @Multipart
    @POST("/attachments.json")
    Call<Map<String, String>> addAvatarToUser(@PartMap Map<String, RequestBody> params);
}
