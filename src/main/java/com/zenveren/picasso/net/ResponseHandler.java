/*
 * Forwards one asynchronous HTTP result to the IJsonModelData callback: on success the body text
 * is decoded from JSON into a Response, and on failure RestClient.failureResponse() is passed, so
 * the callback is called once either way.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

class ResponseHandler extends AsyncHttpResponseHandler {
    private final IJsonModelData data;

    ResponseHandler(IJsonModelData data) {
        this.data = data;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // The bytes are turned into text with the platform default charset; malformed JSON yields
        // null here rather than an exception.
        Response results = JsonUtil.fromJson(new String(responseBody),
                new ResponseTypeToken().getType());
        data.onReturn(results);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
        data.onReturn(RestClient.failureResponse());
    }
}
