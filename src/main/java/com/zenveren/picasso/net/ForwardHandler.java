/*
 * Delivers one asynchronous HTTP call's outcome to the IJsonModelData given at construction: a
 * success body is decoded into a Forward, and a failure sends RestClient.failureResponse()
 * instead.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Forward;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ForwardHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	ForwardHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// JsonUtil swallows parse errors and returns null, so onReturn may receive null.
		Forward results = JsonUtil.fromJson(new String(responseBody),
				new ForwardTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
