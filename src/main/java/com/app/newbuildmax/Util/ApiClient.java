package com.app.newbuildmax.Util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's address and the values every call carries. BASE_URL comes from the system property
 * "newbuildmax.baseUrl" (this machine's server stand-in by default).
 */
public class ApiClient {

    public static final String BASE_URL = System.getProperty("newbuildmax.baseUrl", "http://127.0.0.1:8080/");
    public static final String API_KEY = "NBMAX-ANDROID-KEY";
    public static final String DEVICE_ID = "android";
    public static final String PAGE_LIMIT = "10";
    public static final String CURRPAGE = "1";
    public static final String TERMS_CONDITION = BASE_URL + "terms";
    public static final String PRIVACY_POLICY = BASE_URL + "privacy";

    public static ApiInterface getApiService() {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
