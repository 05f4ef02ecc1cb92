/*
 * Declares the server endpoints as Retrofit calls, each a POST to a path under ApiClient.BASE_URL
 * that returns the raw ResponseBody. Form methods send each @Field as a named form value in
 * parameter order, and the multipart methods send RequestBody text parts plus image file parts.
 * Callers get an instance from ApiClient.getApiService, enqueue the returned Call and read status
 * and message from the JSON themselves.
 */
package com.app.newbuildmax.Util;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The server's API. Every answer is JSON read by hand from the ResponseBody.
 *
 * The String methods are form posts: @Field Strings go through Retrofit's built-in toString
 * conversion, so they work with and without a converter factory. The two multipart methods take
 * their text as RequestBody parts (built-in conversion too, never JSON-quoted), so every caller
 * sends at least the apiKey part and the multipart body is never empty.
 */
public interface ApiInterface {

    /**
     * Creates an account. Every value, the password included, travels as plain form text in the
     * request body.
     */
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> Registerapi(@Field("apiKey") String apiKey, @Field("name") String name,
                                   @Field("email") String email, @Field("password") String password,
                                   @Field("deviceId") String deviceId, @Field("companyName") String companyName,
                                   @Field("mobile") String mobile);

    /**
     * Here email comes before apiKey, but with form encoding each value is still sent under its
     * own name.
     */
    @FormUrlEncoded
    @POST("login")
    Call<ResponseBody> Loginapi(@Field("email") String email, @Field("apiKey") String apiKey,
                                @Field("password") String password, @Field("deviceId") String deviceId);

    /**
     * Signs out the session named by accessToken and userId, the same pair the signed-in calls
     * below also send.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<ResponseBody> Logoutapi(@Field("accessToken") String accessToken, @Field("apiKey") String apiKey,
                                 @Field("userId") String userId);

    /**
     * Used by ActivityForgotPwd, which sends ApiClient.API_KEY and the typed address.
     */
    @FormUrlEncoded
    @POST("forgot-password")
    Call<ResponseBody> ForgotPassword(@Field("apiKey") String apiKey, @Field("email") String email);

    /**
     * The image part is passed without a name, so the MultipartBody.Part must carry its own
     * form-data name. The text values go as separate RequestBody parts.
     */
    @Multipart
    @POST("edit-profile")
    Call<ResponseBody> EditProfile(@Part("apiKey") RequestBody apiKey, @Part("accessToken") RequestBody accessToken,
                                   @Part("userId") RequestBody userId, @Part("name") RequestBody name,
                                   @Part("mobile") RequestBody mobile, @Part("email") RequestBody email,
                                   @Part MultipartBody.Part image);

    /**
     * Sends the old, new and confirmation passwords side by side as form text, and nothing here
     * compares them.
     */
    @FormUrlEncoded
    @POST("change-password")
    Call<ResponseBody> ChangePassword(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                      @Field("userId") String userId, @Field("oldPassword") String oldPassword,
                                      @Field("newPassword") String newPassword,
                                      @Field("confirmPassword") String confirmPassword);

    /**
     * Page and limit are strings, such as ApiClient.CURRPAGE "1" and ApiClient.PAGE_LIMIT "10".
     */
    @FormUrlEncoded
    @POST("properties")
    Call<ResponseBody> GetAllProperties(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                        @Field("userId") String userId, @Field("page") String page,
                                        @Field("limit") String limit, @Field("search") String search);

    /**
     * FragmentCreateProperty fills this from its form and sends latitude and longitude as the
     * typed text, after checking that they parse as numbers.
     */
    @FormUrlEncoded
    @POST("create-property")
    Call<ResponseBody> CreateProperty(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                      @Field("userId") String userId, @Field("name") String name,
                                      @Field("address") String address, @Field("billingAddress") String billingAddress,
                                      @Field("noOfUnits") String noOfUnits, @Field("extraInfo") String extraInfo,
                                      @Field("latitude") String latitude, @Field("longitude") String longitude);

    /**
     * Lists the services for one property, chosen by propertyId.
     */
    @FormUrlEncoded
    @POST("services")
    Call<ResponseBody> AllServices(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                   @Field("userId") String userId, @Field("propertyId") String propertyId);

    /**
     * Adds serviceId to narrow the listing, with the same text paging and search fields as
     * GetAllProperties.
     */
    @FormUrlEncoded
    @POST("child-services")
    Call<ResponseBody> FetchChildServices(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                          @Field("userId") String userId, @Field("propertyId") String propertyId,
                                          @Field("serviceId") String serviceId, @Field("page") String page,
                                          @Field("limit") String limit, @Field("search") String search);

    /** images: parts named "image[]" (the list may be null or empty); removedImageId: text like "[12, 15]", or null. */
    @Multipart
    @POST("add-to-po")
    Call<ResponseBody> AddTOpo(@Part("apiKey") RequestBody apiKey, @Part("accessToken") RequestBody accessToken,
                               @Part("userId") RequestBody userId, @Part("serviceId") RequestBody serviceId,
                               @Part("propertyId") RequestBody propertyId, @Part("qty") RequestBody qty,
                               @Part("comment") RequestBody comment, @Part List<MultipartBody.Part> images,
                               @Part("removedImageId") RequestBody removedImageId);

    /**
     * Takes userServiceId, not serviceId, to name the entry to remove.
     */
    @FormUrlEncoded
    @POST("remove-child")
    Call<ResponseBody> RemoveChild(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                   @Field("userId") String userId, @Field("userServiceId") String userServiceId);

    /**
     * Reads the entries gathered for one property, selected by propertyId.
     */
    @FormUrlEncoded
    @POST("cart")
    Call<ResponseBody> FetchuserPOServices(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                           @Field("userId") String userId, @Field("propertyId") String propertyId);

    /**
     * Sends a reference number and a unit number alongside the property, both as plain form text.
     */
    @FormUrlEncoded
    @POST("generate-po")
    Call<ResponseBody> GenerateNewPOrder(@Field("apiKey") String apiKey, @Field("accessToken") String accessToken,
                                         @Field("userId") String userId, @Field("reffNo") String reffNo,
                                         @Field("propertyId") String propertyId, @Field("unitNo") String unitNo);
}
