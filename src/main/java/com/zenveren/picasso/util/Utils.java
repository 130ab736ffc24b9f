/*
 * Reads the screen width in pixels, and encodes a bitmap as PNG bytes, where quality 100 has no
 * effect because PNG is lossless.
 */
package com.zenveren.picasso.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Utils {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling happens only after compress has written all bytes, and the caller must not use
		// bmp after this.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
