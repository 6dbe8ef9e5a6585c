/*
 * Shows one guide at a time as a popup over the anchor's window, optionally with a ring around a
 * given point, and records the key as shown in SPHelperTemp once the popup appears. Each public
 * show and showGuide overload funnels into the four-argument show. A tap anywhere on the content
 * calls dismiss, which passes the key to the callback only if the popup was still showing.
 */
package com.torbedor.iReader.guide;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.Util;

/**
 * Shows a guide once: the page is dimmed, a ring marks the given spot, and a tap closes it. The
 * guide's key is then marked as shown. The guide type is the number the key ends with.
 */
public class GuideHelper {
    private BaseGuidePopup mPopup;
    private int mGuideType;
    private String mKey;
    private GuideCallback mCallback;

    public interface GuideCallback {
        void onGuideFinish(String name);
    }

    public void setCallback(GuideCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, String key) {
        show(activity, activity.getWindow().getDecorView(), null, key);
    }

    public void show(Activity activity, View anchor, String key) {
        show(activity, anchor, null, key);
    }

    public void showGuide(Activity activity, View anchor, String key) {
        show(activity, anchor, null, key);
    }

    public void showGuide(Activity activity, View anchor, int[] location, String key) {
        show(activity, anchor, location, key);
    }

    /**
     * location: centre of the ring in window coordinates, or null for none.
     */
    public void show(Activity activity, View anchor, int[] location, String key) {
        // A popup needs the anchor's window token, so nothing shows for a finishing activity or a
        // detached anchor; a second guide is refused while one is showing.
        if (activity == null || activity.isFinishing() || anchor == null || anchor.getWindowToken() == null || isShowing()) {
            return;
        }
        FrameLayout content = new FrameLayout(activity);
        if (location != null) {
            int size = Util.dipToPixel2(60);
            View ring = new View(activity);
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setStroke(Util.dipToPixel2(2), Color.WHITE);
            ring.setBackgroundDrawable(circle);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
            // The margins put the ring's top-left corner half its size up and to the left of
            // location: for a 180-pixel ring at (300, 500) they are (210, 410).
            lp.leftMargin = location[0] - size / 2;
            lp.topMargin = location[1] - size / 2;
            content.addView(ring, lp);
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mPopup = new BaseGuidePopup(content) {
        };
        mKey = key;
        mGuideType = typeOf(key);
        mPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        SPHelperTemp.getInstance().setBoolean(key, true);
    }

    /**
     * Reads the trailing run of digits as the type: "guide_12" gives 12, and a key that ends in no
     * digit gives 0.
     */
    private static int typeOf(String key) {
        int i = key.length();
        while (i > 0 && Character.isDigit(key.charAt(i - 1))) {
            i--;
        }
        return i < key.length() ? Integer.parseInt(key.substring(i)) : 0;
    }

    public int getGuideType() {
        return mGuideType;
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        // Checking first makes the callback fire once per shown guide; a second dismiss finds
        // mPopup null and stays silent.
        boolean shown = isShowing();
        if (shown) {
            mPopup.dismiss();
        }
        mPopup = null;
        if (shown && mCallback != null) {
            mCallback.onGuideFinish(mKey);
        }
    }
}
