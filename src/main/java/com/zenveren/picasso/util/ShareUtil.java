/*
 * Builds and sends web-page share messages through the WeChat, QQ and Weibo SDKs. Each method
 * fills in a fixed default title when the given one is null or empty. It then attaches a thumbnail
 * or image URL plus the target URL and returns the SDK's send result. The QQ method is the
 * exception: it always returns true. The WeChat and Weibo paths scale the passed bitmap into a
 * small thumbnail first.
 */
package com.zenveren.picasso.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zenveren.picasso.property.QQConstants;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class ShareUtil {

    /**
     * Side length in pixels of the first WeChat thumbnail attempt.
     */
    private static final int THUMB_SIZE = 150;

    public static boolean shareToWeixin(Context context, boolean isSpace,
                                        Bitmap bmp, String title, String description, String shareUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context,
                "YOUR_WEIXIN_APP_ID");
        if (title == null || "".equals(title)) {
            title = "绘享";
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Rescaling always starts from the original bitmap. For example, a 150x150 ARGB_8888
        // thumbnail is 90,000 bytes, which is over the 32,768 limit, so it is redone at 100x100.
        // The size is not checked again afterwards.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
                THUMB_SIZE, true);
        if (thumbBmp.getByteCount() > 1024 * 32) {
            thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE - 50,
                    THUMB_SIZE - 50, true);
        }
        msg.thumbData = Utils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // isSpace selects the WeChat timeline scene, otherwise a chat session.
        req.scene = isSpace ? SendMessageToWX.Req.WXSceneTimeline
                : SendMessageToWX.Req.WXSceneSession;
        return api.sendReq(req);
    }

    public static boolean shareToQQ(Context context, boolean isSpace,
                                    String urlPath, String shareUrl, String title) {
        // context is cast to Activity below, so callers must pass an Activity.
        Tencent mTencent = Tencent.createInstance(QQConstants.APP_ID, context);
        int mExtarFlag = 0x00;
        if (title == null || title.length() == 0) {
            title = "绘享";
        }
        // Qzone takes an ArrayList of image URLs, while the QQ chat share takes a single imageUrl
        // string.
        if (isSpace) {

            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", "");
            params.putString("targetUrl", shareUrl);

            final ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(urlPath);

            // 空间
            params.putStringArrayList("imageUrl", imageUrls);
            // The listener is null, so the result of the share is not reported back.
            mTencent.shareToQzone((Activity) context, params, null);

        } else {
            final Bundle params = new Bundle();

            params.putString("title", title);
            params.putString("targetUrl", shareUrl);
            params.putString("summary", "");
            params.putString("imageUrl", urlPath);
            params.putString("appName", "绘享");
            params.putInt("req_type", 1);
            params.putInt("cflag", mExtarFlag);
            mTencent.shareToQQ((Activity) context, params, null);
        }
        // Always true, whatever the SDK calls did.
        return true;
    }

    public static boolean shareToWeibo(Context context, Bitmap bitmap,
                                       String shareUrl, String title, String description) {
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
                "YOUR_WEIBO_APP_KEY");
        WeiboMessage weiboMessage = new WeiboMessage();

        if (title == null || "".equals(title)) {
            title = "绘享";
        }
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = description;
        // The longer side becomes 300 and the other keeps the aspect ratio. For example, 1200x800
        // gives after = 300*800/1200 = 200, so the result is 300x200. A square image goes to the
        // else branch and becomes 300x300.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int before = 300;
        int after = 0;
        if (w > h) {
            after = (int) (before * h / (float) w);
            w = before;
            h = after;
        } else {
            after = (int) (before * w / (float) h);
            h = before;
            w = after;
        }
        Bitmap newb = Bitmap.createScaledBitmap(bitmap, w, h, true);
        // If compression throws, the scaled but uncompressed bitmap is used as the thumbnail.
        try {
            newb = BitmapManager.compressImg(newb, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaObject.setThumbImage(newb);
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = "";
        weiboMessage.mediaObject = mediaObject;
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // The current time in milliseconds serves as the request's transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        return mWeiboShareAPI.sendRequest(request);
    }

    /**
     * Makes a transaction id from the type prefix followed by the current millisecond count; with
     * a null type, only the count is used.
     */
    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }
}
