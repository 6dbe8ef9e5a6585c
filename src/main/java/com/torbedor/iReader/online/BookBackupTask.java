/*
 * Base for tasks that back up a book over HTTP. Subclasses implement backup, use the shared url,
 * savePath, filePath and httpListener fields, and report results through ResultListener with a
 * file path.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpEventListener;

public abstract class BookBackupTask
{
	public interface ResultListener
	{
		public void onSuccess(String filePath);

		public void onError(String filePath);
	}

	protected HttpEventListener httpListener;
	protected String savePath;
	protected ResultListener listener;
	protected String url;
	protected String filePath;

	public BookBackupTask(String url)
	{
		this.url = url;
	}

	public void setListener(ResultListener listener)
	{
		this.listener = listener;
	}

	public abstract void backup(BookItem book, String filePath, int version);
}
