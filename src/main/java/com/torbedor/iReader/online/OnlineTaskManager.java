/*
 * Singleton registry of HTTP channels. add, remove and cancelAll share one lock, so cancelAll
 * cancels each registered channel in turn and then empties the list.
 */
package com.torbedor.iReader.online;

import com.torbedor.net.AbsHttpChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线页面发起的网络任务，退出应用时统一取消
 */
public class OnlineTaskManager {

    private static final OnlineTaskManager sInstance = new OnlineTaskManager();

    private final List<AbsHttpChannel> mTasks = new ArrayList<AbsHttpChannel>();

    public static OnlineTaskManager getInstance() {
        return sInstance;
    }

    public synchronized void add(AbsHttpChannel task) {
        mTasks.add(task);
    }

    public synchronized void remove(AbsHttpChannel task) {
        // ArrayList.remove matches by equals and drops one occurrence, so a channel added twice
        // needs two removes.
        mTasks.remove(task);
    }

    public synchronized void cancelAll() {
        for (AbsHttpChannel task : mTasks) {
            task.cancel();
        }
        mTasks.clear();
    }
}
