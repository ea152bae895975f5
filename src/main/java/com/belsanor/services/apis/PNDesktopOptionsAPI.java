/*
 * Both methods POST a PNEvents body to the same push_options path, so reading and writing options
 * differ only in the body the caller builds.
 */
package com.belsanor.services.apis;

import com.belsanor.models.PNEvents;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PNDesktopOptionsAPI {
    @POST("/api/push_options")
    Call<PNEvents> setOptions(@Body PNEvents body);

    @POST("/api/push_options")
    Call<PNEvents> getOptions(@Body PNEvents body);
}
