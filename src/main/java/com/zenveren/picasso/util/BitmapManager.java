/*
 * loadBitmap looks in the static soft-reference map, then in a file named from the URL's hash, and
 * only then queues a download on a pool of three threads. A download writes the raw bytes to that
 * file and the map, then posts the bitmap to the main thread. The imageViews map records the URL
 * each view asked for last, so a slow download whose view has since asked for another URL is
 * dropped. The other static helpers read EXIF rotation and re-encode a bitmap as JPEG.
 */
package com.zenveren.picasso.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 内存缓存 -> 磁盘缓存(Config.IMAGE_DIR) -> 网络。
 * ImageView 的 tag 为 0 时显示的是默认图片，为 1 时显示的是真实图片。
 */
public class BitmapManager {
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared entry reads
	 * as a miss, and the image is then loaded again from disk.
	 */
	private static final Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Weak keys let views be collected; each value is the last URL asked for that view, and it is
	 * checked before a downloaded bitmap is shown.
	 */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * Posts download results to the main thread, where the ImageView may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void loadBitmap(String url, ImageView imageView) {
		loadBitmap(url, imageView, null);
	}

	public void loadBitmap(final String url, final ImageView imageView,
			final Bitmap defaultBmp) {
		// Recorded before any lookup, so a download still running for an earlier URL of this view
		// sees the mismatch and does not overwrite it.
		imageViews.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			// The disk read runs on the calling thread; a hit is put in memory so the next call
			// skips decoding.
			bitmap = loadImageFromDisk(url, imageView.getContext());
			if (bitmap != null)
				cache.put(url, new SoftReference<Bitmap>(bitmap));
		}
		if (bitmap != null) {
			show(imageView, bitmap);
			return;
		}
		// A null defaultBmp leaves the view empty while the download runs.
		imageView.setImageBitmap(defaultBmp);
		imageView.setTag(0);
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = downloadBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A failed download leaves the placeholder and tag 0 in place; no retry is
						// queued.
						if (bmp != null && url.equals(imageViews.get(imageView)))
							show(imageView, bmp);
					}
				});
			}
		});
	}

	private static void show(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		imageView.setTag(1);
	}

	private static Bitmap getBitmapFromCache(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		return ref == null ? null : ref.get();
	}

	private static File cacheFile(String url) {
		// Integer.toHexString treats the hash as unsigned, so a hashCode of -1 gives
		// "ffffffff.img" and 255 gives "ff.img".
		return new File(Config.IMAGE_DIR, Integer.toHexString(url.hashCode()) + ".img");
	}

	public static Bitmap loadImageFromDisk(String url, Context context) {
		File file = cacheFile(url);
		// Returns null when there is no file or when decoding fails.
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/**
	 * 从网络下载图片，存入磁盘与内存缓存
	 */
	private static Bitmap downloadBitmap(String url) {
		try {
			// The whole body is buffered first, so the same bytes can be both decoded and written
			// unchanged to disk.
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			try {
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			} finally {
				in.close();
			}
			byte[] bytes = out.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bytes));
			// Bytes that don't decode as an image are neither cached nor saved, so the next load
			// tries the network again.
			if (bitmap == null)
				return null;
			File file = cacheFile(url);
			// The result of mkdirs is not checked; if the directory can't be made, the
			// FileOutputStream below throws an IOException.
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
			cache.put(url, new SoftReference<Bitmap>(bitmap));
			return bitmap;
		} catch (IOException e) {
			// Any network or disk IOException is logged and turned into null, even when the bytes
			// had already decoded.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取图片的EXIF旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			// Only the three rotation values give a non-zero angle; flips, an absent tag (read as
			// NORMAL) and a file that can't be read all give 0.
			switch (new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 以JPEG按质量 quality 重新压缩
	 */
	public static Bitmap compressImg(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoding and then decoding gives a bitmap of the same pixel size that carries the JPEG
		// loss of the chosen quality.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
