/*
 * Parses the server's answer to an image upload into an Upld and passes it to the callback given
 * at construction. A failed upload gets RestClient.failureResponse with errCode -1 instead, so the
 * caller is answered either way.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Upld;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class UpldHandler extends AsyncHttpResponseHandler {
	private final IJsonModelData data;

	UpldHandler(IJsonModelData data) {
		this.data = data;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

		Upld results = JsonUtil.fromJson(new String(responseBody),
				new UpldTypeToken().getType());
		data.onReturn(results);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						  Throwable error) {
		data.onReturn(RestClient.failureResponse());
	}
}
