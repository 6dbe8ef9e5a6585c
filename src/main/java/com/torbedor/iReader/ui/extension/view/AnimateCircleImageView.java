/*
 * Draws a frame bitmap, loaded by URL through VolleyLoader, stretched over the circular image the
 * parent draws. setFrame clears the old frame at once and starts a load. A reply is used only if
 * its URL still matches the latest request, so a slower earlier load cannot replace a newer frame.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * Round avatar with an optional frame picture (by URL) drawn over it.
 */
public class AnimateCircleImageView extends CircleImageView {
    private String mFrameUrl;
    private Bitmap mFrame;
    private Rect mBounds = new Rect();

    public AnimateCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFrame(final String frameUrl) {
        mFrameUrl = frameUrl;
        mFrame = null;
        invalidate();
        // An empty or null URL only removes the frame, with no load.
        if (TextUtils.isEmpty(frameUrl)) {
            return;
        }
        // The cache key is PluginRely's hashed download path for the URL. Errors are ignored,
        // which leaves the view without a frame.
        VolleyLoader.getInstance().get(frameUrl, PluginRely.getDownloadFullIconPathHashCode(frameUrl), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (frameUrl.equals(mFrameUrl) && response.mBitmap != null) {
                    mFrame = response.mBitmap;
                    invalidate();
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is skipped, because drawing one throws.
        if (mFrame != null && !mFrame.isRecycled()) {
            // Bounds cover the whole view, so the frame is scaled to the current view size on
            // every draw.
            mBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mFrame, null, mBounds, null);
        }
    }
}
