/*
 * System-notice tab of the message screen, tab type 0 with a localized title. It supplies no
 * custom root view and turns the menu off; its adapter is built once over the presenter's
 * messageList and returned on every later call.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.ViewGroup;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

/**
 * 系统通知列表
 */
public class MessageSysNoticeFragment extends MessageBaseFragment {

    private MessageAdapter adapter;

    @Override
    public int getTabType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return APP.getString(R.string.tab_sys_notifi);
    }

    @Override
    public ViewGroup createRootView() {
        // Null means no custom root; the message-list tab is the one that builds its own.
        return null;
    }

    @Override
    public boolean isMenuEnabled() {
        return false;
    }

    @Override
    public MessageAdapter createAdapter() {
        if (adapter == null) {
            adapter = new MessageAdapter<>(getActivity(), mPresenter, ((MessagePresenter) mPresenter).messageList);
        }
        return adapter;
    }

}
