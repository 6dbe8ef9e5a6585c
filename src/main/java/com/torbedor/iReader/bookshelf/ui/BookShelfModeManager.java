/*
 * Holds the shelf's mode and its selected books as a process-wide singleton, mapping each item's
 * fileSize to the item. Adding, removing and clearing notify the registered StatusListeners with
 * the new count, on the main thread. reset drops the selection and mode without notifying. Query
 * helpers split the selection into store books and the rest, and pass play state through to
 * BookShelfManager.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.manager.BookShelfManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The shelf's mode and its selection in edit mode, keyed by the booklist id of each book.
 */
public class BookShelfModeManager {

    public interface StatusListener {
        void onStatusChanged(int count);
    }

    private static BookShelfModeManager sInstance;

    public boolean needDismissDetail;

    /**
     * Concurrent so the selection may change from other threads; notification then moves to the
     * main thread.
     */
    private final ConcurrentHashMap<Long, BookShelfItem> mSelected = new ConcurrentHashMap<Long, BookShelfItem>();
    /**
     * Copy-on-write lets a listener remove itself during notification without breaking the loop.
     */
    private final CopyOnWriteArrayList<StatusListener> mListeners = new CopyOnWriteArrayList<StatusListener>();
    private BookShelfFragment.ShelfMode mMode = BookShelfFragment.ShelfMode.Normal;

    public static synchronized BookShelfModeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookShelfModeManager();
        }
        return sInstance;
    }

    public void setMode(BookShelfFragment.ShelfMode mode) {
        mMode = mode;
    }

    public BookShelfFragment.ShelfMode getShelfMode() {
        return mMode;
    }

    /**
     * Clears without notifyChanged, so listeners keep their last count until the next change.
     */
    public void reset() {
        mSelected.clear();
        needDismissDetail = false;
        mMode = BookShelfFragment.ShelfMode.Normal;
    }

    public ConcurrentHashMap<Long, BookShelfItem> getSelectedMap() {
        return mSelected;
    }

    public int getSelectedCount() {
        return mSelected.size();
    }

    public void addSelected(BookShelfItem item) {
        if (item != null) {
            // Re-adding an item with the same fileSize replaces the entry and still notifies.
            mSelected.put(item.fileSize, item);
            notifyChanged();
        }
    }

    public void removeSelected(BookShelfItem item) {
        // Listeners hear only when an entry was actually removed.
        if (item != null && mSelected.remove(item.fileSize) != null) {
            notifyChanged();
        }
    }

    public void clearSelected() {
        mSelected.clear();
        notifyChanged();
    }

    /** The id of a selected book; the only one when a single book is selected. */
    public Long getSelectId() {
        // Returns the first key in the map's iteration order; with several selected, which one is
        // not defined.
        for (Long id : mSelected.keySet()) {
            return id;
        }
        return null;
    }

    /** Selected books of the book store: a net id and not a voice, club or note item. */
    public ArrayList<BookShelfItem> getCityBooks() {
        ArrayList<BookShelfItem> books = new ArrayList<BookShelfItem>();
        for (BookShelfItem item : mSelected.values()) {
            if (!isVoiceOrLocal(item)) {
                books.add(item);
            }
        }
        return books;
    }

    public boolean hasVoiceOrLocalSelected() {
        for (BookShelfItem item : mSelected.values()) {
            if (isVoiceOrLocal(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPlaying() {
        return BookShelfManager.getInstance().getPlayBookId() != 0;
    }

    public boolean isPaused() {
        return BookShelfManager.getInstance().isPaused();
    }

    public void addListener(StatusListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(StatusListener listener) {
        mListeners.remove(listener);
    }

    private static boolean isVoiceOrLocal(BookShelfItem item) {
        // Items without a positive bookId, or of type 26, 27 or 29, count as voice or local here.
        return item.bookId <= 0 || item.type == 26 || item.type == 27 || item.type == 29;
    }

    /** The listeners hear of a change on the main thread. */
    private void notifyChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the call is reposted, so the count is read when the post runs,
            // not when the change happened.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyChanged();
                }
            });
            return;
        }
        int count = mSelected.size();
        for (StatusListener listener : mListeners) {
            listener.onStatusChanged(count);
        }
    }
}
