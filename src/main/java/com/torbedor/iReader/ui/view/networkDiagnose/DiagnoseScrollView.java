/*
 * Fades a ShaderRotateView out as the page scrolls, once one is supplied through
 * setShaderRotateView.
 */
package com.torbedor.iReader.ui.view.networkDiagnose;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The diagnosis page: the radar at its top fades out as the page scrolls up.
 */
public class DiagnoseScrollView extends ScrollView {

    private ShaderRotateView mRotateView;

    public DiagnoseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShaderRotateView(ShaderRotateView rotateView) {
        mRotateView = rotateView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mRotateView != null && mRotateView.getHeight() > 0) {
            // Alpha falls linearly with the scroll offset and stops at zero once the offset
            // reaches the radar's height. For example, height 200 and scroll 50 give alpha 0.75. A
            // zero height is skipped so the division never divides by zero.
            mRotateView.setAlpha(1 - Math.min(1f, (float) t / mRotateView.getHeight()));
        }
    }
}
