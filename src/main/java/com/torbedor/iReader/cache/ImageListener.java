/*
 * Receives one image load's outcome: the bitmap with its key, or an error.
 */
package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

/**
 * 图片加载回调，在主线程调用
 */
public interface ImageListener {
	void onResponse(ImageContainer response, boolean isImmediate);

	void onErrorResponse(ErrorVolley error);
}
