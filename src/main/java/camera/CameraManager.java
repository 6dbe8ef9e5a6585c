package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.APP;

/**
 * The camera of the QR scanner: a stand-in, as the device is not rebuilt. What it sees is the image
 * a run gives it (setFrame); while a frame is asked for, it hands that image every FRAME_DELAY ms
 * to the preview callback as the camera would, in the preview format NV21 (luminance, then
 * chroma), and a focus always succeeds. The preview size is the image's; the framing rect is a
 * square of 5/8 of the screen's shorter side in its middle.
 */
public final class CameraManager {

	private static final long FRAME_DELAY = 100L;

	private static final CameraManager sInstance = new CameraManager();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Bitmap mFrame;

	public static CameraManager getInstance() {
		return sInstance;
	}

	/** The image in front of the camera, or null for none. */
	public void setFrame(Bitmap frame) {
		mFrame = frame;
	}

	public Point getCameraResolution() {
		if (mFrame == null) {
			DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
			return new Point(dm.heightPixels, dm.widthPixels);
		}
		return new Point(mFrame.getWidth(), mFrame.getHeight());
	}

	public Rect getFramingRect() {
		DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
		int size = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
		int left = (dm.widthPixels - size) / 2;
		int top = (dm.heightPixels - size) / 2;
		return new Rect(left, top, left + size, top + size);
	}

	/** The next preview frame goes to callback once there is one. */
	public void requestPreviewFrame(final Camera.PreviewCallback callback) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mFrame == null) {
					mHandler.postDelayed(this, FRAME_DELAY);
				} else {
					callback.onPreviewFrame(toNV21(mFrame), null);
				}
			}
		}, FRAME_DELAY);
	}

	public void requestAutoFocus(final Camera.AutoFocusCallback callback) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onAutoFocus(true, null);
			}
		});
	}

	public void stopPreview() {
		mHandler.removeCallbacksAndMessages(null);
	}

	private static byte[] toNV21(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] data = new byte[width * height * 3 / 2];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			data[i] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
		}
		for (int i = pixels.length; i < data.length; i++) {
			data[i] = (byte) 128;
		}
		return data;
	}
}
