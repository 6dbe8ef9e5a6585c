// Stand-in for the native typesetting engine's view side: pages, touch, events and settings.
package com.torbedor.iReader.JNI.runtime;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

import android.graphics.Paint;
import android.graphics.PointF;

import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.read.Core.Class.TwoPointF;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.ui.JNIChapterPatchLoadCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

/**
 * Events go to the event callback as handler messages: 90001 view ready for the book, 90037 page
 * turned (arg1 1 when forward), 90006 first page reached, 90007 book end reached, 90012 centre tap,
 * 90035 pages divided, 90014 tap while auto scrolling, 90036 and 90023 a highlight tapped (its
 * rect, then its id), 90036 and 90024 a highlight's idea mark tapped (its rect, then the highlight's
 * id, type 1 and its chapter), 2000 a selection made (its corners). A long press selects the phrase
 * under it and a drag moves the selection's end; highlights are drawn in their colours behind the
 * text, one with a note with its idea mark after its end. A paragraph is a line of the text, counted
 * in its chapter.
 * Two-page and fee pages are not emulated.
 */
public class LayoutCore extends core {

	public boolean mIsAutoScrolling;

	private final View mView;
	private Handler mHandler;
	private JNIChapterPatchLoadCallback mPatchCallback;
	private RectF mIdeaRect;
	private ZLError mError;
	private int mEffectMode;

	private ArrayList<BookHighLight> mHighlights = new ArrayList<BookHighLight>();
	/** The lines of the page last drawn: start, end, top, bottom. */
	private final ArrayList<float[]> mLines = new ArrayList<float[]>();
	/** The idea marks on the page last drawn, and the highlights they belong to. */
	private final ArrayList<RectF> mMarks = new ArrayList<RectF>();
	private final ArrayList<BookHighLight> mMarked = new ArrayList<BookHighLight>();
	/** The paragraph of the last selection or highlight touched. */
	private int mParagraph;
	private final Paint mMarkPaint = new Paint();
	private int mSelStart = -1, mSelEnd = -1;
	private boolean mSelecting;

	private static final int SCROLL_TICK = 100;
	private final Handler mTicker = new Handler(Looper.getMainLooper());
	private int mScrollSpeed = 5;
	private boolean mScrollSuspended;
	private float mScrollY;

	/** Auto scroll: the next page comes down over the current one, a page in two seconds a speed step. */
	private final Runnable mScrollTick = new Runnable() {
		@Override
		public void run() {
			if (!mIsAutoScrolling) return;
			if (!mScrollSuspended) {
				mScrollY += mHeight * SCROLL_TICK / (mScrollSpeed * 2000f);
				if (mScrollY < mHeight) {
					show();
				} else {
					mScrollY = 0;
					if (mPage + 1 >= mPageStart.size()) onStopAutoScroll();
					turn(mPage + 1, true);
				}
			}
			if (mIsAutoScrolling) mTicker.postDelayed(this, SCROLL_TICK);
		}
	};

	public LayoutCore(View view) {
		mView = view;
	}

	public void setEventCallback(JNIEventCallback callback) {
		mHandler = callback instanceof Handler.Callback ? new Handler(Looper.getMainLooper(), (Handler.Callback) callback) : null;
		mPatchCallback = callback instanceof JNIChapterPatchLoadCallback ? (JNIChapterPatchLoadCallback) callback : null;
	}

	public void sendEvent(int what, int arg1) {
		if (mHandler != null) mHandler.obtainMessage(what, arg1, 0).sendToTarget();
	}

	public boolean openBook(String path, String position) {
		mError = null;
		if (!super.openBook(path, position)) {
			mError = new ZLError(1);
			return false;
		}
		if (mDivided) sendEvent(90035, 0);
		show();
		return true;
	}

	private void show() {
		if (mWidth <= 0 || mHeight <= 0 || mView == null) return;
		Bitmap next = null;
		if (mIsAutoScrolling && mScrollY > 0 && mPage + 1 < mPageStart.size()) {
			mPage++;
			next = drawPage();
			mPage--;
		}
		mLines.clear();
		mMarks.clear();
		mMarked.clear();
		final Bitmap bmp = drawPage();
		if (next != null) {
			Rect top = new Rect(0, 0, mWidth, (int) mScrollY);
			new Canvas(bmp).drawBitmap(next, top, top, null);
		}
		mView.post(new Runnable() {
			@Override
			public void run() {
				mView.setBackground(new BitmapDrawable(mView.getResources(), bmp));
			}
		});
	}

