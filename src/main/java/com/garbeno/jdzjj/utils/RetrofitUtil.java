package com.garbeno.jdzjj.utils;

import com.garbeno.jdzjj.common.StaticParam;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryName;

/**
 * The same request as HttpComm through Retrofit, answered as text on the main thread.
 */
public class RetrofitUtil {
	private static Retrofit retrofit;
	private static String baseUrl;

	interface Service {
		@Headers("Content-Type: application/json;charset=UTF-8")
		@POST("service.do")
		Call<String> post(@QueryName String method, @Body String body);
	}

	public static synchronized Call<String> init(JSONObject param, String method) {
		if (retrofit == null || !StaticParam.API_URL.equals(baseUrl)) {
			baseUrl = StaticParam.API_URL;
			retrofit = new Retrofit.Builder().baseUrl(baseUrl)
					.addConverterFactory(ScalarsConverterFactory.create()).build();
		}
		return retrofit.create(Service.class).post(method, param.toString());
	}
}
