/*
 * Draws the image, then, while the night flag is on, covers it with a black circle at alpha 153,
 * centred in the view with a radius of half its width.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowRoundImageView extends ImageView {

    private Paint paint;

    public NightShadowRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowRoundImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            // getWidth() / 2 is integer division, so a width of 101 gives a radius of 50. A view
            // taller than it is wide leaves its top and bottom uncovered.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2, paint);
        }
    }
}
