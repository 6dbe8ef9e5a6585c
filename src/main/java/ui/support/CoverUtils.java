/*
 * Shared constants for timing, animation and padding, plus helpers that shuffle indices, test a
 * timestamp against a validity window, and load a cover bitmap into a CoverDrawable. The padding
 * values are converted from dip when the class is first loaded, so the application context must be
 * available by then.
 */
package ui.support;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.read.ui.CoverDrawable;

import java.util.Random;

public class CoverUtils {

    public static final long LONG_DELAY = 6000; // ms
    public static final long SHORT_DELAY  = 4000; // ms
    public static final int MAX_COUNT = 6;
    /**
     * a full circle rotation, in degrees
     */
    public static final float FULL_ROTATION = 360;
    public static final long ANIM_DURATION = 500; // ms

    public static final long CACHE_EXPIRY = 5*60*1000; // ms

    /**
     * 30 dip
     */
    public static final int PADDING_LARGE = Util.dipToPixel(APP.getAppContext(), 30);

    /**
     * 5 dip
     */
    public static final int PADDING_SMALL = Util.dipToPixel(APP.getAppContext(), 5);

    public static final int PADDING_MEDIUM = Util.dipToPixel(APP.getAppContext(), 14);

    public static final int PADDING_XLARGE = Util.dipToPixel(APP.getAppContext(), 40);

    /**
     * create a sequence of indices from 0 to upper-1, shuffled randomly
     */
    public static int[] shuffledIndices(int upper) {
        // An upper of 0 yields an empty array; a negative value makes the allocation throw.
        int[] seq = new int[upper];
        for (int i = 0; i < upper; i++) {
            seq[i] = i;
        }
        Random r = new Random();
        // Each position is swapped with a random position anywhere in the array, so the result
        // stays a permutation of 0 to upper-1.
        for (int i = 0; i < upper; i++) {
            int p = r.nextInt(upper);
            int tmp = seq[i];
            seq[i] = seq[p];
            seq[p] = tmp;
        }
        return seq;
    }

    /**
     * @param lastUpdate last update timestamp
     */
    public static boolean isExpired(long lastUpdate, long validity) {
        // Expiry is strictly later only: with lastUpdate 1000 and validity 300000, the value first
        // counts as expired at 300001.
        return System.currentTimeMillis() > lastUpdate + validity;
    }

    /**
     * load a cover bitmap into the drawable, from the cache or else from the network
     */
    public static void loadCover(final CoverDrawable drawable, final String picUrl) {

        // The work runs as a task posted to the current handler, so the cover is set later, not
        // before this method returns; an empty url is checked inside the task and does nothing.
        APP.getCurrHandler().post(new Runnable() {

            @Override
            public void run() {
                if (TextUtils.isEmpty(picUrl)) {
                    return;
                }

                String path = PluginRely.getDownloadFullIconPathHashCode(picUrl);
                Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(path);
                // An invalid cached bitmap triggers a network fetch keyed by the same path and
                // decoded as RGB_565; a valid one is set at once.
                if (BitmapUtil.isInvalid(bitmap)) {
                    ImageListener listener = new ImageListener() {
                        @Override
                        public void onResponse(ImageContainer response, boolean isImmediate) {
                            if (!BitmapUtil.isInvalid(response.mBitmap)) {
                                if (drawable != null) {
                                    drawable.setCover(response.mBitmap);
                                }
                            }
                        }

                        // Failures are ignored, leaving the drawable's current cover in place.
                        @Override
                        public void onErrorResponse(ErrorVolley error) {
                        }
                    };
                    PluginRely.volleyGetWh(listener, picUrl, path, 0, 0, Bitmap.Config.RGB_565);
                } else {
                    if (drawable != null) {
                        drawable.setCover(bitmap);
                    }
                }
            }
        });
    }
}
