/*
 * Lays a black tint over the layout and its children while the night flag is on, as a plain
 * rectangle or, after setRxRy, a rounded one. It also calls the navigation bar helper whenever the
 * flag differs from the value seen at the previous draw.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.ThemeLinearLayout;

public class NightShadowLinearLayout extends ThemeLinearLayout {

    private Paint paint;
    private RectF rect;
    private float rx;//x方向圆角半径
    private float ry;//y方向圆角半径
    /**
     * Null before the first draw, so the first dispatchDraw calls the helper.
     */
    private Boolean lastNightMode = null;

    public NightShadowLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NightShadowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowLinearLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        lastNightMode = null;
        paint = new Paint();
        paint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        rect = new RectF();
    }

    /**
     * Radii are in canvas units, and setting both to 0 returns to a plain rectangle. This method
     * also turns on smoothing for the tint's curved edges.
     */
    public void setRxRy(float rx, float ry) {
        this.rx = rx;
        this.ry = ry;
        if (paint != null) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }
    }

    /**
     * Adds anti-aliasing and bitmap filtering to every paint drawn through the canvas after it is
     * set, including the tint below.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.setDrawFilter(drawFilter);
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            rect.set(0, 0, getWidth(), getHeight());

            //x方向圆角半径和y方向圆角半径均为0,直接绘制一个普通的矩形
            if (rx == 0 && ry == 0) {
                canvas.drawRect(rect, paint);
            } else {
                //rx或者ry不为0,绘制一个圆角矩形
                canvas.drawRoundRect(rect, rx, ry, paint);
            }
        }

        // The reference comparison works because Boolean.valueOf and autoboxing both return the
        // shared TRUE and FALSE instances.
        if (lastNightMode != Boolean.valueOf(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        }
    }
}
