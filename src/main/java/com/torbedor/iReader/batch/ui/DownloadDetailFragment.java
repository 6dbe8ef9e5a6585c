/*
 * Shows the downloaded items of one book in a RecyclerView and lets the user enter a manage mode
 * to select and delete them. The DownloadDetailPresenter, created in the constructor, supplies the
 * title, book id, book type and data, and calls back into setData, setSelectCount, setAllSelected,
 * confirmDelete and showEmptyState. ManageView's action listener drives enterManageMode and
 * exitManageMode. These animate only the rows currently on screen and switch the adapter's mode
 * once an animation ends, and the presenter's animating flag is held true while each row animates.
 * On handler message 201 the fragment starts a CartoonDownloadTask behind a progress dialog, and
 * on 202 it closes the dialog and reloads the data.
 */
package com.torbedor.iReader.batch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.batch.adapter.DownloadDetailAdapter;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.presenter.DownloadDetailPresenter;
import com.torbedor.iReader.batch.ui.view.DeleteView;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.ManageView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonDownloadTask;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.List;

import statistics.BookStatLogger;

/**
 * @Description :  下载专辑详情的Fragment
 */
public class DownloadDetailFragment extends BaseFragment<DownloadDetailPresenter> {
    public final static String TAG = DownloadDetailFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ManageView manageView;
    private DownloadDetailAdapter adapter;
    private DeleteView deleteView;
    private EmptyView emptyView;

    /**
     * Kept in a field so the progress dialog's cancel callback can reach the task started for
     * message 201; each 201 replaces it with a new task.
     */
    private CartoonDownloadTask cartoonTask;

