/*
 * Sends HVSC requests asynchronously and hands their results to a Retrofit Callback. Each public
 * method reduces a URL to scheme plus authority. It then builds a new OkHttp client and Retrofit
 * service with the shared Jackson mapper and logging interceptor, and enqueues one call. Callbacks
 * run on the main looper. If a URL fails to parse, the method returns without enqueuing, so the
 * callback never fires.
 */
package org.talbevan.android.sidamp.rest;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.talbevan.android.sidamp.model.hvsc.HvscVersion;
import org.talbevan.android.sidamp.rest.api.HvscApi;
import org.talbevan.android.sidamp.rest.interceptors.LoggingInterceptor;
import org.talbevan.android.sidamp.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ServiceClient {

	// the setting hvsc.url points the app at another server, e.g. a stand-in on this machine
	private static final String HVSC_BASE_URL = System.getProperty("hvsc.url", "https://hvsc.de");

	private ObjectMapper objectMapper;

	public ServiceClient() {
		objectMapper = JsonUtils.Companion.getDefaultObjectMapper();
	}

	private URL getURL(String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private <S> S createService(String baseURL, Class<S> serviceClass) {
		return createService(baseURL, serviceClass, objectMapper);
	}

	private <S> S createService(String baseURL, Class<S> serviceClass, ObjectMapper objectMapper) {
		OkHttpClient.Builder okHttpClientBuilder = getOkHttpClient();
		OkHttpClient okHttpClient = okHttpClientBuilder
		.addInterceptor(new LoggingInterceptor())
		.build();

		Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
		.client(okHttpClient)
		.baseUrl(baseURL)
		.addConverterFactory(JacksonConverterFactory.create(objectMapper))
		.callbackExecutor(new Handler(Looper.getMainLooper())::post);
		Retrofit retrofit = retrofitBuilder.build();
		return retrofit.create(serviceClass);
	}

	private OkHttpClient.Builder getOkHttpClient() {
		return new OkHttpClient.Builder();
	}

	//=========================================================================================
	// HVSC
	//=========================================================================================

	public void checkHvsc(Callback<HvscVersion> callback) {
		URL url = getURL(HVSC_BASE_URL);
		if (url != null) {
			String mainURL = url.getProtocol() + "://" + url.getAuthority() + "/";
			HvscApi hvscApi = createService(mainURL, HvscApi.class);
			Call<HvscVersion> call = hvscApi.checkVersion();
			call.enqueue(callback);
		}
	}

	public void downloadHvsc(String downloadURL, Callback<ResponseBody> callback) {
		URL url = getURL(downloadURL);
		if (url != null) {
			String mainURL = url.getProtocol() + "://" + url.getAuthority() + "/";
			HvscApi hvscApi = createService(mainURL, HvscApi.class);
			Call<ResponseBody> call = hvscApi.download(url.getPath());
			call.enqueue(callback);
		}
	}
}
