// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the message that is shared.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public WebpageObject mediaObject;
}