	private void turn(int page, boolean forward) {
		if (mPageStart.isEmpty()) return;
		if (page < 0) {
			sendEvent(90006, 0);
		} else if (page >= mPageStart.size()) {
			sendEvent(90007, 0);
		} else {
			mPage = page;
			show();
			sendEvent(90037, forward ? 1 : 0);
		}
	}

	public void onSurfaceCreate() {
	}

	/** A first size with no book yet asks the reader to load it, a size of the opened book says it is ready again (90001). */
	public void onSurfaceChange(int width, int height) {
		int keep = pageStart();
		boolean first = mWidth <= 0;
		mWidth = width;
		mHeight = height;
		if (!mOpened) {
			if (first) sendEvent(90001, 0);
			return;
		}
		divide(keep);
		show();
		sendEvent(90001, 0);
	}

	public void onSurfaceDrawFrame() {
		show();
	}

	@Override
	public void onRefreshPage(boolean relayout) {
		if (relayout) divide(pageStart());
		show();
	}

	public void applyConfigChange() {
		onRefreshPage(true);
	}

	public void onRefreshInfobar() {
		show();
	}

	/** The engine's own turn, as reading aloud makes it: the reader hears of it (90037) when a chapter ends. */
	public void onNextPage(int x, int y) {
		if (mPage + 1 < mPageStart.size() && chapOf(mPageStart.get(mPage + 1)) == getChapIndexCur()) {
			mPage++;
			show();
		} else {
			turn(mPage + 1, true);
		}
	}

	public void onGotoChap(int chapIndex) {
		if (chapIndex >= 0 && chapIndex < mChapStart.size()) turn(pageOf(mChapStart.get(chapIndex)), true);
	}

	public void onGotoPosition(String position) {
		turn(pageOf(toOffset(position)), true);
	}

	public void onGotoPage(int page) {
		turn(Math.max(0, Math.min(page, mPageStart.size() - 1)), page > mPage);
	}

	public void onGotoPercent(float percent) {
		turn(pageOf((int) (percent * mText.length())), true);
	}

	public boolean onSingleTap(int x, int y) {
		int off = offsetAt(x, y);
		for (int i = 0; i < mMarks.size() && mHandler != null && !mIsAutoScrolling; i++) {
			RectF r = mMarks.get(i);
			if (r.contains(x, y)) {
				BookHighLight h = mMarked.get(i);
				mParagraph = paragraphOf(toOffset(h.positionS));
				JNIMessageInts corner = new JNIMessageInts(), chapter = new JNIMessageInts();
				corner.x = (int) r.right;
				corner.y = (int) r.bottom;
				chapter.x = chapOf(toOffset(h.positionS));
				mHandler.obtainMessage(90036, (int) r.left, (int) r.top, corner).sendToTarget();
				mHandler.obtainMessage(90024, (int) h.id, 1, chapter).sendToTarget();
				return true;
			}
		}
		for (BookHighLight h : mHighlights) {
			if (!mIsAutoScrolling && off >= toOffset(h.positionS) && off <= toOffset(h.positionE)) {
				mParagraph = paragraphOf(toOffset(h.positionS));
				PointF a = pointAt(toOffset(h.positionS), false), b = pointAt(toOffset(h.positionE) + 1, true);
				JNIMessageInts corner = new JNIMessageInts();
				corner.x = (int) b.x;
				corner.y = (int) b.y;
				if (mHandler != null) mHandler.obtainMessage(90036, (int) a.x, (int) a.y, corner).sendToTarget();
				sendEvent(90023, (int) h.id);
				return true;
			}
		}
		if (mIsAutoScrolling) sendEvent(90014, 0);
		else if (mIdeaRect != null && mIdeaRect.contains(x, y) && !"0".equals(ideaCount())) sendEvent(90066, 0);
		else if (x < mWidth / 3) turn(mPage - 1, false);
		else if (x > mWidth * 2 / 3) turn(mPage + 1, true);
		else sendEvent(90012, 0);
		return true;
	}

	public boolean onFliping(int x1, int y1, int x2, int y2, float vx, float vy) {
		if (Math.abs(x2 - x1) < Math.abs(y2 - y1)) return false;
		turn(x2 < x1 ? mPage + 1 : mPage - 1, x2 < x1);
		return true;
	}

	public boolean onScroll(int x1, int y1, int x2, int y2, float dx, float dy) {
		return false;
	}

