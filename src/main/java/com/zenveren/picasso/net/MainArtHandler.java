/*
 * Parses the body of an arts feed request into a MainArt for the callback given at construction. A
 * failed request gets RestClient.failureResponse (errCode -1) instead, so the callback is called
 * on either outcome.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.MainArt;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class MainArtHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	MainArtHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		MainArt results = JsonUtil.fromJson(new String(responseBody),
				new MainArtTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
