/*
 * Keeps the reader's ideas for one book in an in-memory list, page ideas and highlight ideas
 * alike, with one entry per object or unique key, and answers lists and counts per page and per
 * paragraph from that list. Page ideas are loaded from NoteManager per chapter and written back
 * there on each put; highlights are kept only in the list. Each change reports its chapter to the
 * listener set by the latest load. When the reader is signed in and the book has a positive store
 * id, updates are uploaded, other readers' percents are fetched for the counts, and list loads add
 * pages from the server.
 */
package com.torbedor.iReader.idea;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import notes.NoteManager;

/**
 * The reader's own ideas of one book: ideas on pages (placed by chapter and percent) and ideas on
 * highlighted paragraphs. Changes are reported per chapter to the chapter listener. For a signed-in
 * reader of a store book, the own ideas go to the cloud and other readers' public ideas come from
 * the server: their page ideas' percents per chapter for the counts, the ideas in pages for the lists.
 */
public class IdeaManager {

    public interface IdeaChangeListener {
        void onChaptersChanged(boolean isPercent, ArrayList<Integer> chapterIds);
    }

    public interface IdeaItemListener {
        void onLoaded(boolean success, ArrayList<IdeaBean> items, int page, int count, boolean end);
    }

    /**
     * Own ideas of the book, guarded by this object's lock through put, keep, remove and the list
     * getters.
     */
    private final ArrayList<LocalIdeaBean> mIdeas = new ArrayList<LocalIdeaBean>();
    private final BookItem mBookItem;
    private IdeaChangeListener mListener;
    /** Other readers' page ideas by chapter: each one's percent. */
    private final HashMap<Integer, ArrayList<Float>> mOthers = new HashMap<Integer, ArrayList<Float>>();

    public IdeaManager(BookItem bookItem) {
        mBookItem = bookItem;
    }

    /** Takes the chapter's page ideas kept for the book; the listener hears of them. */
    public void loadChapterIdeas(int chapterId, IdeaChangeListener listener) {
        // Each load replaces the listener, so only the latest caller hears changes until release
        // clears it.
        mListener = listener;
        PercentIdeaBean loaded = null;
        // Every matching idea is kept, but only the last one triggers a notice, because they all
        // share this chapter and one notice redraws it.
        for (PercentIdeaBean idea : NoteManager.getInstance().queryNotes(mBookItem.mID)) {
            if (idea.chapterId == chapterId) {
                keep(idea);
                loaded = idea;
            }
        }
        if (loaded != null) changed(loaded);
        // Counts are fetched after the local notice, so the chapter is drawn first with the
        // reader's own ideas and again when other readers' percents arrive.
        if (isOnline()) loadCounts(chapterId);
    }

    private boolean isOnline() {
        // A book without a positive store id is treated as local and never contacts the server.
        return Account.getInstance().isLogin() && mBookItem.mBookID > 0;
    }

