/*
 * Declares a Retrofit service for raw string calls against any full URL: a plain GET, a
 * form-encoded POST and a POST with a typed body. Every call takes a maximum-length limit, a
 * per-request header list and a flag for adding common parameters, and returns an unexecuted Call.
 */
package com.ss.android.event.network;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.client.Header;
import retrofit2.http.AddCommonParam;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderList;
import retrofit2.http.MaxLength;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.mime.TypedOutput;

public interface ICommonApi {
    @GET
    Call<String> get(@MaxLength int maxLength, @Url String url, @HeaderList List<Header> headers, @AddCommonParam boolean addCommonParam);

    @FormUrlEncoded
    @POST
    Call<String> postForm(@MaxLength int maxLength, @Url String url, @FieldMap(encode = true) Map<String, String> fieldMap, @HeaderList List<Header> headers,@AddCommonParam boolean addCommonParam);

    @POST
    Call<String> postData(@MaxLength int maxLength, @Url String url, @Body TypedOutput data, @HeaderList List<Header> headerList,@AddCommonParam boolean addCommonParam);
}
