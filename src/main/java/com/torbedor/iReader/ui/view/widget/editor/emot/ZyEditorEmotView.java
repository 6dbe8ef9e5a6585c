package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's emoji panel, in place of the keyboard: shown in emoji mode, hidden in keyboard
 * mode.
 */
public class ZyEditorEmotView extends FrameLayout {
    private int mEntrance;
    private String mBookId;
    private String mBookName;

    public ZyEditorEmotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onEmotMode() {
        setVisibility(VISIBLE);
    }

    public void onKeyboardMode() {
        setVisibility(INVISIBLE);
    }

    public boolean isEmotHidden() {
        return getVisibility() != VISIBLE;
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void setEntrance(int entrance) {
        mEntrance = entrance;
    }

    /**
     * The book and the entrance the editor was opened for.
     */
    public void initBEvent(String bookId, String bookName, int entrance) {
        mBookId = bookId;
        mBookName = bookName;
        mEntrance = entrance;
    }
}
