// Stand-in for the Weibo SDK (com.sina.weibo.sdk): what Weibo answers a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);
}
