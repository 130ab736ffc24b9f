/*
 * Passes the launching intent to a WeChat API object, which hands the result to the handler held
 * by the application, then closes at once; the application must be an ActivityGlobal or the cast
 * fails.
 */
package com.zenveren.picasso.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenveren.picasso.activity.ActivityGlobal;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回调入口: 把微信的返回交给 ActivityGlobal 持有的事件处理对象
 */
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false).handleIntent(getIntent(),
				((ActivityGlobal) getApplication()).getWeixinHandler());
		finish();
	}
}
