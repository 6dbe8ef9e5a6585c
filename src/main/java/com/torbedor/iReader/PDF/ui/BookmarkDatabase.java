/*
 * Stores PDF bookmarks in SQLite through one lazily created SQLiteOpenHelper, together with a
 * status table of layout flags. Bookmarks are keyed by file identity and page index.
 * insertBookmark writes Bookmark objects; queryByFileIdentity returns a newest-first cursor that
 * callers turn into objects with cursorToBookmark. findBookmark and the delete methods match on
 * the identity alone or on the identity plus the page. Most bookmark methods are synchronized on
 * the singleton; queryByFileIdentity and resetStatus are not. deleteAnnotationDrawings removes a
 * matching annotation folder on a background thread.
 */
package com.torbedor.iReader.PDF.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;

public class BookmarkDatabase extends SQLiteOpenHelper
{

	public class BookmarkTable
	{
		public static final String DATABASE_NAME    = "db_local_bookmarks";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade, which just runs onCreate
		 * again.
		 */
		final static int           DATABASE_VERSION = 2;

		final static String        CREATE_TABLE_SQL = "CREATE TABLE if not exists t_local_bookmarks (_id integer primary key autoincrement,"
			                                            + " fileidentity text,"
			                                            + " pageindex integer,"
			                                            + " addedtime integer,"
			                                            + " extfield text" + ");";

		static final String        TABLE_NAME       = "t_local_bookmarks";
		static final String        COLUMN_ADDED_TIME= "addedtime";
		static final String        COLUMN_TAG       = "tag";
		static final String        COLUMN_FILE_IDENTITY = "fileidentity";
		static final String        COLUMN_PAGE_INDEX    = "pageindex";
		static final String        COLUMN_EXT_FIELD     = "extfield";

		public BookmarkTable()
		{
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
			if (Boolean.FALSE) {
				System.out.println(Predicate.class);
			}
		}
		
	}
	
	/**
	 * volatile lets the double-checked locking in getInstance safely publish the fully constructed
	 * helper to other threads.
	 */
	private static volatile BookmarkDatabase instance         = null;
	public static final String       TABLE_STATUS           = "status";
	public static final String       COLUMN_FORMAT_FLIP    = "formatflip";
	public static final String       COLUMN_REFLOW_FLIP    = "reflowflip";
	public static final String       COLUMN_IS_PORTRAIT    = "isportrait";
	/**
	 * Values stored in the status table. onCreate and resetStatus both write STATE_ZERO,
	 * STATE_THREE and STATE_ONE to isportrait, formatflip and reflowflip.
	 */
	public static final int          STATE_ZERO            = 0;     
	public static final int          STATE_ONE             = 1;
	public static final int          MODE_DEFAULT          = 0;
	public static final int          MODE_FLIPPED          = 1;
	public static final int          STATE_TWO             = 2;
	public static final int          STATE_THREE           = 3;
	public static final int          STATE_FOUR            = 4;

	public static BookmarkDatabase getInstance()
	{
		// The unlocked check skips locking once the helper exists. The inner check stops two
		// threads that both saw null from each building a helper.
		if (instance == null)
		{
			synchronized (BookmarkDatabase.class)
			{
				if (instance == null)
				{
					instance = new BookmarkDatabase(APP.getAppContext());
				}
			}

		}
		return instance;
	}

	private BookmarkDatabase(Context context)
	{
		super(
		        context,
		        BookmarkTable.DATABASE_NAME,
		        null,
		        BookmarkTable.DATABASE_VERSION);
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(BookmarkTable.CREATE_TABLE_SQL);
		// The status table has no key column, so its contents are exactly the rows inserted below;
		// resetStatus updates all of them.
		db.execSQL("CREATE TABLE if not exists " + TABLE_STATUS + " (" + COLUMN_IS_PORTRAIT + " integer, " + COLUMN_FORMAT_FLIP + " integer, " + COLUMN_REFLOW_FLIP + " integer);");
		// The insert runs on every onCreate, including the call from onUpgrade. Because only the
		// CREATE statements are skipped for existing tables, each run adds another default row.
		db.execSQL("INSERT INTO " + TABLE_STATUS + " VALUES (?, ?, ?);", new Object[] { STATE_ZERO, STATE_THREE, STATE_ONE });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The if-not-exists CREATE statements keep existing tables and their rows, so only tables
		// that are missing get added.
		onCreate(db);
	}

	public Cursor queryByFileIdentity(String fileidentity)
	{

		SQLiteDatabase db = super.getWritableDatabase();
		// The caller owns the returned cursor and must close it. Rows come newest first by
		// addedtime.
		Cursor cur = db.query(BookmarkTable.TABLE_NAME, null, BookmarkTable.COLUMN_FILE_IDENTITY + "=?", new String[] { fileidentity }, null, null, BookmarkTable.COLUMN_ADDED_TIME
		        + " desc");
		return cur;

	}
	
