/*
 * Declares the account HTTP endpoints as a Retrofit service interface: updating profile name,
 * description and avatar, sending free-form extra profile fields, and reading the current audit
 * state. An implementation is generated by a Retrofit instance, and each method only builds a Call
 * that the caller then runs.
 */
package com.ss.android.account.http;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.ss.android.account.model.AccountExtraEditResponse;
import com.ss.android.account.model.AccountResponseModel;
import com.ss.android.account.model.UserAuditModel;

import java.util.Map;

/**
 * Each call returns a Call wrapper for the request; form-encoded methods send their arguments as
 * POST form fields.
 */
public interface IAccountApi {

    /**
     * The three strings go out as the name, description and avatar form fields, in that order. The
     * response parses into the same audit wrapper as getUserAuditInfo.
     */
    @FormUrlEncoded
    @POST("/2/user/update/v3/")
    Call<AccountResponseModel<UserAuditModel>> saveUserInfo(@Field("name") String field,
                                                         @Field("description") String field1,
                                                         @Field("avatar") String field2);

    /**
     * Each map entry becomes its own form field, so the caller decides which extra profile keys
     * are sent.
     */
    @FormUrlEncoded
    @POST("/user/profile/update_extra/")
    Call<AccountExtraEditResponse> saveExtraUserInfo(@FieldMap Map<String, String> fields);

    @GET("/2/user/audit_info/")
    Call<AccountResponseModel<UserAuditModel>> getUserAuditInfo();
}
