/*
 * Keeps an in-memory list of book IDs and persists it in shared preferences under "ReadRecord".
 * load runs from the private constructor of the eagerly built singleton, and again whenever it is
 * called. It reverses save, which joins the IDs with '|', passes the bytes through
 * Common.DataEncode with the account's user key and stores the result Base64-encoded. Changes made
 * with addBook and removeBook reach storage only when save is called.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.Common;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class BookNotePresenter 
{
	/**
	 * save writes only the newest entries: with 13 IDs it starts at index 13 - 10 = 3 and keeps
	 * the last 10, but the in-memory list is not trimmed.
	 */
	private static final int MAX_RECORD_COUNT = 10;
	private ArrayList<Integer> bookIds ;
	private static final BookNotePresenter INSTANCE = new BookNotePresenter();
	
	private BookNotePresenter()
	{
		load();
	}
	
	public static BookNotePresenter getInstance()
	{
		return INSTANCE;
	}
	
	public void load()
	{
		bookIds = new ArrayList<Integer>();
		String buffers = SPHelper.getInstance().getString("ReadRecord", "");
		if (buffers.length() > 0)
		{
			byte[] buffer = BASE64.decode(buffers);;
			if (buffer != null) 
				Common.DataDecode(buffer, buffer.length, Account.getInstance()
						.getUserKey());
			String bookIdList = "";
			try {
				if (buffer != null)
					bookIdList = new String(buffer, "UTF-8");		
			} catch (UnsupportedEncodingException e1) {
				LOG.E("ireader2", "LocalOrderRecord init error:1");
			}

			// String.split drops the trailing empty piece left by save, so "5|7|" gives [5, 7]; an
			// empty or undecodable buffer yields [""], whose parse failure clears both the list
			// and the stored value.
			String[] bookID = bookIdList.split("\\|");
			try {
				for (int i = 0; i < bookID.length; i++) {
					bookIds.add(Integer.parseInt(bookID[i]));
				}
			} catch (NumberFormatException e) {
				bookIds.clear();
				SPHelper.getInstance().setString("ReadRecord", "");
			}
		}
	}
	
	public void save()
	{
		if (bookIds == null || (bookIds != null && bookIds.size() == 0))
		{
			SPHelper.getInstance().setString("ReadRecord", "");
			return;
		}
		
		StringBuffer sb =  new StringBuffer();
		int position = 0;
		if(bookIds.size() > MAX_RECORD_COUNT)
		{
			position = bookIds.size() - MAX_RECORD_COUNT;
		}
		for (int i = position; i < bookIds.size(); i++)
		{
			LOG.I("ireader2", bookIds.get(i) + "");
			sb.append(bookIds.get(i));
			sb.append("|");
		}
		
		
		byte[] send_buf = null;
		try {
			send_buf = sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LOG.E("ireader2", "LocalOrderRecord save error:1");
		}
		if (send_buf == null)
			return;
		
		Common.DataEncode(send_buf, send_buf.length, Account.getInstance().getUserKey());
		String value = BASE64.encode(send_buf);
		
		SPHelper.getInstance().setString("ReadRecord", value);
	}
	
	public void addBook(int bookID)
	{
		if (containsBook(bookID) == false)
		{
			bookIds.add(bookID);
		}
	}
	
	public void removeBook(int bookID)
	{
		for (int i = 0; i < bookIds.size(); i++)
		{
			// The Integer element is unboxed against the int argument, so this compares values,
			// not references.
			if (bookIds.get(i) == bookID)
			{
				bookIds.remove(i);
				break;
			}
		}
	}
	
	public boolean containsBook(int bookID)
	{
		for (int i = 0; i < bookIds.size(); i++)
		{
			if (bookIds.get(i) == bookID)
			{
				return true;
			}
		}
		return false;
	}
	
}
