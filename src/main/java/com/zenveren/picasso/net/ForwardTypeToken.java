/*
 * Gson type token capturing Forward so JSON replies parse into that model.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Forward;
import com.google.gson.reflect.TypeToken;

class ForwardTypeToken extends TypeToken<Forward> {
}
