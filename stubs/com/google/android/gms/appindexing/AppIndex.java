// Stand-in for Google Play services' app indexing entry point: only its API token.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
	public static final Api API = new Api("AppIndex.API");
}