	/** Selects the phrase under the point: the run of text between punctuation or spaces. */
	public boolean onLongPress(int x, int y) {
		int off = offsetAt(x, y);
		if (off < 0 || !Character.isLetterOrDigit(mText.charAt(off))) return false;
		mSelStart = off;
		mSelEnd = off + 1;
		while (mSelStart > pageStart() && Character.isLetterOrDigit(mText.charAt(mSelStart - 1))) mSelStart--;
		while (mSelEnd < pageEnd() && Character.isLetterOrDigit(mText.charAt(mSelEnd))) mSelEnd++;
		mSelecting = true;
		mParagraph = paragraphOf(off);
		show();
		return true;
	}

	public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
		return false;
	}

	/** While a long press selects, a move sets the selection's end and the lift reports the selection. */
	public boolean onTouchEventBeforeGST(int x, int y, int screenX, int screenY, int action) {
		if (!mSelecting) return false;
		int off = offsetAt(x, y);
		if (action == 2 && off >= mSelStart) {
			mSelEnd = off + 1;
			show();
		} else if (action == 1 || action == 3) {
			mSelecting = false;
			TwoPointF corners = new TwoPointF();
			corners.mPoint1 = pointAt(mSelStart, false);
			corners.mPoint2 = pointAt(mSelEnd, true);
			if (mHandler != null) mHandler.obtainMessage(2000, corners).sendToTarget();
		}
		return true;
	}

	@Override
	protected void drawLine(Canvas canvas, int start, int end, float top, float height) {
		mLines.add(new float[]{start, end, top, top + height});
		for (BookHighLight h : mHighlights) {
			int e = toOffset(h.positionE) + 1;
			mark(canvas, start, end, top, height, toOffset(h.positionS), e, (h.color & 0xFFFFFF) | 0x80000000);
			if (h.hasRemark && e > start && e <= end) {
				float left = mPadLeft + mPaint.measureText(mText, start, e);
				RectF r = new RectF(left, top, left + height, top + height);
				mMarkPaint.setColor(h.color | 0xFF000000);
				canvas.drawCircle(r.centerX(), r.centerY(), height / 4, mMarkPaint);
				mMarks.add(r);
				mMarked.add(h);
			}
		}
		mark(canvas, start, end, top, height, mSelStart, mSelEnd, 0x553A8EF6);
	}

	private void mark(Canvas canvas, int start, int end, float top, float height, int from, int to, int color) {
		from = Math.max(from, start);
		to = Math.min(to, end);
		if (from >= to) return;
		float left = mPadLeft + mPaint.measureText(mText, start, from);
		mMarkPaint.setColor(color);
		canvas.drawRect(left, top, left + mPaint.measureText(mText, from, to), top + height, mMarkPaint);
	}

	private int paragraphOf(int offset) {
		int n = 0;
		for (int i = mChapStart.get(chapOf(offset)); i < offset; i++) {
			if (mText.charAt(i) == '\n') n++;
		}
		return n;
	}

	/** The offset of the character at x, y on the page last drawn, or -1. */
	private int offsetAt(float x, float y) {
		for (float[] line : mLines) {
			if (y >= line[2] && y < line[3]) {
				int n = mPaint.breakText(mText, (int) line[0], (int) line[1], true, Math.max(0, x - mPadLeft), null);
				return Math.min((int) line[0] + n, (int) line[1] - 1);
			}
		}
		return -1;
	}

	/** Where the character at offset starts on the page: at its line's top, or its bottom for an end. */
	private PointF pointAt(int offset, boolean end) {
		for (float[] line : mLines) {
			if (offset >= line[0] && (offset < line[1] || end && offset == line[1])) {
				return new PointF(mPadLeft + mPaint.measureText(mText, (int) line[0], offset), end ? line[3] : line[2]);
			}
		}
		return new PointF(mPadLeft, mPadTop);
	}

	/** The page's idea count, as the reader gives it, shows in the idea rect of the info bar. */
	@Override
	protected Bitmap drawPage() {
		Bitmap bmp = super.drawPage();
		String count = ideaCount();
		if (mIdeaRect != null && !"0".equals(count)) {
			new Canvas(bmp).drawText(count, mIdeaRect.centerX() - mInfoPaint.measureText(count) / 2,
					mIdeaRect.centerY() + mInfoPaint.getTextSize() / 2, mInfoPaint);
		}
		return bmp;
	}

	private String ideaCount() {
		if (mPatchCallback == null || !mOpened || mPageStart.isEmpty()) return "0";
		return mPatchCallback.onLoadInformationIdeaCountEvent(getPageMinChapterIndex(), getPageMinPercentInChapter(),
				getPageMaxChapterIndex(), getPageMaxPercentInChapter());
	}

	public void onTouchEventAfterGST(int x, int y, int screenX, int screenY, int action) {
	}

	/** Volume down turns to the next page and volume up to the previous one, on the key's press. */
	public boolean onKey(int keyCode, int action) {
		boolean down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
		if (!down && keyCode != KeyEvent.KEYCODE_VOLUME_UP) return false;
		if (action == KeyEvent.ACTION_DOWN) turn(down ? mPage + 1 : mPage - 1, down);
		return true;
	}

	public String getPosition() {
		return toPosition(pageStart());
	}

	public int getChapIndexCur() {
		return chapOf(pageStart());
	}

	public Object getCatalogItemCur() {
		if (!mOpened) return null;
		int c = getChapIndexCur();
		return new ChapterItem(c, mChapName.get(c), 1);
	}

	public ArrayList<ChapterItem> getChapterList() {
		ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
		for (int i = 0; i < mChapName.size(); i++) list.add(new ChapterItem(i, mChapName.get(i), 1));
		return list;
	}

	public int getCatalogCount() {
		return mChapStart.size();
	}

	public boolean isBookOpened() {
		return mOpened;
	}

	public void close() {
		mOpened = false;
		mDivided = false;
		mPageStart.clear();
	}

	public void cancelOpen() {
	}

	public ZLError getOpenError() {
		return mError;
	}

	public ZLError getLastError() {
		return mError;
	}

	public String getPageContent() {
		return mOpened ? shown(pageStart(), pageEnd()) : "";
	}

	public String getPageMinPosition() {
		return toPosition(pageStart());
	}

	public String getPageMaxPosition() {
		return toPosition(Math.max(pageStart(), pageEnd() - 1));
	}

	public int getPageMinChapterIndex() {
		return chapOf(pageStart());
	}

	public int getPageMaxChapterIndex() {
		return chapOf(Math.max(pageStart(), pageEnd() - 1));
	}

	private float percentInChapter(int offset) {
		int c = chapOf(offset), s = mChapStart.get(c), len = chapEnd(c) - s;
		return len <= 0 ? 0f : (float) (offset - s) / len;
	}

	public float getPageMinPercentInChapter() {
		return mOpened ? percentInChapter(pageStart()) : 0f;
	}

	public float getPageMaxPercentInChapter() {
		return mOpened ? percentInChapter(Math.max(pageStart(), pageEnd() - 1)) : 0f;
	}

	public boolean isCurtPageSupportWriteIdea() {
		return mOpened;
	}

	public Book_Property getBookProperty() {
		return mOpened ? new Book_Property() : null;
	}

	public static Book_Property getFileBookProperty(String path) {
		return null;
	}

	public Bitmap getBgBitmap() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(mBgColor);
		return bmp;
	}

	public Bitmap getFontBitmap() {
		Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(mPaint.getColor());
		return bmp;
	}

	public int getcurrentEffectMode() {
		return mEffectMode;
	}

	public void setConfigEffectMode(int mode) {
		mEffectMode = mode;
	}

	public void setConfigBg(int color, String imgPath, boolean useImg) {
		mBgColor = color;
		mBgImgPath = imgPath;
		mUseBgImg = useImg;
	}

	public void setConfigFontColor(int color) {
		mPaint.setColor(color);
	}

	public void setConfigFontSize(int size) {
		mPaint.setTextSize(size);
	}

	public void setConfigFontFamily(String family) {
		Typeface tf = TypefaceManager.getInstance().getTypeface(family);
		mPaint.setTypeface(tf);
	}

	public void setConfigInfobarFontSize(float size) {
		mInfoPaint.setTextSize(size);
	}

	public void setConfigLineSpacePer(float space) {
		mLineSpace = space;
	}

	public void setConfigSectSpacePer(float space) {
		mSectSpace = space;
	}

	public void setConfigPadding(int left, int top, int right, int bottom) {
		mPadLeft = left;
		mPadTop = top;
		mPadRight = right;
		mPadBottom = bottom;
	}

	public void setConfigInfobarH(int height) {
		mInfobarH = height;
	}

	public void setConfigInfobarH(int top, int bottom) {
		mInfobarH = Math.max(top, bottom);
	}

	public void setInformationTimeParam(String time) {
		setInformationTimeStatic(time);
	}

	public void setInformationPowerParam(float power) {
		setInformationPowerStatic(power);
	}

	/** Where the info bar shows the page's idea count; a tap there opens the page's ideas (90066). */
	public void setInformationIdeaRectParam(RectF rect) {
		mIdeaRect = rect;
	}

	public void setConfigScrollSpeed(int speed) {
		mScrollSpeed = Math.max(1, speed);
	}

	public void onTryStartAutoScroll() {
		if (mIsAutoScrolling || !mOpened) return;
		mIsAutoScrolling = true;
		mScrollSuspended = false;
		mScrollY = 0;
		mTicker.postDelayed(mScrollTick, SCROLL_TICK);
	}

	public void onStopAutoScroll() {
		mIsAutoScrolling = false;
		mTicker.removeCallbacks(mScrollTick);
		mScrollY = 0;
		show();
	}

	public void onSuspendAutoScroll() {
		mScrollSuspended = true;
	}

	public void onResumeAutoScroll() {
		mScrollSuspended = false;
	}

	/** The book's highlights, kept by the book and drawn on every page. */
	public void setHighlightItems(ArrayList<BookHighLight> items) {
		mHighlights = items;
	}

	public void clearHighlightItems() {
		mHighlights = new ArrayList<BookHighLight>();
	}

	/** The highlight with this id is drawn in the new colour from the next frame. */
	public void editHighlightItem(long id, int type, int color) {
		for (BookHighLight h : mHighlights) {
			if (h.id == id) h.color = color;
		}
	}

	public void exitHighlight() {
		mSelStart = mSelEnd = -1;
		mSelecting = false;
	}

	/** Whether the selection's start (side 0) or end (side 1) lies in a highlight. */
	public boolean isHighlightOverlap(int side) {
		int off = side == 0 ? mSelStart : mSelEnd - 1;
		for (BookHighLight h : mHighlights) {
			if (mSelStart >= 0 && off >= toOffset(h.positionS) && off <= toOffset(h.positionE)) return true;
		}
		return false;
	}

	/** The selected text; a start of -1 takes the whole selection. */
	public String getHighlightContent(int start, int length) {
		if (mSelStart < 0) return "";
		return start < 0 ? mText.substring(mSelStart, mSelEnd) : mText.substring(mSelStart + start, Math.min(mSelEnd, mSelStart + start + length));
	}

	/** The position of the selection's first (start) or last character, null with nothing selected. */
	public String getHighlightPosition(boolean start) {
		return mSelStart < 0 ? null : toPosition(start ? mSelStart : mSelEnd - 1);
	}

	// Settings for features the stand-in does not emulate.
	public void setConfigEnableFlag(int flag) {}
	public void setConfigFontEnFamily(String family) {}
	public void setConfigDefFontSize(int size) {}
	public void setConfigLineSpaceInnerPer(float space) {}
	public void setConfigSectSpaceInnerPer(float space) {}
	public void setConfigScrollMode(int mode) {}
	public void setConfigActiveImageBorder(float border) {}
	public void setConfigMargin(int left, int top, int right, int bottom) {}
	public void setConfigMiddleRidge(int width) {}
	public void setConfigLowMemory(boolean low) {}
	public void setConfigIsVerticalLayout(boolean vertical) {}
	public void setEnableSerialFullProgress(boolean enable) {}
	public void setForceFullscreenBgContainLayout(boolean force) {}
	public void setFineBook(boolean fine) {}
	public void setIsMainTextUseSystemFont(boolean system) {}
	public void setTokenLoader(JNITokenLoader loader) {}
	public void setCoreDrawCallback(HighLighter callback) {}
	public void setNetMaxChapterIndex(int index) {}
	public void setCatalogStatus(boolean finished) {}
	public void setCatalogUpdated() {}
	public void clearCatalogList() {}
	public void addCatalogStart(String name, int version) {}
	public void addCatalogItem(String name, int wordCount, int chapIndex, int version, boolean deleted) {}
	public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {}
	public void addCatalogOver() {}
	public boolean appendChap(String path, int type, ZLError error) { return false; }
	public void notifyDownLoadChapFinish(boolean success) {}
	public void reloadChapterPatchItem(boolean all) {}
	public boolean reloadFeeHtml(int[] chapIndexes) { return false; }
	public void reloadScrollEffect() {}
	public void reloadTurnEffect() {}
	public void enterSearchHighlight(String keyword) {}
	public void exitSearchHighlight() {}
	public void highlightParagraph(int paragraphId) {}
	public int getHighlightParagraphChapterIndex() { return getChapIndexCur(); }
	public int getHighlightParagraphID() { return mParagraph; }
	public int getHighlightParagraphSrcOff() { return 0; }
	public boolean isHtmlFeePageCur() { return false; }
	public boolean isMissingChap(int chapIndex) { return false; }
	public boolean isTempChapterPosition(String position) { return false; }
	public boolean isTwoPage() { return false; }
	public int getLanguageMode() { return mLanguageMode; }

	public void setConfigLanguageMode(int mode) {
		mLanguageMode = mode;
	}
	public String[] getUnSupportFonts() { return null; }
}
