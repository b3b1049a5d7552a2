/*
 * Logs each request. Except for URLs containing '.zip', it also logs the response code, the
 * elapsed time and the body formatted as JSON.
 */
package org.talbevan.android.sidamp.rest.interceptors;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.talbevan.android.sidamp.utils.DebugLog;
import org.talbevan.android.sidamp.utils.JsonUtils;

public class LoggingInterceptor implements Interceptor {

	private final String tag = getClass().getSimpleName();

	@Override
	public Response intercept(Chain chain) throws IOException {
		long startTime = System.currentTimeMillis();
		Request request = chain.request();
		DebugLog.Companion.d(tag, "Sending " + request.method() + " request to: " + request.url());

		Response response = chain.proceed(request);
		// Time is measured once proceed returns, before the body is read.
		long calculatingTime = (System.currentTimeMillis() - startTime);
		// Zip downloads pass through untouched, so their streamed body is not read whole into
		// memory.
		if (request.url().toString().contains(".zip")) {
			return response;
		}

		if (response.body() != null) {
			String responseBodyString = response.body().string();
			String loggingMessage = "Receiving HTTP " + response.code() + " in " + calculatingTime + "ms from: " + response.request().url() + "\n" + JsonUtils.Companion.formatJson(responseBodyString);
			DebugLog.Companion.d(tag, loggingMessage);
			// string() consumes the body, so a new body is built from the saved text for callers
			// to read.
			response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), responseBodyString)).build();
		}
		return response;
	}
}
