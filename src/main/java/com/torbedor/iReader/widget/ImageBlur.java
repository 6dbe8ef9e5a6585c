package com.torbedor.iReader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Box blur of bitmaps, done on a scaled-down copy.
 */
public class ImageBlur {

	/** A blurred copy of bitmap at width x height. */
	public static Bitmap blur(Bitmap bitmap, int width, int height, int radius) {
		if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		int[] tmp = new int[width * height];
		scaled.getPixels(pixels, 0, width, 0, 0, width, height);
		blurPass(pixels, tmp, width, height, radius);
		blurPass(tmp, pixels, height, width, radius);
		scaled.setPixels(pixels, 0, width, 0, 0, width, height);
		return scaled;
	}

	/** Blurred at an eighth of the size; the radius is taken at full size. */
	public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		return blur(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), Math.max(1, radius / 8));
	}

	public static Bitmap blur(Context context, String filePath, int radius) {
		return blur(context, BitmapFactory.decodeFile(filePath), radius);
	}

	/** Averages each row over 2 * r + 1 pixels and writes it transposed into dst. */
	private static void blurPass(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int a = 0, red = 0, green = 0, blue = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[y * w + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
				int in = src[y * w + Math.min(x + r + 1, w - 1)];
				int out = src[y * w + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				blue += (in & 0xff) - (out & 0xff);
			}
		}
	}
}
