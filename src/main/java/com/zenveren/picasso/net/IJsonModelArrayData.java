/*
 * Single-method callback that hands its implementer a list whose element type is left unspecified,
 * so elements need casting.
 */
package com.zenveren.picasso.net;

import java.util.List;

public interface IJsonModelArrayData {

    public void onReturn(List<?> response);

}
