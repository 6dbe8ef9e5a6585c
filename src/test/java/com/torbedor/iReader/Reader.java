package com.torbedor.iReader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Opens a TXT book in the reader as the shelf does and acts on it as a user: taps, flings and
 * clicks on what the screen shows.
 */
final class Reader {

    final ActivityController<Activity_BookBrowser_TXT> controller;
    final Activity_BookBrowser_TXT activity;
    final BookBrowserFragment fragment;

    private Reader(ActivityController<Activity_BookBrowser_TXT> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.fragment = (BookBrowserFragment) activity.getCoverFragmentManager().getTopFragment();
    }

    /** A book of five chapters, each a few pages long at the default font. */
    static String writeBook(String name) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 5; c++) {
            text.append("第").append(c).append("章 山中\n");
            for (int p = 0; p < 30; p++) {
                text.append("山里的人走了很远的路，这是一段话").append(c).append('-').append(p).append("。\n");
            }
        }
        text.append("全书完，灯塔亮了。\n");
        File file = new File(APP.getAppContext().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /** Opens the book; the first-open guide is taken as seen. A device has a screen timeout. */
    static Reader open(String path) {
        SPHelperTemp.getInstance().setBoolean("guideNew12", true);
        Settings.System.putInt(APP.getAppContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Intent intent = new Intent(APP.getAppContext(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.FILE_PATH_KEY, path);
        ActivityController<Activity_BookBrowser_TXT> controller =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().visible();
        MainScreen.idle(1000);
        return new Reader(controller);
    }

    LayoutCore core() {
        return (LayoutCore) field("layoutCore");
    }

    ReadBook book() {
        return (ReadBook) field("book");
    }

    View bookView() {
        return (View) field("bookView");
    }

    private Object field(String name) {
        return field(fragment, name);
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    View root() {
        return activity.getWindow().getDecorView();
    }

    /** A tap on the screen at x, y of the page. */
    void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(t, t + 50, MotionEvent.ACTION_UP, x, y);
        MainScreen.idle(500);
    }

    void tapRight() {
        tap(root().getWidth() - 20, root().getHeight() / 2);
    }

    void tapLeft() {
        tap(20, root().getHeight() / 2);
    }

    void tapCentre() {
        tap(root().getWidth() / 2, root().getHeight() / 2);
    }

    /** A tap on the page's idea count, in the middle of the info bar below the page. */
    void tapIdeaCount() {
        tap(root().getWidth() / 2, root().getHeight() - 10);
    }

    /** Opens the Notes tab of the contents from the menu. */
    void openNotes() {
        tapCentre();
        click(R.string.base_menu_catalog);
        click(R.string.readui_tab_notes);
    }

    /** Writes a note on the page shown, from the menu's Write a note…. */
    void writeNote(String text) {
        tapCentre();
        click(R.string.idea_list_bottom_tip);
        saveNote(text);
    }

    /** Types the text into the note dialog shown last and saves it. */
    static void saveNote(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        input(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainScreen.idle(500);
    }

    /** A quick swipe from x1 to x2 across the middle of the page. */
    void fling(float x1, float x2) {
        long t = SystemClock.uptimeMillis();
        float y = root().getHeight() / 2;
        touch(t, t, MotionEvent.ACTION_DOWN, x1, y);
        for (int i = 1; i <= 4; i++) {
            touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y);
        }
        touch(t, t + 50, MotionEvent.ACTION_UP, x2, y);
        MainScreen.idle(500);
    }

    /** A slow drag down the middle of the page from y1 to y2. */
    void drag(float y1, float y2) {
        long t = SystemClock.uptimeMillis();
        float x = root().getWidth() / 2;
        touch(t, t, MotionEvent.ACTION_DOWN, x, y1);
        for (int i = 1; i <= 20; i++) {
            touch(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y1 + (y2 - y1) * i / 20);
        }
        touch(t, t + 2500, MotionEvent.ACTION_UP, x, y2);
        MainScreen.idle(1000);
    }

    /** A long press at x, y whose finger then moves to x2, y2 before it lifts. */
    void press(float x, float y, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, x, y);
        MainScreen.idle(1000);
        touch(t, t + 1100, MotionEvent.ACTION_MOVE, x2, y2);
        touch(t, t + 1200, MotionEvent.ACTION_UP, x2, y2);
        MainScreen.idle(500);
    }

    private void touch(long downTime, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        root().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Clicks the shown text on the screen. */
    void click(int textRes) {
        click(activity.getString(textRes));
    }

    void click(String text) {
        click(text, false);
    }

    /** Clicks the shown text that holds part. */
    void clickContaining(String part) {
        click(part, true);
    }

    private void click(String text, boolean part) {
        View view = find(root(), text, part);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen");
        }
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AbsListView) {
            AbsListView list = (AbsListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        MainScreen.idle(500);
    }

    /** Types into the input shown last on the screen. */
    void type(String text) {
        EditText input = input(root());
        if (input == null) {
            throw new AssertionError("no input on the screen");
        }
        input.setText(text);
    }

    static EditText input(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                EditText found = input(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View find(View view, String text, boolean part) {
        if (!view.isShown()) {
            return null;
        }
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : null;
        if (shown != null && (part ? shown.contains(text) : shown.equals(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Leaves the book with the back key, as a user does. */
    void back() {
        activity.onBackPressed();
        MainScreen.idle(1000);
    }
}
