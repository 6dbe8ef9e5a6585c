/*
 * Draws a full-screen colour tint, plus an optional black dim layer, in its own overlay window
 * added through the application's WindowManager rather than placed in a layout. show or
 * showWithParams builds the window parameters on first use, adds the view the first time and
 * otherwise updates the existing window. hide removes the view, while hideTemporarily and
 * showAgain only toggle its visibility. isAttached and isVisible track this state, and onDraw
 * reads the three filter fields each time the view is invalidated.
 */
package com.torbedor.iReader.View.box;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕过滤视图
 * 通过WindowManager以独立窗口的方式添加，用于显示屏幕过滤效果
 */
@SuppressLint("ViewConstructor")
public class ScreenFilterView extends View {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private Paint paint;

    private int colorTemperature = 1500;  // 色温
    private float filterIntensity = 25f;  // 过滤强度
    private int filterDim = 5;            // 过滤暗度(0-100)
    
    /**
     * Set by the first addView and cleared by hide. isShowing needs both this and isVisible, so a
     * temporarily hidden filter reports that it is not showing.
     */
    private boolean isAttached = false;   // 标记是否已添加到窗口
    private boolean isVisible = false;

    
    /**
     * 构造函数
     * @param context 上下文
     * @param colorTemperature 色温值
     * @param intensity 过滤强度
     * @param dim 过滤暗度
     */
    public ScreenFilterView(Context context, int colorTemperature, int intensity, int dim) {
        super(context);
        this.colorTemperature = colorTemperature;
        this.filterIntensity = intensity;
        this.filterDim = dim;
        this.paint = new Paint();
    }
    
    /**
     * Green rises with temperature: 1500 gives round(500 / 3500 * 255) = 36, an orange-red tint.
     * An intensity of 25 gives alpha round(25 * 0.6) = 15.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 计算色温对应的绿色分量
        int green = Math.round((colorTemperature - 1000) / 3500f * 255);
        
        // 使用过滤强度作为alpha值，并适当缩放
        float alphaScale = 0.6f;
        int alpha = Math.round(filterIntensity * alphaScale);
        
        // 填充颜色
        canvas.drawColor(Color.argb(alpha, 255, green, 0));
        
        // 如果需要添加暗度效果（黑色叠加）
        if (filterDim > 0) {
            // Dim is a percentage of full opacity: 5 gives round(0.05 * 255) = 13 alpha of black
            // drawn over the tint.
            paint.setColor(Color.argb(Math.round(filterDim / 100f * 255), 0, 0, 0));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
    
    /**
     * 初始化WindowManager.LayoutParams
     */
    private void initWindowParams() {
        // The manager and the params are each built once, then reused by every later show,
        // showWithParams and refresh call.
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        
        if (layoutParams == null) {
            String brand = Build.BRAND;

            boolean isO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
            // The overlay never takes touches or focus, so taps reach whatever is underneath, and
            // it may extend past the screen decor.
            int flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

            // From API 26 the application overlay type is used; below that, the older system
            // overlay type.
            int type = isO ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            
            // 部分品牌使用全屏标志，其余品牌使用FLAG_LAYOUT_INSET_DECOR
            if (!TextUtils.isEmpty(brand) && ("Meizu".equalsIgnoreCase(brand) || "HUAWEI".equalsIgnoreCase(brand)
                    || "HONOR".equalsIgnoreCase(brand) && Build.VERSION.SDK_INT >= 23)) {
                // The first two listed brands match on any release, but the third matches only on
                // API 23 and up, because && binds tighter than ||.
                layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    flags | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT
            );
        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    flags | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                    PixelFormat.TRANSLUCENT
            );
        }


        }
    }
    
    
    /**
     * 显示过滤视图
     */
    public void show() {
        initWindowParams();
        
        // A view that already has a parent goes to updateViewLayout even when isAttached is false,
        // so it is never added twice.
        if (!isAttached && getParent() == null) {
            // 首次添加到窗口
            windowManager.addView(this, layoutParams);
            isAttached = true;
        } else {
            // 已添加到窗口，更新窗口布局
            windowManager.updateViewLayout(this, layoutParams);
        }
        
              
        // Visibility is set here as well, so show also undoes hideTemporarily.
        setVisibility(VISIBLE);
        isVisible = true;
        invalidate();
    }
    
    /**
     * 使用指定参数显示过滤视图
     */
    public void showWithParams(int colorTemperature, int filterIntensity, int filterDim) {
        initWindowParams();
        
        // The new values are stored before the window work, so the invalidate at the end draws
        // them.
        this.colorTemperature = colorTemperature;
        this.filterIntensity = filterIntensity;
        this.filterDim = filterDim;
        
        if (!isAttached && getParent() == null) {
            // 首次添加到窗口
            windowManager.addView(this, layoutParams);
            isAttached = true;
        } else {
            // 已添加到窗口，更新窗口布局
            setLayoutParams(layoutParams);
            // Applying the same params object keeps the view's own layout params in step with the
            // window's.
            windowManager.updateViewLayout(this, layoutParams);
        }
        setVisibility(VISIBLE);
        
       
        isVisible = true;
        invalidate();
    }
    
    /**
     * 隐藏过滤视图（从窗口中移除）
     */
    public void hide() {
        if (isAttached) {
            // After removal, the next show adds the view again with the same params.
            windowManager.removeView(this);
        }
        isAttached = false;
        isVisible = false;
    }
    
    /**
     * 设置为不可见（但仍在窗口中）
     */
    public void hideTemporarily() {
        // This only acts while attached. The window stays in place, and showAgain or show makes it
        // visible again.
        if (isAttached) {
            setVisibility(INVISIBLE);
            isVisible = false;
        }
    }
    
    /**
     * 设置为可见
     */
    public void showAgain() {
        if (isAttached && !isVisible) {
            setVisibility(VISIBLE);
            isVisible = true;
        }
    }
    
    /**
     * 检查是否正在显示
     */
    public boolean isShowing() {
        return isAttached && isVisible;
    }
    
    /**
     * 设置过滤参数
     */
    public void setFilterParams(int colorTemperature, int filterIntensity, int filterDim) {
        // Only stores the values and redraws; unlike showWithParams, it neither adds the window
        // nor changes visibility.
        this.colorTemperature = colorTemperature;
        this.filterIntensity = filterIntensity;
        this.filterDim = filterDim;
        invalidate();
    }
    
    /**
     * 刷新视图
     */
    public void refresh() {
        // Does nothing unless the view is attached and visible, since updateViewLayout needs a
        // view that is in the window manager.
        if (isShowing()) {
            setLayoutParams(layoutParams);
            windowManager.updateViewLayout(this, layoutParams);
            invalidate();
        }
    }
}
