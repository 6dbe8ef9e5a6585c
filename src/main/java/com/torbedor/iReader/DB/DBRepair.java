/*
 * Runs repair steps on the main book database through DBAdapter and deletes chapter cache files on
 * disk whose book is no longer listed. Each check method is static and independent of the others.
 * The SQL checks go through exec, which swallows errors, so one failing statement does not stop
 * the rest. checkClasses adds folder rows (type 2), which both statements in checkShelf leave
 * alone.
 */
package com.torbedor.iReader.DB;

import android.database.Cursor;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.HashSet;

/**
 * 启动时修正数据库中不一致的记录
 */
public class DBRepair {

	/**
	 * Errors are printed and dropped, so a caller cannot tell whether the statement ran.
	 */
	private static void exec(String sql) {
		try {
			DBAdapter.getInstance().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有路径的书
	 */
	public static void checkBooks() {
		exec("delete from booklist where path is null or path = ''");
	}

	/**
	 * 书已不在库中的章节缓存文件
	 */
	public static void checkChapters() {
		File[] files = new File(PATH.getChapDir()).listFiles();
		// listFiles returns null when the directory is missing or cannot be read; then there is
		// nothing to clean.
		if (files == null) return;
		HashSet<String> ids = new HashSet<String>();
		// Collects every bookid as a string so file name prefixes can be looked up in a set; the
		// cursor is closed even if reading fails.
		Cursor c = DBAdapter.getInstance().execRawQuery("select distinct bookid from booklist");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			Util.close(c);
		}
		for (File f : files) {
			// A name such as "12_3" gives sep 1 and prefix "12". Names with no underscore (sep -1)
			// or a leading one (sep 0), and directories, are always kept.
			int sep = f.getName().indexOf('_');
			if (f.isFile() && sep > 0 && !ids.contains(f.getName().substring(0, sep))) {
				f.delete();
			}
		}
	}

	public static void checkMarks() {
		exec("delete from bookmark where bookid not in (select id from booklist)");
	}

	public static void checkHighlights() {
		exec("delete from highlight where positionS is null or positionE is null");
	}

	/**
	 * 每本书都有书架条目，书已删除的条目去掉
	 */
	public static void checkShelf() {
		// Rows of type 2 are skipped here and in the insert below because they are the folder rows
		// written by checkClasses.
		exec("delete from shelfitem where shelfItemType != 2 and shelfItemId not in (select id from booklist)");
		// Adds a row with order 0 for each book that has no non-folder entry. The type is 1 when
		// class is null or empty and 3 otherwise, and a null class is stored as ''.
		exec("insert into shelfitem (shelfItemId, shelfItemType, shelfItemClass, shelfItemOrder)"
				+ " select id, case when class is null or class = '' then 1 else 3 end, ifnull(class, ''), 0 from booklist"
				+ " where id not in (select shelfItemId from shelfitem where shelfItemType != 2)");
	}

	/**
	 * 书所在的文件夹不存在时建一个
	 */
	public static void checkClasses() {
		// distinct keeps one folder row per class even when many books share it; item_ext_txt1
		// gets the lower-cased class name.
		exec("insert into shelfitem (shelfItemId, shelfItemType, shelfItemClass, shelfItemOrder, item_ext_txt1)"
				+ " select distinct 0, 2, class, 0, lower(class) from booklist where class is not null and class != ''"
				+ " and class not in (select shelfItemClass from shelfitem where shelfItemType = 2)");
	}

	public static void checkHistory() {
		exec("delete from history where info is null or info = ''");
	}

	public static void checkConfig() {
		exec("delete from setting where value is null");
	}
}
