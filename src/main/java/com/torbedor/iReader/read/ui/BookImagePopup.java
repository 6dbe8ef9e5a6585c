/*
 * Shows an image from inside a book in a full-screen popup with pinch zoom. showImage decodes the
 * small image from the reader's resource stream, downsampled to the on-page rectangle and cached
 * under its path plus sample size, then opens the popup. Once the view reports it is shown,
 * showLargeImage decodes the large image against the screen size and swaps it in. On dismissal the
 * external listener is told, the popup closes, the bitmaps are recycled and imageView is set to
 * null, so isShowing and dismissImage then report nothing showing. The host forwards keys and
 * touches through onKey and onTouch.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookDisplayInfo;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.extension.view.listener.ModuleClickListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 书内图片的全屏弹窗, 支持手势缩放
 */
public class BookImagePopup {

    private PopupWindow popupWindow = null;
    private PinchImageView imageView = null;
    private ViewGroup baseView = null;
    /**
     * On-page bounds of the image: the show animation starts at its centre, it limits the small
     * image's sampling, and its width sets the initial scale.
     */
    private Rect imageRect = null;
    private Activity activity = null;
    private FrameLayout frameLayout = null;
    private PinchImageView.onImageViewStateChangeListener viewStateListener = null;
    /**
     * Set from showImage's argument; when true the show animation is skipped, and it is reset to
     * false on dismissal.
     */
    private boolean isMultiPoint = false;

    private Bitmap bitmap = null;
    private Bitmap bgBitmap = null;
    private String imagePath = null;
    private long timestamp = 0;

    private Bitmap largeBitmap = null;
    private String largeImagePath = null;
    /**
     * A module whose textColor is 1 posts message 10102 to the current app handler and 2 posts
     * 10101, each carrying the small image path. removeMessages first keeps at most one such
     * message pending, and nothing is sent when the path is blank or no handler exists.
     */
    private ModuleClickListener moduleClickListener = new ModuleClickListener() {
        @Override
        public void onModuleClick(View view, BookDisplayInfo module) {
            switch (module.textColor) {
                case 1:
                    if (!StringUtil.isBlank(imagePath) && APP.getCurrHandler() != null) {
                        APP.getCurrHandler().removeMessages(10102);
                        Message msg = APP.getCurrHandler().obtainMessage();
                        msg.what = 10102;
                        msg.obj = imagePath;
                        APP.getCurrHandler().sendMessage(msg);
                    }
                    break;
                case 2:
                    if (!StringUtil.isBlank(imagePath) && APP.getCurrHandler() != null) {
                        APP.getCurrHandler().removeMessages(10101);
                        Message msg = APP.getCurrHandler().obtainMessage();
                        msg.what = 10101;
                        msg.obj = imagePath;
                        APP.getCurrHandler().sendMessage(msg);
                    }
                    break;
            }

        }
    };

