package com.torbedor.iReader.ui.view.bookCityWindow;

import android.util.SparseArray;
import android.view.KeyEvent;

/**
 * The book city windows open over the reader, by type (4 is the reader's common window), and the
 * messages their pages send: 1 asks to open a page (to the web callback), 2 asks to close the
 * window (to the window listener).
 */
public class BookCityWindowManager {
    public static final int TYPE_BOOKSHELF = 1;
    public static final int TYPE_MAGAZINE = 2;
    private static final BookCityWindowManager sInstance = new BookCityWindowManager();
    private final SparseArray<CommonWindow> mWindows = new SparseArray<CommonWindow>();
    private WebCallback mWebCallback;
    private WindowListener mWindowListener;

    public static BookCityWindowManager getInstance() {
        return sInstance;
    }

    public void setWebCallback(WebCallback callback) {
        mWebCallback = callback;
    }

    public void setWindowListener(WindowListener listener) {
        mWindowListener = listener;
    }

    public void addWindow(int type, CommonWindow window) {
        mWindows.put(type, window);
    }

    public void removeWindow(int type, CommonWindow window) {
        dismiss(type, window);
    }

    /** Closes the window; it tells its own listener when it is gone. */
    public void dismiss(int type, CommonWindow window) {
        if (window != null && mWindows.get(type) == window) {
            mWindows.remove(type);
            window.close();
        }
    }

    /** Back closes the window. */
    public boolean handleKey(int keyCode, CommonWindow window) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        for (int i = 0; i < mWindows.size(); i++) {
            if (mWindows.valueAt(i) == window) {
                dismiss(mWindows.keyAt(i), window);
                return true;
            }
        }
        return false;
    }

    public void handleWindow(int action, String json) {
        if (action == 1 && mWebCallback != null) {
            mWebCallback.onWebCallback(json);
        } else if (action == 2 && mWindowListener != null) {
            mWindowListener.onWindowMessage(json);
        }
    }

    /** The page ordered again: the reader is told as when its window closes. */
    public void reOrder(String json) {
        handleWindow(2, json == null ? "{}" : json);
    }

    public void closeBookshelfWindow(String json) {
        dismiss(TYPE_BOOKSHELF, mWindows.get(TYPE_BOOKSHELF));
    }

    public void closeMagazineWindow(String json) {
        dismiss(TYPE_MAGAZINE, mWindows.get(TYPE_MAGAZINE));
    }
}
