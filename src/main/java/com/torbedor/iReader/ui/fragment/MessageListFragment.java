/*
 * Message-list tab of the message screen: it builds its own root layout holding the common top bar
 * and keeps that bar's background in line with the theme. The toolbar shows the presenter's title
 * and, unless the presenter's source is "activity", a menu whose click asks whether to mark all
 * messages read. The list adapter is created once over the presenter's messageList and then
 * reused.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.presenter.MessagePresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 消息列表
 */
public class MessageListFragment extends MessageBaseFragment {

    /**
     * 消息列表适配器
     */
    private MessageAdapter adapter;

    /**
     * 工具栏布局
     */
    private View toolbarLayout;


    @Override
    public int getTabType() {
        // Tab type 2; the reminder and system-notice tabs return 1 and 0.
        return 2;
    }

    @Override
    public String getTitle() {
        // Returns null, unlike the two sibling tabs; the visible title is set from the presenter
        // in assembleToolbar.
        return null;
    }

    @Override
    public ViewGroup createRootView() {
        // Built in code rather than returned as null like the sibling tabs; inflating with
        // attachToRoot true puts the top bar inside this RelativeLayout so toolbar_layout_id can
        // be found on it.
        RelativeLayout rlRoot = new RelativeLayout(getContext());
        rlRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.common_topbar_layout, rlRoot, true);
        toolbarLayout = rlRoot.findViewById(R.id.toolbar_layout_id);
        toolbarLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
        return rlRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar();
    }

    @Override
    public void onThemeChanged(boolean status) {
        super.onThemeChanged(status);
        // The drawable was fetched once in createRootView, so it is fetched again here for the new
        // theme.
        toolbarLayout.setBackgroundDrawable(ThemeUtil.getTitleBarBackground());
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(mPresenter.getToolbarTitle());
        //   activity入口，无右上角标记已读菜单项
        if (mPresenter != null && !"activity".equals(mPresenter.getSource())) {
            mToolbar.inflateMenu(R.menu.menu_message);
        }
        mToolbar.onThemeChanged(true);
    }

    @Override
    public boolean isMenuEnabled() {
        return true;
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // The item is not inspected, so any menu item opens the dialog; the return value still
        // comes from the base class.
        showMarkAllReadDialog();
        return super.onToolMenuItemClick(item);
    }

    private void showMarkAllReadDialog() {
        String dialogContent = APP.getString(R.string.mark_all_messages_as_read);
        int messageTotalCount = getMessageTotalCount();
        // A count of zero or below shows a toast instead, so the dialog appears only when
        // getMessageTotalCount reports messages.
        if (messageTotalCount <= 0) {
            APP.showToast(R.string.no_unread_messages);
        } else {
            APP.showDialog(dialogContent, new IDefaultFooterListener() {
                @Override
                public void onEvent(int event, Object msg) {
                    // Only footer event 11 marks everything read; any other event closes without
                    // changes.
                    if (event == 11) {
                        MessageListFragment.this.markAllMessagesRead();
                    }
                }
            }, null);
        }
    }

    @Override
    protected MessageAdapter createAdapter() {
        // Lazily built once, so repeated calls hand back the same adapter bound to the same list.
        if (adapter == null) {
            adapter = new MessageAdapter<>(getActivity(), mPresenter, ((MessagePresenter) mPresenter).messageList);
        }
        return adapter;
    }

}
