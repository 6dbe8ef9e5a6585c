/*
 * Builds a panel for the user's own theme from rows of colour swatches and two buttons. Each
 * swatch is tagged with its colour. A click marks it within its row and reports the row's type
 * with the user theme read fresh from ConfigMgr. resetCurrentTheme marks the swatches that match
 * the stored background and text colours. build calls it once the rows exist. The buttons report
 * their view id with a ThemeSummary taken when build ran.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeSummary;

import java.util.Iterator;

/**
 * The user's own theme: background colours (item type 2) and text colours (type 1), each item
 * tagged with its colour; a picture as background (view id 3) and back to the default theme (id 4).
 */
public class WindowCustomBackgroundTheme extends WindowBase {
    /**
     * The key of the user's theme in ConfigMgr's themes.
     */
    private static final String USER_THEME = "theme_user";
    /**
     * Each colour here becomes one swatch in the background row.
     */
    private static final int[] BG_COLORS = {0xFFFFFFFF, 0xFFF6EFDC, 0xFFD7EBD2, 0xFFDCDCDC, 0xFF2B2B2B};
    /**
     * Each colour here becomes one swatch in the text colour row.
     */
    private static final int[] FONT_COLORS = {0xFF000000, 0xFF444444, 0xFF5B4636, 0xFF2F4F2F, 0xFFCCCCCC};
    private OnViewClickListener mListener;
    private LinearLayout mBgRow;
    private LinearLayout mFontRow;

    public interface OnViewClickListener {
        void onViewClick(View v, int id, ThemeSummary themeSummary);

        void onItemClick(View v, int type, ThemeSummary themeSummary);
    }

    public WindowCustomBackgroundTheme(Context context) {
        super(context);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void setWindowInfo(boolean isPortrait, boolean immersive, int width, int height) {
        // Stores the orientation and immersive flags on the window.
        mIsScreenPortrait = isPortrait;
        isImmersive = immersive;
    }

    public ThemeSummary getCustomSummary() {
        return ConfigMgr.getInstance().getThemes().get(USER_THEME);
    }

    /** Marks the colours of the user's theme now in use. */
    public void resetCurrentTheme() {
        // If a stored colour is not in its list, no swatch in that row is marked.
        select(mBgRow, ConfigMgr.getInstance().getConfig_UserStore().bgColor);
        select(mFontRow, ConfigMgr.getInstance().getConfig_UserStore().fontColor);
    }

    private static void select(LinearLayout row, int color) {
        // A null row, as before build, means no loop runs.
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            View item = row.getChildAt(i);
            // The row's title has no tag, so it is never marked; swatches are marked only when
            // their tag equals the colour.
            item.setSelected(item.getTag() instanceof Integer && (Integer) item.getTag() == color);
        }
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        // The background row is added first, then the text row, then the button row, all stacked
        // in the bottom panel in that order.
        mBgRow = colorRow(R.string.readui_bg_color, BG_COLORS, 2);
        mFontRow = colorRow(R.string.readui_font_color, FONT_COLORS, 1);
        LinearLayout row = new LinearLayout(getContext());
        button(row, R.string.readui_custom_image, 3, getCustomSummary());
        Iterator<ThemeSummary> themes = ConfigMgr.getInstance().getThemes().values().iterator();
        // Restore carries the first theme in ConfigMgr's iteration order, or null when there is
        // none.
        button(row, R.string.readui_restore, 4, themes.hasNext() ? themes.next() : null);
        addButtom(row);
        // Runs after both rows exist, so the current colours are marked on first show.
        resetCurrentTheme();
    }

    private LinearLayout colorRow(int titleRes, int[] colors, final int type) {
        final LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setPadding(16, 16, 16, 16);
        row.addView(title);
        for (int color : colors) {
            View item = new View(getContext());
            item.setBackgroundColor(color);
            item.setTag(Integer.valueOf(color));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks within this swatch's own row only, before the listener is told. The
                    // user theme is fetched again on each click.
                    select(row, (Integer) v.getTag());
                    if (mListener != null) {
                        mListener.onItemClick(v, type, getCustomSummary());
                    }
                }
            });
            // Each swatch is 64 px high and takes an equal share of the row's width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 64, 1);
            lp.setMargins(8, 8, 8, 8);
            row.addView(item, lp);
        }
        addButtom(row);
        return row;
    }

    private void button(LinearLayout row, int textRes, final int id, final ThemeSummary summary) {
        // The summary was captured when build ran, so a later change to the themes is not seen by
        // this button.
        item(row, textRes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onViewClick(v, id, summary);
                }
            }
        });
    }
}
