/*
 * Passes one asynchronous HTTP result to the IJsonModelData callback: a success body is decoded
 * into a Version, and a failure passes RestClient.failureResponse() in its place.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Version;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class VersionHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	VersionHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// A malformed body gives null, which is handed on unchanged.
		Version results = JsonUtil.fromJson(new String(responseBody),
				new VersionTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
