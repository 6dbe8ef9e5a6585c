/*
 * Darkens only a strip along the bottom edge of the frame while the night flag in the general
 * config is on. The strip height is read once from a dimension resource at construction. The tint
 * is drawn after the children, so it lies over them.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightShadowBookBrowserFrameLayout extends FrameLayout {

    private Paint paint;
    private int endHeight;

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowBookBrowserFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowBookBrowserFrameLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        // Read only here, so the strip height stays fixed for the life of the view.
        endHeight = PluginRely.getDimen(R.dimen.ad_read_end_height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            // With a height of 1000 and endHeight 200, the tint covers y 800 to 1000. If endHeight
            // exceeds the height, the top goes negative and the whole view is covered.
            canvas.drawRect(0, getHeight() - endHeight, getWidth(), getHeight(), paint);
        }
    }
}
