/*
 * Stores books, shelf placement, highlights, page notes, bookmarks, history and settings in
 * iReader.db through one shared helper, whose writable connection open() reopens whenever it is
 * missing or closed. A book row in booklist is tied to shelfitem rows through shelfItemId, while
 * folders are shelfitem rows of type 2 carrying only a class name; books name their folder by the
 * same text in booklist.class. Shelf order grows toward smaller values: new books and pushed
 * folders take the current minimum minus one. queryString and queryInt wrap single-value reads,
 * close their cursor and turn no row or SQL null into null or 0.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.iReader.bookshelf.item.BookShelfState;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.online.HistoryItem;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * 主数据库 iReader.db：
 * booklist 书籍；shelfitem 书架条目（shelfItemType 1书籍、2文件夹、3文件夹中的书，shelfItemId为booklist.id）；
 * highlight 划线与想法（id为创建时间）；bookmark 书签；history 浏览历史；setting 键值设置；magazine 杂志期刊。
 */
public class DBAdapter extends SQLiteOpenHelper {

	/**
	 * Values of shelfitem.shelfItemType. Book lookups filter with shelfItemType != 2 because
	 * folder rows store shelfItemId 0 rather than a book id.
	 */
	public static final int SHELF_TYPE_BOOK = 1;
	public static final int SHELF_TYPE_FOLDER = 2;
	public static final int SHELF_TYPE_IN_FOLDER = 3;

	private static DBAdapter sInstance;
	/**
	 * Cached writable connection. open() replaces it once it is closed, so code should go through
	 * open() rather than read this field.
	 */
	private SQLiteDatabase mDb;

	private DBAdapter(Context context) {
		super(context, "iReader.db", null, 1);
	}

