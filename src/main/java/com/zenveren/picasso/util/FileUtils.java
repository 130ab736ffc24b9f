/*
 * Creates the image folder if needed and returns a .jpg path, not yet created, named after the
 * current millisecond time.
 */
package com.zenveren.picasso.util;

import java.io.File;

public class FileUtils {
	/**
	 * 在图片目录下新建一个图片文件(拍照用)
	 */
	public static File initANewFile() {
		File dir = new File(Config.IMAGE_DIR);
		if (!dir.isDirectory())
			dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}
}
