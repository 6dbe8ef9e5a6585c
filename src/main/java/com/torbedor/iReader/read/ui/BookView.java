/*
 * Stands in for a GL surface: the page renderer is called directly with null GL arguments. It gets
 * onSurfaceCreated on attach, onSurfaceChanged on each size change, and onDrawFrame once per
 * requestRender. The surface callback and listener hear the same size changes, and the listener
 * also hears attach and detach. A pending flag makes each requested frame draw once, in whichever
 * of onDraw or the posted runnable runs first.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

/**
 * The view the reading page is shown in. It drives the page renderer itself: the renderer's
 * surface is this view, created on attach, changed with the view's size, and drawn after each
 * requestRender.
 */
public class BookView extends View {
    private GLSurfaceView.Renderer mRenderer;
    private SurfaceHolder.Callback mSurfaceCallback;
    private SurfaceListener mSurfaceListener;
    private boolean mRenderPending;

    public interface SurfaceListener {
        void onCreated();

        void onChanged(SurfaceHolder holder, int format, int width, int height);

        void onDestroyed();
    }

    public BookView(Context context) {
        super(context);
    }

    public BookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSurfaceCallback(SurfaceHolder.Callback callback) {
        mSurfaceCallback = callback;
    }

    public void setSurfaceListener(SurfaceListener listener) {
        mSurfaceListener = listener;
    }

    public boolean hasRenderer() {
        return mRenderer != null;
    }

    /**
     * A renderer set after attach has missed onAttachedToWindow and, once laid out, onSizeChanged.
     * It is therefore told both here before its first frame is requested.
     */
    public void setReaderRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        if (isAttachedToWindow()) {
            renderer.onSurfaceCreated(null, null);
            if (getWidth() > 0) {
                renderer.onSurfaceChanged(null, getWidth(), getHeight());
            }
        }
        requestRender();
    }

    /** As on a GLSurfaceView, the frame asked for is drawn even when nothing redraws the view. */
    private final Runnable mDrawFrame = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared before drawing, so whichever of onDraw and the posted run comes
            // second skips the frame.
            if (mRenderPending && mRenderer != null) {
                mRenderPending = false;
                mRenderer.onDrawFrame(null);
            }
        }
    };

    /**
     * Example: if onDraw follows this call, it draws the frame, and the later posted run finds the
     * flag clear and does nothing.
     */
    public void requestRender() {
        mRenderPending = true;
        invalidate();
        post(mDrawFrame);
    }

    /** The renderer has drawn the frame asked for. */
    public void onFrameDrawn() {
        // Clearing the flag here makes any pending onDraw or posted run skip its frame.
        mRenderPending = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRenderer != null) {
            mRenderer.onSurfaceCreated(null, null);
        }
        if (mSurfaceListener != null) {
            mSurfaceListener.onCreated();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRenderer != null) {
            mRenderer.onSurfaceChanged(null, w, h);
        }
        if (mSurfaceCallback != null) {
            // The callback and listener get a null holder and format 0; only width and height
            // carry data.
            mSurfaceCallback.surfaceChanged(null, 0, w, h);
        }
        if (mSurfaceListener != null) {
            mSurfaceListener.onChanged(null, 0, w, h);
        }
        // Every size change asks for a fresh frame.
        requestRender();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawFrame.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the listener hears the detach; the renderer gets no call.
        if (mSurfaceListener != null) {
            mSurfaceListener.onDestroyed();
        }
        super.onDetachedFromWindow();
    }
}
