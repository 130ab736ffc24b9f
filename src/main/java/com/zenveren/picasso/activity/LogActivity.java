/*
 * Signs a user in through the WeChat, QQ or Weibo SDK, or lets them into the feed as a guest. Each
 * SDK path ends by passing a source tag ("weixin", "qq" or "weibo") and the account id that SDK
 * returned to login. login asks the server for the matching user, stores it in ActivityGlobal with
 * its id under Constants.USER_ID, and moves on to MainActivity. The WeChat path is the only
 * indirect one: the click registers this activity as the application's WeChat handler, and the
 * answer arrives later through onResp.
 */
package com.zenveren.picasso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenveren.picasso.R;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.property.Constants;
import com.zenveren.picasso.property.QQConstants;
import com.zenveren.picasso.util.UIHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * 登录: 微信、QQ、微博，或不登录随便看看
 */
public class LogActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Spinner shown while a server login runs; each login call replaces it, and its callback
	 * dismisses it.
	 */
	private ProgressDialog processDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 已登录用户直接进入
		if (ActivityGlobal.getCurrentUser() != null) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			// Returning here skips the layout and listener setup on an activity that is already
			// finishing.
			return;
		}
		setContentView(R.layout.log_layout);

		findViewById(R.id.bind_Weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityGlobal) getApplication()).setWeixinHandler(LogActivity.this);
				// Registering this activity as the handler in the line above is what lets the
				// later WeChat reply reach onResp; sendReq itself returns at once and asks only
				// for user-info scope.
				IWXAPI api = WXAPIFactory.createWXAPI(LogActivity.this, "YOUR_WECHAT_APP_ID", false);
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "picasso";
				api.sendReq(req);
			}
		});
		findViewById(R.id.bind_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Tencent instance is kept in a static field of MainActivity, so it outlives
				// this activity.
				MainActivity.mTencent = Tencent.createInstance(QQConstants.APP_ID, getApplicationContext());
				MainActivity.mTencent.login(LogActivity.this, "all", new IUiListener() {
					@Override
					public void onComplete(Object response) {
						// The openid from the QQ answer becomes the account key sent to the
						// server.
						login("qq", ((JSONObject) response).optString("openid"));
					}
				});
			}
		});
		findViewById(R.id.bind_weib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthInfo authInfo = new AuthInfo(LogActivity.this, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html", "all");
				new SsoHandler(LogActivity.this, authInfo).authorize(new WeiboAuthListener() {
					@Override
					public void onComplete(Bundle values) {
						// The uid from the Weibo answer becomes the account key.
						login("weibo", values.getString("uid"));
					}
				});
			}
		});
		findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guest entry: opens the feed with no user set and leaves this activity on the
				// back stack.
				startActivity(new Intent(LogActivity.this, MainActivity.class));
			}
		});
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only a SendAuth response with errCode 0 leads to a login; failed, cancelled or other
		// responses are dropped without a message.
		if (resp instanceof SendAuth.Resp && resp.errCode == 0) {
			login("weixin", resp.openId);
		}
	}

	/**
	 * 服务器按来源和账号查找或新建用户
	 */
	private void login(String laiy, String openid) {
		// The dialog stays up until the server answers and is dismissed on both the success and
		// the failure branch.
		processDialog = UIHelper.showProgressDialog(this, "登录中...");
		RestClient.login(laiy, openid, new IJsonModelData() {
			@Override
			public void onReturn(Response data) {
				processDialog.dismiss();
				// The cast holds because RestClient.login parses the answer with UserHandler.
				if (data.getErrCode() == RestClient.SUCCESS_CODE) {
					User user = (User) data;
					ActivityGlobal.setUser(user);
					ActivityGlobal.setSpString(Constants.USER_ID, user.getId());
					startActivity(new Intent(LogActivity.this, MainActivity.class));
					// Finishing keeps the back button from returning to the sign-in screen.
					finish();
				} else {
					// Any failure, including the network-failure response with errCode -1, is
					// shown as a toast with its message.
					UIHelper.showToast(LogActivity.this, data.getErrMsg());
				}
			}
		});
	}
}
