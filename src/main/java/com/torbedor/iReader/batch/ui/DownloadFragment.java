/*
 * Hosts two list tabs of download items: the downloaded tab at index 0 and the downloading tab at
 * index 1, shown in a ViewPager under a sliding tab strip in the toolbar. A DownloadPresenter
 * drives the data and calls back into the show/update methods to fill each tab, while user actions
 * on the ManageView, DeleteView and downloading rows go back to that presenter. A manage mode
 * exists only on the downloaded tab: entering it slides each visible row right and animates in its
 * checkbox and the delete bar. Scrolling the pager or pressing back leaves that mode.
 * assembleToolbar must run before onViewCreated, which wires the strip to the pager.
 */
package com.torbedor.iReader.batch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import statistics.BookStatLogger;
import contract.DownloadView;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.batch.adapter.DownloadPagerAdapter;
import com.torbedor.iReader.batch.adapter.DownloadTab;
import com.torbedor.iReader.batch.adapter.DownloadedAdapter;
import com.torbedor.iReader.batch.adapter.DownloadingAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadPresenter;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.ManageView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the DownloadView for its presenter and as the item listener of the downloading adapter,
 * so pause and delete taps on a downloading row arrive in onItemPause and onItemDelete.
 */
public class DownloadFragment extends BaseFragment<DownloadPresenter> implements DownloadView {

    /**
     * These indexes are both the positions given to tabs.add in onViewCreated and the ViewPager
     * page numbers, so they must stay 0 and 1 in that order.
     */
    private static final int DOWNLOADED_TAB = 0;
    private static final int DOWNLOADING_TAB = 1;
    public static final String TAG = DownloadFragment.class.getSimpleName();

    /**
     * Created in assembleToolbar; onViewCreated and initListeners dereference it, so the toolbar
     * must be assembled first.
     */
    private SlidingTabStrip tabStrip;
    private ZYViewPager viewPager;
    /**
     * Pager position last reported by onPageScrolled or restored from the saved state.
     * updateDownloadingProgress and onBackPress read it, and onSaveInstanceState saves it.
     */
    private int currentPosition;

    /**
     * One listener is shared by the ManageViews of both tabs. Each callback acts on a fixed tab:
     * manage start, cancel, select-all and delete work on the downloaded tab, clear-all empties
     * the downloading adapter, and pause-all and delete go to the presenter.
     */
    private final ManageView.ManageActionListener manageListener = new ManageView.ManageActionListener() {
        @Override
        public void onManageStart() {
            showManageMode();
            // The stat is logged only when the presenter's book type equals 28; the same check
            // guards every BookStatLogger call in this class.
            if(28 == mPresenter.getBookType()){
                BookStatLogger.logManageClick();
            }
        }

        @Override
        public void onManageCancel() {
            // hideManageMode only animates and switches the adapter flag. The rebind and
            // select-all reset below then clear the checkmarks and the ManageView's all-selected
            // state.
            hideManageMode();

            ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).notifySelectChanged();
            tabs.get(DOWNLOADED_TAB).getManageView().resetSelectAllState();
        }

        @Override
        public void onSelectAll(boolean isChecked) {
            final RecyclerView recyclerView = tabs.get(DOWNLOADED_TAB).getRecyclerView();
            final DownloadedAdapter adapter = (DownloadedAdapter) recyclerView.getAdapter();
            // The adapter's checked state is updated first, so rows bound later match. The loop
            // below then sets the on-screen checkboxes directly to 1 or 0 so they change at once.
            adapter.setAllChecked(isChecked);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // Covers only attached rows from first to last visible; rows that are off screen get
            // their state when the delayed notifyDataSetChanged rebinds them.
            for (int i = first; i <= last; i++) {
                View view = layoutManager.findViewByPosition(i);
                if (view != null) {
                    ThreeStateCheckBox tscb = (ThreeStateCheckBox) view.findViewById(R.id.cb_download);
                    tscb.setCheckStatus(isChecked ? 1 : 0);
                }
            }

            // Delay the RecyclerView refresh.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 200L);

        }

