/*
 * Screen for posting a comment on one artwork. onCreate reads the artwork id from the launching
 * intent under "artID" and puts return and publish buttons in a custom action bar. publish checks
 * the text, shows a progress dialog that cannot be cancelled and sends the comment through
 * RestClient. The asynchronous reply closes the dialog. On success it marks "Comments" for refresh
 * in ActivityGlobal and closes the screen; otherwise it shows the server's error message.
 */
package com.zenveren.picasso.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zenveren.picasso.R;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.util.UIHelper;

/**
 * 发表评论
 */
public class DiscussActivity extends Activity {
	private EditText commentText;
	private String artID;
	private ProgressDialog processDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		// The launching intent must carry extras; if it has none, getExtras() returns null and
		// this line throws before the screen is built.
		artID = getIntent().getExtras().getString("artID");
		commentText = (EditText) findViewById(R.id.user_comment);

		ActionBar actionBar = getActionBar();
		// Both buttons are wired only inside this check, so without an action bar neither the
		// return nor the publish click listener is set.
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(R.layout.actionbar_layout_wr, null);
			actionBar.setCustomView(v, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));
			v.findViewById(R.id.return_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
			v.findViewById(R.id.publish).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							publish();
						}
					});
		}
	}

	private void publish() {
		String content = commentText.getText().toString().trim();
		// The text was trimmed first, so whitespace-only input counts as empty and is rejected
		// before any dialog or request.
		if ("".equals(content)) {
			UIHelper.showToast(this, "评论内容不能为空");
			return;
		}
		processDialog = UIHelper.showProgressDialog(this, "提交中...");
		RestClient.comment(ActivityGlobal.getUserID(), artID, content,
				new IJsonModelData() {
					@Override
					public void onReturn(Response data) {
						// The dialog is kept in a field so this callback can reach it, and it is
						// dismissed before branching so it closes on both success and error.
						processDialog.dismiss();
						if (data.getErrCode() == RestClient.SUCCESS_CODE) {
							ActivityGlobal.addRefresh("Comments");
							finish();
						} else {
							UIHelper.showToast(DiscussActivity.this, data.getErrMsg());
						}
					}
				});
	}
}
