// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a web page as a shared object.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
