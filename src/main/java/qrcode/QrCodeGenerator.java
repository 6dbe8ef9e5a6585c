/*
 * Encodes text as a QR matrix, paints it into an ARGB bitmap, optionally draws a logo over the
 * centre and writes the result as a PNG file, returning whether that succeeded.
 */
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Writes a QR code as a PNG file, with an optional logo in the middle (a fifth of the width).
 */
public class QrCodeGenerator {

	public static boolean createQrCodeFile(String text, int width, int height, int bgColor, int color, Bitmap logo, String outPath) {
		// Defaults to level H, the highest error correction, which best tolerates the logo
		// covering the middle.
		return createQrCodeFile(text, width, height, bgColor, color, logo, outPath, ErrorCorrectionLevel.H);
	}

	public static boolean createQrCodeFile(String text, int width, int height, int bgColor, int color, Bitmap logo, String outPath,
			ErrorCorrectionLevel level) {
		FileOutputStream out = null;
		try {
			HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, level);
			// A quiet zone of one module around the code.
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			// Row-major pixels: the point (x, y) sits at y * width + x.
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? color : bgColor;
				}
			}
			// A bitmap made from a pixel array is immutable; the mutable copy lets Canvas draw the
			// logo on it.
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
			if (logo != null) {
				// For width 500 and height 500, size is 100 and the logo fills the rect from (200,
				// 200) to (300, 300).
				int size = width / 5;
				Rect dst = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
				new Canvas(bitmap).drawBitmap(logo, null, dst, null);
			}
			out = new FileOutputStream(outPath);
			// Any exception returns false, and the stream is closed in every case.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
