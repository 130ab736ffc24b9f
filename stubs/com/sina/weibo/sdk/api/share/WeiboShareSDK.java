// Stand-in for the Weibo SDK (com.sina.weibo.sdk). No Weibo app is here: a share is accepted and printed.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                Log.i("WeiboShareSDK", "registerApp " + appKey);
                return true;
            }

            @Override
            public boolean sendRequest(SendMessageToWeiboRequest request) {
                WebpageObject page = request.message.mediaObject;
                System.out.println("[Weibo] 微博 title=" + page.title + " text=" + page.description
                        + " link=" + page.actionUrl);
                return true;
            }
        };
    }
}
