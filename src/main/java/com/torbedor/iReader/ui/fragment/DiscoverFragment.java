/*
 * Shows the Discover tab: a themed header above a scrolling list of entries built from
 * DiscoverData. The presenter supplies data through renderData and receives taps through
 * onItemClick. Through getFocusKey and isFocusVisible it also decides whether each entry shows a
 * red point or right-hand text. The root view and its child references are built once and reused.
 * Theme changes redo only the backgrounds, and the resumed flag stops taps from reaching the
 * presenter outside the resumed state.
 */
package com.torbedor.iReader.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DiscoverPresenter;
import com.torbedor.iReader.ui.view.WaveDrawable;
import com.torbedor.iReader.ui.view.discover.DiscoverItemLineView;
import com.torbedor.iReader.ui.view.widget.ItemLineView;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import playentry.ToolbarHelper;

public class DiscoverFragment extends BaseFragment<DiscoverPresenter> implements OnThemeChangedListener, ItemLineView.OnItemListener {

    private PlayTrendsView playEntry;
    private ViewGroup contentContainer;
    private View rootView;
    private View titleView;
    private View scrollContent;
    private ScrollView scrollView;
    /**
     * True only between onResume and onPause; onClick ignores taps while it is false.
     */
    private boolean resumed;

    public DiscoverFragment() {
        setPresenter(new DiscoverPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so views are found, the play entry is
        // attached and the status bar padding is added only on the first call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_discover, container, false);
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
            titleView = rootView.findViewById(R.id.tv_discover);
            scrollContent = rootView.findViewById(R.id.scroll_content);
            playEntry = (PlayTrendsView) rootView.findViewById(R.id.audio_playentry_discover);
            ToolbarHelper.attach(playEntry);
            contentContainer = (ViewGroup) rootView.findViewById(R.id.content);
            if (((ActivityBase) getActivity()).isTransparentStatusBarAble()) {
                scrollView.setPadding(scrollView.getPaddingLeft(),
                        scrollView.getPaddingTop() + Util.getStatusBarHeight(),
                        scrollView.getPaddingRight(),
                        scrollView.getPaddingBottom());
            }
        }

        applyTheme();
        return rootView;
    }

    /**
     * Runs on every onCreateView and every theme change, so backgrounds follow the current theme
     * even when the cached root is reused. The header gets an animated WaveDrawable when the
     * theme's waveAnimate flag is true, and a static drawable otherwise.
     */
    private void applyTheme() {
        scrollContent.setBackgroundDrawable(ThemeUtil.getContentBackground());
        Drawable background = (ThemeManager.getInstance().getBoolean(R.bool.waveAnimate)) ?
                new WaveDrawable(ThemeManager.getInstance().getColor(R.color.theme_wave_color)) :
                ThemeManager.getInstance().getDrawable(R.drawable.scroll_header_background);
        // On API 19 and below, the header is moved to a software layer before the new background
        // is set.
        if (Build.VERSION.SDK_INT <= 19) {
            ViewCompat.setLayerType(titleView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
        titleView.setBackgroundDrawable(background);
    }

    @Override
    public void onThemeChanged(boolean isWindowTransitionFinish) {
        super.onThemeChanged(isWindowTransitionFinish);
        applyTheme();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a wave background is started on resume; a static header drawable is left as it is.
        if (titleView.getBackground() != null && titleView.getBackground() instanceof WaveDrawable) {
            ((WaveDrawable) titleView.getBackground()).startWave();
        }
        resumed = true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the single attach done in onCreateView, and runs before super.onDestroy.
        ToolbarHelper.detach(playEntry);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // A tap counts only while resumed, and only on an ItemLineView tagged with its
        // LineItemData the way addItemView tags it.
        if (resumed &&
                v instanceof ItemLineView &&
                v.getTag() != null && v.getTag() instanceof LineItemData) {
            // The row's state and right text are cleared before the presenter handles the click.
            resetItem((ItemLineView) v);
            mPresenter.onItemClick((LineItemData) v.getTag());
        }
    }

    @Override
    public void onItemCheckedChanged(View v, boolean isChecked) {

    }

    /**
     * Replaces every row, and each item gets its own divider after it, so three items give six
     * children with a divider last.
     */
    public void renderData(DiscoverData data) {
        contentContainer.removeAllViews();
        for (LineItemData item : data.items) {
            addItemView(item);
            addDivider();
        }
    }

    private void addItemView(LineItemData item) {
        DiscoverItemLineView view = new DiscoverItemLineView(getActivity());
        view.setTitle(item.title);
        // A non-empty icon string takes priority over resId and goes to setLeftIcon over a
        // transparent placeholder. With no icon string and a resId of 0, only the transparent
        // drawable is used.
        if (!TextUtils.isEmpty(item.icon)) {
            view.setIconDrawable(new ColorDrawable(Color.TRANSPARENT));
            view.setLeftIcon(item.icon);
        } else if (item.resId != 0) {
            view.setIconDrawable(getResources().getDrawable(item.resId));
        } else {
            view.setIconDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        view.setContentDescription("ceshiyixiaha");
        view.setArrowDrawable(getResources().getDrawable(R.drawable.arrow_next));
        view.setTag(item);
        view.setOnItemListener(this);
        // This call may change item.focus.visible, because applyFocusStyle stores the presenter's
        // result back into the style object.
        applyFocusStyle(view, item.focus, mPresenter.getFocusKey(item));
        // Each row is 60 dp tall with 20 dp of horizontal padding, and it is registered with the
        // theme system using the item selector background.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.dipToPixel2(getActivity(), 60));
        view.setPadding(Util.dipToPixel2(getActivity(), 20), 0, Util.dipToPixel2(getActivity(), 20), 0);
        addThemeView(view, "background", R.drawable.theme_item_bg_selector);
        addThemeView(view);
        contentContainer.addView(view, params);
    }

    private void addDivider() {
        View lineView = new View(getActivity());
        lineView.setBackgroundResource(R.drawable.drawable_common_divide_line);
        // The divider is 1 pixel high, not 1 dp, and is inset 15 dp on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = Util.dipToPixel2(getActivity(), 15);
        params.rightMargin = Util.dipToPixel2(getActivity(), 15);
        contentContainer.addView(lineView, params);
    }

    public void applyFocusStyle(DiscoverItemLineView view, LineItemData.FocusStyle focusStyle, String key) {
        // An empty key skips every update, leaving the red point, the right text and
        // focusStyle.visible as they were.
        if (!TextUtils.isEmpty(key)) {
            focusStyle.visible = mPresenter.isFocusVisible(key, focusStyle); // 判断点击之后focus是否消失
            // Hidden focus clears both marks whatever the style. Visible focus follows the style:
            // focus_style_4 with text "3" shows "3" and no red point, focus_style_3 shows only the
            // point, and any other style shows neither.
            if (!focusStyle.visible) {
                view.setNewRedPointVisibility(false);
                view.setRightText("");
            } else if ("focus_style_3".equals(focusStyle.style)) {
                view.setNewRedPointVisibility(true);
                view.setRightText("");
            } else if ("focus_style_4".equals(focusStyle.style)) {
                view.setNewRedPointVisibility(false);
                view.setRightText(focusStyle.text);
            } else {
                view.setNewRedPointVisibility(false);
                view.setRightText("");
            }
        }
    }

    private void resetItem(ItemLineView item) {
        item.resetState();
        item.setRightText("");
    }

    public void scrollToTop() {
        // Jumps to the top without animation. It needs onCreateView to have run, because
        // scrollView is set there.
        scrollView.scrollTo(0, 0);
    }

}
