/*
 * Builds a two-tab panel. The font tab holds size buttons, a sideways row of fonts, rows for
 * themes and styles, and a row of switches; the page tab's content comes from the WindowReadType
 * this window owns. build reads the font size, the listener, the summary maps and the user's picks
 * once, so they must be set before it runs; the font listener is called without a null check, so
 * it must be set. Picks made elsewhere show up through changeThemeSelected and
 * changeStyleSelected, which look up the map key by identity and mark the chip whose tag matches.
 * The last tab shown is kept in a static field, so the panel reopens on it.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.FontManager;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.ThemeSummary;
import com.torbedor.iReader.ui.extension.view.listener.StyleItemListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Font panel of the reader: font size, the fonts FontManager lists, themes (type 1) and styles
 * (type 2), simplified or traditional text, vertical layout; its second tab is the page turn panel.
 */
public class WindowReadFont extends WindowBase {
    /** Tab shown last: 0 font, 1 page turn. */
    public static int gLastItemIndex;
    /**
     * changeSize keeps the font size between these two bounds, inclusive.
     */
    private static final int MIN_SIZE = 12;
    private static final int MAX_SIZE = 60;
    private final ReadBook mBook;
    private final int mPageMode;
    private boolean mTraditional;
    private int mFontSize;
    private ListenerFont mListener;
    private StyleItemListener mStyleListener;
    private LinkedHashMap<String, ThemeSummary> mThemes;
    private LinkedHashMap<String, ThemeSummary> mStyles;
    private LinkedHashMap<String, ThemeSummary> mLayouts;
    private String mTheme;
    private String mStyle;
    private LinearLayout mThemeRow;
    private LinearLayout mStyleRow;
    private TextView mSizeText;
    private final WindowReadType mReadType;

    public WindowReadFont(Activity activity, ReadBook book, int languageMode, int pageMode) {
        super(activity);
        mBook = book;
        mPageMode = pageMode;
        // Any language mode other than 0 counts as traditional.
        mTraditional = languageMode != 0;
        mReadType = new WindowReadType(activity);
    }

    public void setListener(int fontSize, ListenerFont listener) {
        mFontSize = fontSize;
        mListener = listener;
    }

    public void setUserSet(String theme, String layout, String style) {
        mTheme = theme;
        mStyle = style;
    }

    public void setSummaryMap(LinkedHashMap<String, ThemeSummary> themes, LinkedHashMap<String, ThemeSummary> styles,
            LinkedHashMap<String, ThemeSummary> layouts) {
        mThemes = themes;
        mStyles = styles;
        mLayouts = layouts;
    }

    public void setListenerStyleItem(StyleItemListener listener) {
        mStyleListener = listener;
    }

    public WindowReadType getWindowReadType() {
        return mReadType;
    }

    /** The layout that goes with a style: "style_2" goes with "layout_2", "user" with "user". */
    public ThemeSummary getStyle2Layout(String styleName) {
        // Every "style" in the name is replaced, so "style_2" looks up "layout_2". When no key
        // matches, it falls back to the first layout; the map must not be empty, or next() throws
        // NoSuchElementException.
        ThemeSummary layout = mLayouts.get(styleName.replace("style", "layout"));
        return layout != null ? layout : mLayouts.values().iterator().next();
    }

    public void changeThemeSelected(ThemeSummary summary) {
        // The summary must be the very object held in the map. Any other object gives a null key,
        // and select then clears every chip.
        mTheme = keyOf(mThemes, summary);
        select(mThemeRow, mTheme);
    }

    public void changeStyleSelected(ThemeSummary summary) {
        mStyle = keyOf(mStyles, summary);
        select(mStyleRow, mStyle);
    }

    private static String keyOf(LinkedHashMap<String, ThemeSummary> map, ThemeSummary summary) {
        for (Map.Entry<String, ThemeSummary> e : map.entrySet()) {
            // Compares by reference, not equals, so an equal copy is not found.
            if (e.getValue() == summary) {
                return e.getKey();
            }
        }
        return null;
    }

    private static void select(LinearLayout row, String key) {
        for (int i = 0; row != null && i < row.getChildCount(); i++) {
            // Each child must carry a tag, as chip sets; a null key leaves every child unselected.
            row.getChildAt(i).setSelected(row.getChildAt(i).getTag().equals(key));
        }
    }

