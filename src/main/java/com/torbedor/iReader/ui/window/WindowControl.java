/*
 * Keeps the windows shown over one activity, keyed by id, in the order they were shown. show
 * replaces any window under the same id, builds the new one, adds it over the activity's content
 * view and then opens it. dissmiss takes a window out of the map at once but detaches it only when
 * its close animation ends. remove and clear detach at once. Back and menu keys close the newest
 * window.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The windows shown over one activity, by id. Id 900000000 is the reading menu.
 */
public class WindowControl {
    private static final int ID_MENU = 900000000;
    private Activity mActivity;
    /**
     * LinkedHashMap keeps insertion order, so the last key is the newest window; re-showing an id
     * removes it first, which moves it to the end.
     */
    private LinkedHashMap<Integer, AbsWindow> mWindows = new LinkedHashMap<Integer, AbsWindow>();

    public WindowControl(Activity activity) {
        mActivity = activity;
    }

    /**
     * A window already shown under the id is replaced.
     */
    public void show(int id, AbsWindow window) {
        if (mWindows.containsKey(id)) {
            // The old window is detached at once, with no close animation.
            remove(id);
        }
        // The id and the controller link are set before build, and onOpened runs after the window
        // is in the map, so isShowing is true by then.
        window.setId(id);
        window.mControl = this;
        window.build(0);
        ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWindows.put(id, window);
        window.onOpened();
    }

    public void dissmiss(int id) {
        // Removed from the map at once, so isShowing is false during the close animation, while
        // the view stays attached until the end step runs.
        final AbsWindow window = mWindows.remove(id);
        if (window != null) {
            window.onCloseAnimation(new Runnable() {
                @Override
                public void run() {
                    detach(window);
                }
            });
        }
    }

    void remove(int id) {
        AbsWindow window = mWindows.remove(id);
        if (window != null) {
            detach(window);
        }
    }

    private void detach(AbsWindow window) {
        // onClosed is called only for a window that is still attached, so detaching it twice has
        // no further effect.
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
            window.onClosed();
        }
    }

    public void clear() {
        // Iterates over a copy of the keys, because remove changes the map and iterating the live
        // key set would throw ConcurrentModificationException.
        for (Integer id : new ArrayList<Integer>(mWindows.keySet())) {
            remove(id);
        }
    }

    public boolean isShowing(int id) {
        return mWindows.containsKey(id);
    }

    public AbsWindow getWindow(int id) {
        return mWindows.get(id);
    }

    public AbsWindow getMenuWindows() {
        return getWindow(ID_MENU);
    }

    public boolean hasShowMenu() {
        return isShowing(ID_MENU);
    }

    public boolean hasShowWindow() {
        return !mWindows.isEmpty();
    }

    public boolean canCloseMenu() {
        return hasShowMenu();
    }

    public boolean canOpenMenu() {
        return mWindows.isEmpty();
    }

    /**
     * Back and menu keys close the window shown last.
     */
    public boolean dispathKey(KeyEvent event) {
        // Other keys, or no shown window, leave the event unconsumed.
        if (mWindows.isEmpty() || (event.getKeyCode() != KeyEvent.KEYCODE_BACK && event.getKeyCode() != KeyEvent.KEYCODE_MENU)) {
            return false;
        }
        // The key's down event is also consumed, but only the up event closes a window, so one
        // press closes one window.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Integer last = null;
            // Walks the insertion-ordered keys to reach the one shown last.
            for (Integer id : mWindows.keySet()) {
                last = id;
            }
            dissmiss(last);
        }
        return true;
    }

    public void resetByMultiWindow(boolean immersive) {
        for (AbsWindow window : mWindows.values()) {
            window.isImmersive = immersive;
            window.requestLayout();
        }
    }

    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        for (AbsWindow window : mWindows.values()) {
            window.onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }
}
