package com.torbedor.iReader.read.Book;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import behavior.BehaviorTracker;

/**
 * An open book: its database record, its reading position, bookmarks and highlights. Pages are
 * laid out by the engine (LayoutCore) the reader attaches; positions are the engine's strings.
 */
public class ReadBook implements BookModel {

    protected final BookItem mBookItem;
    protected LayoutCore mCore;
    protected String mPosition;
    protected String mInitialPosition;
    protected String mLastPosition;
    protected ArrayList<BookMark> mBookMarks;
    protected ArrayList<BookHighLight> mHighLights = new ArrayList<BookHighLight>();
    protected WeakReference<IdeaManager> mIdeaManager;
    protected boolean mCloud;
    protected boolean mReadEndHandled;

    protected ReadBook(BookItem item) {
        mBookItem = item;
        mPosition = item.mReadPosition;
    }

    /** Opens the book at path, adding it to the database when it is not there yet. */
    public static ReadBook open(String path) {
        BookItem item = DBAdapter.getInstance().queryBook(path);
        if (item == null) {
            if (!new File(path).isFile()) return null;
            item = new BookItem(path);
            item.mType = path.toLowerCase().endsWith(".txt") ? CONSTANT.BOOKTYPE_TXT : CONSTANT.BOOKTYPE_UNKNOWN;
        }
        item.mReadTime = System.currentTimeMillis();
        item.mUpdated = false;
        addToShelf(item);
        return new ReadBook(item);
    }

    public static void addToShelf(BookItem item) {
        if (item.mID <= 0) item.mID = DBAdapter.getInstance().insertBook(item);
        else DBAdapter.getInstance().updateBook(item);
    }

    /** The record of the missing file goes, so the store's download adds the book anew. */
    public static void prepareReDownload(BookItem item) {
        DBAdapter.getInstance().deleteBook(item.mID);
    }

    /** Saves the record of a book the reader leaves before it was opened. */
    public static void closeBook(BookItem item) {
        if (item != null && item.mID > 0) DBAdapter.getInstance().updateBook(item);
    }

    @Override
    public BookItem getBookItem() {
        return mBookItem;
    }

    public int getBookId() {
        return mBookItem.mBookID;
    }

    public int getType() {
        return mBookItem.mType;
    }

    public void setLayoutCore(LayoutCore core) {
        mCore = core;
    }

    /** Clearing it detaches the book from the engine, so a closed reader gets no more events. */
    public void setHandlerRef(WeakReference ref) {
        if (ref == null) mCore = null;
    }

    /** Asks the reader to open the book in the engine (event 90004). */
    public void load() {
        if (mCore != null) mCore.sendEvent(90004, 0);
    }

    public boolean isLoaded() {
        return mCore != null && mCore.isBookOpened();
    }

    public boolean openBook() {
        if (mCore == null || !mCore.openBook(mBookItem.mFile, mPosition)) return false;
        mInitialPosition = mCore.getPosition();
        reloadHighlights();
        return true;
    }

    public void refresh() {
        if (mCore != null) mCore.onRefreshPage(true);
    }

    /** The core used to read the book's embedded media. */
    public core getMediaSource() {
        return mCore;
    }

