/*
 * Gson type token that supplies the reflective Type for Response.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Response;
import com.google.gson.reflect.TypeToken;

class ResponseTypeToken extends TypeToken<Response> {
}
