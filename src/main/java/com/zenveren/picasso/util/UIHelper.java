/*
 * Feedback shortcuts: a progress dialog with no title that is indeterminate and cannot be
 * cancelled, returned so the caller can dismiss it, and a short toast.
 */
package com.zenveren.picasso.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class UIHelper {
	public static ProgressDialog showProgressDialog(Context context, String message) {
		return ProgressDialog.show(context, null, message, true, false);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
