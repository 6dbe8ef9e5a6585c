/*
 * Posts a book's metadata to a backup URL as a form body and relays the HTTP outcome to the
 * ResultListener. backup reads the book's fields and builds a head/features JSON document with
 * buildJson. It form-encodes that document with the book id, type and version, then hands the body
 * to an HttpPoster, which opens an HttpChannel bound to httpListener. setFeatures and setChapCount
 * affect the JSON only if called before backup. The listener created in the constructor maps event
 * 7 to onSuccess and event 0 to onError, passing the book file path.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookInfoBackupTask extends BookBackupTask
{
	class RootKeys
	{
		final static String HEAD = "head";
		final static String FEATURES = "features";
	}

	class BookKeys
	{
		final static String BOOK_ID = "bookid";
		final static String BOOK_NAME = "bookname";
		final static String BOOK_TYPE = "booktype";
		final static String BOOK_SIZE = "booksize";
		final static String VERSION = "version";
		final static String CHAP_COUNT = "chapcount";
	}

	private HttpPoster poster;

	private ArrayList<String> features;

	private int chapCount;

	public BookInfoBackupTask(String url)
	{
		super(url);
		createHttpListener();
	}

	public void setFeatures(ArrayList<String> features)
	{
		this.features = features;
	}

	public void setChapCount(int count)
	{
		chapCount = count;
	}

	public void backup(BookItem book, String filePath, int version)
	{

		if (book == null)
			return;
		this.savePath = filePath;
		// filePath is the book file reported to the listener; savePath is handed to the channel as
		// its file path.
		this.filePath = book.mFile;

		String path = book.mFile;
		String name = book.mName;
		int bookId = book.mBookID;
		int bookType = book.mType;
		long bookSize = FILE.getSize(path);
		// Only types 1 and 10 fill the body; for any other type str stays empty and is posted as
		// is.
		String str = "";
		if (bookType == 1)
		{
			String json = buildJson(name, bookSize, bookType);
			if (json == null)
				return;
			// Type 1 sends bookid with no value, for example
			// bookid=&booktype=1&version=3&parameter=..., while type 10 sends the numeric id.
			str = BookKeys.BOOK_ID + "=";
			str += "&" + BookKeys.BOOK_TYPE + "=" + bookType;
			str += "&" + BookKeys.VERSION + "=" + version;
			str += "&" + "parameter" + "=" + URLEncoder.encode(json);
		} else if (bookType == 10)
		{
			String json = buildJson(name, bookSize, bookType);
			if (json == null)
				return;
			str = BookKeys.BOOK_ID + "=" + bookId;
			str += "&" + BookKeys.BOOK_TYPE + "=" + bookType;
			str += "&" + BookKeys.VERSION + "=" + version;
			str += "&" + "parameter" + "=" + URLEncoder.encode(json);
		}

		try
		{
			poster = new HttpPoster();
			poster.start(url, savePath, httpListener);
			// getBytes("utf-8") may throw UnsupportedEncodingException; any exception here is only
			// printed, so the listener receives no callback from this path.
			poster.post(str.getBytes("utf-8"));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public class HttpPoster
	{
		private HttpChannel channel;
		private String url;
		private String filePath;

		public HttpPoster()
		{

		}

		public void start(String url, String filePath,
				HttpEventListener listener)
		{
			this.url = url;
			this.filePath = filePath;

			channel = new HttpChannel();
			channel.setOnHttpEventListener(listener);
		}

		public void post(byte[] postData)
		{
			if (postData != null)
			{

				String url2 = URL.appendURLParam(url);

				// The body is key=value pairs joined by &, matching this content type.
				channel.addHeader("Content-Type", "application/x-www-form-urlencoded");

				channel.post(url2, postData, filePath);

			}
		}
	}

	private void createHttpListener()
	{
		httpListener = new HttpEventListener()
		{

			@Override
			public void onHttpEvent(AbsHttpChannel httpClient, int event, Object Msg)
			{
				switch (event)
				{
				case 7:
					if (listener != null)
						listener.onSuccess(filePath);
					break;
				case 0:
					if (listener != null)
						listener.onError(filePath);
					break;
				}

			}
		};
	}

	/**
	 * Returns null if any JSON step throws, and backup then returns without posting. Features
	 * becomes an empty array when none were set.
	 */
	private String buildJson(String bookName, long bookSize, int bookType)
	{
		try
		{

			JSONObject root = new JSONObject();
			JSONObject jHead = new JSONObject();
			JSONArray jFeatures = new JSONArray();

			jHead.put(BookKeys.BOOK_NAME, bookName);
			jHead.put(BookKeys.BOOK_TYPE, bookType);
			jHead.put(BookKeys.BOOK_SIZE, bookSize);
			jHead.put(BookKeys.CHAP_COUNT, chapCount);
			// The head always carries version 0; the version passed to backup travels only in the
			// form field.
			jHead.put(BookKeys.VERSION, 0);

			root.put(RootKeys.HEAD, jHead);

			if (features != null)
			{
				for (int i = 0; i < features.size(); i++)
				{
					jFeatures.put(features.get(i));
				}
			}

			root.put(RootKeys.FEATURES, jFeatures);

			return root.toString();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
