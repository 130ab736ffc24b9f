package com.zenveren.picasso.net;

import com.zenveren.picasso.model.ArtDetail;
import com.google.gson.reflect.TypeToken;

class ResponseTypeToken5 extends TypeToken<ArtDetail> {
}