    @SuppressLint("InflateParams")
    public BookImagePopup(Activity mActivity, ViewGroup parentView, Rect rect, PinchImageView.onImageViewStateChangeListener listener) {
        activity = mActivity;
        baseView = parentView;
        imageRect = rect;
        viewStateListener = listener;

        LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so root layout params in the XML are dropped and the
        // PopupWindow's MATCH_PARENT width and height size it instead.
        frameLayout = (FrameLayout) factory.inflate(R.layout.book_image_pop, null);
        imageView = (PinchImageView) frameLayout.findViewById(R.id.book_image);

        popupWindow = new PopupWindow(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 显示图片
     *
     * @param reader     底层库对象, 用于读取图片资源
     * @param smallImage 小图路径
     * @param largeImage 大图路径
     * @param mutilPoint 当前图片是不是有多个图片的标识
     * @param autoClose  未使用
     */
    public void showImage(core reader, String smallImage, String largeImage, boolean mutilPoint, boolean autoClose) {
        // An empty small path means nothing is shown and no field changes.
        if (TextUtils.isEmpty(smallImage)) {
            return;
        }
        // Marks the first, small-image fit; showLargeImage clears it before the large bitmap
        // replaces this one.
        imageView.setIsFirstFix(true);
        imagePath = smallImage;
        largeImagePath = largeImage;
        isMultiPoint = mutilPoint;

        // If opening the stream fails, the paths are already stored but no popup appears.
        InputStream is;
        try {
            is = reader.createResStream(smallImage);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only width and height; a size below 1 means the stream did not
        // decode as an image, so it is closed and nothing is shown.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        if (opts.outWidth < 1 || opts.outHeight < 1) {
            FILE.close(is);
            return;
        }

        opts.inSampleSize = calculateInSampleSize(opts, imageRect.width(), imageRect.height());
        LOG.E("kevinTest", "options.inSampleSize:" + opts.inSampleSize);
        opts.inJustDecodeBounds = false;
        // 读取尺寸时已经消耗了流, reset后才能从头解码
        if (is != null) {
            try {
                is.reset();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        // The cache key includes the sample size, so the same image decoded at sample 2 and at
        // sample 4 are separate entries.
        String smallPath = buildCachePath(smallImage, opts.inSampleSize);
        // A cache hit skips decoding entirely; the stream is still closed below and the hit is
        // re-added under the same key.
        bitmap = VolleyLoader.getInstance().get(smallPath, 0, 0);// 同步方式
        if (BitmapUtil.isInvalid(bitmap)) {
            bitmap = BitmapUtil.decodeFromStream(is, opts);
        }
        FILE.close(is);
        VolleyLoader.getInstance().addCache(smallPath, bitmap);

        // A failed decode leaves bitmap null, and then the popup is never shown.
        if (bitmap != null) {
            bgBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.image_frame_bg);
            imageView.setImageViewRect(imageRect);
            imageView.setImageViewBgNinePath(bgBitmap);
            imageView.setStartingPosition(imageRect.centerX(), imageRect.centerY());
            imageView.setisNeedAnimationOnShow(!mutilPoint);//多张不展开动画
            // Scale that makes the decoded bitmap match the rectangle width, e.g. a 300 px wide
            // rectangle and a 600 px wide bitmap start at 0.5.
            imageView.setInitalScale((float) imageRect.width() / bitmap.getWidth());

            imageView.setImageBitmap(bitmap);
            imageView.setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener() {
                @Override
                public void onImageViewShow() {
                    // The large image is loaded only after the view reports itself shown, so the
                    // small image is displayed first.
                    showLargeImage(reader, largeImagePath);
                }

                @Override
                public void onImageViewDismiss() {
                    if (viewStateListener != null) {
                        viewStateListener.onImageViewDismiss();
                    }
                    // Nulling imageView afterwards makes isShowing return false and turns
                    // dismissImage into a no-op from then on.
                    recycleAndDismiss();
                    imageView = null;
                    isMultiPoint = false;
                }

                @Override
                public void onShareShow() {
                }

                @Override
                public void onShareHide() {
                }
            });

            // With the system bar hidden, clipping is turned off so the window may extend beyond
            // the screen bounds; with the bar shown, the window is kept inside them.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
                popupWindow.setClippingEnabled(false);
            } else {
                popupWindow.setClippingEnabled(true);
            }
            popupWindow.showAtLocation(baseView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 当前是否正在显示
     */
    public boolean isShowing() {
        if (null != imageView && imageView.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * 关闭图片popup
     */
    public void dismissImage() {
        // Does nothing if the view is gone or hidden; otherwise dismissal is handed to the view.
        if (null == imageView || !imageView.isShown()) {
            return;
        }
        imageView.dismiss();
    }

    /**
     * 同一种图片,可能有多个，需要区分这个状态位
     */
    public boolean isMultiPoint() {
        return isMultiPoint;
    }

    public void setMultiPoint(boolean isMutilPoint) {
        this.isMultiPoint = isMutilPoint;
    }

    /**
     * Forwards raw touches to the zoom view; the return value tells the caller whether the view
     * consumed the event.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return imageView.onTouchEvent(event);
    }

    /**
     * 图片显示时拦截返回、菜单、音量和搜索键
     */
    public boolean onKey(int keyCode, KeyEvent event) {
        // Returns true only while the image is showing and the key is back, menu, volume up,
        // volume down or search; every other case returns false so the caller handles the key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://取消
                if (isShowing()) {//触发取消
                    dismissImage();
                    return true;
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_SEARCH: {//屏蔽掉
                if (isShowing()) {
                    return true;
                }
            }
            break;

            case KeyEvent.KEYCODE_MENU: {
                if (isShowing()) {
                    dismissImage();
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * 计算采样比例
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // A zero target dimension means no limit, so the image is decoded at full size.
        if (reqHeight == 0 || reqWidth == 0) {
            return inSampleSize;
        }

        // 不缩放绘制
        if (height <= reqHeight && width <= reqWidth) {
            return inSampleSize;
        }

        // The ratio is taken along the shorter side: height for a landscape image, width
        // otherwise.
        if (width > height) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        } else {
            inSampleSize = Math.round((float) width / (float) reqWidth);
        }

        // 采样后的像素总数不超过目标区域的像素总数
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight;
        // Raises the sample size until the decoded pixel count fits the target area. Example: a
        // 2000x1000 image for a 500x400 target gives round(1000/400)=3; 2,000,000/9 is still above
        // 200,000, so it steps to 4, where 125,000 fits.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * 隐藏并且回收资源
     */
    private void recycleAndDismiss() {
        // Only acts while the popup is showing, so a second call does nothing and bitmaps of a
        // popup that never opened are not recycled here.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
            }

            if (largeBitmap != null && !largeBitmap.isRecycled()) {
                largeBitmap.recycle();
                largeBitmap = null;
            }
            // 统一触发gc
            System.gc();
        }
    }

    private String buildCachePath(String path, int inSampleSize) {
        // Returns an empty key for an empty path; e.g. path "a.png" with sample size 2 gives
        // "a.png_2".
        return TextUtils.isEmpty(path) ? "" : path + "_" + inSampleSize;
    }

    /**
     * 显示大图, 解码失败时逐步增大采样比例重试
     */
    private void showLargeImage(core reader, String image) {
        // Clears the flag set in showImage before the large bitmap replaces the small one.
        imageView.setIsFirstFix(false);
        InputStream is;
        try {
            is = reader.createResStream(image);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);
        // Same bounds check as showImage: an undecodable stream ends here and the small image
        // stays displayed.
        if (opts.outWidth < 1 || opts.outHeight < 1) {
            FILE.close(is);
            return;
        }
        DisplayMetrics metrics = APP.getAppContext().getResources().getDisplayMetrics();
        int scaleW = metrics.widthPixels;//根据当前屏幕尺寸决定大图显示尺寸
        int scaleH = metrics.heightPixels;
        // Used not as the sample size but as the upper bound of retries; e.g. a 2160x3840 image on
        // a 1080x1920 screen gives 2, so decoding is tried at 1 and then at 2.
        int maxSize = calculateInSampleSize(opts, scaleW, scaleH);

        opts.inSampleSize = 1;
        LOG.E("kevinTest", "-----:" + opts.inSampleSize);
        opts.inJustDecodeBounds = false;

        // The key is built while the sample size is 1, so the large bitmap is looked up and cached
        // under path_1 whichever sample size finally decodes it.
        String largePath = buildCachePath(image, opts.inSampleSize);
        largeBitmap = VolleyLoader.getInstance().get(largePath, 0, 0);// 同步方式
        // Each attempt rewinds the stream and decodes at the next sample size. The loop ends at
        // the first valid bitmap or after maxSize tries, and a thrown exception or
        // OutOfMemoryError just moves on to the next, larger size.
        for (int i = 1; BitmapUtil.isInvalid(largeBitmap) && i <= maxSize; i++) {
            try {
                opts.inSampleSize = i;
                is.reset();
                largeBitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception | OutOfMemoryError e) {
                continue;//如果异常捕获有OOM
            }
        }
        FILE.close(is);

        // 有一个可以显示就行
        if (!BitmapUtil.isInvalid(largeBitmap)) {
            VolleyLoader.getInstance().addCache(largePath, largeBitmap);
        }

        // If every attempt failed, the small bitmap stays in the view.
        if (largeBitmap != null && !largeBitmap.isRecycled()) {
            imageView.setImageBitmap(largeBitmap);
        }
    }
}
