/*
 * Data holder for one PDF bookmark: a file identity, a page index and the time it was added.
 * BookmarkDatabase stores these in its fileidentity, pageindex and addedtime columns and rebuilds
 * Bookmark objects from them.
 */
package com.torbedor.iReader.PDF.ui;

import com.android.internal.util.Predicate;

public class Bookmark {

	/**
	 * Read and written through getFileIdentity and setFileIdentity; it stays null until set.
	 */
	private String bookidentity;
	private int pageIndex;
	private long addedTime;//添加时间

	public Bookmark()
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

	public String getFileIdentity()
	{
		return bookidentity;
	}

	public void setFileIdentity(String bookidentity)
	{
		this.bookidentity = bookidentity;
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
	}

	public long getAddedTime()
	{
		return addedTime;
	}

	public void setAddedTime(long addedTime)
	{
		this.addedTime = addedTime;
	}

}
