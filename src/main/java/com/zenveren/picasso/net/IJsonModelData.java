/*
 * Single-method callback that hands its implementer one Response object.
 */
package com.zenveren.picasso.net;

import com.zenveren.picasso.model.Response;

public interface IJsonModelData {

    public void onReturn(Response response);

}
