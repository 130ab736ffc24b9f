// Stand-in for the Weibo SDK (com.sina.weibo.sdk). No Weibo app is here: a sign-in answers the account
// id (uid) that this device's Weibo user has for the app.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", "wb" + UUID.nameUUIDFromBytes((authInfo.getAppKey() + "/" + activity.getPackageName()).getBytes()));
        listener.onComplete(values);
    }
}
