// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the calls the app makes into Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(SendMessageToWeiboRequest request);
}
