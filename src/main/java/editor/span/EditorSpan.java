package editor.span;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.style.ReplacementSpan;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotUtil;

/**
 * Base of the editor's block spans (a book card, an image): a box of its own size that stands in
 * for its text and is laid out in the editor's width.
 */
public abstract class EditorSpan extends ReplacementSpan {

    public interface SpanChangeListener {
        /** The span wants a redraw. */
        void onSpanChanged(EditorSpan span);
    }

    protected SpanChangeListener listener;
    /** Editor width, the editor's side padding, the span's own indent and its start/end margin. */
    protected int containerWidth = EmotUtil.getEditorWidth();
    protected int horizontalPadding = Util.dipToPixel2(16);
    protected int leftPadding;
    protected int margin;
    /** The span's box in editor coordinates. */
    protected Rect bounds = new Rect();

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getMarginStart();

    public abstract int getMarginEnd();

    public void setListener(SpanChangeListener listener) {
        this.listener = listener;
    }

    protected void updateBounds() {
        bounds.right = bounds.left + getWidth();
        bounds.bottom = bounds.top + getHeight();
    }

    /** The box itself takes no touch; subclasses add their buttons. */
    public boolean isTouchInside(int x, int y) {
        return false;
    }

    public boolean handleClick(int x, int y) {
        return false;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            fm.ascent = fm.top = -getHeight();
            fm.descent = fm.bottom = 0;
        }
        return getMarginStart() + getWidth() + getMarginEnd();
    }
}