        @Override
        public void onDeleteClick() {
            // The tap is ignored while Util.inQuickClick() returns true, so neither the stat nor
            // the presenter call happens then.
            if (!Util.inQuickClick()) {
                if(28 == mPresenter.getBookType()){
                    BookStatLogger.logDeleteClick();
                }
                mPresenter.handleDeleteClick();
            }
        }

        @Override
        public void onPauseAllClick() {
            if (!Util.inQuickClick()) {
                if(28 == mPresenter.getBookType()){
                    BookStatLogger.logPauseAllClick();
                }
                mPresenter.handlePauseAllClick();
            }
        }

        @Override
        public void onClearAllClick() {
            if(28 == mPresenter.getBookType()){
                BookStatLogger.logClearAllClick();
            }
            // The adapter is cleared only after the dialog answers: id 12 does nothing, id 11
            // empties the downloading adapter and then calls presenter.clearAll, and any other id
            // also does nothing. Unlike delete and pause-all, this tap is not filtered by
            // Util.inQuickClick.
            APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.warn_download_clear_all)
                    , R.array.alert_btn_clear, new IDefaultFooterListener() {

                @Override
                public void onEvent(int id, Object msg) {
                    if (id != 12) {
                        boolean isClear = (id == 11);
                        if (isClear) {
                            ((DownloadingAdapter) tabs.get(DOWNLOADING_TAB).getRecyclerView().getAdapter()).clearData();
                            mPresenter.clearAll();
                        }
                    }
                }
            }, null);
        }
    };

    /**
     * Filled in onViewCreated with exactly two DownloadTab entries. It stays null before that,
     * which the save and restore callbacks check for.
     */
    private List<DownloadTab> tabs;

    /**
     * The presenter is built with this fragment as its view and registered at construction, so
     * mPresenter is set before any lifecycle callback uses it.
     */
    public DownloadFragment() {
        DownloadPresenter<DownloadFragment> presenter = new DownloadPresenter<>(this);
        setPresenter(presenter);
    }

    @Override
    public void assembleToolbar() {
        // Builds the tab strip with theme colours, a transparent bottom border and dimension-based
        // heights and padding, then places it in the centre of the toolbar; the pager is attached
        // to it later in onViewCreated.
        tabStrip = new SlidingTabStrip(getActivity());
        tabStrip.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.sliding_tab_rip_indicator_color));
        tabStrip.setBottomBorderColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        tabStrip.setBottomBorderHeight(
                getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_bottom_border_height));
        tabStrip.setIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_indicator_height));
        tabStrip.setTabPaddingLeftRight(getResources().getDimensionPixelSize(R.dimen.sliding_tab_strip_text_padding));
        tabStrip.setThemeEnabled(true);
        tabStrip.onThemeChanged(true);
        mToolbar.setCenterView(tabStrip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both adapters get the presenter, so row actions and selection changes reach it; each
        // DownloadTab wraps its adapter with the RecyclerView, ManageView, DeleteView and empty
        // view that the rest of the class reaches through tabs.get(index).
        viewPager = (ZYViewPager) findViewById(R.id.view_pager);
        tabs = new ArrayList<>();
        DownloadedAdapter downloadedAdapter = new DownloadedAdapter<>(getActivity(), mPresenter);
        DownloadingAdapter downloadingAdapter = new DownloadingAdapter<>(mPresenter);
        // tabs.add(index, ...) on an empty list works only in this order, index 0 before index 1.
        tabs.add(DOWNLOADED_TAB, new DownloadTab(getActivity(), "已下载", downloadedAdapter));
        tabs.add(DOWNLOADING_TAB, new DownloadTab(getActivity(), "下载中", downloadingAdapter));
        downloadingAdapter.setItemListener(this);
        DownloadPagerAdapter pagerAdapter = new DownloadPagerAdapter(tabs, 1);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the page count (2) keeps both pages attached, so both RecyclerViews
        // exist for the save/restore loops and for progress updates while the other tab is shown.
        viewPager.setOffscreenPageLimit(tabs.size());
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTextSize(16);

        // Both delete bars start hidden with a zero count; the downloaded one appears only through
        // showManageMode.
        tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(0);
        tabs.get(DOWNLOADED_TAB).getDeleteView().setVisibility(View.GONE);
        tabs.get(DOWNLOADING_TAB).getDeleteView().setVisibility(View.GONE);

        // Listeners are attached before the pager is moved to page 1, which is DOWNLOADING_TAB, so
        // the downloading tab opens first.
        initListeners();

        //show downloading tab by default
        viewPager.setCurrentItem(1);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                DownloadTab tab = tabs.get(i);
                RecyclerView recyclerView = tab.getRecyclerView();

                // For each tab with attached rows, two values are stored under keys built from the
                // tab index, such as "RecyclerView0ScrollY" and "RecyclerView0lastPosition"; tabs
                // with no children store nothing.
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    // The gap between the list's bottom and its last child's bottom is stored. For
                    // example, a list bottom of 1000 and a last child bottom of 1040 give -40,
                    // which onViewStateRestored later passes to scrollBy.
                    int scrollY = recyclerView.getBottom() - recyclerView.getChildAt(recyclerView.getChildCount() - 1).
                            getBottom();
                    outState.putInt("RecyclerView" + String.valueOf(i) + "ScrollY", scrollY);

                    int last = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    outState.putInt("RecyclerView" + String.valueOf(i) + "lastPosition", last);
                }
            }
            // Saved only when tabs exist, so a state saved before onViewCreated has no "viewpager"
            // key and the restore keeps the current value.
            outState.putInt("viewpager", currentPosition);
        }
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Nothing is restored without tabs or without a saved bundle, for example on first
        // creation.
        if (tabs == null || tabs.isEmpty() || savedInstanceState == null) {
            return;
        }

        // The page is restored right away when the pager has an adapter, and notifyDataSetChanged
        // makes the pager refresh its pages.
        currentPosition = savedInstanceState.getInt("viewpager", currentPosition);
        if (viewPager.getAdapter() != null) {
            viewPager.setCurrentItem(currentPosition);
            viewPager.getAdapter().notifyDataSetChanged();
        }
        // The scroll is restored in two delayed passes: at 100 ms each visible list jumps to its
        // saved last visible position, and at 200 ms it shifts by the saved pixel offset. The
        // pixel shift must follow the jump because it is relative. A key that is missing reads as
        // 0, which means position 0 and no pixel shift.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabs != null) {
                    for (int i = 0; i < tabs.size(); i++) {
                        DownloadTab tab = tabs.get(i);

                        if (tab != null) {
                            RecyclerView recyclerView = tab.getRecyclerView();

                            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                                recyclerView.scrollToPosition(
                                        savedInstanceState.getInt("RecyclerView" + String.valueOf(i) + "lastPosition"));
                            }
                        }

                    }
                }
            }
        }, 100);

        // Runs after the 100 ms pass above, so scrollBy applies the saved offset to the list
        // position already restored. Lists that are not VISIBLE, such as an empty tab, are
        // skipped.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tabs != null) {
                    for (int i = 0; i < tabs.size(); i++) {
                        DownloadTab tab = tabs.get(i);

                        if (tab != null) {
                            RecyclerView recyclerView = tab.getRecyclerView();

                            if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
                                recyclerView.scrollBy(0,
                                        savedInstanceState.getInt("RecyclerView" + String.valueOf(i) + "ScrollY"));
                            }
                        }
                    }
                }
            }
        }, 200);

    }

    /**
     * Presenter hook for long deletes: shows a progress dialog with the delete message, or hides
     * it.
     */
    public void showProgress(boolean show) {
        if (show) {
            showProgressDialog(getString(R.string.message_delete_process), null, null);
        } else {
            hideProgressDialog();
        }
    }

    private void initListeners() {
        // This delegate listener is the only place currentPosition is updated during paging.
        tabStrip.setDelegatePageListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every scroll callback records the position, logs a stat, and leaves manage mode
                // at once without animation. Because the callback fires repeatedly during a drag,
                // the exit block runs only while isManageMode() is still true.
                currentPosition = position;
                if(28 == mPresenter.getBookType()){
                    BookStatLogger.logCartoonTabScroll(position);
                }else{
                    BookStatLogger.logBookTabScroll(position);
                }

                // leave manage mode when page scrolled
                if (tabs.get(DOWNLOADED_TAB).getManageView().isManageMode()) {
                    // Mirrors onBackPress: the ManageView, the adapter flag and the delete bar are
                    // all reset, and notifySelectChanged also rebinds the selection.
                    tabs.get(DOWNLOADED_TAB).getManageView().exitManageMode();
                    tabs.get(DOWNLOADED_TAB).getManageView().resetSelectAllState();
                    ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(false);
                    ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).notifySelectChanged();
                    tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(0);
                    tabs.get(DOWNLOADED_TAB).getDeleteView().setVisibility(View.GONE);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        tabStrip.setDelegateTabClickListener(new SlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tap on the current tab does nothing. Otherwise the pager scrolls smoothly when
                // the jump is at most 2 pages, which is always the case with two tabs.
                if (viewPager.getCurrentItem() == position) {
                    return;
                }
                boolean mSmoothScroll = Math.abs(viewPager.getCurrentItem() - position) <= 2;
                viewPager.setCurrentItem(position, mSmoothScroll);
            }
        });

        // Both ManageViews send their actions to the same manageListener.
        tabs.get(DOWNLOADED_TAB).getManageView().setActionListener(manageListener);
        tabs.get(DOWNLOADING_TAB).getManageView().setActionListener(manageListener);

        tabs.get(DOWNLOADED_TAB).getDeleteView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm tap collects the adapter's selected items and hands them to the
                // presenter for deletion; the list is refreshed later through showDownloadedItems
                // or showDownloadedEmpty.
                List<DownloadData> deletedItems = ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).getSelectedItems();
                mPresenter.deleteItems(deletedItems);
                if(28 == mPresenter.getBookType()){
                    BookStatLogger.logDeleteConfirmClick();
                }
            }
        });

    }

    /**
     * show the downloaded tab manage mode
     *
     */
    private void showManageMode() {
        // Returns early when the downloaded tab or its RecyclerView is missing, so nothing
        // animates and the delete bar stays as it was.
        if (tabs.get(DOWNLOADED_TAB) == null || tabs.get(DOWNLOADED_TAB).getRecyclerView() == null) {
            return;
        }

        // Only currently attached rows are animated; rows bound later pick up manage mode from the
        // adapter flag set below.
        LinearLayoutManager layoutManager = (LinearLayoutManager) tabs.get(DOWNLOADED_TAB).getRecyclerView().getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        View child;

        for (int i = first; i <= last; i++) {
            child = layoutManager.findViewByPosition(i);
            if (child == null) continue;
            final ThreeStateCheckBox tscb = (ThreeStateCheckBox) child.findViewById(R.id.cb_download);
            final LinearLayout content = (LinearLayout) child.findViewById(R.id.ll_download_content);
            tscb.setVisibility(View.VISIBLE);
            // Alpha is set to 0 before start so the checkbox does not flash at full opacity during
            // the 100 ms start delay.
            tscb.setAlpha(0);

            // The content shifts right by the download_manage_view_height dimension to make room
            // for the checkbox. hideManageMode uses the same value in reverse, so the two must
            // match.
            ObjectAnimator animatorContentX = ObjectAnimator.ofFloat(content, "translationX",
                    new float[]{0, getResources().getDimensionPixelSize(R.dimen.download_manage_view_height)});

            final ObjectAnimator animatorCheckboxX = ObjectAnimator.ofFloat(tscb, "scaleX", new float[]{0f, 1f});
            final ObjectAnimator animatorCheckboxY = ObjectAnimator.ofFloat(tscb, "scaleY", new float[]{0f, 1f});
            final ObjectAnimator animatorCheckboxAlpha = ObjectAnimator.ofFloat(tscb, "alpha", new float[]{0f, 1f});
            animatorCheckboxX.setStartDelay(100L);
            animatorCheckboxY.setStartDelay(100L);
            animatorCheckboxAlpha.setStartDelay(100L);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorContentX,animatorCheckboxX,animatorCheckboxY,animatorCheckboxAlpha);
            set.setDuration(200L);

            // The adapter flag is switched once, from the animation of the first visible row only;
            // it must be set on end or cancel so the adapter follows the mode either way.
            final int finalI = i;
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The presenter's animating flag is set true when a row's animation starts and
                    // false when it ends or is cancelled; the presenter can read it to hold back
                    // list updates meanwhile.
                    mPresenter.setAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (finalI == first) {
                        ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(true);
                    }
                    mPresenter.setAnimating(false);
                    tscb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (finalI == first) {
                        ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(true);
                    }
                    mPresenter.setAnimating(false);
                    tscb.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            set.start();
        }

        // show the delete view
        final DeleteView deleteView = tabs.get(DOWNLOADED_TAB).getDeleteView();
        // The bar is made visible before sliding up from its own height offset
        // (download_delete_view_height) to 0; end and cancel both leave it VISIBLE.
        deleteView.setVisibility(View.VISIBLE);
        ObjectAnimator anim = ObjectAnimator.ofFloat(deleteView, "translationY",
                new float[]{getResources().getDimensionPixelSize(R.dimen.download_delete_view_height), 0}).setDuration(
                200L);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    /**
     * show the downloaded tab normal mode
     *
     */
    private void hideManageMode() {
        // Reverses showManageMode for the visible rows: the checkboxes shrink and fade out while
        // the content slides back from the manage offset to 0.
        if (tabs.get(DOWNLOADED_TAB) == null || tabs.get(DOWNLOADED_TAB).getRecyclerView() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) tabs.get(DOWNLOADED_TAB).getRecyclerView().getLayoutManager();
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        View child;

        // Rows with no attached view are skipped; the delayed adapter update in onManageCancel
        // rebinds everything afterwards.
        for (int i = first; i <= last; i++) {
            child = layoutManager.findViewByPosition(i);
            if(null == child){
                continue;
            }
            final ThreeStateCheckBox tscb = (ThreeStateCheckBox) child.findViewById(R.id.cb_download);
            final LinearLayout content = (LinearLayout) child.findViewById(R.id.ll_download_content);

            ObjectAnimator animatorCheckboxX = ObjectAnimator.ofFloat(tscb, "scaleX", 1f, 0f);
            ObjectAnimator animatorCheckboxY = ObjectAnimator.ofFloat(tscb, "scaleY", 1f, 0f);
            ObjectAnimator animatorCheckboxAlpha = ObjectAnimator.ofFloat(tscb, "alpha", 1f, 0f);
            ObjectAnimator animatorContentX = ObjectAnimator.ofFloat(content, "translationX",
                    new float[]{getResources().getDimensionPixelSize(R.dimen.download_manage_view_height), 0});

            AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorCheckboxX, animatorCheckboxY, animatorCheckboxAlpha, animatorContentX);
            set.setDuration(200L);
            final int finalI = i;
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    mPresenter.setAnimating(true);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // As in showManageMode, only the first visible row's animation clears the
                    // adapter's manage flag, on end or cancel.
                    if (finalI == first) {
                        ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(false);
                    }
                    mPresenter.setAnimating(false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    if (finalI == first) {
                        ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(false);
                    }
                    mPresenter.setAnimating(false);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            set.start();
        }

        // hide the delete view
        final DeleteView deleteView = tabs.get(DOWNLOADED_TAB).getDeleteView();
        // The delete bar slides down by its height and is set to GONE only when the slide ends or
        // is cancelled, so it stays drawn while it moves.
        ObjectAnimator anim = ObjectAnimator.ofFloat(deleteView, "translationY", new float[]{0, getResources()
                .getDimensionPixelSize(R.dimen.download_delete_view_height)}).setDuration(200L);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                deleteView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                deleteView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    public void showDownloadedItems(List<? extends DownloadData> downloadedDatas, String storageSpace) {
        // With a non-empty list, the rows and manage bar are shown and the adapter data is
        // replaced, keeping the ManageView's all-selected state. An empty list shows the empty
        // view and hides the delete bar.
        if (!downloadedDatas.isEmpty()) {
            tabs.get(DOWNLOADED_TAB).getRecyclerView().setVisibility(View.VISIBLE);
            tabs.get(DOWNLOADED_TAB).getManageView().setVisibility(View.VISIBLE);
            tabs.get(DOWNLOADED_TAB).getEmptyView().setVisibility(View.GONE);

            // While in manage mode with everything selected, the count is first set to the new
            // list size. The setDeleteCount after setData then replaces it with the adapter's own
            // selected count, which is the value left shown.
            if (tabs.get(DOWNLOADED_TAB).getDeleteView().getVisibility() == View.VISIBLE && tabs.get(DOWNLOADED_TAB).getManageView().isAllSelected()) {
                tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(downloadedDatas.size());
            }
            DownloadedAdapter downloadedAdapter = (DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter();
            downloadedAdapter.setData(downloadedDatas, tabs.get(DOWNLOADED_TAB).getManageView().isAllSelected());
            downloadedAdapter.notifyDataSetChanged();

            tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(downloadedAdapter.getSelectedCount());

            downloadedAdapter.notifySelectChanged();
            // The manage bar gets the item count, the storage text and the book type.
            tabs.get(DOWNLOADED_TAB).getManageView().setBookCountAndStorageSpace(downloadedDatas.size(), storageSpace,mPresenter.getBookType());
        } else {
            tabs.get(DOWNLOADED_TAB).getRecyclerView().setVisibility(View.GONE);
            tabs.get(DOWNLOADED_TAB).getManageView().setVisibility(View.GONE);
            tabs.get(DOWNLOADED_TAB).getEmptyView().setVisibility(View.VISIBLE);

            tabs.get(DOWNLOADED_TAB).getDeleteView().setVisibility(View.GONE);
        }
    }

    /**
     * Only shows or hides views and passes data on. The item listener is set again each time, so
     * row callbacks keep reaching this fragment.
     */
    public void showDownloadingItems(List<? extends DownloadData> downloadingDatas) {
        if (!downloadingDatas.isEmpty()) {
            tabs.get(DOWNLOADING_TAB).getRecyclerView().setVisibility(View.VISIBLE);
            tabs.get(DOWNLOADING_TAB).getManageView().setVisibility(View.VISIBLE);
            tabs.get(DOWNLOADING_TAB).getEmptyView().setVisibility(View.GONE);

            DownloadingAdapter downloadingAdapter = (DownloadingAdapter) tabs.get(DOWNLOADING_TAB).getRecyclerView().getAdapter();
            downloadingAdapter.setItemListener(this);
            downloadingAdapter.setData(downloadingDatas);
        } else {
            tabs.get(DOWNLOADING_TAB).getRecyclerView().setVisibility(View.GONE);
            tabs.get(DOWNLOADING_TAB).getManageView().setVisibility(View.GONE);
            tabs.get(DOWNLOADING_TAB).getEmptyView().setVisibility(View.VISIBLE);
        }

    }

    public void updateDownloadingProgress(String bookId, int chapterId, int status, int progress) {
        // Progress with status 1 is dropped unless currentPosition is 1; any other status always
        // passes. The update also needs the downloading list to be VISIBLE, so an empty tab
        // ignores progress.
        if (currentPosition == 1 || 1 != status) {
            if (tabs.get(DOWNLOADING_TAB).getRecyclerView().getVisibility() == View.VISIBLE) {
                DownloadingAdapter adapter = (DownloadingAdapter) tabs.get(DOWNLOADING_TAB).getRecyclerView().getAdapter();
                adapter.updateProgress(bookId, chapterId, status, progress);
            }
        }
    }

    /**
     * Sets the ManageView's start/pause state; any exception, such as a NullPointerException when
     * tabs is still null, is logged under TAG and not rethrown.
     */
    public void updatePauseOrStartButton(boolean isPause) {
        try {
            tabs.get(DOWNLOADING_TAB).getManageView().setStartState(isPause);
        } catch (Exception e) {
            LOG.E(TAG, "updatePauseOrStartButton " + e.getMessage());
        }
    }

    @Override
    public void onItemPause(DownloadData downloadingData) {
        mPresenter.pauseItem(downloadingData);
    }

    /**
     * The row is removed from the adapter first so it disappears at once, then the presenter
     * deletes it.
     */
    @Override
    public void onItemDelete(DownloadData downloadingData) {
        ((DownloadingAdapter) tabs.get(DOWNLOADING_TAB).getRecyclerView().getAdapter()).removeItem(downloadingData);
        mPresenter.deleteItem(downloadingData);
    }

    /**
     * Also resets the downloading delete bar and sets the empty text: the
     * downloading_cartoon_empty string when the book type is 28, otherwise downloading_empty.
     */
    public void showDownloadingEmpty() {
        tabs.get(DOWNLOADING_TAB).getRecyclerView().setVisibility(View.GONE);
        tabs.get(DOWNLOADING_TAB).getManageView().setVisibility(View.GONE);

        tabs.get(DOWNLOADING_TAB).getDeleteView().setDeleteCount(0);
        tabs.get(DOWNLOADING_TAB).getDeleteView().setVisibility(View.GONE);
        tabs.get(DOWNLOADING_TAB).getEmptyView().setVisibility(View.VISIBLE);
        tabs.get(DOWNLOADING_TAB).getEmptyView().setText(28 ==mPresenter.getBookType() ?  getString(R.string.downloading_cartoon_empty) :getString(R.string.downloading_empty));
    }

    /**
     * Same reset for the downloaded tab, choosing between downloaded_cartoon_empty and
     * downloaded_empty.
     */
    public void showDownloadedEmpty() {
        tabs.get(DOWNLOADED_TAB).getRecyclerView().setVisibility(View.GONE);
        tabs.get(DOWNLOADED_TAB).getManageView().setVisibility(View.GONE);

        tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(0);
        tabs.get(DOWNLOADED_TAB).getDeleteView().setVisibility(View.GONE);
        tabs.get(DOWNLOADED_TAB).getEmptyView().setVisibility(View.VISIBLE);
        tabs.get(DOWNLOADED_TAB).getEmptyView().setText(28 ==mPresenter.getBookType() ? getString(R.string.downloaded_cartoon_empty) :getString(R.string.downloaded_empty));
    }

    /**
     * Valid only after onViewCreated; before that tabs is null.
     */
    public DownloadTab getDownloadingTab() {
        return tabs.get(DOWNLOADING_TAB);
    }

    public void setAllSelected(boolean isAllSelected) {
        tabs.get(DOWNLOADED_TAB).getManageView().setAllSelected(isAllSelected);
    }

    public void setSelectCount(int count) {
        // Negative counts are ignored and the displayed count stays as it was.
        if(count >= 0){
            tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(count);
        }
    }



    @Override
    public boolean onBackPress() {
        boolean result;
        // Back leaves manage mode only when currentPosition is the downloaded tab. The reset has
        // no animation and no notifySelectChanged, unlike the page-scroll exit, and returns true
        // to consume the press.
        if (currentPosition == DOWNLOADED_TAB && tabs.get(DOWNLOADED_TAB).getManageView().isManageMode()) {
            tabs.get(DOWNLOADED_TAB).getManageView().exitManageMode();
            tabs.get(DOWNLOADED_TAB).getManageView().resetSelectAllState();
            ((DownloadedAdapter) tabs.get(DOWNLOADED_TAB).getRecyclerView().getAdapter()).setManageMode(false);
            tabs.get(DOWNLOADED_TAB).getDeleteView().setDeleteCount(0);
            tabs.get(DOWNLOADED_TAB).getDeleteView().setVisibility(View.GONE);
            result = true;
        } else {
            // In every other case the decision is left to BaseFragment.
            result = super.onBackPress();
        }
        return result;
    }
}
