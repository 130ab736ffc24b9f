/*
 * Gson type token capturing Version so JSON replies parse into that model.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Version;
import com.google.gson.reflect.TypeToken;

class VersionTypeToken extends TypeToken<Version> {
}
