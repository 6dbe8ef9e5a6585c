/*
 * Loads bitmaps through one shared instance: a memory LRU cache in front of files on disk, with
 * network images downloaded to a file before decoding. The synchronous get overloads decode on the
 * caller's thread; the listener overload checks memory, then decodes or downloads on a
 * three-thread pool and posts the result to the main thread. pause and resume hold back pool work
 * before it starts.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存LRU缓存 + 文件缓存，网络图片用HttpURLConnection下载到缓存路径后解码
 */
public class VolleyLoader {

	private static VolleyLoader sInstance;

	private final LruCache<String, Bitmap> mCache;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Object mPauseLock = new Object();
	private boolean mPaused;
	private String mCacheDir = "";
	private String mSkinName = "";

	private VolleyLoader() {
		// The budget is an eighth of the heap limit in bytes and sizeOf counts each bitmap's
		// bytes, so a 256 MB limit allows about 32 MB of bitmaps.
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized VolleyLoader getInstance() {
		if (sInstance == null) {
			sInstance = new VolleyLoader();
		}
		return sInstance;
	}

	/**
	 * @param cacheDir 未指定缓存路径的网络图片存放目录
	 */
	public void init(String cacheDir, String mode) {
		mCacheDir = cacheDir;
	}

	public VolleyLoader getImageLoader() {
		return this;
	}

	public void switchSkinName(String skinName) {
		// Clears the whole cache only when the name actually changes.
		if (!TextUtils.equals(mSkinName, skinName)) {
			mSkinName = skinName;
			mCache.evictAll();
		}
	}

	public Bitmap getCachedBitmap(String key) {
		return key == null ? null : mCache.get(key);
	}

	public void addCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null && !bitmap.isRecycled()) {
			mCache.put(key, bitmap);
		}
	}

	/**
	 * 同步读取本地图片，宽高为0时按原尺寸解码
	 */
	public Bitmap get(String path, int width, int height) {
		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = decode(path, width, height);
			addCache(path, bitmap);
		}
		return bitmap;
	}

	public Bitmap get(Context context, String path) {
		return get(path, 0, 0);
	}

	public Bitmap get(Context context, String path, int width, int height) {
		return get(path, width, height);
	}

	public Bitmap get(Context context, int resId) {
		// The key carries the skin name, so the same resource id is cached separately per skin.
		String key = "res://" + mSkinName + "/" + resId;
		Bitmap bitmap = getCachedBitmap(key);
		if (bitmap == null || bitmap.isRecycled()) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
			addCache(key, bitmap);
		}
		return bitmap;
	}

	public void get(String url, String path, ImageListener listener) {
		get(url, path, listener, 0, 0);
	}

	/** Bitmaps are decoded as ARGB_8888 whatever config asks for. */
	public void get(String url, String path, ImageListener listener, int width, int height, Bitmap.Config config) {
		get(url, path, listener, width, height);
	}

	/**
	 * 先查内存，再查缓存文件，都没有时下载url到path；结果在主线程回调
	 */
	public void get(final String url, String path, final ImageListener listener, final int width, final int height) {
		// Without a path, the file is named by the MD5 of the url inside the init directory, so
		// one url always maps to one file; this key is also the memory cache key.
		final String key = TextUtils.isEmpty(path) ? mCacheDir + MD5.getMD5(url) : path;
		Bitmap cached = getCachedBitmap(key);
		if (cached != null && !cached.isRecycled()) {
			// A memory hit calls the listener at once on the calling thread, with isImmediate
			// true.
			if (listener != null) listener.onResponse(new ImageContainer(cached, key), true);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitIfPaused();
				Bitmap bitmap = decode(key, width, height);
				// The url is downloaded only when the file is missing or fails to decode; an empty
				// url skips the download and ends in an error callback.
				if (bitmap == null && !TextUtils.isEmpty(url) && download(url, key)) {
					bitmap = decode(key, width, height);
				}
				// addCache ignores a null bitmap, so failures are not cached and the next call
				// tries again.
				addCache(key, bitmap);
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) return;
						if (result != null) {
							listener.onResponse(new ImageContainer(result, key), false);
						} else {
							listener.onErrorResponse(new ErrorVolley("load failed: " + url));
						}
					}
				});
			}
		});
	}

	public void pause() {
		synchronized (mPauseLock) {
			mPaused = true;
		}
	}

	public void resume() {
		synchronized (mPauseLock) {
			mPaused = false;
			mPauseLock.notifyAll();
		}
	}

	public void onLowMemory() {
		mCache.evictAll();
	}

	public void onAppExit() {
		// Resuming first releases any worker blocked in waitIfPaused.
		resume();
		mCache.evictAll();
	}

	private void waitIfPaused() {
		synchronized (mPauseLock) {
			while (mPaused) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait, and the task goes on loading although still
					// paused.
					return;
				}
			}
		}
	}

	private static Bitmap decode(String path, int width, int height) {
		if (!FILE.isExist(path)) return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// Doubles the sample while the image halved once more still covers the requested
				// size. For 1000x800 wanted at 200x150: 2 gives 500x400, 4 gives 250x200, 8 would
				// give 125 wide, so 4 is used.
				while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				opts = new BitmapFactory.Options();
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			// Running out of memory counts as a failed decode instead of ending the worker.
			return null;
		}
	}

	private static boolean download(String url, String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new java.net.URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			// The body goes to a .tmp file and is renamed onto the path only when more than zero
			// bytes were copied, so the target path is reached only through the rename.
			String tmp = path + ".tmp";
			return FILE.copy(in, tmp) > 0 && FILE.rename(tmp, path);
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}
}
