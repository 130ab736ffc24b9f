/*
 * Picks a writable storage root once, when the class is first loaded, and makes sure its image
 * subfolder exists. It prefers external storage and otherwise falls back to the app's internal
 * files directory.
 */
package com.zenveren.picasso.util;

import android.os.Environment;

import com.zenveren.picasso.activity.ActivityGlobal;

import java.io.File;

public final class Config {
	/**
	 * Static fields are set in textual order, so ROOT and IMAGE_DIR are already set when the
	 * static block runs.
	 */
	public final static String ROOT = getWritableFolder() + "/picasso/";
	public final static String IMAGE_DIR = ROOT + "IMAGE/";

	static {
		File dir = new File(IMAGE_DIR);
		if (!dir.isDirectory())
			dir.mkdirs();
	}

	private static String getWritableFolder() {
		File dir = Environment.getExternalStorageDirectory();

		// The fallback calls ActivityGlobal.getContext(), so that context must be available before
		// Config is first touched.
		return (dir.isDirectory() && dir.canWrite()) ? dir
				.getAbsolutePath() + "/" : ActivityGlobal.getContext()
				.getFilesDir().getAbsolutePath() + "/";
	}
}
