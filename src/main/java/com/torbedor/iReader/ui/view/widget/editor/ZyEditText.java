/*
 * Rich text input for posts that keeps bold and red styles, emoji, book names linked to ids, and
 * inline pictures as spans on the editable text. An internal watcher styles newly typed or
 * inserted text with whatever styles are switched on. After each change it tells the UI listener
 * whether the book and picture limits are reached, and the insert methods stop at those limits.
 * The style toggles set the flag for new text and also apply to or strip the current selection.
 * getTextFormated turns the spans into HTML, and getBookIds returns the book ids, which the HTML
 * does not carry.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;

import java.io.File;

/**
 * Input of the editor: bold and red text, emoji, book marks (at most 3) and pictures (at most 9).
 * getTextFormated gives the text as HTML.
 */
public class ZyEditText extends EditText {
    private static final int RED = 0xFFE8554D;
    private static final int MAX_BOOKS = 3;
    private static final int MAX_IMAGES = 9;
    private ZyUIUpdateListener mUIListener;
    /**
     * Pending styles: while set, every later insertion gets bold or red, wherever the cursor sits.
     */
    private boolean mBold;
    private boolean mRed;
    private boolean mEnterDisabled;

    public interface ZyUIUpdateListener {
        void onInsertImgOverflow(boolean isExceed);

        void onInsertBookOverflow(boolean isExceed);

        void onBoldChanged(boolean isBold);

        void onRedChanged(boolean isRed);
    }

    public interface ZyTextWatcher extends TextWatcher {
    }

    public interface ZyOnLongClickListener {
        boolean onLongClick(View v);
    }

    /**
     * Marks an inserted book.
     */
    private static class BookMark extends ForegroundColorSpan {
        /**
         * As a ForegroundColorSpan, a mark shows in RED and is found by color queries such as
         * isCurCursorRed; the id is what getBookIds reads.
         */
        final int bookId;

        BookMark(int bookId) {
            super(RED);
            this.bookId = bookId;
        }
    }

    public ZyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text takes the styles switched on.
                if (count > 0 && (mBold || mRed)) {
                    // Text added by insert() passes through here too, so emoji and book names also
                    // take the switched-on styles; the spans cover exactly the count new
                    // characters.
                    Editable text = getText();
                    if (mBold) {
                        text.setSpan(new StyleSpan(Typeface.BOLD), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (mRed) {
                        text.setSpan(new ForegroundColorSpan(RED), start, start + count, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mUIListener != null) {
                    // Reported after every change and true at the limit: the third book mark or
                    // the ninth picture makes the flag true, and deleting one turns it false
                    // again.
                    mUIListener.onInsertBookOverflow(count(BookMark.class) >= MAX_BOOKS);
                    mUIListener.onInsertImgOverflow(count(ImageSpan.class) >= MAX_IMAGES);
                }
            }
        });
    }

    public void setZyUIUpdateListener(ZyUIUpdateListener listener) {
        mUIListener = listener;
    }

