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

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

/**
 * Events go to the event callback as handler messages: 90001 view ready for the book, 90037 page
 * turned (arg1 1 when forward), 90006 first page reached, 90007 book end reached, 90012 centre tap,
 * 90035 pages divided, 90014 tap while auto scrolling.
 * Two-page and fee pages are not emulated.
 */
public class LayoutCore extends core {

	public boolean mIsAutoScrolling;

	private final View mView;
	private Handler mHandler;
	private ZLError mError;
	private int mEffectMode;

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
		final Bitmap bmp = drawPage();
		if (mIsAutoScrolling && mScrollY > 0 && mPage + 1 < mPageStart.size()) {
			mPage++;
			Rect top = new Rect(0, 0, mWidth, (int) mScrollY);
			new Canvas(bmp).drawBitmap(drawPage(), top, top, null);
			mPage--;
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

	/** The first size of a view with no book yet asks the reader to load it (event 90001). */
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

	public void onNextPage(int x, int y) {
		turn(mPage + 1, true);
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
		if (mIsAutoScrolling) sendEvent(90014, 0);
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

	public boolean onLongPress(int x, int y) {
		return false;
	}

	public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
		return false;
	}

	public boolean onTouchEventBeforeGST(int x, int y, int screenX, int screenY, int action) {
		return false;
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
		return mOpened ? percentInChapter(pageEnd()) : 0f;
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
	public void setInformationIdeaRectParam(RectF rect) {}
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
	public void clearHighlightItems() {}
	public void editHighlightItem(long id, int type, int color) {}
	public void exitHighlight() {}
	public void enterSearchHighlight(String keyword) {}
	public void exitSearchHighlight() {}
	public void highlightParagraph(int paragraphId) {}
	public boolean isHighlightOverlap(int side) { return false; }
	public String getHighlightContent(int start, int length) { return ""; }
	public String getHighlightPosition(boolean start) { return null; }
	public int getHighlightParagraphChapterIndex() { return getChapIndexCur(); }
	public int getHighlightParagraphID() { return 0; }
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
