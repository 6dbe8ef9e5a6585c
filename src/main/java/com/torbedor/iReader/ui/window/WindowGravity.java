package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A window whose body sits at the top, the centre or (as a panel) the bottom of the page.
 */
public class WindowGravity extends WindowBase {
    private View mBodyView;
    private int mGravity = Gravity.BOTTOM;

    public WindowGravity(Context context) {
        super(context);
    }

    public void setBodyView(View view) {
        mBodyView = view;
    }

    public void setBodyGravity(int gravity) {
        mGravity = gravity;
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        LayoutParams lp = (LayoutParams) mButtomLayout.getLayoutParams();
        lp.removeRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(mGravity == Gravity.TOP ? ALIGN_PARENT_TOP : mGravity == Gravity.CENTER ? CENTER_IN_PARENT : ALIGN_PARENT_BOTTOM);
        if (mBodyView != null) {
            addButtom(mBodyView);
        }
    }
}
