/*
 * Covers the calls made around sign-in: reading the signed-in user's role, checking a company name
 * against a host, and creating a cloud account. Both POSTs are form-encoded, so each argument is
 * sent as a name=value field and parsed back through the registered converter.
 */
package com.belsanor.services.apis;

import com.belsanor.models.CreateCloudResponse;
import com.belsanor.models.UserRole;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LoginAPI {
    @GET("/api/user_role.json")
    Call<UserRole> getUserRole();

    @FormUrlEncoded
    @POST("/api/mobile/v1/accounts/company_info")
    Call<ResponseBody> verifyCompanyDomain(@Field("host") String host,
                                           @Field("company") String company);

    /**
     * acceptedPolicies is sent as the text "true" or "false"; any null string argument is omitted
     * from the form instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("/api/mobile/v1/accounts")
    Call<CreateCloudResponse> createCloudAccount(@Field("host") String host,
                                               @Field("company") String companyName,
                                               @Field("first_name") String firstName,
                                               @Field("last_name") String lastName,
                                               @Field("password") String password,
                                               @Field("email") String email,
                                               @Field("accepted_policies") boolean acceptedPolicies);
}
