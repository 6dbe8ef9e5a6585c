/*
 * Darkens the text view while the night flag in the general config is on, by filling the canvas
 * with black at alpha 153 after the text is drawn.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowTextView extends TextView {

    private int color;

    public NightShadowTextView(Context context) {
        super(context);
        init();
    }

    public NightShadowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        color = Color.argb(Math.round(255 * 0.6f), 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The fill follows super.onDraw, so it lies over the text and over the background, which
        // View.draw paints before onDraw.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight)
            canvas.drawColor(color);

    }
}
