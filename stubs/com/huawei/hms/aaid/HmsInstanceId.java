// Stand-in for Huawei HMS push's HmsInstanceId: hands out a local push token, no network.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {
	private static HmsInstanceId instance;
	private String token;

	public static synchronized HmsInstanceId getInstance(Context context) {
		if (instance == null)
			instance = new HmsInstanceId();
		return instance;
	}

	// Fails like the real service when the app has no app id; otherwise the same token every time.
	public synchronized String getToken(String appId, String scope) throws ApiException {
		if (TextUtils.isEmpty(appId))
			throw new ApiException("no app id");
		if (token == null)
			token = UUID.randomUUID().toString().replace("-", "");
		return token;
	}
}