    public DownloadDetailFragment() {
        super();
        // The presenter is bound at construction, before any lifecycle callback, because
        // assembleToolbar and onViewCreated both read mPresenter.
        DownloadDetailPresenter presenter = new DownloadDetailPresenter(this);
        setPresenter(presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_download_detail, container, false);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mPresenter.getTitle());
        // Right padding grows by 50 dp, converted to pixels by Util.dipToPixel, on top of the
        // padding the toolbar already has; the other three sides keep their values.
        mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop(),
                mToolbar.getPaddingRight() + Util.dipToPixel(getActivity(), 50), mToolbar.getPaddingBottom());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_album_detail);
        manageView = (ManageView) view.findViewById(R.id.manage_view_album_detail);
        deleteView = (DeleteView) view.findViewById(R.id.delete_view);
        emptyView = (EmptyView) findViewById(R.id.download_detail_empty_view);

        adapter = new DownloadDetailAdapter(getActivity(), mPresenter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        manageView.setIsManageType(true);
        manageView.setActionListener(new ManageView.ManageActionListener() {
            @Override
            public void onStartClick() {
            }

            @Override
            public void onDownloadClick() {
            }

            @Override
            public void onLinkSettingClick() {
            }

            @Override
            public void onEditClick() {
                // 编辑
                enterManageMode();
                // 统计
                if (28 == mPresenter.getBookType()) {
                    BookStatLogger.logEdit(mPresenter.getBookId());
                }

            }

            @Override
            public void onDoneClick() {
                // 完成
                exitManageMode();
            }

            @Override
            public void onSelectAllChanged(boolean isAllSelected) {
                // The adapter's selection changes first. The visible checkboxes are then set
                // directly to state 1 when selecting all, or 0 otherwise, so they change at once
                // instead of waiting for the rebind below.
                adapter.setAllSelected(isAllSelected);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int start = llm.findFirstVisibleItemPosition();
                int end = llm.findLastVisibleItemPosition();
                for (int i = start; i <= end; i++) {
                    View child = llm.findViewByPosition(i);
                    if (child != null) {
                        ThreeStateCheckBox cb = (ThreeStateCheckBox) child.findViewById(R.id.cb_download);
                        cb.setCheckStatus(isAllSelected ? 1 : 0);
                    }
                }

                // 延迟200ms后刷新列表
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        });

        // The delete bar starts hidden; enterManageMode is what shows it.
        deleteView.setVisibility(View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is captured before the dialog opens, so a confirmed deletion acts
                // on the items selected at click time; with nothing selected the click does
                // nothing.
                final List<DownloadData> toDeleteList = adapter.getSelectedItems();
                if (!toDeleteList.isEmpty()) {
                    // 统计
                    if (28 == mPresenter.getBookType()) {
                        BookStatLogger.logDelete(mPresenter.getBookId());
                    }
                    APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int eventType, Object param) {
                            // Event 11 deletes the captured items through the presenter; 12 and
                            // any other event leave them in place.
                            switch (eventType) {
                                case 11:
                                    mPresenter.deleteItems(toDeleteList);
                                    break;
                                case 12:
                                    break;
                            }
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * 进入编辑模式下的动画执行
     */
    private void enterManageMode() {
        // Only rows whose views are found in the visible range are animated here; rows outside it
        // are not touched.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int start = llm.findFirstVisibleItemPosition();
        int end = llm.findLastVisibleItemPosition();
        for (int i = start; i <= end; i++) {
            View child = llm.findViewByPosition(i);
            if (child != null) {
                final ThreeStateCheckBox cb = (ThreeStateCheckBox) child.findViewById(R.id.cb_download);
                final LinearLayout llDownloadContent = (LinearLayout) child.findViewById(R.id.ll_download_content);

                cb.setVisibility(View.VISIBLE);
                // The checkbox is made visible at alpha 0 so it is laid out but unseen until its
                // fade-in, which starts 100 ms after the content slide begins.
                cb.setAlpha(0);

                // The row content slides right by the download_manage_view_height dimension, in
                // pixels, making room for the checkbox.
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(llDownloadContent, "translationX", 0, getResources().getDimensionPixelSize(R.dimen.download_manage_view_height));
                ObjectAnimator oa2 = ObjectAnimator.ofFloat(cb, "scaleX", 0, 1);
                ObjectAnimator oa3 = ObjectAnimator.ofFloat(cb, "scaleY", 0, 1);
                ObjectAnimator oa4 = ObjectAnimator.ofFloat(cb, "alpha", 0, 1);
                oa2.setStartDelay(100);
                oa3.setStartDelay(100);
                oa4.setStartDelay(100);

                AnimatorSet as = new AnimatorSet();
                as.playTogether(oa1, oa2, oa3, oa4);
                // The set's 200 ms duration applies to each child, so the checkbox animations,
                // delayed by 100 ms, end at 300 ms while the slide ends at 200 ms.
                as.setDuration(200);
                final int finalI = i;
                as.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Each row's set raises the presenter's animating flag when it starts and
                        // lowers it when it ends.
                        mPresenter.setAnimating(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the set for the first visible row switches the adapter to manage
                        // mode and resets the delete count to 0, so this runs once per entry
                        // rather than once per row.
                        if (finalI == start) {
                            adapter.setManageMode(true);
                            deleteView.setDeleteCount(0);
                        }
                        cb.setVisibility(View.VISIBLE);
                        mPresenter.setAnimating(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        cb.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                as.start();
            }
        }

        deleteView.setVisibility(View.VISIBLE);
        // The delete bar is made visible first, then slides up from 53 dp below its resting place
        // to 0 over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(deleteView, "translationY", Util.dipToPixel(IreaderApplication.getInstance(), 53), 0).setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                deleteView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 退出编辑模式下的动画执行
     */
    private void exitManageMode() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int start = llm.findFirstVisibleItemPosition();
        int end = llm.findLastVisibleItemPosition();
        for (int i = start; i <= end; i++) {
            View child = llm.findViewByPosition(i);
            if (child != null) {
                final ThreeStateCheckBox cb = (ThreeStateCheckBox) child.findViewById(R.id.cb_download);
                final LinearLayout llDownloadContent = (LinearLayout) child.findViewById(R.id.ll_download_content);

                // Mirrors enterManageMode: the checkbox shrinks and fades out while the content
                // slides back to 0, all over 200 ms with no start delay.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(cb, "scaleX", 1, 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(cb, "scaleY", 1, 0);
                ObjectAnimator animator3 = ObjectAnimator.ofFloat(cb, "alpha", 1, 0);
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(llDownloadContent, "translationX", getResources().getDimensionPixelSize(R.dimen.download_manage_view_height), 0);

                AnimatorSet as = new AnimatorSet();
                as.playTogether(animator1, animator2, animator3, animator4);

                as.setDuration(200);
                final int finalI = i;
                as.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mPresenter.setAnimating(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // As on entry, only the first visible row's set leaves manage mode,
                        // recomputes the selection state and refreshes the manage bar.
                        if (finalI == start) {
                            adapter.setManageMode(false);
                            adapter.updateSelectionState();
                            manageView.refreshView();
                        }
                        mPresenter.setAnimating(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                as.start();
            }
        }

        // The delete bar slides down by 53 dp and is set GONE only when that slide ends; a
        // cancelled slide leaves it visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(deleteView, "translationY", 0, Util.dipToPixel(IreaderApplication.getInstance(), 53));
        animator.setDuration(200).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                deleteView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setData(List<? extends DownloadData> data, int chapterCount, String storageSpace) {
        // Returns without effect until onViewCreated has bound the views, so data that arrives
        // earlier is dropped.
        if (deleteView == null || manageView == null) return;
        if (deleteView.getVisibility() == View.VISIBLE && manageView.isAllSelected()) {
            deleteView.setDeleteCount(data.size());
        }
        // The select-all state is passed along with the new data so its rows can take that state.
        // The delete count shown afterwards is whatever the adapter reports once it holds this
        // data.
        adapter.setData(data, manageView.isAllSelected());
        adapter.notifyDataSetChanged();
        // 目前是从adapter中取已选择的个数
        deleteView.setDeleteCount(adapter.getSelectedCount());
        adapter.updateSelectionState();
        // chapterCount and storageSpace go straight to the manage bar together with the book type.
        manageView.setChapterCountAndStorageSpace(chapterCount, storageSpace, mPresenter.getBookType());
    }

    public void onError(Exception e) {

    }

    public void setAllSelected(boolean isAllSelected) {
        manageView.setAllSelected(isAllSelected);
    }

    public void setSelectCount(int count) {
        // Negative counts are ignored, leaving the shown count as it was.
        if (count >= 0)
            deleteView.setDeleteCount(count);
    }

    public void confirmDelete(final DownloadData item) {
        // Same dialog as the multi-item delete, but event 11 removes only this one item.
        APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {
            @Override
            public void onEvent(int eventType, Object param) {
                switch (eventType) {
                    case 11:
                        mPresenter.deleteItem(item);
                        break;
                    case 12:
                        break;
                }
            }
        }, null);

    }

    public void showEmptyState() {
        // Every list control is hidden and the empty view shown before finish() is called.
        deleteView.setVisibility(View.GONE);
        manageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        finish();

    }

    public void showDeleteProgress(boolean isShow) {
        if (isShow) {
            showProgressDialog(getString(R.string.message_delete_process), null, null);
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // For 201 the delete progress dialog gives way to a cancelable one whose cancel stops
            // the current cartoonTask. msg.obj must be an ArrayList, which becomes the task's
            // input together with the book id.
            case 201:
                showDeleteProgress(false);
                APP.showProgressDialog(getString(R.string.dealing_tip), new APP.CancelListener() {
                    @Override
                    public void onCancel(Object param) {
                        if (cartoonTask != null) {
                            cartoonTask.cancel();
                        }
                    }
                }, null);

                cartoonTask = new CartoonDownloadTask(mPresenter.getBookId(), (ArrayList) msg.obj);
                cartoonTask.start();
                break;
            // For 202 the progress dialog closes and the presenter reloads the data.
            case 202:
                hideProgressDialog();
                mPresenter.refreshData();
                break;
            default:
                handled = false;

        }

        // Short-circuit evaluation means the base class sees only messages not matched above.
        return handled || super.handleMessage(msg);
    }

    @Override
    public boolean onBackPress() {
        // In manage mode, back leaves it at once without the row animations and consumes the
        // event; otherwise the base class decides.
        if (manageView.isManageMode()) {
            manageView.exitManageMode();
            manageView.refreshView();
            adapter.setManageMode(false);
            deleteView.setVisibility(View.GONE);
            return true;
        }
        return super.onBackPress();
    }
}
