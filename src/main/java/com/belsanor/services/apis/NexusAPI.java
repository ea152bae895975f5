/*
 * Fetches any absolute or relative URL with a caller-chosen Accept header and returns the raw body
 * for the caller to parse.
 */
package com.belsanor.services.apis;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface NexusAPI {
    @GET
    Call<ResponseBody> nexusId(@Url String url, @Header("Accept") String content);
}
