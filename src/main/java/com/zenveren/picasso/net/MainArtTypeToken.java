/*
 * Gson type token that supplies the reflective Type for MainArt.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.MainArt;
import com.google.gson.reflect.TypeToken;

class MainArtTypeToken extends TypeToken<MainArt> {
}
