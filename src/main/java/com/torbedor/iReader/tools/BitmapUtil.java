/*
 * Bitmap helpers: validity checks, decoding and downloading, drawing drawables and views into new
 * ARGB_8888 bitmaps, and saving to disk. Failures come back as null or false. isInvalid is the
 * shared null-or-recycled test, used by the alias checks and by saveBitmap.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.torbedor.iReader.app.APP;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BitmapUtil {

	public static boolean isInvalid(Bitmap bitmap) {
		return bitmap == null || bitmap.isRecycled();
	}

	public static boolean isBitmapInvalid(Bitmap bitmap) {
		return isInvalid(bitmap);
	}

	public static boolean isRecycled(Bitmap bitmap) {
		return isInvalid(bitmap);
	}

	public static boolean isRecycle(Bitmap bitmap) {
		return isInvalid(bitmap);
	}

	public static int dipToPixel(int dip) {
		return Util.dipToPixel(APP.getAppContext(), dip);
	}

	public static Bitmap decodeFromStream(InputStream is, BitmapFactory.Options opts) {
		try {
			// Running out of memory while decoding gives null instead of crashing. Other Errors
			// still propagate.
			return BitmapFactory.decodeStream(is, null, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * 同步下载网络图片
	 */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			// Connect and read each time out after 15 seconds. On the main thread Android throws
			// NetworkOnMainThreadException, and the Throwable catch turns that into null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Throwable e) {
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable returns its own bitmap, so recycling the result also affects the
			// drawable.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
		// throwing on a zero or negative size.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 把已布局的View画成位图
	 */
	public static Bitmap captureView(View view) {
		// A view that has not been laid out has width and height 0, which are clamped to a 1x1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 100);
	}

	public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
		if (isInvalid(bitmap)) return false;
		FileOutputStream out = null;
		try {
			FILE.createDirWithFile(path);
			out = new FileOutputStream(path);
			// The extension decides the format: ".png" in any case gives PNG, and anything else
			// gives JPEG. PNG ignores quality.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			FILE.close(out);
		}
	}

	/**
	 * 封面角标文字，超过maxLen个字符时截断
	 */
	public static String getCoverLabel(int maxLen, String text) {
		if (text == null) return "";
		// For example, maxLen 4 and "abcdefg" give "abcd…". A text of exactly maxLen characters is
		// returned unchanged.
		return text.length() > maxLen ? text.substring(0, maxLen) + "…" : text;
	}
}
