// Stand-in for Huawei AGConnect's services config: reads values from the app's assets/agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public class AGConnectServicesConfig {
	private JSONObject json;

	private AGConnectServicesConfig(Context context) {
		try {
			InputStream in = context.getAssets().open("agconnect-services.json");
			Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
			json = new JSONObject(s.hasNext() ? s.next() : "{}");
			in.close();
		} catch (Exception e) {
			json = null;
		}
	}

	public static AGConnectServicesConfig fromContext(Context context) {
		return new AGConnectServicesConfig(context);
	}

	// A path such as "client/app_id" names nested keys; null when the file or a key is missing.
	public String getString(String path) {
		Object o = json;
		for (String key : path.split("/")) {
			if (!(o instanceof JSONObject))
				return null;
			o = ((JSONObject) o).opt(key);
		}
		return o == null ? null : String.valueOf(o);
	}
}
