/*
 * A view that, when night mode is on in the shared general config, covers its whole area with 60%
 * black to darken what lies beneath, and otherwise draws nothing of its own. Each constructor
 * builds the single paint that every draw reuses.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowView extends View {
    private Paint paint;
    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // 0.6 of 255 rounds to an alpha of 153.
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    public NightShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public NightShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NightShadowView(Context context) {
        super(context);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is read on every draw, so a change to it only shows once this view is redrawn.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