    public String getPosition() {
        return isLoaded() ? mCore.getPosition() : mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public String getInitialPosition() {
        return mInitialPosition;
    }

    public String getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(String position) {
        mLastPosition = position;
    }

    /** Saves where the reader is; the percent comes from the engine when 0 is given. */
    public void setReadPercent(float percent, float unused) {
        if (!isLoaded()) return;
        mBookItem.mReadPosition = mPosition = mCore.getPosition();
        mBookItem.mReadPercent = percent > 0 ? percent : mCore.getPositionPercent();
        mBookItem.mReadTime = System.currentTimeMillis();
        if (mBookItem.mID > 0) DBAdapter.getInstance().updateBook(mBookItem);
    }

    public void syncBookInfo(boolean force) {
        setReadPercent(0f, 0f);
    }

    public int getChapterIndex() {
        return isLoaded() ? mCore.getChapIndexCur() : (mPosition == null ? 0 : core.getPositionChapIndex(mPosition));
    }

    public int getCurrentChapterId() {
        return getChapterIndex() + 1;
    }

    public int getChapterCount() {
        return mCore == null ? 0 : mCore.getCatalogCount();
    }

    public List<ChapterItem> getChapterList(boolean refresh) {
        return mCore == null ? new ArrayList<ChapterItem>() : mCore.getChapterList();
    }

    public String getCatalogName() {
        return mBookItem.mName;
    }

    public int getCatalogVersion() {
        return 0;
    }

    public boolean hasNextChapter() {
        return getChapterIndex() + 1 < getChapterCount();
    }

    public boolean hasPrevChapter() {
        return getChapterIndex() > 0;
    }

    /** The reader has reached chapter chapIndex; its position is kept for the next opening. */
    public void gotoChapter(int chapIndex) {
        if (isLoaded()) mPosition = mCore.getPosition();
    }

    public void openNextChapter() {
        if (hasNextChapter()) mCore.onGotoChap(getChapterIndex() + 1);
    }

    public void openPrevChapter() {
        if (hasPrevChapter()) mCore.onGotoChap(getChapterIndex() - 1);
    }

    public void jumpToPage(int page) {
        if (mCore != null) mCore.onGotoPage(page);
    }

    public void jumpToPercent(float percent) {
        if (mCore != null) mCore.onGotoPercent(percent);
    }

    public void jumpToPosition(String position) {
        if (mCore != null) mCore.onGotoPosition(position);
    }

    /** The bookmarks the database holds (the cloud's are added there), in the one list the page's highlighter keeps. */
    @Override
    public ArrayList<BookMark> getBookMarkList() {
        if (mBookMarks == null) mBookMarks = new ArrayList<BookMark>();
        mBookMarks.clear();
        mBookMarks.addAll(DBAdapter.getInstance().queryBookMarks(mBookItem.mID));
        return mBookMarks;
    }

    public boolean isBookMarkExist(String position, float x, float y) {
        for (BookMark mark : getBookMarkList()) {
            if (position == null ? mCore != null && mCore.isPositionInCurPage(mark.mPositon) : position.equals(mark.mPositon)) return true;
        }
        return false;
    }

    @Override
    public boolean addBookMark(String position, float x, float y) {
        if (!isLoaded()) return false;
        BookMark mark = new BookMark();
        mark.mBookID = mBookItem.mID;
        mark.mPositon = position == null ? mCore.getPosition() : position;
        String text = mCore.getPageContent().trim();
        mark.mSummary = text.length() > 50 ? text.substring(0, 50) : text;
        mark.mPercent = mCore.getPositionPercent();
        mark.mDate = System.currentTimeMillis();
        mark.mID = DBAdapter.getInstance().insertBookMark(mark);
        return mark.mID >= 0;
    }

    @Override
    public boolean deleteBookMarks(ArrayList<BookMark> marks) {
        for (BookMark mark : marks) {
            DBAdapter.getInstance().deleteBookMark(mark.mID);
        }
        getBookMarkList().removeAll(marks);
        return true;
    }

    public ArrayList<BookHighLight> getHighLights() {
        return mHighLights;
    }

    /** Highlights are filed under the store id, local books (id 0) under their negated row id. */
    public static int highLightKey(BookItem item) {
        return item.mBookID > 0 ? item.mBookID : (int) -item.mID;
    }

    public void reloadHighlights() {
        mHighLights = DBAdapter.getInstance().queryHighLights(highLightKey(mBookItem));
        if (mCore != null) mCore.setHighlightItems(mHighLights);
        IdeaManager ideas = mIdeaManager == null ? null : mIdeaManager.get();
        if (ideas == null) return;
        for (BookHighLight h : mHighLights) {
            if (h.hasRemark) ideas.addIdea(h);
        }
    }

    public void setIdeaManager(WeakReference<IdeaManager> ideaManager) {
        mIdeaManager = ideaManager;
        if (isLoaded()) reloadHighlights();
    }

    /**
     * The idea deleted on its page (action_delete_idea) while the book is open: it leaves the device,
     * the reader's counts and marks, and the cloud, as the page's delete does with the reader closed.
     */
    public void addIdea(LocalIdeaBean idea) {
        IdeaManager ideas = mIdeaManager == null ? null : mIdeaManager.get();
        if (idea == null) return;
        if (idea instanceof BookHighLight) removeHighlight((BookHighLight) idea);
        else BehaviorTracker.getInstance().deletePercentIdea((PercentIdeaBean) idea);
        if (ideas != null) ideas.removeIdea(idea);
        new IdeaUploader(mBookItem).uploadDeletion(idea, null);
    }

    /** Highlights the engine's selection; returns the new row id, or -1 with nothing selected. */
    public long addHighlight(String content, int color) {
        String start = mCore == null ? null : mCore.getHighlightPosition(true);
        String end = mCore == null ? null : mCore.getHighlightPosition(false);
        if (start == null || end == null) return -1;
        BookHighLight h = new BookHighLight();
        h.bookId = highLightKey(mBookItem);
        h.positionS = start;
        h.positionE = end;
        h.summary = content != null ? content : mCore.getHighlightContent(-1, 0);
        h.color = color;
        h.unique = highLightKey(mBookItem) + "_" + start + end;
        h.style = System.currentTimeMillis();
        h.id = DBAdapter.getInstance().insertHighLight(h);
        if (h.id >= 0) mHighLights.add(h);
        return h.id;
    }

    public void changeHighlightColor(BookHighLight h, int color) {
        h.color = color;
        DBAdapter.getInstance().updateHighLight(h);
        keep(h);
    }

    public void saveHighlightRemark(BookHighLight h, String remark) {
        h.remark = remark;
        h.hasRemark = !TextUtils.isEmpty(remark);
        h.style = System.currentTimeMillis();
        DBAdapter.getInstance().updateHighLight(h);
        keep(h);
    }

    /** The reader edits a copy read from the database; the book's list takes it in place of its own. */
    private void keep(BookHighLight h) {
        for (int i = 0; i < mHighLights.size(); i++) {
            if (mHighLights.get(i).id == h.id) mHighLights.set(i, h);
        }
    }

    public void saveIdeaRemark(LocalIdeaBean idea, String remark) {
        if (idea instanceof BookHighLight) saveHighlightRemark((BookHighLight) idea, remark);
        else idea.remark = remark;
    }

    public void removeHighlight(BookHighLight h) {
        DBAdapter.getInstance().deleteHighLight(h.id);
        keep(h);
        mHighLights.remove(h);
    }

    public void removeSelectedHighlight() {
        String start = mCore == null ? null : mCore.getHighlightPosition(true);
        for (BookHighLight h : new ArrayList<BookHighLight>(mHighLights)) {
            if (start != null && start.equals(h.positionS)) removeHighlight(h);
        }
    }

    public void setCloud(boolean cloud) {
        mCloud = cloud;
    }

    public boolean isCloudFile() {
        return mCloud && mBookItem.mBookID > 0;
    }

    public boolean isReadEndHandled() {
        return mReadEndHandled;
    }

    public void setReadEndHandled(boolean handled) {
        mReadEndHandled = handled;
    }

    /** A trial edition, as the engine reads it from the book's header. */
    public boolean isTrial() {
        return mCore != null && mCore.getBookProperty() != null && mCore.getBookProperty().isZYEpubTrail();
    }

    public boolean isMagazine() {
        return mBookItem.isMagazine();
    }

    public boolean isLocalBook() {
        return mBookItem.mBookID <= 0;
    }

    // What a plain text book supports: no own layout, no fee chapters, no cached catalog.
    public boolean isCached() { return false; }
    public boolean isCacheCheckable() { return false; }
    public boolean isCacheChecked() { return true; }
    public boolean isFixedLayout() { return false; }
    public boolean isVerticalLayout() { return false; }
    public boolean hasOwnLayout() { return false; }
    public int getLayoutType() { return 0; }
    public boolean isHorizontalPaging() { return false; }
    public boolean isFineBook() { return false; }
    public boolean isRestricted() { return false; }
    public boolean isScrollDisabled() { return false; }
    public boolean isFontCheckNeeded() { return false; }
    public boolean isTtsEnabled() { return true; }
    public boolean isIdeaCountEnabled() { return true; }
    public boolean canChangeLanguage() { return true; }
}
