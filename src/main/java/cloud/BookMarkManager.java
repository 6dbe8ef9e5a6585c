/*
 * Syncs bookmarks, highlights and page notes between the device database and the cloud, and merges
 * the two for the notes screens. Every read goes through load. For a signed-out user, load answers
 * at once with an empty list. Otherwise it posts the request, checks the reply's code, and turns
 * each body entry into a reading place, bookmark, notebook, highlight or page idea, judged by
 * which keys the entry has. Callers then merge device data into that list. loadNoteBooks keeps the
 * larger count for each book, loadNotes adds the highlights and page ideas the cloud lacks, and
 * loadRemote stores new bookmarks on the device. The write methods post for a signed-in user and
 * set no listener on the channel.
 */
package cloud;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook2;
import com.torbedor.iReader.cloud3.vo.IRemoteLoaded;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.NoteListCallback;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.ReadBook;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import cloudnote.BookNoteRequest;
import notes.NoteManager;

/**
 * Keeps the cloud copy of bookmarks (type 1) and highlights (type 2) in step; the cloud is asked
 * only for a signed-in user, and the notes lists add the highlights and page notes kept on the
 * device.
 */
public class BookMarkManager {
    private static final BookMarkManager sInstance = new BookMarkManager();

    public static BookMarkManager getInstance() {
        return sInstance;
    }

