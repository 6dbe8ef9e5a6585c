// Stand-in for the support-library extension's NumbSwipeRefreshLayout: a MultiSwipeRefreshLayout
// whose spinner its owner drives.
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.util.AttributeSet;

public class NumbSwipeRefreshLayout extends MultiSwipeRefreshLayout {
    public NumbSwipeRefreshLayout(Context context) {
        super(context);
    }

    public NumbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
