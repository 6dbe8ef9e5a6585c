/*
 * onCreateView builds a column inside a FrameLayout. The content frame takes all the height left
 * above a 52 dp tab bar, which holds one equal-width text tab per MainTabConfig tab. onViewCreated
 * picks the first tab. selectTab hides the current child fragment, adds or shows the chosen one,
 * and updates the tab highlights. Every delegating method reads mCurrent, and with TAB_NONE they
 * return false or do nothing.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.List;

/**
 * The main page: one fragment per tab of MainTabConfig above the bottom tab bar. Tab fragments
 * are made when first chosen and kept; keys, back, messages and results go to the current one.
 */
public class MainTabFragment extends BaseFragment {
    private FrameLayout mContent;
    private LinearLayout mTabBar;
    /**
     * One slot per tab, filled by selectTab; an index here is also an index into
     * MainTabConfig.getTabs().
     */
    private BaseFragment[] mTabFragments = new BaseFragment[MainTabConfig.TAB_COUNT];
    /**
     * Index of the shown tab, or TAB_NONE before the first selection.
     */
    private int mCurrent = MainTabConfig.TAB_NONE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        mContent = new FrameLayout(getActivity());
        // A fixed id lets transactions add tab fragments into this frame through mContent.getId().
        mContent.setId(android.R.id.tabcontent);
        root.addView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mTabBar = new LinearLayout(getActivity());
        mTabBar.setBackgroundDrawable(ThemeUtil.getContentBackground());
        List<MainTabConfig.BookStoreBottomTab> tabs = MainTabConfig.getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getActivity());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabs.get(i).tabName);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the tab already shown asks its fragment to scroll to the top instead
                    // of reselecting it.
                    if (index == mCurrent) {
                        getCurrentFragment().onSmoothScrollToTop();
                    } else {
                        selectTab(index);
                    }
                }
            });
            mTabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        root.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(52)));
        // ActivityBase.addContentView lays the pages' overlays (edit bar, folder sheet) over this root.
        FrameLayout frame = new FrameLayout(getActivity());
        frame.addView(root);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps the tab that was shown before the view was rebuilt, otherwise the default.
        // mCurrent is then reset so selectTab does not return early on index == mCurrent.
        int tab = mCurrent == MainTabConfig.TAB_NONE ? MainTabConfig.TAB_DEFAULT : mCurrent;
        mCurrent = MainTabConfig.TAB_NONE;
        selectTab(tab);
    }

    public void selectTab(int index) {
        // A reselection, or an index outside the slots (negative ones included), does nothing.
        if (index == mCurrent || index < 0 || index >= mTabFragments.length) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (getCurrentFragment() != null) {
            transaction.hide(getCurrentFragment());
        }
        if (mTabFragments[index] == null) {
            // Created from the tab's type on the first visit and added, not replaced, so other
            // tabs keep their state while hidden.
            mTabFragments[index] = MainTabConfig.createFragment(MainTabConfig.getTabs().get(index).type);
            transaction.add(mContent.getId(), mTabFragments[index]);
        } else {
            transaction.show(mTabFragments[index]);
            // The tab shown again resumes, as an uncovered page does.
            if (mTabFragments[index].isResumed()) {
                mTabFragments[index].onResume();
            }
        }
        // commitAllowingStateLoss lets the switch happen even after state has been saved, though
        // the switch is then lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        mCurrent = index;
        // Also published in MainTabConfig.currentTab for code outside this fragment.
        MainTabConfig.currentTab = index;
        // Tab views are in the same order as getTabs. Only the chosen one is selected and given
        // its selected icon on top; the others get their normal icon.
        for (int i = 0; i < mTabBar.getChildCount(); i++) {
            MainTabConfig.BookStoreBottomTab tab = MainTabConfig.getTabs().get(i);
            TextView view = (TextView) mTabBar.getChildAt(i);
            view.setSelected(i == index);
            view.setCompoundDrawablesWithIntrinsicBounds(0, i == index ? tab.tabIconSelected : tab.tabIconNormal, 0, 0);
        }
    }

    public BaseFragment getCurrentFragment() {
        return mCurrent == MainTabConfig.TAB_NONE ? null : mTabFragments[mCurrent];
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns false when no tab is shown, so the caller handles the message itself; the key,
        // back and touch methods below follow the same rule.
        return getCurrentFragment() != null && getCurrentFragment().handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        return getCurrentFragment() != null && getCurrentFragment().onBackPress();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getCurrentFragment() != null && getCurrentFragment().dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getCurrentFragment() != null && getCurrentFragment().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return getCurrentFragment() != null && getCurrentFragment().onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return getCurrentFragment() != null && getCurrentFragment().dispatchTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs first, then only the shown tab receives the result; hidden tabs
        // do not.
        super.onActivityResult(requestCode, resultCode, data);
        if (getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
