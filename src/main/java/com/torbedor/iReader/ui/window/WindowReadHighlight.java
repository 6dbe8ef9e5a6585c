/*
 * Builds a vertical menu as the body of a site window: a row of colour swatches, then labelled
 * items packed four to a row, each reporting a fixed id to the highlight listener. setDictText
 * puts a row of dictionary sources at the top, with a guide line above it unless the guide was
 * already shown, and records in a static field whether a dictionary was given. setParams measures
 * the menu at the given width to size the body, centre it across the screen and keep it on screen.
 * With focus off, touches that reach this window are not consumed.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

/**
 * Menu over selected text. Its items tell their id: 0 highlight, 1 to 4 the colours, 5 erase,
 * 6 note, 7 copy, 8 report error, 9 share, 10 dictionary, 11 highlight in the colour in use.
 * Dictionary sources are tagged 3 encyclopedia, 4 iciba and 5 youdao.
 */
public class WindowReadHighlight extends WindowSite {
    /** 0 dictionary installed, 1 not installed. */
    public static int mInstallDictStatus;
    /**
     * Swatch colours. A swatch starts selected when its value equals the paint colour, and it
     * reports its index plus 1.
     */
    private static final int[] COLORS = {-36352, -11093194, -12408335, -6004769};
    private OnHighlightClickListener mListener;
    private View.OnClickListener mDictListener;
    private boolean mShowRubber;
    private boolean mFocus = true;
    private boolean mDictGuideShown;
    private int mPaintColor;
    private final LinearLayout mMenu;

    public interface OnHighlightClickListener {
        void onClick(int id);
    }

    public WindowReadHighlight(Context context, TwoPointF points, int top, int y, int width, int height, int flags) {
        // The x position is fixed at 0; setParams later sets the body's margins.
        super(context, 0, y, width, height);
        mMenu = new LinearLayout(context);
        mMenu.setOrientation(LinearLayout.VERTICAL);
        mMenu.setBackgroundColor(0xFF333333);
        setBodyView(mMenu);
    }

    public void setListener(OnHighlightClickListener listener) {
        mListener = listener;
    }

    public void setDictListener(View.OnClickListener listener) {
        mDictListener = listener;
    }

    public void setShowRubber(boolean show) {
        mShowRubber = show;
    }

    public void setPaintColor(int color) {
        mPaintColor = color;
    }

    public void setDictGuide(boolean guideShown) {
        mDictGuideShown = guideShown;
    }

    public void enableFocus() {
        mFocus = true;
    }

    /** Touches outside the menu then go on to the page. */
    public void disableFocus() {
        mFocus = false;
    }

    /** Places the menu: centred across the screen at y, as tall as its rows need. */
    public void setParams(int top, int y, int width, int height, TwoPointF points, int screenWidth, int screenHeight,
            int flags, int arrowTop, int interval) {
        // Must come after build, so the rows exist. An unspecified height lets the menu report the
        // full height its rows need.
        mMenu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
        // The body is never shorter than its rows; for example, height 200 with a measured 320
        // gives 320.
        height = Math.max(height, mMenu.getMeasuredHeight());
        LayoutParams lp = (LayoutParams) mBody.getLayoutParams();
        lp.height = height;
        // Centres across the screen; a width wider than the screen gives 0 instead of a negative
        // margin.
        lp.leftMargin = Math.max(0, (screenWidth - width) / 2);
        // Keeps the menu on screen: y 1800 on a 1920 screen with height 320 moves it up to 1600,
        // and a negative result is raised to 0.
        lp.topMargin = Math.max(0, Math.min(y, screenHeight - height));
        mBody.setLayoutParams(lp);
    }

    /** Shows the dictionary sources for content; no dictionary means the plugin is missing. */
    public void setDictText(String content, Object dictionary) {
        // The status is static, so every instance shares it and it outlasts this window.
        mInstallDictStatus = dictionary == null ? 1 : 0;
        LinearLayout row = new LinearLayout(getContext());
        int[] names = {R.string.readui_dict_baike, R.string.readui_dict_iciba, R.string.readui_dict_youdao};
        for (int i = 0; i < names.length; i++) {
            TextView item = item(row, getContext().getString(names[i]));
            // Sources are tagged 3, 4 and 5 in order; the dictionary listener gets the tapped view
            // and can read its tag.
            item.setTag(String.valueOf(3 + i));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDictListener != null) {
                        mDictListener.onClick(v);
                    }
                }
            });
        }
        // Index 0 puts the sources above every other row; the guide, added at 0 afterwards, ends
        // up above them.
        mMenu.addView(row, 0);
        if (!mDictGuideShown) {
            TextView guide = new TextView(getContext());
            guide.setText(R.string.readui_dict_guide);
            guide.setTextColor(0xFFFFFFFF);
            mMenu.addView(guide, 0);
        }
    }

    @Override
    public void build(int flags) {
        LinearLayout colors = new LinearLayout(getContext());
        for (int i = 0; i < COLORS.length; i++) {
            View item = new View(getContext());
            item.setBackgroundColor(COLORS[i]);
            item.setSelected(COLORS[i] == mPaintColor);
            listen(item, i + 1);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 48, 1);
            lp.setMargins(8, 8, 8, 8);
            colors.addView(item, lp);
        }
        mMenu.addView(colors);
        // With erase shown, the mark item reports 11, otherwise 0.
        listen(item(row(), getContext().getString(R.string.readui_hl_mark)), mShowRubber ? 11 : 0);
        if (mShowRubber) {
            listen(item(row(), getContext().getString(R.string.readui_hl_erase)), 5);
        }
        listen(item(row(), getContext().getString(R.string.readui_hl_note)), 6);
        listen(item(row(), getContext().getString(R.string.readui_hl_copy)), 7);
        listen(item(row(), getContext().getString(R.string.readui_hl_share)), 9);
        // The error item comes after share in the menu, so ids do not follow menu order.
        listen(item(row(), getContext().getString(R.string.readui_hl_error)), 8);
        listen(item(row(), getContext().getString(R.string.readui_hl_dict)), 10);
    }

    /** The last row of items, or a new one when it holds four, so that each label shows whole. */
    private LinearLayout row() {
        View last = mMenu.getChildAt(mMenu.getChildCount() - 1);
        // The colour row already holds four swatches, so the first label starts a new row; with
        // erase shown, mark, erase, note and copy fill that row and share starts the next one.
        if (last instanceof LinearLayout && ((LinearLayout) last).getChildCount() < 4) {
            return (LinearLayout) last;
        }
        LinearLayout row = new LinearLayout(getContext());
        mMenu.addView(row);
        return row;
    }

    private void listen(View item, final int id) {
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(id);
                }
            }
        });
    }

    private TextView item(LinearLayout row, String text) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER);
        item.setPadding(8, 20, 8, 20);
        row.addView(item, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return item;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With focus off this returns false, so the event goes on to the views beneath; touches
        // handled by the menu's own children are not affected.
        return mFocus ? super.onTouchEvent(event) : false;
    }
}
