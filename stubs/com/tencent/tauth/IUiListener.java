// Stand-in for the QQ SDK (com.tencent.tauth): what QQ answers the app.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);
}
