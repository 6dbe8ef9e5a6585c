/*
 * Draws the children, then a black tint over the whole layout while setSwitch has not turned it
 * off and the night flag is on. It calls the navigation bar helper whenever the flag differs from
 * the one seen at the previous draw.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.ThemeRelativeLayout;

public class NightShadowRelativeLayout extends ThemeRelativeLayout {

    private Paint paint;
    /**
     * Set to true by init; only setSwitch changes it.
     */
    private boolean enabled;
    private Boolean lastNightMode = null;

    public NightShadowRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NightShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowRelativeLayout(Context context) {
        super(context);
        init();
    }


    private void init() {
        lastNightMode = null;
        enabled = true;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
    }

    public void setSwitch(boolean mSwitch) {
        enabled = mSwitch;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Any Throwable from drawing the children is printed and swallowed, so the tint and the
        // navigation bar check still run for this frame.
        try {
            super.dispatchDraw(canvas);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (enabled && ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }

        // Starts null, so the first draw calls the helper. The identity check holds because boxed
        // booleans share the TRUE and FALSE instances.
        if (lastNightMode != Boolean.valueOf(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        }

    }

}
