// Stand-in for the WeChat SDK (com.tencent.mm.sdk). No WeChat app is here: this plays its part on the
// device. A share is accepted and printed; a sign-in answers the app's wxapi.WXEntryActivity with the
// account id that this device's WeChat user has for the app, which handleIntent hands to the app's handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_OPENID = "_wxapi_baseresp_openId";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registered = appId;

            // Unlike the WeChat SDK, which registers the app with the installed WeChat client,
            // this only stores and logs the id and always returns true.
            @Override
            public boolean registerApp(String id) {
                registered = id;
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req r = (SendMessageToWX.Req) req;
                    String target = r.scene == SendMessageToWX.Req.WXSceneTimeline ? "微信朋友圈" : "微信好友";
                    String link = r.message.mediaObject == null ? null : r.message.mediaObject.webpageUrl;
                    System.out.println("[WeChat] " + target + " title=" + r.message.title
                            + " text=" + r.message.description + " link=" + link);
                    return true;
                }
                if (req instanceof SendAuth.Req) {
                    Intent intent = new Intent();
                    intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                    intent.putExtra(EXTRA_COMMAND, SendAuth.COMMAND_TYPE);
                    intent.putExtra(EXTRA_OPENID, "wx" + UUID.nameUUIDFromBytes((registered + "/" + context.getPackageName()).getBytes()));
                    intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
                }
                return false;
            }

            // Only sign-in replies are recognised here and each reports errCode 0, whereas the
            // WeChat SDK also passes other replies, such as share results, to the handler.
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || intent.getIntExtra(EXTRA_COMMAND, 0) != SendAuth.COMMAND_TYPE) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = 0;
                resp.openId = intent.getStringExtra(EXTRA_OPENID);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
