// Stand-in for the QQ SDK (com.tencent.tauth). No QQ app is here: this plays its part on the device.
// A share is accepted and printed; a sign-in answers the account id (openid) that this device's QQ user
// has for the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", "qq" + UUID.nameUUIDFromBytes((appId + "/" + activity.getPackageName()).getBytes()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(answer);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        print("QQ好友", params, params.getString("imageUrl"));
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        print("QQ空间", params, String.valueOf(params.getStringArrayList("imageUrl")));
    }

    private static void print(String target, Bundle params, String image) {
        System.out.println("[QQ] " + target + " title=" + params.getString("title") + " text="
                + params.getString("summary") + " link=" + params.getString("targetUrl") + " image=" + image);
    }
}
