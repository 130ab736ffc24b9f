/*
 * Dialog shown as a menu at the bottom of the screen. Callers add item titles, set a listener and
 * call showMenu, which builds one full-width button per item, then a final cancel button, and
 * anchors the window to the bottom. Each button's tag is its index, so onClick closes the sheet
 * and reports the index only for real items. Items added after showMenu appear only when showMenu
 * is called again, because that call rebuilds the panel.
 */
package com.zenveren.picasso.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部弹出的菜单: 每项一个按钮，最下面是取消按钮
 */
public class ActionSheet extends Dialog implements View.OnClickListener {
	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final List<String> items = new ArrayList<String>();
	private String cancelTitle = "取消";
	private MenuItemClickListener listener;

	public ActionSheet(Context context) {
		super(context);
		// The window feature must be requested before any content is set, which is why this
		// happens here rather than in showMenu.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public void addItems(String... titles) {
		items.addAll(Arrays.asList(titles));
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		this.listener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		// The bound uses <= so the loop runs items.size() + 1 times; with two items the buttons
		// get tags 0 and 1, and cancel gets tag 2.
		for (int i = 0; i <= items.size(); i++) {
			Button button = new Button(getContext());
			button.setText(i < items.size() ? items.get(i) : cancelTitle);
			button.setTag(i);
			button.setOnClickListener(this);
			panel.addView(button, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		setContentView(panel);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int index = (Integer) v.getTag();
		// An index equal to items.size() is the cancel button, which only closes the sheet.
		if (index < items.size() && listener != null)
			listener.onItemClick(index);
	}
}
