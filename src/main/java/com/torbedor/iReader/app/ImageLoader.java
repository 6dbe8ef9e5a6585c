/*
 * Reads resource images on a dedicated background thread and delivers them on the main thread. The
 * singleton owns a HandlerThread named "LoadDrawable" whose Handler does the decoding, plus a
 * main-looper Handler that invokes the callback. loadBitmapInto and loadDrawableInto wrap
 * loadAsync with callbacks that set an ImageView bitmap or a View background. All loads share one
 * thread, so requests are decoded in the order they are posted.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.torbedor.iReader.theme.loader.ThemeManager;

/**
 * 本地图片加载，文件读取放入线程操作
 */
public class ImageLoader {
    public interface ResultCallback<T> {
        void onLoaded(T result);
    }

    /**
     * Volatile, together with the second null check in getInstance, so only one loader and one
     * background thread are ever created.
     */
    private static volatile ImageLoader instance;
    private Handler loadHandler, mainHandler;

    /**
     * The background thread is started here and not quit by this class, so it lives as long as the
     * singleton.
     */
    private ImageLoader() {
        HandlerThread thread = new HandlerThread("LoadDrawable");
        thread.start();
        loadHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null)
                    instance = new ImageLoader();
            }
        }
        return instance;
    }

    public void loadBitmapInto(final ImageView view, int resId, final Boolean needTheme) {
        // A null view or a resource id of 0 skips the load entirely, and no callback runs.
        if (view == null || resId == 0) return;
        ResultCallback<Bitmap> callback = new ResultCallback<Bitmap>() {
            @Override
            public void onLoaded(Bitmap result) {
                view.setImageBitmap(result);
            }
        };
        loadAsync(view.getContext(), resId, needTheme, false, callback);
    }

    public void loadDrawableInto(final View view, int resId, final Boolean needTheme) {
        if (view == null || resId == 0) return;
        ResultCallback<Drawable> callback = new ResultCallback<Drawable>() {
            @Override
            public void onLoaded(Drawable result) {
                view.setBackgroundDrawable(result);
            }
        };
        loadAsync(view.getContext(), resId, needTheme, true, callback);
    }

    /**
     * isDrawable selects the path. If true, a Drawable is loaded, through ThemeManager when
     * needTheme is set or from the context's Resources otherwise. If false, a Bitmap is decoded
     * with BitmapFactory and needTheme is ignored. Because callback is raw, the caller must pair
     * its type with isDrawable.
     */
    public void loadAsync(final Context context, final int resId, final boolean needTheme, final boolean isDrawable, final ResultCallback callback) {
        // The work is handed to loadHandler, so resource reading runs off the calling thread.
        new HandlerTask(null, loadHandler) {
            @Override
            public void run() {
                Drawable drawable = null;
                Bitmap bitmap = null;
                if (isDrawable) {
                    if (needTheme)
                        drawable = ThemeManager.getInstance().getDrawable(resId);
                    else
                        drawable = context.getResources().getDrawable(resId);
                } else {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                }
                if (callback != null) {
                    // Copies the results into locals so the main-thread Runnable can capture them.
                    Drawable finalDrawable = drawable;
                    Bitmap finalBitmap = bitmap;
                    // Delivery goes through the main handler, so callbacks that touch views run on
                    // the UI thread. The value passed may be null, since
                    // BitmapFactory.decodeResource returns null when decoding fails.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isDrawable) {
                                callback.onLoaded(finalDrawable);
                            }else {
                                callback.onLoaded(finalBitmap);
                            }
                        }
                    });
                }
            }
        }.post();
    }
}
