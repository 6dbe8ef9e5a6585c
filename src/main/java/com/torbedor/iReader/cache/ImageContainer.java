/*
 * Holds a loaded bitmap together with the cache key it was stored under.
 */
package com.torbedor.iReader.cache;

import android.graphics.Bitmap;

public class ImageContainer {
	public Bitmap mBitmap;
	public String mCacheKey;

	public ImageContainer(Bitmap bitmap, String cacheKey) {
		mBitmap = bitmap;
		mCacheKey = cacheKey;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
