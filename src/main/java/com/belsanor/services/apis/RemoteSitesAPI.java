/*
 * Loads remote collectors and remote sites as bare JSON arrays; the sites request always carries
 * uuid=t.
 */
package com.belsanor.services.apis;

import com.belsanor.models.RemoteSite;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RemoteSitesAPI {
    @GET("/api/remote_collectors.json")
    Call<ArrayList<RemoteSite>> getRemoteSitesCollectors();

    @GET("/api/sites.json?uuid=t")
    Call<ArrayList<RemoteSite>> getRemoteSites();
}
