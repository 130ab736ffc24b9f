/*
 * Hands one asynchronous HTTP result to the IJsonModelData callback: a success body is decoded
 * into a User, and a failure passes RestClient.failureResponse() in its place.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.User;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UserHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	UserHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		// Unparseable JSON gives null here, because JsonUtil catches the exception.
		User results = JsonUtil.fromJson(new String(responseBody),
				new UserTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
