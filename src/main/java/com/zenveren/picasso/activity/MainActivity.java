/*
 * Hosts the app's main screen: onCreate registers the WeChat and Weibo sharing clients, starts the
 * push manager and places an ArtsFragment into content_frame. onStart asks RestClient once per
 * activity instance for version info matching the installed versionCode, and may show a dialog
 * whose download button opens the returned link in a viewer. The back key is intercepted so that
 * leaving goes through a confirmation dialog that ends the whole process.
 */
package com.zenveren.picasso.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.zenveren.picasso.R;
import com.zenveren.picasso.fragment.ArtsFragment;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.Version;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.igexin.sdk.PushManager;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

public class MainActivity extends FragmentActivity {
    /**
     * WeChat API handle, created and registered with the app id in onCreate.
     */
    private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Guards onStart so the version request runs at most once per activity instance, although
	 * onStart runs again each time the activity comes back to the foreground.
	 */
	private boolean checkVersion = false;
	public static Tencent mTencent;

	@Override
    protected void onCreate(Bundle state) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
        super.onCreate(state);
        setContentView(R.layout.main_layout);

		// wechat register
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

		// sina weibo register
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		// 个推
		PushManager.getInstance().initialize(this.getApplicationContext());

		// The transaction begun at the top is only filled and committed here, after the content
		// view holding content_frame has been set.
		fragmentTransaction.add(R.id.content_frame, new ArtsFragment());
		fragmentTransaction.commit();
    }

    @Override
	protected void onStart() {
		super.onStart();
		if (checkVersion == false) {
			try {
				// Reads this package's own versionCode; a NameNotFoundException is caught below
				// and only logged.
				PackageInfo packageInfo = getPackageManager().getPackageInfo("com.zenveren.picasso", PackageManager.GET_CONFIGURATIONS);
				String versionCode = String.valueOf(packageInfo.versionCode);
				// The code is sent as a decimal string; the callback gets the server response
				// later and nothing here waits for it.
				RestClient.getVersion(versionCode, new IJsonModelData() {

					@Override
					public void onReturn(Response data) {
						// Non-success responses are dropped silently; only a success response is
						// cast to Version.
						if (data.getErrCode() == RestClient.SUCCESS_CODE) {
							final Version version = (Version) data;
							// When isQiangz() is true the dialog offers only the download button
							// and is shown on every first start of an instance, without consulting
							// the stored code.
							if(version.isQiangz()){
								Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).
										setTitle("发现新版本").
										setMessage(version.getMiaos()).
										setPositiveButton("下载", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getLianj()));
												startActivity(it);
											}
										}).
										create();
								alertDialog.show();
							}else{
								// Otherwise the dialog appears once per server version: the last
								// getBianh() value shown is kept under versionCode in
								// ActivityGlobal. Stored 12 and server 12 suppresses it; server 13
								// stores 13 and shows it, so the next start with 13 stays silent.
								// A null stored value never matches, so the first check shows it.
								String versionCode = ActivityGlobal.getSpString("versionCode", null);
								boolean showAlert = true;
								if(String.valueOf(version.getBianh()).equals(versionCode)){
									showAlert = false;
								}else{
									ActivityGlobal.setSpString("versionCode", String.valueOf(version.getBianh()));
								}
								if(showAlert){
									Dialog alertDialog = new AlertDialog.Builder(MainActivity.this).
											setTitle("发现新版本").
											setMessage(version.getMiaos()).
											setPositiveButton("下载", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(version.getLianj()));
													startActivity(it);
												}
											}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).
											create();
									alertDialog.show();
								}
							}
						}
					}
				});
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Set even when the package lookup failed or the response has not arrived yet, so a
			// failed or slow check is not retried while this instance lives.
			checkVersion = true;
		}
	}

	/**
	 * Confirming kills this process by its pid and then calls System.exit; cancelling only closes
	 * the dialog.
	 */
	protected void dialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("确定要退出吗?");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
	      }
	    });
	    builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	      }
	    });
	    builder.create().show();
	  }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue;
		// Only the first, non-repeated back key-down opens the exit dialog and skips
		// super.onKeyDown; repeats from a held key and every other key go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			dialog();
			isTrue = false;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
