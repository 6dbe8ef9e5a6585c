/*
 * Draws a shelf cell from a list of shelf items: one full-size cover, or up to four quarter-size
 * covers in a two-by-two grid for a folder, with a centred label below. setBooks stores the items
 * and builds the CoverDrawables through makeCovers. onDraw recomputes the cover area from the
 * view's real size and rebuilds the covers when it differs from the size they were made for.
 * Outside Normal status a circle mark is drawn in the cover's corner, coloured by the ImageStatus
 * and the folder's selected-child count, and scaled by playStatusAnimation.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.read.ui.CoverDrawable;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/**
 * One cell of the shelf grid: the cover of a book, or the covers of the first four books of a
 * folder, with the edit-mode mark in its corner.
 */
public class BookImageView extends View {

    public enum ImageStatus {
        Normal, Edit, Selected
    }

    public static int sBookItemWidth = Util.dipToPixel2(APP.getAppContext(), 96);
    public static int sBookItemHeight = Util.dipToPixel2(APP.getAppContext(), 170);
    public static int sTopMargin = Util.dipToPixel2(APP.getAppContext(), 10);
    public static int sCoverTopPadding = Util.dipToPixel2(APP.getAppContext(), 6);
    public static int sCoverLeftPadding = Util.dipToPixel2(APP.getAppContext(), 8);
    /** Cover size once measured, -1 before. */
    public static int coverWidth = -1;
    public static int coverHeight = -1;

    private static final int MARK_RADIUS = Util.dipToPixel2(APP.getAppContext(), 9);

    public boolean isFolder;
    public String folderName;
    public ArrayList<BookShelfItem> mHolderList = new ArrayList<BookShelfItem>();

    private final ArrayList<CoverDrawable> mCovers = new ArrayList<CoverDrawable>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ImageStatus mImageStatus = ImageStatus.Normal;
    private float mMarkScale = 1f;
    private int mFolderSelectedCount;
    /**
     * Starting cover area taken from the static cell size with 24dp kept for the label; onDraw
     * keeps twice the 12dp text size instead, which is close, so a rebuild mostly happens when the
     * measured width differs.
     */
    private int mCoverW = sBookItemWidth - 2 * sCoverLeftPadding;
    private int mCoverH = sBookItemHeight - sTopMargin - sCoverTopPadding - Util.dipToPixel2(APP.getAppContext(), 24);

    public BookImageView(Context context) {
        super(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(Util.dipToPixel2(context, 12));
    }

    /** Shows a book, or a folder of the given books when folderName is set. */
    public void setBooks(String folder, ArrayList<BookShelfItem> books) {
        folderName = folder;
        isFolder = folder != null;
        mHolderList = books == null ? new ArrayList<BookShelfItem>() : books;
        makeCovers();
        invalidate();
    }

    /** The covers at their slot's size, over a placeholder of that size, each drawn from its own origin. */
    private void makeCovers() {
        // A folder slot is half the area less 2px, leaving a gap between covers; e.g. a 160px-wide
        // area gives 78px slots.
        int w = isFolder ? mCoverW / 2 - 2 : mCoverW;
        int h = isFolder ? mCoverH / 2 - 2 : mCoverH;
        mCovers.clear();
        // One scaled placeholder is shared by every cover; Math.max keeps each side at least 1px,
        // since createScaledBitmap rejects sizes of zero or less.
        Bitmap placeholder = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.img_book_cover_default), Math.max(w, 1), Math.max(h, 1), true);
        // Only the first four items get covers, so a larger folder still draws four slots while
        // getBookCount reports all its books.
        for (int i = 0; i < mHolderList.size() && i < 4; i++) {
            BookShelfItem item = mHolderList.get(i);
            CoverDrawable cover = new CoverDrawable(getContext(), item.name, placeholder);
            cover.item = item.state;
            cover.setNews(item.updated);
            cover.setDownload(FILE.isExist(item.filePath));
            cover.setCoverBounds(0, 0, w, h);
            // A missing or undecodable cover file leaves the placeholder showing.
            if (!TextUtils.isEmpty(item.coverPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(item.coverPath);
                if (bitmap != null) {
                    cover.setCover(bitmap);
                }
            }
            mCovers.add(cover);
        }
    }

