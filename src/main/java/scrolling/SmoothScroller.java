/*
 * Scroller whose motion starts fast and slows toward the end, through DecelerateInterpolator.
 */
package scrolling;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * 减速滚动
 */
public class SmoothScroller extends Scroller {

    public SmoothScroller(Context context) {
        super(context, new DecelerateInterpolator());
    }
}
