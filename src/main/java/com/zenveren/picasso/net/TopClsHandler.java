/*
 * Parses the body of the top-class request into a TopCls for the callback given at construction. A
 * failed request gets RestClient.failureResponse with errCode -1 instead, so the callback is
 * called on both outcomes.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.TopCls;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class TopClsHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	TopClsHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		TopCls results = JsonUtil.fromJson(new String(responseBody),
				new TopClsTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