	public synchronized void insertBookmark(Bookmark record)
	{
		SQLiteDatabase db = super.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(BookmarkTable.COLUMN_ADDED_TIME, record.getAddedTime());
		contentValues.put(BookmarkTable.COLUMN_FILE_IDENTITY, record.getFileIdentity());
		contentValues.put(BookmarkTable.COLUMN_PAGE_INDEX, record.getPageIndex());
		// No unique constraint exists, so inserting the same identity and page again adds a second
		// row.
		db.insert(BookmarkTable.TABLE_NAME, null, contentValues);
	}

	public  synchronized void deleteAllBookmarks(){
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(BookmarkTable.TABLE_NAME, null, null);
	}
	public synchronized void deleteByFileIdentity(String earknum)
	{
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(
		        BookmarkTable.TABLE_NAME,
		        BookmarkTable.COLUMN_FILE_IDENTITY + "=?",
		        new String[] { earknum });
	}

	public synchronized  void deleteBookmark(Bookmark record)
	{
		SQLiteDatabase db = super.getWritableDatabase();
		db.delete(
		        BookmarkTable.TABLE_NAME,
		        BookmarkTable.COLUMN_FILE_IDENTITY + "=? and " + BookmarkTable.COLUMN_PAGE_INDEX + "=?",
		        new String[] { record.getFileIdentity(), record.getPageIndex() + "" });

	}

	public synchronized Bookmark cursorToBookmark(Cursor cursor){
		Bookmark record = new Bookmark();
		// getColumnIndex returns -1 for a missing column, so the cursor must include these three
		// columns and be positioned on a row. The null projection used by the queries here returns
		// all columns.
		int columnIndex_addedTime = cursor.getColumnIndex(BookmarkTable.COLUMN_ADDED_TIME);
		int columnIndex_fileIdentitit = cursor.getColumnIndex(BookmarkTable.COLUMN_FILE_IDENTITY);
		int columnIndex_pageindex = cursor.getColumnIndex(BookmarkTable.COLUMN_PAGE_INDEX);

		long addedtime = cursor.getLong(columnIndex_addedTime);
		String fileidentity = cursor.getString(columnIndex_fileIdentitit);
		int pageindex = cursor.getInt(columnIndex_pageindex);
		record.setAddedTime(addedtime);
		record.setFileIdentity(fileidentity);
		record.setPageIndex(pageindex);
		return record;
	}

	@Override
	public  synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){

	}

	/**
	 * 查询文件某页的书签记录
	 */
	public synchronized Bookmark findBookmark(String fileIdentity, int pageIndex) {
		Bookmark bookmark=null;
		SQLiteDatabase db = super.getWritableDatabase();
		Cursor cur=db.query(BookmarkTable.TABLE_NAME, null, BookmarkTable.COLUMN_FILE_IDENTITY+"=? and "+BookmarkTable.COLUMN_PAGE_INDEX+"=?", new String[]{fileIdentity,pageIndex+""}, null, null, null);
		try {
			int count=cur.getCount();
			// Returns null when nothing matches; when duplicates exist, only the first row is
			// returned. The return happens inside the try, so finally still closes the cursor.
			if (count==0)
				return null;
			cur.moveToFirst();
			// If mapping the row throws, the exception is logged and bookmark stays null.
			bookmark=cursorToBookmark(cur);
		} catch (Exception e) {
			LOG.E("spy", e.toString());
		}finally{
			if (cur!=null)
				cur.close();
		}
		return bookmark;
	}

	public void deleteAnnotationDrawings(final String path){
		new Thread(
				new Runnable() {
					{
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
						if (Boolean.FALSE) {
							System.out.println(Predicate.class);
						}
					}

					@Override
					public void run() {
						try{
							// Derives the folder name from the file name by lower-casing it,
							// removing 《 and 》 and dropping .pdf. For example, "/x/《Notes》.PDF"
							// becomes "notes".
							String fileName = new File(path).getName().toLowerCase().replace("《","").replace("》","").replace(".pdf","");
							File annotationDir = new File(PATH.getAnnotationDrawingDataBaseDir());
							// listFiles returns null when the directory is missing. The loop then
							// throws, the exception is caught below, and nothing is deleted.
							File[] files = annotationDir.listFiles();
							for(File file : files){
								// Only directories whose name exactly equals the derived name are
								// removed, along with their contents.
								if(file.isDirectory() && file.getName().equals(fileName)){
									FILE.deleteDirectory(file);
								}
							}
						}catch (Exception e){
							e.printStackTrace();
						}

					}
				}).start();

	}
	
	/**
	 * 还原流式排版的格式状态
	 * @return true 恢复成功 false没有恢复成功
	 */
	public boolean resetStatus ()
	{
		int result = 0;
		ContentValues value= new ContentValues();
		value.put(COLUMN_IS_PORTRAIT, STATE_ZERO);
		value.put(COLUMN_FORMAT_FLIP, STATE_THREE);
		value.put(COLUMN_REFLOW_FLIP, STATE_ONE);
		try{
			// With a null where clause, the update resets every row in the status table.
			result = super.getWritableDatabase().update(TABLE_STATUS, value, null, null);
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns true when at least one status row was updated. It returns false if the table is
		// empty or the update throws, because result stays 0.
		return  result <= 0 ? false:true;
	}

}
