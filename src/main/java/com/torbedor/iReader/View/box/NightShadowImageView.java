/*
 * Draws the image view's content and then, while the night flag in the general config is on,
 * covers its whole bounds with a black tint at alpha round(255 × 0.6) = 153.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowImageView extends ImageView {

    private Paint paint;

    public NightShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowImageView(Context context) {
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
        // View.draw calls dispatchDraw after onDraw, so the tint drawn here lies on top of the
        // image.
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
