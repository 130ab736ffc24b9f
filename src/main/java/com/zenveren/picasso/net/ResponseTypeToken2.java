package com.zenveren.picasso.net;

import com.zenveren.picasso.model.MainArt;
import com.google.gson.reflect.TypeToken;

class ResponseTypeToken2 extends TypeToken<MainArt> {
}