    @Override
    public void build(int flags) {
        super.build(flags);
        enableAnimation();
        final LinearLayout fontPanel = new LinearLayout(getContext());
        fontPanel.setOrientation(LinearLayout.VERTICAL);
        final LinearLayout pagePanel = new LinearLayout(getContext());
        pagePanel.setOrientation(LinearLayout.VERTICAL);
        // The page tab's content goes into pagePanel here, before the tab logic shows or hides
        // that panel.
        mReadType.addContent(pagePanel);

        LinearLayout tabs = new LinearLayout(getContext());
        final TextView fontTab = text(tabs, getContext().getString(R.string.readui_tab_font));
        final TextView pageTab = text(tabs, getContext().getString(R.string.readui_tab_page));
        OnClickListener tabClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than the page tab counts as the font tab.
                gLastItemIndex = v == pageTab ? 1 : 0;
                fontPanel.setVisibility(gLastItemIndex == 0 ? VISIBLE : GONE);
                pagePanel.setVisibility(gLastItemIndex == 1 ? VISIBLE : GONE);
                fontTab.setSelected(gLastItemIndex == 0);
                pageTab.setSelected(gLastItemIndex == 1);
            }
        };
        fontTab.setOnClickListener(tabClick);
        pageTab.setOnClickListener(tabClick);

        LinearLayout sizeRow = new LinearLayout(getContext());
        text(sizeRow, getContext().getString(R.string.readui_font_smaller)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by 2; for example, 13 minus 2 gives 11, which changeSize clamps to 12.
                changeSize(-2);
            }
        });
        // Shows the size given to setListener, so setListener must be called before build.
        mSizeText = text(sizeRow, String.valueOf(mFontSize));
        text(sizeRow, getContext().getString(R.string.readui_font_bigger)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSize(2);
            }
        });
        text(sizeRow, getContext().getString(R.string.readui_more_fonts)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.tryLoadFont();
            }
        });
        fontPanel.addView(sizeRow);

        final LinearLayout fontRow = scrollRow(fontPanel);
        for (final String name : FontManager.getInstance().listFontNames()) {
            // Only the font equal to the read config's font family at build time starts selected.
            chip(fontRow, name, name, name.equals(ConfigMgr.getInstance().getReadConfig().mFontFamily))
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chip is marked before the listener is told, whatever the
                            // listener then does.
                            select(fontRow, name);
                            mListener.onChangeFont(name);
                        }
                    });
        }

        // Both maps are walked directly, so setSummaryMap must come before build.
        mThemeRow = summaryRow(fontPanel, mThemes, mTheme, 1);
        mStyleRow = summaryRow(fontPanel, mStyles, mStyle, 2);

        LinearLayout switchRow = new LinearLayout(getContext());
        final TextView trad = text(switchRow, getContext().getString(R.string.readui_traditional));
        trad.setSelected(mTraditional);
        trad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch flips only when the listener returns true.
                if (mListener.changeLanguage(!mTraditional)) {
                    mTraditional = !mTraditional;
                    trad.setSelected(mTraditional);
                }
            }
        });
        // The vertical layout switch is offered only in page mode 0.
        if (mPageMode == 0) {
            final TextView vertical = text(switchRow, getContext().getString(R.string.readui_vertical));
            vertical.setSelected(mBook != null && mBook.isVerticalLayout());
            vertical.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener.changeHVLayout(!v.isSelected())) {
                        v.setSelected(!v.isSelected());
                    }
                }
            });
        }
        text(switchRow, getContext().getString(R.string.op_go_to_settings)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.gotoSettings();
            }
        });
        fontPanel.addView(switchRow);

        addButtom(tabs);
        addButtom(fontPanel);
        addButtom(pagePanel);
        // Replays the saved tab, so panel visibility and tab selection agree before the panel
        // first shows.
        tabClick.onClick(gLastItemIndex == 1 ? pageTab : fontTab);
    }

    private void changeSize(int step) {
        // Clamped to the range; at a bound the size does not change, and nothing is reported.
        int size = Math.max(MIN_SIZE, Math.min(MAX_SIZE, mFontSize + step));
        if (size != mFontSize) {
            mFontSize = size;
            mSizeText.setText(String.valueOf(size));
            mListener.onChangeFontSize(size);
        }
    }

    private LinearLayout summaryRow(LinearLayout parent, final LinkedHashMap<String, ThemeSummary> map, String selected,
            final int type) {
        LinearLayout row = scrollRow(parent);
        for (final Map.Entry<String, ThemeSummary> e : map.entrySet()) {
            // A key that names a string resource shows that text, otherwise the raw key;
            // getIdentifier returns 0 when there is no such resource.
            int name = getResources().getIdentifier(e.getKey(), "string", getContext().getPackageName());
            TextView item = chip(row, name != 0 ? getContext().getString(name) : e.getKey(), e.getKey(),
                    e.getKey().equals(selected));
            // Only themes, type 1, preview their colours; a null summary keeps the chip's default
            // colours.
            if (e.getValue() != null && type == 1) {
                item.setBackgroundColor(e.getValue().bgColor);
                item.setTextColor(e.getValue().fontColor);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStyleListener != null) {
                        // The chip's selection is not changed here; changeThemeSelected or
                        // changeStyleSelected does that.
                        mStyleListener.onStyleItemClick(e.getValue(), type);
                    }
                }
            });
        }
        return row;
    }

    /** A row of items that scrolls sideways. */
    private LinearLayout scrollRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(getContext());
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        // Inside a HorizontalScrollView the row keeps its natural width, so many items scroll
        // instead of squeezing together.
        scroll.addView(row);
        parent.addView(scroll);
        return row;
    }

    private TextView chip(LinearLayout row, String text, String key, boolean selected) {
        TextView item = text(row, text);
        // Replaces the weighted params that text sets, so chips take their own width in the scroll
        // row.
        item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        item.setTag(key);
        item.setTextColor(getResources().getColorStateList(R.color.read_chip_text_selector));
        item.setSelected(selected);
        return item;
    }

    private TextView text(LinearLayout row, String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(getResources().getColor(R.color.color_common_text_primary));
        view.setGravity(Gravity.CENTER);
        view.setPadding(16, 24, 16, 24);
        // Zero width with weight 1 splits the row equally among the views added through this
        // method.
        row.addView(view, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return view;
    }
}
