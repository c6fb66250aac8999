package com.garbeno.jdzjj.data;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit calls of the OA server: the upload of a handwritten sign-off (file as base64 text).
 */
public interface Api {
	@FormUrlEncoded
	@POST("service.do?uploadwrite")
	Call<String> uploadwrite(@Field("writeId") String writeId, @Field("file") String file);
}
