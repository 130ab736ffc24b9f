/*
 * Gson type token capturing Upld so JSON replies parse into that model.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Upld;
import com.google.gson.reflect.TypeToken;

class UpldTypeToken extends TypeToken<Upld> {
}
