/*
 * Shared string constants: two key names and four two-digit codes, one for each share target.
 */
package com.zenveren.picasso.property;

public final class Constants {
    public static final String SP_DATA = "data";
    public static final String USER_ID = "user_id";

    public static final String SHARE_WEIXIN = "01";
    public static final String SHARE_PENGYOU = "02";
    public static final String SHARE_WEIBO = "03";
    public static final String SHARE_QQ = "04";
}