    public BookShelfItem getShelfItem(int index) {
        return index >= 0 && index < mHolderList.size() ? mHolderList.get(index) : null;
    }

    public int getBookCount() {
        return mHolderList.size();
    }

    /** The cover of slot index, or null; any index past the covers gives null. */
    public CoverDrawable getBookDrawable(int index) {
        return index >= 0 && index < mCovers.size() ? mCovers.get(index) : null;
    }

    public CoverDrawable getCoverDrawable() {
        return getBookDrawable(0);
    }

    public ImageStatus getImageStatus() {
        return mImageStatus;
    }

    public void setmImageStatus(ImageStatus status) {
        mImageStatus = status;
        invalidate();
    }

    /** Scales the mark from fromScale to toScale; the alpha values are kept for the mark. */
    public void playStatusAnimation(int fromScale, int toScale, int fromY, int toY, int fromAlpha, int toAlpha,
                                    Animator.AnimatorListener listener) {
        // The int scales are widened to floats; e.g. 0 to 1 grows the mark from nothing to full
        // radius over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(fromScale, toScale);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMarkScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public float getTranslationOffset() {
        return getTranslationY();
    }

    public void setFolderSelectedBookCounts(int count) {
        // Clamped at zero like onChildUnselected, so the folder shows the selected colour only
        // while the count is above zero.
        mFolderSelectedCount = Math.max(0, count);
    }

    public void onChildSelected() {
        mFolderSelectedCount++;
    }

    public void onChildUnselected() {
        mFolderSelectedCount = Math.max(0, mFolderSelectedCount - 1);
    }

    public void showSelected() {
        setmImageStatus(ImageStatus.Selected);
    }

    public void hideSelected() {
        setmImageStatus(ImageStatus.Edit);
    }

    /** Books were moved into this folder: the shelf is redrawn and then the task runs. */
    public void setPushFolderBookCount(int count, Runnable onDone) {
        invalidate();
        if (onDone != null) {
            post(onDone);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always the fixed cell height; width follows the parent's spec, defaulting to
        // the cell width.
        setMeasuredDimension(getDefaultSize(sBookItemWidth, widthMeasureSpec), sBookItemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - 2 * sCoverLeftPadding;
        int h = getHeight() - sTopMargin - sCoverTopPadding - (int) mPaint.getTextSize() * 2;
        coverWidth = w;
        coverHeight = h;
        int left = sCoverLeftPadding;
        int top = sTopMargin + sCoverTopPadding;
        // Covers are rebuilt only when the drawn size changes, since makeCovers decodes the
        // placeholder and every cover file.
        if (w != mCoverW || h != mCoverH) {
            mCoverW = w;
            mCoverH = h;
            makeCovers();
        }
        for (int i = 0; i < mCovers.size(); i++) {
            canvas.save();
            // Folder slot i goes to column i % 2 and row i / 2; e.g. slot 3 is shifted w/2 right
            // and h/2 down.
            canvas.translate(left + (isFolder ? (i % 2) * (w / 2) : 0), top + (isFolder ? (i / 2) * (h / 2) : 0));
            mCovers.get(i).draw(canvas);
            canvas.restore();
        }
        // An empty book cell gets no label; a folder shows its name.
        String label = isFolder ? folderName : (mHolderList.isEmpty() ? null : mHolderList.get(0).name);
        if (label != null) {
            mPaint.setColor(Color.DKGRAY);
            canvas.drawText(label, getWidth() / 2f, top + h + mPaint.getTextSize() * 1.5f, mPaint);
        }
        if (mImageStatus != ImageStatus.Normal) {
            // A folder in edit mode counts as selected as soon as one of its books is.
            boolean selected = mImageStatus == ImageStatus.Selected || (isFolder && mFolderSelectedCount > 0);
            mPaint.setColor(selected ? Color.rgb(0xE8, 0x55, 0x4D) : Color.LTGRAY);
            // The circle sits inside the cover's top-right corner, its radius scaled by
            // mMarkScale.
            canvas.drawCircle(left + w - MARK_RADIUS, top + MARK_RADIUS, MARK_RADIUS * mMarkScale, mPaint);
        }
    }
}
