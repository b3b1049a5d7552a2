/*
 * Declares the HVSC calls: a version check at a fixed relative path, and a download whose URL the
 * caller supplies and whose body @Streaming leaves unbuffered.
 */
package org.talbevan.android.sidamp.rest.api;

import okhttp3.ResponseBody;

import org.talbevan.android.sidamp.model.hvsc.HvscVersion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface HvscApi {

	//=========================================================================================
	// HVSC Services
	//=========================================================================================

	@GET("api/v1/version")
	Call<HvscVersion> checkVersion();

	@Streaming
	@GET
	Call<ResponseBody> download(@Url String url);
}
