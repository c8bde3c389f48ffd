/*
 * Declares a single Retrofit GET call that returns the raw body of whatever address the caller
 * passes.
 */
package com.welrovan.smart.android.beta.theme.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Retrofit endpoint of the theme server. The full address of each file is passed per call, so one
 * interface serves the index and every source list.
 */
public interface IRequestService {

    @GET
    Call<ResponseBody> loadUrl(@Url String url);
}
