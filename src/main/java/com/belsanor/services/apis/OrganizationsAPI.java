/*
 * Reads the organization list in one unpaged request, parsed into a BaseList.
 */
package com.belsanor.services.apis;

import com.belsanor.models.Organization;
import com.belsanor.models.list.BaseList;

import retrofit2.Call;
import retrofit2.http.GET;

public interface OrganizationsAPI {
    @GET("/api/organizations.json")
    Call<BaseList<Organization>> getOrganizations();
}