    /** Other readers' page ideas of the chapter: kept for the counts, then the chapter is redrawn. */
    private void loadCounts(final int chapterId) {
        request(URL.URL_IDEA_NUM_PERCENT + "?chapterId=" + chapterId, new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object data) {
                // Only event code 5 is read as a reply; any other event, a non-zero code or a
                // missing body array leaves the chapter's stored percents unchanged.
                final JSONArray body = what == 5 ? body(data).optJSONArray("body") : null;
                if (body == null) return;
                // Parsing and storing run on the application's handler, so mOthers and the
                // listener are touched on that handler's thread, not on the network callback's
                // thread.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Float> percents = new ArrayList<Float>();
                        for (int i = 0; i < body.length(); i++) {
                            // A non-numeric entry becomes NaN, which falls outside every range
                            // check in getPageIdeaCount.
                            percents.add((float) body.optDouble(i));
                        }
                        mOthers.put(chapterId, percents);
                        if (mListener != null) {
                            ArrayList<Integer> ids = new ArrayList<Integer>();
                            ids.add(chapterId);
                            mListener.onChaptersChanged(true, ids);
                        }
                    }
                });
            }
        });
    }

    private void request(String url, HttpEventListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        // Every URL built here already has a query string, so bookId is joined with an ampersand
        // before appendURLParam receives the URL.
        channel.getUrlString(URL.appendURLParam(url + "&bookId=" + mBookItem.mBookID));
    }

    private static JSONObject body(Object data) {
        try {
            JSONObject json = new JSONObject((String) data);
            // A reply that fails to parse, or whose code is not 0, yields an empty object, so the
            // callers' opt lookups return null instead of throwing.
            return json.optInt("code", -1) == 0 ? json : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public void loadIdeas(int chapterId, IdeaChangeListener listener) {
        loadChapterIdeas(chapterId, listener);
    }

    public void release(int chapterId) {
        mListener = null;
    }

    public void refresh() {
        // The loop runs over a copy, so a listener that adds or removes ideas during a notice
        // cannot break the iteration; one notice goes out per idea, so a chapter may be reported
        // more than once.
        for (LocalIdeaBean idea : new ArrayList<LocalIdeaBean>(mIdeas)) changed(idea);
    }

    public void onIdeaWindowClosed(boolean pageIdeas) {
    }

    private static int chapterOf(LocalIdeaBean idea) {
        // Any idea that is not a page idea must be a BookHighLight, whose chapter is held in its
        // mIdea.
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
        // Only page ideas are persisted to NoteManager; highlights stay in memory here.
        if (idea instanceof PercentIdeaBean) NoteManager.getInstance().put((PercentIdeaBean) idea);
    }

    private synchronized void keep(LocalIdeaBean idea) {
        // Removing first keeps one entry per unique key, so putting an edited copy replaces the
        // old entry instead of adding a second one.
        remove(idea);
        mIdeas.add(idea);
    }

    private synchronized void remove(LocalIdeaBean idea) {
        for (int i = mIdeas.size() - 1; i >= 0; i--) {
            LocalIdeaBean old = mIdeas.get(i);
            // An idea whose unique key is null matches only itself.
            if (old == idea || old.unique != null && old.unique.equals(idea.unique)) mIdeas.remove(i);
        }
    }

    public void addIdea(BookHighLight highLight) {
        put(highLight);
        changed(highLight);
    }

    public void addIdea(PercentIdeaBean idea, boolean upload, Object callback) {
        updateIdea(idea, false, callback);
    }

    public void updateIdea(LocalIdeaBean idea, boolean styleOnly, Object callback) {
        put(idea);
        changed(idea);
        if (isOnline()) new IdeaUploader(mBookItem).upload(idea);
    }

    public void updateIdeaText(LocalIdeaBean idea, boolean upload) {
        updateIdea(idea, false, null);
    }

    public void updateIdeaStyle(BookHighLight highLight) {
        updateIdea(highLight, true, null);
    }

    /** noteType is the type the idea had (1 private, 2 public); it takes the other. */
    public void updatePercentNoteType(PercentIdeaBean idea, int noteType) {
        // For example, noteType 1 sets 2, and any other value, 2 included, sets 1.
        idea.noteType = noteType == 1 ? 2 : 1;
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

    /** The idea deleted: it no longer counts nor lists. */
    public void removeIdea(LocalIdeaBean idea) {
        remove(idea);
        changed(idea);
    }

    /** The highlight stays, without its idea's text, which the cloud is told. */
    public void deleteIdea(BookHighLight highLight) {
        remove(highLight);
        changed(highLight);
        if (isOnline()) new IdeaUploader(mBookItem).upload(highLight);
    }

    public synchronized ArrayList<IdeaBean> getPageIdeas(int chapterId, float startPercent, float endPercent) {
        ArrayList<IdeaBean> list = new ArrayList<IdeaBean>();
        for (LocalIdeaBean idea : mIdeas) {
            // Both ends of the range are inclusive, so an idea at 0.4 appears on both the 0.2–0.4
            // page and the 0.4–0.6 page.
            if (idea instanceof PercentIdeaBean && ((PercentIdeaBean) idea).chapterId == chapterId
                    && ((PercentIdeaBean) idea).percent >= startPercent && ((PercentIdeaBean) idea).percent <= endPercent) {
                list.add(idea);
            }
        }
        return list;
    }

    public int getPageIdeaCount(int chapterId, float startPercent, float endPercent) {
        int count = getPageIdeas(chapterId, startPercent, endPercent).size();
        // Other readers' percents count only while online and after loadCounts has stored them for
        // this chapter: for the range 0.2–0.4, with an own idea at 0.3 and stored percents 0.1,
        // 0.25 and 0.4, the count is 3.
        if (isOnline() && mOthers.get(chapterId) != null) {
            for (float percent : mOthers.get(chapterId)) {
                if (percent >= startPercent && percent <= endPercent) count++;
            }
        }
        return count;
    }

    public int getIdeaCount(int chapterId, float startPercent, float endPercent) {
        return getPageIdeaCount(chapterId, startPercent, endPercent);
    }

    public synchronized ArrayList<IdeaBean> getParagraphIdeas(int chapterId, double groupId, BookHighLight highLight) {
        ArrayList<IdeaBean> list = new ArrayList<IdeaBean>();
        for (LocalIdeaBean idea : mIdeas) {
            // The given highlight is included whenever it is in the list; other highlights match
            // on chapter and on a paragraph id equal to groupId truncated to int, so 12.7 matches
            // paragraph 12.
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
        // Returns the remark of the earliest-kept idea on the paragraph, since keep appends to the
        // end, or an empty string when there is none.
        return list.isEmpty() ? "" : list.get(0).remark;
    }

    /** Only other readers' ideas can be filtered out; the reader's own always show. */
    public boolean isIdeaFiltered(int chapterId, long keyId) {
        return false;
    }

    /**
     * The own ideas on the first page, then other readers' in pages of count; signed out or for a
     * local book, the own ideas alone.
     */
    public void loadPageIdeas(int chapterId, float startPercent, float endPercent, int page, int count, String bookId, IdeaItemListener listener) {
        // Own ideas lead only on page 1 or lower; later pages start empty and hold server entries
        // alone.
        ArrayList<IdeaBean> list = page <= 1 ? getPageIdeas(chapterId, startPercent, endPercent) : new ArrayList<IdeaBean>();
        if (!isOnline()) {
            // The reply comes at once, on the calling thread, as a single finished page.
            listener.onLoaded(true, list, page, list.size(), true);
            return;
        }
        loadOthers(URL.URL_IDEA_LIST_PERCENT + "?chapterId=" + chapterId + "&startPercent=" + startPercent + "&endPercent=" + endPercent,
                list, page, count, listener);
    }

    public void loadParagraphIdeas(int chapterId, double groupId, BookHighLight highLight, int page, int count, String bookId, IdeaItemListener listener) {
        ArrayList<IdeaBean> list = page <= 1 ? getParagraphIdeas(chapterId, groupId, highLight) : new ArrayList<IdeaBean>();
        if (!isOnline()) {
            listener.onLoaded(true, list, page, list.size(), true);
            return;
        }
        // groupId is cast to long for the query, so any fraction is dropped, as with the int cast
        // in getParagraphIdeas.
        loadOthers(URL.URL_IDEA_LIST_PARAGRAPH + "?chapterId=" + chapterId + "&groupId=" + (long) groupId, list, page, count, listener);
    }

    /** Adds a page of other readers' ideas to list; the listener hears on the main thread if more remain. */
    private void loadOthers(String url, final ArrayList<IdeaBean> list, final int page, final int count, final IdeaItemListener listener) {
        request(url + "&page=" + page + "&size=" + count, new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object data) {
                // Events other than 0 and 5 are ignored, so the listener hears nothing for them;
                // event 0 reports a failure that still carries the reader's own ideas.
                if (what != 0 && what != 5) return;
                final JSONObject body = what == 5 ? body(data).optJSONObject("body") : null;
                final JSONArray others = body == null ? null : body.optJSONArray("list");
                final int total = body == null ? 0 : body.optInt("total");
                for (int i = 0; others != null && i < others.length(); i++) {
                    // The list is filled on the network callback's thread and is handed over on
                    // the application's handler only afterwards.
                    list.add(parse(others.optJSONObject(i)));
                }
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The end is reached when the pages so far cover the total: page 2 with
                        // size 20 and total 35 gives 40 ≥ 35, so no more pages remain; a size of 0
                        // reports the end only when the total is 0 too.
                        listener.onLoaded(others != null, list, page, total, page * count >= total);
                    }
                });
            }
        });
    }

    private static IdeaBean parse(JSONObject o) {
        IdeaBean idea = new IdeaBean();
        // id and topicId both take topicId; the JSON keys circleId, userName, nick, avatar and
        // avatarFrame fill cycleId, userId, nickName, userIcon and userAvatarUrl, and missing keys
        // give empty strings, 0 or false.
        idea.id = idea.topicId = o.optString("topicId");
        idea.cycleId = o.optString("circleId");
        idea.unique = o.optString("unique");
        idea.remark = o.optString("remark");
        idea.summary = o.optString("summary");
        idea.groupId = o.optLong("groupId");
        idea.userId = o.optString("userName");
        idea.nickName = o.optString("nick");
        idea.userIcon = o.optString("avatar");
        idea.userAvatarUrl = o.optString("avatarFrame");
        idea.level = o.optInt("level");
        idea.likeNum = o.optInt("likeNum");
        idea.liked = o.optBoolean("liked");
        return idea;
    }
}
