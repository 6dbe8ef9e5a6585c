/*
 * Subclasses supply the tab type, title, adapter and an optional root. onCreateView makes a
 * ListView with the adapter and returns the list alone when createRootView gives null. The
 * presenter exists from construction on, while refresh does nothing until onCreateView has made
 * the adapter.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torbedor.iReader.R;
import com.torbedor.iReader.message.adapter.MessageAdapter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.MessagePresenter;

/**
 * A message list tab (system notices 0, reminders 1, messages 2). A list that builds its own root
 * gets the list below that root's top bar (R.id.toolbar_layout_id) and wires its toolbar itself.
 */
public abstract class MessageBaseFragment extends BaseFragment<MessagePresenter> {

    private MessageAdapter mAdapter;

    public MessageBaseFragment() {
        setPresenter(new MessagePresenter(this));
    }

    public abstract int getTabType();

    public abstract String getTitle();

    public abstract ViewGroup createRootView();

    public abstract boolean isMenuEnabled();

    protected abstract MessageAdapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        mAdapter = createAdapter();
        listView.setAdapter(mAdapter);
        ViewGroup root = createRootView();
        if (root == null) {
            return listView;
        }
        // The list fills the root below the top bar, so these RelativeLayout params need the root
        // to be a RelativeLayout holding that bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.toolbar_layout_id);
        root.addView(listView, params);
        return root;
    }

    @Override
    protected boolean isUseToolbar() {
        // Returning false leaves toolbar setup to the subclass through initToolbar.
        return false;
    }

    protected void initToolbar() {
        // getView() is null until onCreateView has returned, so this must be called after the view
        // exists.
        initToolbar(getView());
    }

    public void refresh() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public int getMessageTotalCount() {
        // Counting and marking go through the presenter; this fragment holds no message data of
        // its own.
        return mPresenter.getUnreadCount();
    }

    public void markAllMessagesRead() {
        mPresenter.markAllRead();
    }
}