	/**
	 * Synchronized so that two threads calling this for the first time still share one helper.
	 */
	public static synchronized DBAdapter getInstance() {
		if (sInstance == null) {
			sInstance = new DBAdapter(APP.getAppContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// path is unique, so inserting a second row for the same file fails and insert returns -1.
		// class defaults to '', the same empty value toValues writes for a book outside any
		// folder.
		db.execSQL("create table if not exists booklist (id integer primary key autoincrement, name text, path text unique,"
				+ " coverpath text, type integer default 0, class text default '', bookid integer default 0, author text,"
				+ " readposition text, readpercent real default 0, readlasttime integer default 0, booksrc text,"
				+ " newchapcount integer default 0, downtotalsize integer default 0, shelfOrderInFolder integer default 0, ext_txt3 text,"
				+ " restype integer default 0, resid integer default 0, resname text, autoorder integer default 0,"
				+ " overstatus integer default 0, shelfhide integer default 0, downurl text, downstatus integer default 0,"
				+ " updated integer default 0)");
		db.execSQL("create table if not exists shelfitem (_id integer primary key autoincrement, shelfItemId integer,"
				+ " shelfItemType integer, shelfItemClass text default '', shelfItemOrder integer default 0, item_ext_txt1 text)");
		// id has no autoincrement, so insertHighLight can store a caller-chosen id; otherwise
		// SQLite picks the next rowid.
		db.execSQL("create table if not exists highlight (id integer primary key, bookid integer, unique_key text,"
				+ " positionS text, positionE text, summary text, remark text, color integer, style integer, notesid integer,"
				+ " notetype integer, chapterid integer, chaptername text, paragraphid integer, paragraphoffset integer)");
		db.execSQL("create table if not exists bookmark (id integer primary key autoincrement, bookid integer, position text,"
				+ " summary text, percent real, time integer)");
		// Keyed by unique_key, which lets saveNote replace a note with the same key instead of
		// adding a second one.
		db.execSQL("create table if not exists note (unique_key text primary key, bookid integer, positionS text, positionE text,"
				+ " summary text, remark text, style integer, notetype integer, chapterid integer, chaptername text, percent real)");
		db.execSQL("create table if not exists history (_id integer primary key autoincrement, info text, time integer)");
		db.execSQL("create table if not exists setting (key text primary key, value text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Opens the connection up front, so table creation in onCreate happens here rather than on the
	 * first query.
	 */
	public void init() {
		open();
	}

	/**
	 * Synchronized so that concurrent callers cannot both replace mDb. The isOpen check hands out
	 * a fresh connection when the cached one was closed, instead of returning a dead handle.
	 */
	public synchronized SQLiteDatabase open() {
		if (mDb == null || !mDb.isOpen()) {
			mDb = getWritableDatabase();
		}
		return mDb;
	}

	/**
	 * The caller owns the returned cursor and must close it; the same holds for
	 * queryShelfFolderBooks and queryHistory.
	 */
	public Cursor execRawQuery(String sql) {
		return open().rawQuery(sql, null);
	}

	public Cursor queryShelfFolderBooks(String sql, String[] args) {
		return open().rawQuery(sql, args);
	}

	public void execSQL(String sql) {
		open().execSQL(sql);
	}

	/**
	 * These three calls must run in order on one thread: begin, then setTransactionSuccessful,
	 * then endTransaction. Ending without the success mark rolls the work back.
	 */
	public void beginTransaction() {
		open().beginTransaction();
	}

	public void setTransactionSuccessful() {
		open().setTransactionSuccessful();
	}

	public void endTransaction() {
		open().endTransaction();
	}

	/* ---------------- 书籍 ---------------- */

	private static BookItem toBookItem(Cursor c) {
		// Reads columns by name, so it needs a row from select * on booklist. shelfhide and
		// updated are stored as 0/1 and read back as booleans.
		BookItem item = new BookItem();
		item.mID = c.getInt(c.getColumnIndex("id"));
		item.mBookID = c.getInt(c.getColumnIndex("bookid"));
		item.mName = c.getString(c.getColumnIndex("name"));
		item.mFile = c.getString(c.getColumnIndex("path"));
		item.mCoverPath = c.getString(c.getColumnIndex("coverpath"));
		item.mType = c.getInt(c.getColumnIndex("type"));
		item.mAuthor = c.getString(c.getColumnIndex("author"));
		item.mReadPosition = c.getString(c.getColumnIndex("readposition"));
		item.mBookSrc = c.getString(c.getColumnIndex("booksrc"));
		item.mReadPercent = c.getFloat(c.getColumnIndex("readpercent"));
		item.mReadTime = c.getLong(c.getColumnIndex("readlasttime"));
		item.mNewChapCount = c.getInt(c.getColumnIndex("newchapcount"));
		item.mClass = c.getString(c.getColumnIndex("class"));
		item.mResourceType = c.getInt(c.getColumnIndex("restype"));
		item.mResourceId = c.getInt(c.getColumnIndex("resid"));
		item.mResourceName = c.getString(c.getColumnIndex("resname"));
		item.mAutoOrder = c.getInt(c.getColumnIndex("autoorder"));
		item.mBookOverStatus = c.getInt(c.getColumnIndex("overstatus"));
		item.mShelfHide = c.getInt(c.getColumnIndex("shelfhide")) != 0;
		item.mDownUrl = c.getString(c.getColumnIndex("downurl"));
		item.mDownStatus = c.getInt(c.getColumnIndex("downstatus"));
		item.mUpdated = c.getInt(c.getColumnIndex("updated")) != 0;
		return item;
	}

	/**
	 * Leaves out id and shelfOrderInFolder, so the same values serve both insert and updateBook
	 * without touching a book's order inside its folder. ext_txt3 is recomputed from the name on
	 * every write, so it follows renames.
	 */
	private static ContentValues toValues(BookItem item) {
		ContentValues cv = new ContentValues();
		cv.put("name", item.mName);
		cv.put("path", item.mFile);
		cv.put("coverpath", item.mCoverPath);
		cv.put("type", item.mType);
		cv.put("class", item.mClass == null ? "" : item.mClass);
		cv.put("bookid", item.mBookID);
		cv.put("author", item.mAuthor);
		cv.put("readposition", item.mReadPosition);
		cv.put("readpercent", item.mReadPercent);
		cv.put("readlasttime", item.mReadTime);
		cv.put("booksrc", item.mBookSrc);
		cv.put("newchapcount", item.mNewChapCount);
		cv.put("ext_txt3", core.getPinYinStr(item.mName));
		cv.put("restype", item.mResourceType);
		cv.put("resid", item.mResourceId);
		cv.put("resname", item.mResourceName);
		cv.put("autoorder", item.mAutoOrder);
		cv.put("overstatus", item.mBookOverStatus);
		cv.put("shelfhide", item.mShelfHide ? 1 : 0);
		cv.put("downurl", item.mDownUrl);
		cv.put("downstatus", item.mDownStatus);
		cv.put("updated", item.mUpdated ? 1 : 0);
		return cv;
	}

	/**
	 * 新书入库，不隐藏时放到书架最前面；返回行号，失败为-1
	 */
	public synchronized long insertBook(BookItem item) {
		// insert returns -1 on failure, for example a path already in booklist, and no shelf row
		// is made then.
		long id = open().insert("booklist", null, toValues(item));
		// Hidden books get no shelf row. A book with a class goes in as type 3 under that folder,
		// otherwise as type 1. Its order is one below the current top-level minimum so it sorts
		// first: a minimum of 999998 gives 999997. Passing -1 for orderInFolder leaves the
		// in-folder order untouched.
		if (id > 0 && !item.mShelfHide) {
			boolean inFolder = !TextUtils.isEmpty(item.mClass);
			updateShelfItemAll(id, inFolder ? item.mClass : "", -1, queryFirstOrder() - 1, inFolder ? SHELF_TYPE_IN_FOLDER : SHELF_TYPE_BOOK);
		}
		return id;
	}

	public int updateBook(BookItem item) {
		// Matches on mID and returns the number of rows changed, which is 0 when no row has that
		// id.
		return open().update("booklist", toValues(item), "id = ?", new String[] { String.valueOf(item.mID) });
	}

	private BookItem queryOneBook(String where, String... args) {
		// where is spliced into the SQL text, and every caller here passes a fixed clause with ?
		// placeholders and binds values through args. limit 1 keeps only the first match when
		// several rows qualify.
		Cursor c = open().rawQuery("select * from booklist where " + where + " limit 1", args);
		try {
			return c.moveToFirst() ? toBookItem(c) : null;
		} finally {
			Util.close(c);
		}
	}

	public BookItem queryBook(String path) {
		// Returns null for a null path without querying.
		return path == null ? null : queryOneBook("path = ?", path);
	}

	public BookItem queryBook(long id) {
		return queryOneBook("id = ?", String.valueOf(id));
	}

	public BookItem queryBookID(int bookId) {
		return queryOneBook("bookid = ?", String.valueOf(bookId));
	}

	/**
	 * bookid alone can match more than one row; adding type narrows the match.
	 */
	public BookItem queryBookID(int bookId, int type) {
		return queryOneBook("bookid = ? and type = ?", String.valueOf(bookId), String.valueOf(type));
	}

	/**
	 * 同一本网络书的另一个文件
	 */
	public BookItem queryBookIDWithoutPath(int bookId, String path) {
		// A null path is compared as '', so any row of that book whose path is non-empty
		// qualifies.
		return queryOneBook("bookid = ? and path != ?", String.valueOf(bookId), path == null ? "" : path);
	}

	public boolean queryBookIDIsExist(int bookId) {
		return queryBookID(bookId) != null;
	}

	public String queryBookListClassById(String path) {
		// Returns null when the path is unknown or the class is null.
		return queryString("select class from booklist where path = ?", path);
	}

	/**
	 * Fills a shelf item straight from the booklist row: uuid is the file path and state comes
	 * from stateOf. Returns null for an unknown id.
	 */
	public BookShelfItem queryBookWithHolder(long id) {
		Cursor c = open().rawQuery("select * from booklist where id = ?", new String[] { String.valueOf(id) });
		try {
			if (!c.moveToFirst()) return null;
			BookShelfItem item = new BookShelfItem();
			item.fileSize = c.getLong(c.getColumnIndex("id"));
			item.bookId = c.getInt(c.getColumnIndex("bookid"));
			item.name = c.getString(c.getColumnIndex("name"));
			item.filePath = c.getString(c.getColumnIndex("path"));
			item.uuid = item.filePath;
			item.coverPath = c.getString(c.getColumnIndex("coverpath"));
			item.type = c.getInt(c.getColumnIndex("type"));
			item.bookClass = c.getString(c.getColumnIndex("class"));
			item.author = c.getString(c.getColumnIndex("author"));
			item.pinyinName = c.getString(c.getColumnIndex("ext_txt3"));
			item.lastReadTime = c.getLong(c.getColumnIndex("readlasttime"));
			item.state = stateOf(c);
			item.updated = c.getInt(c.getColumnIndex("updated")) != 0;
			return item;
		} finally {
			Util.close(c);
		}
	}

	/**
	 * Needs only readpercent and downstatus, so it works both on select * rows and on initState's
	 * two-column query. The download status goes into count.
	 */
	private static BookShelfState stateOf(Cursor c) {
		BookShelfState state = new BookShelfState(BookShelfState.STATE_NORMAL);
		state.progress = c.getFloat(c.getColumnIndex("readpercent"));
		state.count = c.getInt(c.getColumnIndex("downstatus"));
		return state;
	}

	/**
	 * 阅读进度和下载状态（封面的下载图标），书不在库中时为空状态
	 */
	public BookShelfState initState(String path) {
		Cursor c = open().rawQuery("select readpercent, downstatus from booklist where path = ?", new String[] { path });
		try {
			return c.moveToFirst() ? stateOf(c) : new BookShelfState(BookShelfState.STATE_NORMAL);
		} finally {
			Util.close(c);
		}
	}

	/**
	 * Returns false when the path is not in booklist.
	 */
	public boolean deleteBook(String path) {
		BookItem item = queryBook(path);
		return item != null && deleteBook(item.mID);
	}

	/**
	 * Removes the book's own shelf row, then its bookmarks, then the booklist row. Folder rows
	 * (type 2) stay, and so do highlights and notes. A folder left empty is not removed here;
	 * deleteFolderIfIsEmpty does that. Only the booklist delete decides the result.
	 */
	public boolean deleteBook(long id) {
		String[] args = new String[] { String.valueOf(id) };
		open().delete("shelfitem", "shelfItemId = ? and shelfItemType != 2", args);
		open().delete("bookmark", "bookid = ?", args);
		return open().delete("booklist", "id = ?", args) > 0;
	}

	/* ---------------- 书架与文件夹 ---------------- */

	/**
	 * 书籍所在的文件夹，不在文件夹中时为空串
	 */
	public String queryShelfItemClassById(long id) {
		// The type != 2 filter picks the book's own row whether it is type 1 or type 3. No row and
		// a null class both come back as "".
		String cls = queryString("select shelfItemClass from shelfitem where shelfItemId = ? and shelfItemType != 2", String.valueOf(id));
		return cls == null ? "" : cls;
	}

	/**
	 * 书架最前面的顺序值，书架为空时为1000000（同书架排序的起点），min - 1 便不会是updateShelfItemAll的-1（不改）
	 */
	public int queryFirstOrder() {
		// Counts only top-level rows (books and folders); books inside folders (type 3) do not
		// move the front. On an empty shelf the first inserted book gets 999999.
		return queryInt("select ifnull(min(shelfItemOrder), 1000000) from shelfitem where shelfItemType = 1 or shelfItemType = 2");
	}

	/**
	 * 本连接打开以来增删改的行数
	 */
	public int queryTotalChanges() {
		// total_changes is per connection, so a new connection from open() starts the count again
		// at 0.
		return queryInt("select total_changes()");
	}

	public int queryFirstInFolderOrder(String className) {
		// A folder with no books yields SQL null, which queryInt turns into 0.
		return queryInt("select min(shelfOrderInFolder) from booklist where class = ?", className);
	}

	/**
	 * Folder rows hold shelfItemId 0 and the lower-cased name in item_ext_txt1. There is no check
	 * for an existing folder of the same name, so calling this twice adds two rows.
	 */
	public void insertShelfItemFolder(String className, int order) {
		ContentValues cv = new ContentValues();
		cv.put("shelfItemId", 0);
		cv.put("shelfItemType", SHELF_TYPE_FOLDER);
		cv.put("shelfItemClass", className);
		cv.put("shelfItemOrder", order);
		cv.put("item_ext_txt1", className.toLowerCase());
		open().insert("shelfitem", null, cv);
	}

	public void updateBookClass(long id, String className) {
		ContentValues cv = new ContentValues();
		cv.put("class", className);
		open().update("booklist", cv, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 书籍的书架条目；orderInFolder、order为-1时不改
	 */
	public void updateShelfItemAll(long id, String className, int orderInFolder, int order, int type) {
		// Update first, insert only if no non-folder row matched; the insert also sets
		// shelfItemId, so after the call the book has a shelf row. When order is -1 on that insert
		// path, the column default 0 applies. orderInFolder is stored on booklist, not shelfitem.
		String[] args = new String[] { String.valueOf(id) };
		ContentValues cv = new ContentValues();
		cv.put("shelfItemClass", className);
		cv.put("shelfItemType", type);
		if (order != -1) cv.put("shelfItemOrder", order);
		if (open().update("shelfitem", cv, "shelfItemId = ? and shelfItemType != 2", args) == 0) {
			cv.put("shelfItemId", id);
			open().insert("shelfitem", null, cv);
		}
		if (orderInFolder != -1) {
			updateShelfOrderInFolderById(id, orderInFolder);
		}
	}

	public void updateShelftype(long id, int type) {
		ContentValues cv = new ContentValues();
		cv.put("shelfItemType", type);
		open().update("shelfitem", cv, "shelfItemId = ? and shelfItemType != 2", new String[] { String.valueOf(id) });
	}

	/**
	 * Only type 1 rows are changed, so a book inside a folder (type 3) keeps its order.
	 */
	public void updateShelfOrderById(long id, int order) {
		ContentValues cv = new ContentValues();
		cv.put("shelfItemOrder", order);
		open().update("shelfitem", cv, "shelfItemId = ? and shelfItemType = 1", new String[] { String.valueOf(id) });
	}

	public void updateShelfOrderByClass(String className, int order) {
		ContentValues cv = new ContentValues();
		cv.put("shelfItemOrder", order);
		open().update("shelfitem", cv, "shelfItemClass = ? and shelfItemType = 2", new String[] { className });
	}

	/**
	 * The in-folder order lives on booklist, so it survives moving the book's shelf row between
	 * types.
	 */
	public void updateShelfOrderInFolderById(long id, int order) {
		ContentValues cv = new ContentValues();
		cv.put("shelfOrderInFolder", order);
		open().update("booklist", cv, "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * Puts the folder ahead of every top-level item: a minimum of 999997 gives 999996. This
	 * happens even when the folder is already first.
	 */
	public void pushFolderToFirstOrder(String className) {
		updateShelfOrderByClass(className, queryFirstOrder() - 1);
	}

	/**
	 * 文件夹改名：书架条目
	 */
	public void updateShelfClassByClass(String oldName, String newName) {
		// Renames every shelfitem row with that class, both the folder row and the type 3 book
		// rows. booklist.class is renamed separately by updateClass, so a folder rename needs both
		// calls.
		ContentValues cv = new ContentValues();
		cv.put("shelfItemClass", newName);
		cv.put("item_ext_txt1", newName.toLowerCase());
		open().update("shelfitem", cv, "shelfItemClass = ?", new String[] { oldName });
	}

	/**
	 * 文件夹改名：书籍
	 */
	public void updateClass(String oldName, String newName) {
		ContentValues cv = new ContentValues();
		cv.put("class", newName);
		open().update("booklist", cv, "class = ?", new String[] { oldName });
	}

	/**
	 * 按书架顺序的全部文件夹名
	 */
	public ArrayList<String> queryShelfItemAllClass() {
		// Returns a copy of queryAllClassfy's result as an ArrayList.
		return new ArrayList<String>(queryAllClassfy());
	}

	public LinkedList<String> queryAllClassfy() {
		LinkedList<String> names = new LinkedList<String>();
		// Sorted ascending by shelfItemOrder, so the front-most folder comes first.
		Cursor c = open().rawQuery("select shelfItemClass from shelfitem where shelfItemType = 2 order by shelfItemOrder", null);
		try {
			while (c.moveToNext()) {
				names.add(c.getString(0));
			}
		} finally {
			Util.close(c);
		}
		return names;
	}

	/**
	 * 没有书的文件夹删掉
	 */
	public void deleteFolderIfIsEmpty(String className) {
		// Shelf-wide names are never treated as folders, so nothing is deleted for them. The count
		// reads booklist.class, so a hidden book that still names the folder keeps it alive.
		if (isFolderTypeBookShelf(className)) return;
		if (queryInt("select count(*) from booklist where class = ?", className) == 0) {
			open().delete("shelfitem", "shelfItemType = 2 and shelfItemClass = ?", new String[] { className });
		}
	}

	public void deleteFolderIfIsEmpty(Collection<String> classNames) {
		for (String name : classNames) {
			deleteFolderIfIsEmpty(name);
		}
	}

	/**
	 * Currently the same as deleteFolderIfIsEmpty over each name.
	 */
	public void clearInvalidClass(Collection<String> classNames) {
		deleteFolderIfIsEmpty(classNames);
	}

	/**
	 * 空名和几个代表整个书架的名字不是文件夹
	 */
	public static boolean isFolderTypeBookShelf(String className) {
		// isEmpty covers both null and "".
		return TextUtils.isEmpty(className) || "书架".equals(className) || "全部图书".equals(className) || "全部分类".equals(className);
	}

	/**
	 * 两本书中书架顺序靠后的那本的路径，任一本不在书架上时为空串
	 */
	public String compareOrderByBookId(String path1, String path2) {
		// Joins on type 1 rows only, so a book inside a folder counts as not on the shelf and ""
		// is returned. A larger order lies further back, and a tie picks path1: orders 999997 and
		// 999999 return path2.
		String sql = "select shelfItemOrder from shelfitem a, booklist b where a.shelfItemId = b.id and a.shelfItemType = 1 and b.path = ?";
		String o1 = queryString(sql, path1);
		String o2 = queryString(sql, path2);
		if (o1 == null || o2 == null) return "";
		return Integer.parseInt(o1) >= Integer.parseInt(o2) ? path1 : path2;
	}

	/* ---------------- 划线 ---------------- */

	private static BookHighLight toHighLight(Cursor c) {
		// Needs select * columns. hasRemark is derived from a non-empty remark, not stored.
		BookHighLight h = new BookHighLight();
		h.id = c.getLong(c.getColumnIndex("id"));
		h.bookId = c.getInt(c.getColumnIndex("bookid"));
		h.unique = c.getString(c.getColumnIndex("unique_key"));
		h.positionS = c.getString(c.getColumnIndex("positionS"));
		h.positionE = c.getString(c.getColumnIndex("positionE"));
		h.summary = c.getString(c.getColumnIndex("summary"));
		h.remark = c.getString(c.getColumnIndex("remark"));
		h.hasRemark = !TextUtils.isEmpty(h.remark);
		h.color = c.getInt(c.getColumnIndex("color"));
		h.style = c.getLong(c.getColumnIndex("style"));
		h.mIdea.notesId = c.getLong(c.getColumnIndex("notesid"));
		h.mIdea.noteType = c.getInt(c.getColumnIndex("notetype"));
		h.mIdea.chapterId = c.getInt(c.getColumnIndex("chapterid"));
		h.mIdea.chapterName = c.getString(c.getColumnIndex("chaptername"));
		h.mIdea.paragraphId = c.getInt(c.getColumnIndex("paragraphid"));
		h.mIdea.paragraphOffset = c.getInt(c.getColumnIndex("paragraphoffset"));
		return h;
	}

	private BookHighLight queryOneHighLight(String where, String... args) {
		Cursor c = open().rawQuery("select * from highlight where " + where + " limit 1", args);
		try {
			return c.moveToFirst() ? toHighLight(c) : null;
		} finally {
			Util.close(c);
		}
	}

	/**
	 * 某书的全部划线；bookKey为划线存的书号（网络书号，本地书为负的booklist行号）
	 */
	public ArrayList<BookHighLight> queryHighLights(long bookKey) {
		// The ids serve as creation times, so ordering by id returns highlights in the order they
		// were created.
		ArrayList<BookHighLight> list = new ArrayList<BookHighLight>();
		Cursor c = open().rawQuery("select * from highlight where bookid = ? order by id",
				new String[] { String.valueOf(bookKey) });
		try {
			while (c.moveToNext()) {
				list.add(toHighLight(c));
			}
		} finally {
			Util.close(c);
		}
		return list;
	}

	/**
	 * id为0时由数据库编号（阅读器按int传递划线id）；返回id，失败为-1
	 */
	public long insertHighLight(BookHighLight h) {
		// highLightValues leaves id out, so with an id of 0 or below SQLite assigns one. A given
		// id that already exists makes insert fail and return -1.
		ContentValues cv = highLightValues(h);
		if (h.id > 0) cv.put("id", h.id);
		return open().insert("highlight", null, cv);
	}

	public BookHighLight queryHighLightByKeyID(long id) {
		return queryOneHighLight("id = ?", String.valueOf(id));
	}

	public BookHighLight queryHighLightByUnique(int bookId, String unique) {
		// A null key is searched as '', which matches rows stored with an empty key but not rows
		// whose key is null.
		return queryOneHighLight("bookid = ? and unique_key = ?", String.valueOf(bookId), unique == null ? "" : unique);
	}

	public void updateHighLight(BookHighLight h) {
		// Overwrites every column except id with the values in h.
		open().update("highlight", highLightValues(h), "id = ?", new String[] { String.valueOf(h.id) });
	}

	private static ContentValues highLightValues(BookHighLight h) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", h.bookId);
		cv.put("unique_key", h.unique);
		cv.put("positionS", h.positionS);
		cv.put("positionE", h.positionE);
		cv.put("summary", h.summary);
		cv.put("remark", h.remark);
		cv.put("color", h.color);
		cv.put("style", h.style);
		cv.put("notesid", h.mIdea.notesId);
		cv.put("notetype", h.mIdea.noteType);
		cv.put("chapterid", h.mIdea.chapterId);
		cv.put("chaptername", h.mIdea.chapterName);
		cv.put("paragraphid", h.mIdea.paragraphId);
		cv.put("paragraphoffset", h.mIdea.paragraphOffset);
		return cv;
	}

	/**
	 * 起止位置对应划线的笔记id，没有时为0
	 */
	public long queryNoteIdByUnique(String positionS, String positionE) {
		// The lookup ignores bookid, so identical positions in two books return whichever row
		// comes first.
		BookHighLight h = queryOneHighLight("positionS = ? and positionE = ?", positionS, positionE);
		return h == null ? 0 : h.mIdea.notesId;
	}

	/**
	 * 按起止位置更新划线；allColumns为false时只更新想法（内容、时间、类型、笔记id）
	 */
	public void updateHighLightByPostion(BookHighLight h, boolean allColumns) {
		// The where clause ignores bookid and updates every row that shares both positions.
		ContentValues cv = highLightValues(h);
		if (!allColumns) {
			cv = new ContentValues();
			cv.put("remark", h.remark);
			cv.put("style", h.style);
			cv.put("notetype", h.mIdea.noteType);
			cv.put("notesid", h.mIdea.notesId);
		}
		open().update("highlight", cv, "positionS = ? and positionE = ?", new String[] { h.positionS, h.positionE });
	}

	public void deleteHighLight(long id) {
		open().delete("highlight", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 给没有唯一标识的旧划线补上"书号_起点终点"
	 */
	public void updateHighLightTable() {
		// Rows that already have a key keep it. For example, bookid 5 with positions "10" and "20"
		// gets "5_1020". A null position makes the concatenation null, so that row stays without a
		// key.
		open().execSQL("update highlight set unique_key = bookid || '_' || positionS || positionE where unique_key is null or unique_key = ''");
	}

	/* ---------------- 页笔记（想法） ---------------- */

	/**
	 * 存入或替换一条页笔记（按唯一标识）
	 */
	public void saveNote(PercentIdeaBean note) {
		ContentValues cv = new ContentValues();
		cv.put("unique_key", note.unique);
		cv.put("bookid", note.bookId);
		cv.put("positionS", note.positionS);
		cv.put("positionE", note.positionE);
		cv.put("summary", note.summary);
		cv.put("remark", note.remark);
		cv.put("style", note.style);
		cv.put("notetype", note.noteType);
		cv.put("chapterid", note.chapterId);
		cv.put("chaptername", note.chapterName);
		cv.put("percent", note.percent);
		// replace deletes any row with the same unique_key and inserts the new one, so every
		// column comes from this bean.
		open().replace("note", null, cv);
	}

	/**
	 * 某书（booklist行号）的页笔记，按章节和位置
	 */
	public ArrayList<PercentIdeaBean> queryNotes(long bookId) {
		ArrayList<PercentIdeaBean> list = new ArrayList<PercentIdeaBean>();
		// Ordered by chapter first, then by percent within the chapter.
		Cursor c = open().rawQuery("select * from note where bookid = ? order by chapterid, percent", new String[] { String.valueOf(bookId) });
		try {
			while (c.moveToNext()) {
				PercentIdeaBean note = new PercentIdeaBean();
				note.unique = c.getString(c.getColumnIndex("unique_key"));
				note.bookId = c.getLong(c.getColumnIndex("bookid"));
				note.positionS = c.getString(c.getColumnIndex("positionS"));
				note.positionE = c.getString(c.getColumnIndex("positionE"));
				note.summary = c.getString(c.getColumnIndex("summary"));
				note.remark = c.getString(c.getColumnIndex("remark"));
				note.style = c.getLong(c.getColumnIndex("style"));
				note.noteType = c.getInt(c.getColumnIndex("notetype"));
				note.chapterId = c.getInt(c.getColumnIndex("chapterid"));
				note.chapterName = c.getString(c.getColumnIndex("chaptername"));
				note.percent = c.getFloat(c.getColumnIndex("percent"));
				list.add(note);
			}
		} finally {
			Util.close(c);
		}
		return list;
	}

	public void deleteNote(String unique) {
		// An unknown key deletes nothing.
		open().delete("note", "unique_key = ?", new String[] { unique });
	}

	/* ---------------- 书签 ---------------- */

	/**
	 * 某书（booklist行号）的书签，按添加顺序
	 */
	public ArrayList<BookMark> queryBookMarks(long bookId) {
		ArrayList<BookMark> list = new ArrayList<BookMark>();
		// id is autoincrement, so ordering by id gives insertion order.
		Cursor c = open().rawQuery("select * from bookmark where bookid = ? order by id", new String[] { String.valueOf(bookId) });
		try {
			while (c.moveToNext()) {
				BookMark mark = new BookMark();
				mark.mID = c.getLong(c.getColumnIndex("id"));
				mark.mBookID = c.getLong(c.getColumnIndex("bookid"));
				mark.mPositon = c.getString(c.getColumnIndex("position"));
				mark.mSummary = c.getString(c.getColumnIndex("summary"));
				mark.mPercent = c.getFloat(c.getColumnIndex("percent"));
				mark.mDate = c.getLong(c.getColumnIndex("time"));
				list.add(mark);
			}
		} finally {
			Util.close(c);
		}
		return list;
	}

	public long insertBookMark(BookMark mark) {
		ContentValues cv = new ContentValues();
		cv.put("bookid", mark.mBookID);
		cv.put("position", mark.mPositon);
		cv.put("summary", mark.mSummary);
		cv.put("percent", mark.mPercent);
		cv.put("time", mark.mDate);
		// Returns the new row id, or -1 on failure. mark.mID is not set here, so the caller has to
		// take the id from the return value.
		return open().insert("bookmark", null, cv);
	}

	public void deleteBookMark(long id) {
		open().delete("bookmark", "id = ?", new String[] { String.valueOf(id) });
	}

	/* ---------------- 杂志 ---------------- */

	public void createMagazineTable() {
		// The table is not made in onCreate, so this must run before addOtherMagazine or
		// queryMagazinePath touch it.
		open().execSQL("create table if not exists magazine (bookid text primary key, name text, path text)");
	}

	/**
	 * 书架上已有的连续出版物（type 24）登记为杂志期刊
	 */
	public void addOtherMagazine() {
		// bookid is the magazine key and "or ignore" skips ones already registered, so running
		// this again adds only new issues. Rows with bookid 0 are left out.
		open().execSQL("insert or ignore into magazine (bookid, name, path) select bookid, name, path from booklist where type = 24 and bookid != 0");
	}

	public String queryMagazinePath(String bookId) {
		return queryString("select path from magazine where bookid = ?", bookId);
	}

	/* ---------------- 历史与设置 ---------------- */

	public Cursor queryHistory(String selection, String[] args) {
		// Newest first by _id; a null selection returns every row.
		return open().query("history", null, selection, args, null, null, "_id desc");
	}

	public void insertHistory(HistoryItem item) {
		ContentValues cv = new ContentValues();
		cv.put("info", item.info);
		cv.put("time", System.currentTimeMillis());
		// The row id, or -1 on failure, is written back into the item as an int.
		item.itemId = (int) open().insert("history", null, cv);
	}

	/**
	 * Removes every history row with exactly this info, including duplicates.
	 */
	public void deleteHistory(String info) {
		open().delete("history", "info = ?", new String[] { info });
	}

	public void deleteHistory(int id) {
		open().delete("history", "_id = ?", new String[] { String.valueOf(id) });
	}

	public boolean queryBooleanSetting(String key, boolean def) {
		String value = queryString("select value from setting where key = ?", key);
		// def is used only when there is no row or the value is null. Any stored text other than
		// "true" (in any letter case) reads as false.
		return value == null ? def : Boolean.parseBoolean(value);
	}

	public void clearSetting(String key) {
		open().delete("setting", "key = ?", new String[] { key });
	}

	public void batchExtraTable(ArrayList<BookExtraInfo> infos) {
		// Forwards the whole batch to ExtraDBAdapter's shared instance; nothing is written to
		// iReader.db.
		ExtraDBAdapter.getInstance().insertAll(infos);
	}

	/* ---------------- 工具 ---------------- */

	private String queryString(String sql, String... args) {
		Cursor c = open().rawQuery(sql, args);
		try {
			// Returns null both when there is no row and when the first column is null.
			return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : null;
		} finally {
			Util.close(c);
		}
	}

	private int queryInt(String sql, String... args) {
		Cursor c = open().rawQuery(sql, args);
		try {
			// Both no row and a null value give 0, so callers cannot tell them apart from a stored
			// 0.
			return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : 0;
		} finally {
			Util.close(c);
		}
	}
}
