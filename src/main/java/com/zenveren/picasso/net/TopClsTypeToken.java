/*
 * Gives Gson the TopCls type so TopClsHandler can parse into it.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.TopCls;
import com.google.gson.reflect.TypeToken;

class TopClsTypeToken extends TypeToken<TopCls> {
}
