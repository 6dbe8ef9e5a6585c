/*
 * Image view that reports a click only for a tap that starts and ends inside an inner area. The
 * inner area is inset by edgeMargin on every side, and the tap must stay within a slop that is
 * wider than the system one. edgeMargin is copied from SelectBookConfig when the view is built, so
 * SelectBookConfig.initSizes must have run first, or the margin is 0.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.torbedor.iReader.app.APP;

public class CatgImageView extends AppCompatImageView {

    private int touchSlop;
    private int downX;
    private int downY;
    private int edgeMargin;

    public CatgImageView(Context context) {
        super(context);
        initMetrics();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initMetrics();
    }

    public CatgImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMetrics();
    }

    private void initMetrics() {
        edgeMargin = SelectBookConfig.edgeMargin;
        // Uses 1.5 times the system touch slop: a system slop of 16 px becomes 24 px.
        touchSlop = ViewConfiguration.get(APP.getAppContext()).getScaledTouchSlop() * 3 / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = (int) event.getX();
                downY = (int) event.getY();
                // A press on the border band returns false, so the view does not receive the rest
                // of that gesture. With width 300 and edgeMargin 105, only x strictly between 105
                // and 195 counts.
                if (downX <= edgeMargin || downX >= getWidth() - edgeMargin ||
                        downY <= edgeMargin || downY >= getHeight() - edgeMargin) {
                    result = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float x = event.getX();
                float y = event.getY();
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                // Movement of the slop or more on either axis between down and up cancels the
                // click.
                if (dx >= touchSlop || dy >= touchSlop) {
                    result = false;
                    break;
                }
                // The release point must also lie inside the inner area, or no click is fired.
                if (x <= edgeMargin || x >= getWidth() - edgeMargin ||
                        y <= edgeMargin || y >= getHeight() - edgeMargin) {
                    result = false;
                    break;
                }
                performClick();
                break;
            }
            // Moves, cancels, and actions carrying pointer-index bits fall through to the normal
            // image view handling.
            default:
                result = super.onTouchEvent(event);
                break;
        }
        return result;
    }
}
