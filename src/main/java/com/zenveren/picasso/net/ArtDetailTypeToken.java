/*
 * Gson type token that lets callers obtain the reflective Type for ArtDetail.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.ArtDetail;
import com.google.gson.reflect.TypeToken;

class ArtDetailTypeToken extends TypeToken<ArtDetail> {
}