    public void setZyTextWatcher(ZyTextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    public void setZyOnLongClickListener(final ZyOnLongClickListener listener) {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onLongClick(v);
            }
        });
    }

    public void disableKeyEventEnter() {
        mEnterDisabled = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With Enter disabled the key is swallowed by returning true before super sees it, and all
        // other keys pass through.
        return (mEnterDisabled && keyCode == KeyEvent.KEYCODE_ENTER) || super.onKeyDown(keyCode, event);
    }

    /**
     * Input beyond max characters is cut off and the prompt shown.
     */
    public void setMaxLength(final int max, final String prompt) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(max) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the input fits and the part it keeps otherwise,
                // so a non-null result means input was cut and the prompt is toasted; setFilters
                // replaces any filters set earlier.
                CharSequence out = super.filter(source, start, end, dest, dstart, dend);
                if (out != null && !TextUtils.isEmpty(prompt)) {
                    APP.showToast(prompt);
                }
                return out;
            }
        }});
    }

    public int getLengthFormated() {
        // Counts raw characters, so each picture adds one placeholder character and each book mark
        // adds its name plus the two brackets.
        return getText().length();
    }

    public String getTextFormated() {
        // Html.toHtml writes bold as b tags, colors as font tags and pictures as img tags whose
        // src is the local file path.
        return Html.toHtml(getText());
    }

    public String getBookIds() {
        StringBuilder ids = new StringBuilder();
        for (BookMark mark : getText().getSpans(0, getText().length(), BookMark.class)) {
            // Two marks with ids 12 and 40 give "12,40", and no marks give an empty string.
            ids.append(ids.length() == 0 ? "" : ",").append(mark.bookId);
        }
        return ids.toString();
    }

    private int count(Class<?> type) {
        return getText().getSpans(0, getText().length(), type).length;
    }

    private void insert(CharSequence text, Object span) {
        // With no selection the start is -1, so insertion falls back to the start of the text; an
        // existing selection is not replaced.
        int start = Math.max(getSelectionStart(), 0);
        getText().insert(start, text);
        if (span != null) {
            getText().setSpan(span, start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void inputEmot(ZyEditorHelper.EmotSaveFormat emot, boolean plainText) {
        // Uses the emoji's own character when it has one, otherwise its name in square brackets,
        // such as [smile].
        insert(emot.strChar != null ? emot.strChar : "[" + emot.name + "]", null);
    }

    public void delEmot() {
        // A full down-and-up delete key pair removes the character before the cursor just as the
        // keyboard would.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    public void inputBookItem(BookInsertInfo info) {
        if (count(BookMark.class) < MAX_BOOKS) {
            // Does nothing once three marks exist, and the mark spans the brackets too.
            insert("《" + info.bookName + "》", new BookMark(info.bookId));
        }
    }

    public void inputImg(String localPath, String circleId) {
        // Before layout the width is 0, so the screen width is used instead.
        int maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (maxWidth <= 0) {
            maxWidth = getResources().getDisplayMetrics().widthPixels;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, opts);
        opts.inSampleSize = 1;
        // Doubles the sample size while the next halving is still at least maxWidth wide. With
        // outWidth 4000 and maxWidth 1000, sizes 2 and 4 are taken and 8 would give 500, so the
        // file decodes at 1000 wide. An unreadable file leaves outWidth at -1, the loop is
        // skipped, and the later decode returns null.
        while (opts.outWidth / (opts.inSampleSize * 2) >= maxWidth) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, opts);
        if (bitmap != null && count(ImageSpan.class) < MAX_IMAGES) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            // Pictures wider than maxWidth are shown at maxWidth with height scaled to keep the
            // ratio, and narrower ones keep their size.
            int width = Math.min(bitmap.getWidth(), maxWidth);
            drawable.setBounds(0, 0, width, bitmap.getHeight() * width / bitmap.getWidth());
            // One placeholder character carries the picture, and the path kept as the span's
            // source is used by checkImgSpanValid and by the HTML.
            insert("\uFFFC", new ImageSpan(drawable, localPath));
        }
    }

    /**
     * False when a picture's file is gone.
     */
    public boolean checkImgSpanValid() {
        for (ImageSpan span : getText().getSpans(0, getText().length(), ImageSpan.class)) {
            if (span.getSource() != null && !new File(span.getSource()).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The draft of an entrance is kept until deleted.
     */
    public void saveCache(int entrance) {
        // Entrance 3 stores its draft under zyeditor_cache_3, and each entrance keeps one draft
        // that is overwritten on every save.
        SPHelperTemp.getInstance().setString("zyeditor_cache_" + entrance, getTextFormated());
    }

    public void deleteCache(int entrance) {
        SPHelperTemp.getInstance().setString("zyeditor_cache_" + entrance, "");
    }

    private boolean hasSpanAtCursor(Class<?> type, boolean bold) {
        int pos = Math.max(getSelectionStart(), 0);
        // Looks at spans touching the character just before the cursor, so a cursor at 5 checks
        // the range 4 to 5.
        for (Object span : getText().getSpans(Math.max(pos - 1, 0), pos, type)) {
            // For bold only StyleSpans with BOLD count; for red any ForegroundColorSpan counts,
            // book marks included.
            if (!bold || ((StyleSpan) span).getStyle() == Typeface.BOLD) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurCursorBold() {
        return mBold || hasSpanAtCursor(StyleSpan.class, true);
    }

    public boolean isCurCursorRed() {
        return mRed || hasSpanAtCursor(ForegroundColorSpan.class, false);
    }

    private void style(Object span, boolean on) {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Acts only on a non-empty selection; with none, only the flag set by the caller takes
        // effect.
        if (start < end) {
            if (on) {
                getText().setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                Editable text = getText();
                // Clearing removes every span of the same class over the selection, whatever its
                // color or style, except book marks, and re-adds copies on the parts outside it.
                // Bold over 2..10 cleared at 4..6 leaves bold on 2..4 and 6..10.
                for (Object old : text.getSpans(start, end, span.getClass())) {
                    if (old instanceof BookMark) {
                        continue;
                    }
                    int spanStart = text.getSpanStart(old);
                    int spanEnd = text.getSpanEnd(old);
                    int flags = text.getSpanFlags(old);
                    text.removeSpan(old);
                    if (spanStart < start) {
                        text.setSpan(copyOf(old), spanStart, start, flags);
                    }
                    if (spanEnd > end) {
                        text.setSpan(copyOf(old), end, spanEnd, flags);
                    }
                }
            }
        }
    }

    private static Object copyOf(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        }
        // Only StyleSpan and ForegroundColorSpan reach here, so anything that is not a StyleSpan
        // is a color span.
        return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
    }

    public void setStyleBold() {
        mBold = true;
        style(new StyleSpan(Typeface.BOLD), true);
    }

    public void clearStyleBold() {
        mBold = false;
        style(new StyleSpan(Typeface.BOLD), false);
    }

    public void setStyleColorRed() {
        mRed = true;
        style(new ForegroundColorSpan(RED), true);
        updateCursor(true);
    }

    public void clearStyleColorRed() {
        mRed = false;
        style(new ForegroundColorSpan(RED), false);
        updateCursor(false);
    }

    /**
     * The cursor takes the color new text gets.
     */
    public void updateCursor(boolean isRed) {
        Util.setCursorColor(this, isRed ? RED : getCurrentTextColor());
    }
}
