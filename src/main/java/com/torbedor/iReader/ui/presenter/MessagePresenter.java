/*
 * Fetches one tab's messages from the notice api once the view exists, keeps them in messageList,
 * and handles taps, unread counts and marking everything read. The reply is parsed on the
 * channel's callback thread and then posted to the UI thread. There the list is replaced and the
 * view redrawn, but only while the view is still attached. Item clicks and markAllRead flip isRead
 * on the shared MessageItem objects in place, so the next refresh shows the new read state.
 */
package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.Entrance.UrlRouter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.MessageItem;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one tab of the message center from the notice api ("&type=" the tab type; reply
 * {"code":0,"msg":"","body":[MessageItem..]}). Arguments: "title" of the toolbar, "source" the
 * entry that opened it ("activity": no mark-all-read menu).
 */
public class MessagePresenter extends FragmentPresenter<MessageBaseFragment> {

    /**
     * The list the view reads. A successful load replaces its contents. Otherwise it only changes
     * through isRead flips on its items.
     */
    public final ArrayList<MessageItem> messageList = new ArrayList<MessageItem>();

    public MessagePresenter(MessageBaseFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Only event 5 is parsed. Every other event leaves the list untouched.
                if (what != 5) {
                    return;
                }
                try {
                    // Parsing runs on the channel's callback thread. A body that is not a message
                    // array throws into the catch below.
                    final List<MessageItem> list = JsonUtil.parseArray((String) msg, MessageItem.class);
                    IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null parse result or a detached view drops the reply, so the
                            // previous list stays on screen.
                            if (isViewAttached() && list != null) {
                                messageList.clear();
                                messageList.addAll(list);
                                mView.refresh();
                            }
                        }
                    });
                } catch (Exception e) {
                    // not a message list: the tab stays empty
                }
            }
        });
        // The tab type is appended so each tab fragment fetches only its own messages.
        channel.getUrlString(URL.appendURLParam(URL.URL_SERVICE_NOTICE) + "&type=" + mView.getTabType());
    }

    public String getToolbarTitle() {
        Bundle args = mView.getArguments();
        // Falls back to the fixed default title when there are no arguments, or when "title" is
        // null or empty.
        return args == null || TextUtils.isEmpty(args.getString("title")) ? "消息" : args.getString("title");
    }

    public String getSource() {
        return mView.getArguments() == null ? null : mView.getArguments().getString("source");
    }

    /**
     * Counted from the in-memory list, so it is 0 before the first load and reflects local read
     * marks at once. For example, three unread items with one clicked gives 2.
     */
    public int getUnreadCount() {
        int count = 0;
        for (MessageItem item : messageList) {
            if (!item.isRead) {
                count++;
            }
        }
        return count;
    }

    /** The server keeps the tab's messages read ("&readAll=1" on the notice api). */
    public void markAllRead() {
        for (MessageItem item : messageList) {
            item.isRead = true;
        }
        mView.refresh();
        new HttpChannel().getUrlString(URL.appendURLParam(URL.URL_SERVICE_NOTICE) + "&type=" + mView.getTabType() + "&readAll=1");
    }

    /**
     * The item is marked read before routing, so it shows as read even when it has no url. Items
     * without a url are only marked.
     */
    public void onItemClick(MessageItem item) {
        item.isRead = true;
        mView.refresh();
        if (!TextUtils.isEmpty(item.url)) {
            UrlRouter.openUrl(mView.getActivity(), item.url);
        }
    }
}
