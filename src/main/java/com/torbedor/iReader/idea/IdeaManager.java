package com.torbedor.iReader.idea;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;

import notes.NoteManager;

/**
 * The reader's own ideas of one book: ideas on pages (placed by chapter and percent) and ideas on
 * highlighted paragraphs. Changes are reported per chapter to the chapter listener.
 */
public class IdeaManager {

    public interface IdeaChangeListener {
        void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds);
    }

    public interface IdeaItemListener {
        void onLoaded(boolean success, ArrayList<IdeaBean> items, int page, int count, boolean end);
    }

    private final ArrayList<LocalIdeaBean> mIdeas = new ArrayList<LocalIdeaBean>();
    private final BookItem mBookItem;
    private IdeaChangeListener mListener;

    public IdeaManager(BookItem bookItem) {
        mBookItem = bookItem;
    }

    /** Takes the chapter's page ideas kept for the book; the listener hears of them. */
    public void loadChapterIdeas(int chapterId, IdeaChangeListener listener) {
        mListener = listener;
        PercentIdeaBean loaded = null;
        for (PercentIdeaBean idea : NoteManager.getInstance().queryNotes(mBookItem.mID)) {
            if (idea.chapterId == chapterId) {
                keep(idea);
                loaded = idea;
            }
        }
        if (loaded != null) changed(loaded);
    }

    public void loadIdeas(int chapterId, IdeaChangeListener listener) {
        loadChapterIdeas(chapterId, listener);
    }

    public void release(int chapterId) {
        mListener = null;
    }

    public void refresh() {
        for (LocalIdeaBean idea : new ArrayList<LocalIdeaBean>(mIdeas)) changed(idea);
    }

    public void onIdeaWindowClosed(boolean pageIdeas) {
    }

    private static int chapterOf(LocalIdeaBean idea) {
        return idea instanceof PercentIdeaBean ? ((PercentIdeaBean) idea).chapterId : ((BookHighLight) idea).mIdea.chapterId;
    }

    private void changed(LocalIdeaBean idea) {
        if (mListener != null) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(chapterOf(idea));
            mListener.onChaptersChanged(idea.isPercent(), ids);
        }
    }

    private synchronized void put(LocalIdeaBean idea) {
        keep(idea);
        if (idea instanceof PercentIdeaBean) NoteManager.getInstance().put((PercentIdeaBean) idea);
    }

    private synchronized void keep(LocalIdeaBean idea) {
        remove(idea);
        mIdeas.add(idea);
    }

    private synchronized void remove(LocalIdeaBean idea) {
        for (int i = mIdeas.size() - 1; i >= 0; i--) {
            LocalIdeaBean old = mIdeas.get(i);
            if (old == idea || old.unique != null && old.unique.equals(idea.unique)) mIdeas.remove(i);
        }
    }

    public void addIdea(BookHighLight highLight) {
        updateIdea(highLight, false, null);
    }

    public void addIdea(PercentIdeaBean idea, boolean upload, Object callback) {
        updateIdea(idea, false, callback);
    }

    public void updateIdea(LocalIdeaBean idea, boolean styleOnly, Object callback) {
        put(idea);
        changed(idea);
    }

    public void updateIdeaText(LocalIdeaBean idea, boolean upload) {
        updateIdea(idea, false, null);
    }

    public void updateIdeaStyle(BookHighLight highLight) {
        updateIdea(highLight, true, null);
    }

    public void updatePercentNoteType(PercentIdeaBean idea, int noteType) {
        idea.noteType = noteType;
        updateIdea(idea, false, null);
    }

    public void onHighlightChanged(BookHighLight highLight) {
        updateIdea(highLight, false, null);
    }

    public void notifyIdeaAdded(PercentIdeaBean idea) {
        changed(idea);
    }

    public void notifyIdeaChanged(BookHighLight highLight, boolean added) {
        changed(highLight);
    }

    public void deleteIdea(BookHighLight highLight) {
        remove(highLight);
        changed(highLight);
    }

    public synchronized ArrayList<IdeaBean> getPageIdeas(int chapterId, float startPercent, float endPercent) {
        ArrayList<IdeaBean> list = new ArrayList<IdeaBean>();
        for (LocalIdeaBean idea : mIdeas) {
            if (idea instanceof PercentIdeaBean && ((PercentIdeaBean) idea).chapterId == chapterId
                    && ((PercentIdeaBean) idea).percent >= startPercent && ((PercentIdeaBean) idea).percent <= endPercent) {
                list.add(idea);
            }
        }
        return list;
    }

    public int getPageIdeaCount(int chapterId, float startPercent, float endPercent) {
        return getPageIdeas(chapterId, startPercent, endPercent).size();
    }

    public int getIdeaCount(int chapterId, float startPercent, float endPercent) {
        return getPageIdeaCount(chapterId, startPercent, endPercent);
    }

    public synchronized ArrayList<IdeaBean> getParagraphIdeas(int chapterId, double groupId, BookHighLight highLight) {
        ArrayList<IdeaBean> list = new ArrayList<IdeaBean>();
        for (LocalIdeaBean idea : mIdeas) {
            if (idea instanceof BookHighLight && (idea == highLight || ((BookHighLight) idea).mIdea.chapterId == chapterId
                    && ((BookHighLight) idea).mIdea.paragraphId == (int) groupId)) {
                list.add(idea);
            }
        }
        return list;
    }

    public int getParagraphIdeaCount(int chapterId, double groupId, BookHighLight highLight) {
        return getParagraphIdeas(chapterId, groupId, highLight).size();
    }

    public String getParagraphRemark(int chapterId, double groupId) {
        ArrayList<IdeaBean> list = getParagraphIdeas(chapterId, groupId, null);
        return list.isEmpty() ? "" : list.get(0).remark;
    }

    /** Only other readers' ideas can be filtered out; the reader's own always show. */
    public boolean isIdeaFiltered(int chapterId, long keyId) {
        return false;
    }

    /** The reader's own ideas are all here, so a load ends on its first page. */
    public void loadPageIdeas(int chapterId, float startPercent, float endPercent, int page, int count, String bookId, IdeaItemListener listener) {
        ArrayList<IdeaBean> list = page <= 1 ? getPageIdeas(chapterId, startPercent, endPercent) : new ArrayList<IdeaBean>();
        listener.onLoaded(true, list, page, list.size(), true);
    }

    public void loadParagraphIdeas(int chapterId, double groupId, BookHighLight highLight, int page, int count, String bookId, IdeaItemListener listener) {
        ArrayList<IdeaBean> list = page <= 1 ? getParagraphIdeas(chapterId, groupId, highLight) : new ArrayList<IdeaBean>();
        listener.onLoaded(true, list, page, list.size(), true);
    }
}
