/*
 * Shows a list of files being uploaded, with a placeholder when it is empty, and lets the
 * presenter refresh single rows in place. The presenter is created in the constructor and drives
 * the screen by calling setUploadList, updateProgress, updateStatus and showTipDialog. User
 * actions go back to it: the toolbar clear action and the tip dialog each call a presenter method
 * once confirmed. setUploadList uses the views built in onCreateView and the toolbar menu filled
 * in initToolbar, so both must have run first.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.batch.ui.view.EmptyView;
import com.torbedor.iReader.batch.ui.view.UploadStatusView;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.UploadListAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.List;

public class WifiSendlistFragment extends BaseFragment<WifiSendPresenter> {
    private RecyclerView sendRecycleView;
    private EmptyView emptyView;
    private UploadListAdapter adapter;

    /**
     * The presenter is set here, before any view exists, so mPresenter is ready for the adapter
     * and dialog callbacks later on.
     */
    public WifiSendlistFragment() {

        setPresenter(new WifiSendPresenter(this));
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifi_sendlist, null);
        sendRecycleView = (RecyclerView) view.findViewById(R.id.wifi_send_recycle);
        sendRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyView = (EmptyView) view.findViewById(R.id.wifi_send_empty);
        // The placeholder text is set only once here; setUploadList just switches its visibility.
        emptyView.setText("暂无上传内容");

        return view;
    }

    @Override
    protected void initToolbar(View view) {
        super.initToolbar(view);
        mToolbar.setTitle("传输列表");
        mToolbar.inflateMenu(R.menu.menu_wifi_sendlist);
        // setUploadList later enables or disables this same menu item, looked up by the same id.
        MenuItem clear = mToolbar.getMenu().findItem(R.id.menu_wifisend_id);
        clear.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ArrayMap<String, String> map = new ArrayMap<>();
                // These keys describe the click for the BEvent.clickEvent call. The click is
                // logged before the confirmation dialog, so it is logged even if the user then
                // cancels.
                map.put("page_type", "upload_list");
                map.put("page_name", "上传列表");
                map.put("cli_res_type", "clear");
                BEvent.clickEvent(map, true, null);
                confirmClear();
                // Returning true marks the click as handled; the list is cleared only from the
                // dialog in confirmClear.
                return true;
            }
        });

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void updateProgress(FileIndexItem bookInfo) {
        // Only rows currently attached to the RecyclerView can be found, so a row that is not on
        // screen is skipped without error.
        View view = findItemView(bookInfo);
        if (view != null && view.findViewById(R.id.progress) != null) {
            // Builds "uploaded/total" from the two sizes, each formatted by
            // Util.getFileSizeFormatStr.
            String progressStr = String.format("%s/%s",
                    Util.getFileSizeFormatStr(bookInfo.mUploadSize),
                    Util.getFileSizeFormatStr(bookInfo.mTotalSize));
            TextView tvSize = (TextView) view.findViewById(R.id.progress);
            tvSize.setText(progressStr);
        }
    }

    /**
     * The same progress TextView is reused for a status label, so a status update replaces any
     * size text until the next updateProgress call.
     */
    public void updateStatus(FileIndexItem bookInfo) {
        View view = findItemView(bookInfo);
        if (view != null && view.findViewById(R.id.status) != null) {
            UploadStatusView uploadStatusView = (UploadStatusView) view.findViewById(R.id.status);
            uploadStatusView.setStatus(bookInfo.mUploadStatus);
        }
        if (view != null && view.findViewById(R.id.progress) != null) {
            TextView uploadStatusView = (TextView) view.findViewById(R.id.progress);
            // Status values 4 and 5 each get their own label; every other value, including any
            // unknown one, shows the waiting label.
            switch (bookInfo.mUploadStatus) {
                case 4:
                    uploadStatusView.setText("传输失败");
                    break;
                case 5:
                    uploadStatusView.setText("传输成功");
                    break;
                default:
                    uploadStatusView.setText("等待传输");
                    break;
            }
        }
    }

    public void setUploadList(List<FileIndexItem> bookList) {
        // The clear action is enabled only when the list has at least one item. The lookups are
        // null-checked in case the menu does not hold the item.
        if (mToolbar.getMenu() != null && mToolbar.getMenu().findItem(R.id.menu_wifisend_id) != null) {
            mToolbar.getMenu().findItem(R.id.menu_wifisend_id).setEnabled(bookList != null && bookList.size() > 0);
        }
        // For a null or empty list the placeholder is shown and the list hidden. An existing
        // adapter is still notified so it rebinds.
        if (bookList == null || bookList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            sendRecycleView.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return;
        }
        emptyView.setVisibility(View.GONE);
        sendRecycleView.setVisibility(View.VISIBLE);
        // Only the first non-empty list is handed to the adapter with setData. Later calls only
        // notify it, so they show new contents only if that first list object was changed in
        // place.
        if (adapter == null) {
            adapter = new UploadListAdapter(getActivity(), mPresenter);
            adapter.setData(bookList);
            sendRecycleView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null before onCreateView has run, or when no attached row matches.
     */
    private View findItemView(FileIndexItem bookInfo) {
        if (sendRecycleView == null) return null;
        for (int i = 0; i < sendRecycleView.getChildCount(); i++) {
            View child = sendRecycleView.getChildAt(i);
            // This is an identity check: the adapter must tag each row with the same FileIndexItem
            // instance the presenter passes in. A distinct but equal object will not match.
            if (child.getTag() == bookInfo) return child;
        }
        return null;
    }

    public void showTipDialog(String title) {
        String dialogTitle = getResources().getString(R.string.ask_tital);
        // Assumes the host activity is an ActivityBase. With no dialog controller the tip is
        // silently not shown.
        AlertDialogController controller = ((ActivityBase) getActivity()).getAlertDialogController();
        if (controller == null) return;
        controller.showDialog(getActivity(), title, dialogTitle, R.array.shelf_sync_tip, false);
        controller.setListenerResult(new IDefaultFooterListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onEvent(int index, Object message) {
                // Only footer index 11 reaches the presenter; any other index closes the dialog
                // without a call.
                if (index == 11) {
                    mPresenter.onTipConfirm();
                }
            }
        });
    }

    private void confirmClear() {
        String title = getResources().getString(R.string.wifi_client_upload_clear_title);
        String content = getResources().getString(R.string.wifi_client_upload_clear_content);
        APP.showDialog(title, content, R.array.alert_btn_d, new IDefaultFooterListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onEvent(int index, Object message) {
                // Only footer index 11 clears the upload list; any other index leaves it
                // unchanged.
                if (index == 11) {
                    mPresenter.clearUploadList();
                }
            }
        }, null);
    }

}
