/*
 * Lays a black tint over its children that fades in or out when told night mode changed, and keeps
 * the navigation bar in step with the night flag. onNightModeChanged starts a 200 ms animator that
 * writes animProgress and posts redraws. dispatchDraw turns that progress into the tint's alpha,
 * and falls back to the config flag when no animation runs. While an outside animation is reported
 * through onAnimationStateChanged, child invalidations stop at this view, and a redraw is posted
 * when it ends.
 */
package com.torbedor.iReader.View.box;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.torbedor.iReader.View.box.listener.NightModeListener;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.fragment.base.AnimationStateListener;

public class NightShadowFrameLayout extends FrameLayout implements NightModeListener, AnimationStateListener {

    private Paint shadowPaint;


    /**
     * When setSwitch turns this off, no tint is drawn, but the navigation bar check in
     * dispatchDraw still runs.
     */
    private boolean enabled;
    /**
     * Tint strength from 0 to 1, multiplied into the 0.6 alpha; it is only read while animating is
     * true.
     */
    private float animProgress;
    /**
     * Incremented on each night mode change, so only the newest animator's end clears animating.
     */
    private int animCounter;

    // 最终夜间模式状态
    private boolean nightTarget = true;
    // 是否正在进行动画
    private boolean animating = false;
    // 动画进行中时，跳过invalidate相关绘制
    private boolean blockInvalidate;
    /**
     * Null until the first draw, so the first dispatchDraw calls the navigation bar helper; after
     * that it holds the flag seen last.
     */
    private Boolean lastNightMode = null;

    public NightShadowFrameLayout(Context context) {
        super(context);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NightShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setSwitch(boolean mSwitch) {
        enabled = mSwitch;
    }

    private void init() {
        lastNightMode = null;
        enabled = true;
        shadowPaint = new Paint();
        shadowPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
        animProgress = 1f;
        nightTarget = true;
        animating = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enabled) {
            if (animating || ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                // A progress of 0.5 gives an alpha of round(255 × 0.5 × 0.6) = 77. Outside an
                // animation, the tint is only drawn in night mode, at alpha 153.
                float alpha = animating ? animProgress : ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? 1 : 0;
                shadowPaint.setColor(Color.argb(Math.round(255 * alpha * 0.6f), 0, 0, 0));
                canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);

            }
        }
        // Boolean.valueOf returns the shared TRUE or FALSE instance, and autoboxing on assignment
        // uses the same instances, so this reference check compares values once lastNightMode is
        // set.
        if (lastNightMode != Boolean.valueOf(ConfigMgr.getInstance().getGeneralConfig().mEnableNight)) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode(this);
            lastNightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        }
    }

    @Override
    public void onNightModeChanged(boolean st) {
        ++animCounter;
        final int tempAnimIndex = animCounter;
        animating = true;
        nightTarget = st;
        clearAnimation();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (tempAnimIndex == animCounter) {
                    animating = false;
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Entering night runs from 0 to 1 and leaving runs from 1 to 0, so the tint fades
                // in or fades out.
                if (nightTarget) {
                    animProgress = (float) animation.getAnimatedValue();
                } else {
                    animProgress = 1.0f - (float) animation.getAnimatedValue();
                }
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        // Returning null stops the invalidation from travelling further up the view tree while an
        // outside animation runs.
        return blockInvalidate ? null : super.invalidateChildInParent(location, dirty);
    }

    @Override
    public void onAnimationStateChanged(boolean animating) {
        blockInvalidate = animating;
        // When the outside animation ends, the first child and this view are redrawn to show
        // changes skipped while invalidations were blocked.
        if (!animating) {
            if (getChildCount() > 0) {
                ViewCompat.postInvalidateOnAnimation(getChildAt(0));
            }
            ViewCompat.postInvalidateOnAnimation(NightShadowFrameLayout.this);
        }
    }
}
