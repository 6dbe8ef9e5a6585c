/*
 * Keeps a bounded list of entries in the history table through the DBAdapter singleton. addHistory
 * removes any row with the same info, inserts the new row, and trims the table to the newest
 * maxCount rows by _id. getHistoryPage joins one page of rows into an "id,info|id,info" string.
 * maxCount starts at 100 and is replaced by each addHistory call.
 */
package com.torbedor.iReader.online;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

/** 历史 管理 默认保留100条记录 */
public class HistoryManager
{

	/** 单例 */
	private static final HistoryManager instance = new HistoryManager();

	/** DB 可以容纳的条目数 */
	private int maxCount = 100; // 最大历史记录数

	/** Construct （只提供给单例使用） */
	private HistoryManager()
	{
	}

	/** 单例 */
	public static HistoryManager getInstance()
	{
		return instance;
	}

	/** 历史 记录 【DB 交互】 */
	public void trimHistory()
	{
		int minID = 0;
		try
		{
			// LIMIT maxCount,1 skips the newest maxCount rows and returns the next one. For
			// example, with maxCount 100 and _ids 1..150, it returns 50, rows with _id <= 50 are
			// deleted, and 51..150 remain.
			String sql = "select * from history order by _id desc limit " + maxCount + ",1"; // 取超出最大条目数的第一条记录的id
			Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
			if (cursor == null)
			{
				return;
			}

			if (cursor.getCount() <= 0)
			{
				cursor.close();
				return;
			}

			if (cursor.moveToNext())
			{
				minID = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			if (minID > 0)
			{
				String sql1 = "delete from history where _id<=" + minID;
				DBAdapter.getInstance().execSQL(sql1);
			}
		} catch (Throwable e)
		{
			if (e != null)
			{
				e.printStackTrace();
			}

		}
	}

    /**
     * 返回历史记录
     * 
     * @param count
     *            每页显示的记录数
     * @param pageIndex
     *            当前页
     * @return 返回格式：第1条记录ID,第1条记录内容|第2条记录ID,第2条记录内容
     */
	public String getHistoryPage(int count, int pageIndex)
	{
		StringBuilder sb = new StringBuilder("");
		Cursor cursor = DBAdapter.getInstance().queryHistory(null, null);
		if (cursor.getCount() <= 0)
		{
			cursor.close();
			return "";
		}

		// pageIndex is 1-based: count 10 and pageIndex 3 select cursor rows 20..29, and a
		// pageIndex of 0 or less clamps start to 0.
		int start = (pageIndex - 1) * count;
		if (start < 0)
		{
			start = 0;
		}
		int end = start + count;
		int i = 0;
		while (cursor.moveToNext())
		{
			if ((i >= start) && (i < end))
			{
				int ID = cursor.getInt(cursor.getColumnIndex("_id"));
				String info = cursor.getString(cursor.getColumnIndex("info"));
				if (i > start)
				{
					sb.append("|");
				}
				sb.append(ID + "," + info);
			}
			i++;
		}

		cursor.close();
		return sb.toString();
	}

	/** 历史 记录 添加 【DB 交互】 */
	public void addHistory(String info, int count)
	{
		// Sets the limit that trimHistory keeps to.
		maxCount = count;
		HistoryItem item = new HistoryItem();
		item.info = info;
		DBAdapter.getInstance().deleteHistory(info);
		DBAdapter.getInstance().insertHistory(item);
		trimHistory();
	}

	/** 历史 记录 删除 【DB 交互】 */
	public void deleteHistory2(int itemID)
	{
		DBAdapter.getInstance().deleteHistory(itemID);
	}

	/** 历史 记录 清空记录 【DB 交互】 */
	public void clearHistory()
	{
		DBAdapter.getInstance().execSQL("delete from history");
	}

}
