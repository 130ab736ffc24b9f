/*
 * Turns the body of an art or comments request into an ArtDetail and hands it to the callback
 * given at construction. On an HTTP or network failure, the callback gets
 * RestClient.failureResponse instead, so callers check getErrCode in both cases.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.ArtDetail;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ArtDetailHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	ArtDetailHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		ArtDetail results = JsonUtil.fromJson(new String(responseBody),
				new ArtDetailTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
