package com.zenveren.picasso.net;

import com.zenveren.picasso.model.TopCls;
import com.google.gson.reflect.TypeToken;

class RestClientClosure2x1 extends TypeToken<TopCls> {
	final RestClientClosure2 closure;

	RestClientClosure2x1(RestClientClosure2 closure) {
		this.closure = closure;
	}
}