    /** Deletes the marks of the given keys from the cloud. */
    public void syncDelete(int type, String bookUnique, ArrayList<String> uniques) {
        // Nothing is sent when signed out or when there are no keys. The keys go as one
        // comma-joined string, e.g. [a, b] gives "a,b".
        if (!Account.getInstance().isLogin() || uniques == null || uniques.isEmpty()) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(type));
        params.put("bookId", bookUnique);
        params.put("uniques", android.text.TextUtils.join(",", uniques));
        // The reply is not read, so a failed delete is not retried here.
        new HttpChannel().send(URL.appendURLParam(URL.URL_CLOUD_DEL), params);
    }

    /**
     * The signed-in user's notebooks (NoteBook), counting the device's highlights and page notes where
     * it holds more, then the books on the device that the cloud doesn't list yet; signed out only the device's.
     */
    public BookNoteRequest loadNoteBooks(final NoteListCallback callback) {
        // load passes an empty list when signed out, which is how the device's books alone end up
        // in the result.
        return load(URL.URL_CLOUD_MY_NOTEBOOK, null, new NoteListCallback() {
            @Override
            public void onLoaded(ArrayList result) {
                // Cloud notebooks are indexed by mUnique, so each device book needs one lookup; a
                // device book sharing a cloud key is merged, not added.
                HashMap<String, NoteBook> inCloud = new HashMap<String, NoteBook>();
                for (Object book : result) {
                    inCloud.put(((NoteBook) book).mUnique, (NoteBook) book);
                }
                for (NoteBook book : deviceNoteBooks()) {
                    NoteBook cloud = inCloud.get(book.mUnique);
                    if (cloud == null) {
                        result.add(book);
                    } else {
                        // Counts merge by maximum, not sum. Cloud 3 and device 5 highlights give
                        // 5, and the total is recomputed from the two maxima, e.g. 5 + 2 page
                        // notes = 7.
                        cloud.mNotenums = Math.max(cloud.mNotenums, book.mNotenums);
                        cloud.mScaleNotenums = Math.max(cloud.mScaleNotenums, book.mScaleNotenums);
                        cloud.mTotalNoteNum = cloud.mNotenums + cloud.mScaleNotenums;
                    }
                }
                // result is the list load built, so the added device books come after the cloud
                // ones.
                callback.onLoaded(result);
            }

            @Override
            public void onFailed(int result) {
                callback.onFailed(result);
            }
        });
    }

    /**
     * The notes of a notebook: highlights (BookHighLight) and page ideas (PercentIdeaBean), the
     * cloud's and then the device's highlights and page ideas of the book that the cloud lacks.
     */
    public BookNoteRequest loadNotes(final NoteBook book, final NoteListCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", book.mUnique);
        // Type 2 asks for a notebook's notes, whereas loadRemote uses type 1 for bookmarks.
        params.put("type", "2");
        return load(URL.URL_CLOUDBOOK_DETAIL, params, new NoteListCallback() {
            @Override
            public void onLoaded(ArrayList result) {
                HashSet<String> inCloud = new HashSet<String>();
                // cloudCount marks where the cloud entries end, before any device entries are
                // appended.
                int cloudCount = result.size();
                for (Object note : result) {
                    // Each cloud note is remembered both by its range (positionS and positionE
                    // concatenated) and by its unique key. Device highlights are later matched by
                    // range and page ideas by key.
                    inCloud.add(((LocalIdeaBean) note).positionS + ((LocalIdeaBean) note).positionE);
                    inCloud.add(((LocalIdeaBean) note).unique);
                }
                // Highlights are stored under book.mBookId in the highlight table. Each row id is
                // read first, then loaded as a full BookHighLight.
                Cursor c = DBAdapter.getInstance().open().rawQuery("select id from highlight where bookid = ? order by id",
                        new String[] { book.mBookId });
                try {
                    while (c.moveToNext()) {
                        BookHighLight light = DBAdapter.getInstance().queryHighLightByKeyID(c.getLong(0));
                        // A device highlight is added only when no cloud note has the same range.
                        if (!inCloud.contains(light.positionS + light.positionE)) {
                            result.add(light);
                        }
                    }
                } finally {
                    Util.close(c);
                }
                // The shelf row is found by the same key rule as deviceNoteBooks: a positive
                // bookid, or else minus the row id, compared with mBookId as an integer. For
                // example, mBookId "-7" matches row 7 when that row has no bookid.
                c = DBAdapter.getInstance().open().rawQuery("select id from booklist"
                        + " where (case when bookid > 0 then bookid else -id end) = cast(? as integer)", new String[] { book.mBookId });
                try {
                    while (c.moveToNext()) {
                        // The cloud's page notes of the book belong to its row on the device;
                        // the device's own notes, added after them, keep the row they came from.
                        for (int i = 0; i < cloudCount; i++) {
                            // Only page ideas are re-homed; highlights keep their fields.
                            if (result.get(i) instanceof PercentIdeaBean) {
                                ((PercentIdeaBean) result.get(i)).bookId = c.getLong(0);
                            }
                        }
                        // The row's device page ideas are added unless the cloud already holds
                        // their unique key.
                        for (PercentIdeaBean idea : NoteManager.getInstance().queryNotes(c.getLong(0))) {
                            if (!inCloud.contains(idea.unique)) {
                                result.add(idea);
                            }
                        }
                    }
                } finally {
                    Util.close(c);
                }
                callback.onLoaded(result);
            }

            @Override
            public void onFailed(int result) {
                callback.onFailed(result);
            }
        });
    }

    /**
     * Books on the shelf with highlights or page notes, keyed as the reader keys highlights (book id,
     * or minus the row id); page notes are kept under the row id.
     */
    private static ArrayList<NoteBook> deviceNoteBooks() {
        // The inner query gives each shelf row its highlight key hid. lights counts highlights
        // under hid and notes counts page notes under the row id; rows with neither are dropped.
        ArrayList<NoteBook> books = new ArrayList<NoteBook>();
        Cursor c = DBAdapter.getInstance().open().rawQuery("select * from (select b.id, b.name, b.author, b.hid,"
                + " (select count(*) from highlight h where h.bookid = b.hid) lights,"
                + " (select count(*) from note n where n.bookid = b.id) notes"
                + " from (select id, name, author, case when bookid > 0 then bookid else -id end hid from booklist) b)"
                + " where lights + notes > 0", null);
        try {
            while (c.moveToNext()) {
                NoteBook book = new NoteBook();
                // The key is built by getBookUnique from the row's BookItem, the same way syncBook
                // builds it.
                book.mUnique = BookUniqueHelper.getBookUnique(DBAdapter.getInstance().queryBook(c.getLong(0)));
                book.mBookName = c.getString(1);
                book.mAuthor = c.getString(2);
                // mBookId holds hid as text, e.g. "-7" for row 7 with no bookid, which loadNotes
                // later matches against.
                book.mBookId = c.getString(3);
                // Highlights and page notes go into the same two fields that parse fills from
                // noteNum and scaleNoteNum.
                book.mNotenums = c.getInt(4);
                book.mScaleNotenums = c.getInt(5);
                book.mTotalNoteNum = book.mNotenums + book.mScaleNotenums;
                books.add(book);
            }
        } finally {
            Util.close(c);
        }
        return books;
    }

    /** Sends an edited note to the cloud. */
    public void syncIdea(NoteBook book, LocalIdeaBean idea, String device) {
        // Nothing is sent when signed out or when there is no book or note.
        if (!Account.getInstance().isLogin() || book == null || idea == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", book.mUnique);
        params.put("unique", idea.unique);
        params.put("remark", idea.remark);
        // noteType is sent as 1 for a private note and 2 otherwise.
        params.put("noteType", idea.isPrivate() ? "1" : "2");
        // The note's style field is sent as the time value, and parse reads time back into style.
        params.put("time", String.valueOf(idea.style));
        params.put("device", device);
        new HttpChannel().send(URL.appendURLParam(URL.URL_BACKUP), params);
    }

    /** Sends a book's reading place, with its time and the device, and its bookmarks and highlights to the cloud. */
    public void syncBook(BookItem item, String device) {
        String unique = BookUniqueHelper.getBookUnique(item);
        // Being signed out stops the sync, and so does an empty book key.
        if (!Account.getInstance().isLogin() || unique.length() == 0) {
            return;
        }
        JSONArray marks = new JSONArray();
        try {
            for (BookMark mark : DBAdapter.getInstance().queryBookMarks(item.mID)) {
                // Each bookmark gets a key built from the book key and its position.
                marks.put(new JSONObject().put("unique", BookUniqueHelper.getMarkUnique(unique, mark.mPositon)).put("position", mark.mPositon)
                        .put("summary", mark.mSummary).put("percent", mark.mPercent).put("time", mark.mDate));
            }
            // Highlights are stored under ReadBook.highLightKey rather than the row id. They are
            // queried by that key, which is also passed to IdeaUploader.note.
            int key = ReadBook.highLightKey(item);
            for (BookHighLight light : DBAdapter.getInstance().queryHighLights(key)) {
                // The note JSON from IdeaUploader gets a unique built from the book key and the
                // highlight's start and end; put overwrites any unique already there.
                marks.put(IdeaUploader.note(light, String.valueOf(key))
                        .put("unique", BookUniqueHelper.getMarkUnique(unique, light.positionS, light.positionE)));
            }
        } catch (JSONException e) {
            // A JSON failure sends nothing at all, not even the reading place.
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bookId", unique);
        params.put("bookName", item.mName);
        params.put("readPosition", item.mReadPosition);
        params.put("readTime", String.valueOf(item.mReadTime));
        params.put("device", device);
        // Bookmarks and highlights travel together as one JSON array string in the marks field.
        params.put("marks", marks.toString());
        new HttpChannel().send(URL.appendURLParam(URL.URL_BACKUP), params);
    }

    private BookNoteRequest load(String url, HashMap<String, String> params, final NoteListCallback callback) {
        BookNoteRequest request = new BookNoteRequest();
        // When signed out, the callback runs at once on the calling thread with an empty list, and
        // the request comes back unsent. Callers therefore see an empty cloud rather than an
        // error.
        if (!Account.getInstance().isLogin()) {
            callback.onLoaded(new ArrayList());
            return request;
        }
        request.channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Event 0 reports failure with code 0 and event 5 carries the response text; any
                // other event is ignored.
                if (what == 0) {
                    callback.onFailed(0);
                } else if (what == 5) {
                    try {
                        JSONObject json = new JSONObject((String) msg);
                        JSONArray body = json.optJSONArray("body");
                        // A nonzero or missing code, read as -1, is reported as that code. A
                        // missing body array is reported the same way, so a reply with code 0 and
                        // no body reports 0.
                        if (json.optInt("code", -1) != 0 || body == null) {
                            callback.onFailed(json.optInt("code", -1));
                            return;
                        }
                        ArrayList list = new ArrayList();
                        for (int i = 0; i < body.length(); i++) {
                            // Each entry's kind is chosen by parse, so one list may mix kinds; the
                            // callers above cast to the kind their request returns.
                            list.add(parse(body.getJSONObject(i)));
                        }
                        callback.onLoaded(list);
                    } catch (JSONException e) {
                        // A malformed reply or entry reports -1, and entries already parsed are
                        // dropped.
                        callback.onFailed(-1);
                    }
                }
            }
        });
        request.channel.send(URL.appendURLParam(url), params);
        return request;
    }

    /**
     * A book's reading place (it has a readPosition), a bookmark (a position), a notebook (a
     * bookName), a highlight note (type 1) or a page idea (type 2).
     */
    private static Object parse(JSONObject o) {
        // The checks run in order and the first key found decides, so an entry with both
        // readPosition and position counts as a reading place.
        if (o.has("readPosition")) {
            CloudBook2 book = new CloudBook2();
            book.readPosition = o.optString("readPosition");
            book.readTime = o.optLong("readTime");
            book.deviceName = o.optString("deviceName");
            return book;
        }
        if (o.has("position")) {
            BookMark mark = new BookMark();
            mark.mPositon = o.optString("position");
            mark.mSummary = o.optString("summary");
            mark.mPercent = (float) o.optDouble("percent", 0);
            mark.mDate = o.optLong("time");
            return mark;
        }
        if (o.has("bookName")) {
            NoteBook book = new NoteBook();
            book.mUnique = o.optString("bookKey");
            book.mBookId = o.optString("bookId");
            book.mBookName = o.optString("bookName");
            book.mAuthor = o.optString("author");
            book.mNotenums = o.optInt("noteNum");
            book.mScaleNotenums = o.optInt("scaleNoteNum");
            book.mTotalNoteNum = book.mNotenums + book.mScaleNotenums;
            return book;
        }
        LocalIdeaBean note;
        // Anything not matched above is a note. Type 2 makes a page idea, and any other type, or
        // none, makes a highlight.
        if (o.optInt("type") == 2) {
            PercentIdeaBean idea = new PercentIdeaBean();
            idea.percent = (float) o.optDouble("percent", 0);
            idea.chapterId = o.optInt("chapterId");
            idea.chapterName = o.optString("chapterName");
            // noteType defaults to 1 when missing, here and for highlights below.
            idea.noteType = o.optInt("noteType", 1);
            note = idea;
        } else {
            BookHighLight light = new BookHighLight();
            light.color = o.optInt("color");
            light.mIdea.noteType = o.optInt("noteType", 1);
            light.mIdea.chapterId = o.optInt("chapterId");
            light.mIdea.chapterName = o.optString("chapterName");
            // A highlight counts as having a remark when the remark text is non-empty.
            light.hasRemark = o.optString("remark").length() > 0;
            note = light;
        }
        note.unique = o.optString("unique");
        note.positionS = o.optString("positionS");
        note.positionE = o.optString("positionE");
        note.summary = o.optString("summary");
        // remark and remarkFormat start as the same text.
        note.remark = note.remarkFormat = o.optString("remark");
        note.style = o.optLong("time");
        return note;
    }

    /**
     * The cloud's record of the book: its reading place (CloudBook2), then its bookmarks that the
     * device lacks, which are added to the device's.
     */
    public void loadRemote(LayoutCore core, final long bookId, final IRemoteLoaded loaded) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The book key is built from the shelf row as syncBook builds it, and type 1 asks for the
        // reading place and bookmarks.
        params.put("bookId", BookUniqueHelper.getBookUnique(DBAdapter.getInstance().queryBook(bookId)));
        params.put("type", "1");
        load(URL.URL_CLOUDBOOK_DETAIL, params, new NoteListCallback() {
            @Override
            public void onLoaded(ArrayList result) {
                HashSet<String> onDevice = new HashSet<String>();
                // Bookmarks already on the device are recorded by their position string.
                for (BookMark mark : DBAdapter.getInstance().queryBookMarks(bookId)) {
                    onDevice.add(mark.mPositon);
                }
                ArrayList results = new ArrayList();
                for (Object o : result) {
                    if (o instanceof CloudBook2) {
                        // The reading place is inserted at the front, so loaded sees it at index 0
                        // ahead of the new bookmarks.
                        results.add(0, o);
                    } else if (onDevice.add(((BookMark) o).mPositon)) {
                        ((BookMark) o).mBookID = bookId;
                        // A bookmark is stored only when onDevice.add accepts its position,
                        // meaning neither the device nor an earlier cloud entry had it. Just
                        // before that, its mBookID is set to this row.
                        DBAdapter.getInstance().insertBookMark((BookMark) o);
                        results.add(o);
                    }
                }
                // Only the reading place and the newly stored bookmarks are passed on, not the
                // bookmarks already on the device.
                loaded.onLoaded(results);
            }

            @Override
            public void onFailed(int result) {
                // Failures reach onError with the code load reported, including 0 for an event-0
                // failure.
                loaded.onError(result);
            }
        });
    }
}
