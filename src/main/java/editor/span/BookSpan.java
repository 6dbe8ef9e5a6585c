/*
 * Draws a fixed-height book card in the editor: a shadow background, a cover image on the left,
 * and the book name and author to its right. The constructor does all the layout work once. It
 * fixes the height, sizes the shadow, takes the cover from the image cache or starts an async
 * load, and shortens the name to one line. draw then only paints at fixed offsets from the canvas
 * origin. A cover that arrives later calls listener.onSpanChanged(null) so the view can repaint.
 */
package editor.span;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotUtil;

/**
 * 书单span
 *
 */
public class BookSpan extends EditorSpan {

    // 书封宽高
    private static final int COVER_WIDTH = Util.dipToPixel2(33);
    /**
     * The cover is 33x44 dp, and the same size is passed to the image loader as the decode size.
     */
    private static final int COVER_HEIGHT = Util.dipToPixel2(44);

    private static final int MARGIN_LEFT = Util.dipToPixel2(12);
    private static final int TITLE_GAP = Util.dipToPixel2(10);
    private static final int PADDING_TOP = Util.dipToPixel2(10);
    private static final int PADDING_SMALL = Util.dipToPixel2(6);

    /**
     * Both baselines are measured from the top of the cover, not from the top of the span.
     */
    private static final int TITLE_BASELINE = Util.dipToPixel2(16);
    private static final int AUTHOR_BASELINE = Util.dipToPixel2(38);

    private BookInsertInfo bookInfo;

    // 阴影绘制
    private Drawable shadowDrawable;

    // 封面绘制
    private int contentLeft;
    private RectF coverRect;
    /** 成功下载后的封面图 */
    private Bitmap coverBitmap;
    /** 封面图无图时，使用的背景填充画笔 */
    private Paint coverPaint;

    // 标题绘制
    private Paint titlePaint;
    private int textX;
    private String title;

    // 作者绘制
    private Paint authorPaint;


    // 布局所占高度
    private int height;


    public BookSpan(BookInsertInfo bookInfo) {
        this.bookInfo = bookInfo;

        coverRect = new RectF();

        // Adds two vertical paddings on each side: 44 + 10*2 + 6*2 = 76 dp, whatever the book data
        // is.
        height = COVER_HEIGHT + PADDING_TOP * 2 + PADDING_SMALL * 2;

        shadowDrawable = APP.getResources().getDrawable(R.drawable.zyeditor_span_book_shadow);
        // The bounds come from getWidth(), which reads the base-class padding fields at
        // construction time; the shadow is never resized afterwards.
        shadowDrawable.setBounds(0, 0, getWidth(), getHeight());

        if (bookInfo != null && !StringUtil.isEmpty(bookInfo.pic)) {
            String bookCoverPath = PluginRely.getDownloadFullIconPathHashCode(bookInfo.pic);

            // Looks in the cache synchronously first, so a hit at 33x44 dp needs no request and
            // the cover shows on the first paint.
            coverBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), bookCoverPath, COVER_WIDTH, COVER_HEIGHT);

            if (coverBitmap == null || coverBitmap.isRecycled()) {
                // On a cache miss the URL is fetched asynchronously and stored under the same path
                // that serves as the cache key.
                VolleyLoader.getInstance().get(bookInfo.pic, bookCoverPath, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // The cache-key check drops a response meant for another path, and only a
                        // live bitmap replaces the placeholder.
                        if (response.mBitmap != null && !response.mBitmap.isRecycled() &&
                                response.mCacheKey.equalsIgnoreCase(bookCoverPath)) {
                            coverBitmap = response.mBitmap;

                            if (listener != null) {
                                listener.onSpanChanged(null);
                            }
                        }
                    }

                    // On error coverBitmap stays null, so draw keeps painting the grey placeholder
                    // rectangle.
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }
                }, COVER_WIDTH, COVER_HEIGHT);
            }
        }

        coverPaint = new Paint();
        coverPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        coverPaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setColor(APP.getResources().getColor(R.color.color_222222));
        titlePaint.setTextSize(Util.dipToPixel2(14));
        titlePaint.setFakeBoldText(true);
        titlePaint.setAntiAlias(true);

        authorPaint = new Paint();
        authorPaint.setColor(APP.getResources().getColor(R.color.color_59222222));
        authorPaint.setTextSize(Util.dipToPixel2(10));
        authorPaint.setAntiAlias(true);

        // 封面左偏移
        contentLeft = MARGIN_LEFT + PADDING_SMALL;
        // 文字左偏移
        textX = contentLeft + COVER_WIDTH + TITLE_GAP;

        // 处理书名，让其最多占用1行
        if (bookInfo != null && bookInfo.bookName != null) {
            title = bookInfo.bookName;

            int widthBookName = (int)titlePaint.measureText(bookInfo.bookName);

            // The room for the title leaves space for three end margins after the text start.
            int widthMaxBookName = getWidth() - textX - getMarginEnd() * 3;

            if (widthBookName > widthMaxBookName) {
                // Estimates the name length with the width of one sample CJK character. For
                // example, 200 px of room and a 40 px character allow 5 characters, so a longer
                // name becomes its first 5 characters plus "...". A name with no more characters
                // than that count keeps its full text even when it measures wider.
                int widthOneWord = (int)titlePaint.measureText("阅");

                int wordCount = widthMaxBookName / widthOneWord;

                if (bookInfo.bookName.length() > wordCount) {
                    title = bookInfo.bookName.substring(0, wordCount) + "...";
                }
            }
        }
    }

    public BookInsertInfo getBookInfo() {
        return bookInfo;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The shadow is drawn first so the cover and text sit on top of it. x, top, y and bottom
        // are ignored, and every position is a fixed offset from the canvas origin.
        shadowDrawable.draw(canvas);

        // The cover top is 10 + 6 = 16 dp, so the title baseline is at 32 dp and the author
        // baseline at 54 dp from the span top.
        int coverTop = PADDING_TOP + PADDING_SMALL;

        coverRect.set(contentLeft, coverTop, contentLeft + COVER_WIDTH, coverTop + COVER_HEIGHT);

        // Paints the placeholder fill while no cover has loaded, when the load failed, or when the
        // bitmap has been recycled since.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            canvas.drawRect(contentLeft, coverTop, contentLeft + COVER_WIDTH, coverTop + COVER_HEIGHT, coverPaint);
        } else {
            // A null source rect scales the whole bitmap into the 33x44 dp cover rect, using the
            // caller's paint.
            canvas.drawBitmap(coverBitmap, null, coverRect, paint);
        }

        if (bookInfo != null) {
            if (title != null) {
                canvas.drawText(title, textX, coverTop + TITLE_BASELINE, titlePaint);
            }

            if (bookInfo.author != null) {
                canvas.drawText(bookInfo.author, textX, coverTop + AUTHOR_BASELINE, authorPaint);
            }
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        // The width follows the editor width, minus both paddings on each side.
        return EmotUtil.getEditorWidth() - (leftPadding + horizontalPadding) * 2;
    }

    @Override
    public int getMarginStart() {
        // Both margins add 6 dp to the base margin, the same inset that contentLeft adds to the
        // left offset.
        return margin + PADDING_SMALL;
    }

    @Override
    public int getMarginEnd() {
        return margin + PADDING_SMALL;
    }
}
