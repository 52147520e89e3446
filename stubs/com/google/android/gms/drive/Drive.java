/*
 * Stand-in for play-services-drive's Drive entry point (no registry serves play-services-drive
 * here): the API key and file scope a GoogleApiClient is built with. Google Drive is an outside
 * sign-in service that is not on this machine, so the API builds no client: building a
 * GoogleApiClient with it throws UnsupportedOperationException.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Drive {
	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Drive.API",
			new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
			}, new Api.ClientKey<Api.Client>());

	public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

	private Drive() {
	}
}
