package camera;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * The camera of the QR scanner. No camera exists under the host (the device is not rebuilt): this
 * manager opens none, so it has no preview resolution and no framing rect, and the viewfinder
 * draws nothing.
 */
public final class CameraManager {

	private static final CameraManager sInstance = new CameraManager();

	public static CameraManager getInstance() {
		return sInstance;
	}

	public Point getCameraResolution() {
		return null;
	}

	public Rect getFramingRect() {
		return null;
	}
}
