/*
 * Contract for a widget on the reading page. It is set up with a book id and chapter index, then
 * told about names, chapter refreshes, paging, configuration and multi-window changes.
 * BusinessProxy.getReadWidget returns null here.
 */
package com.torbedor.iReader.module.idriver.business;

import android.content.res.Configuration;

public interface IReadWidget {
	void initDataManager(String bookId, int chapterIndex);

	void setBookName(String bookName);

	void setFileName(String fileName);

	void refresh(int chapterIndex);

	void onPaging();

	boolean isHaveReadingPendant();

	void showReadingPendantView();

	void hideReadingPendantView();

	void closeMenu();

	void onConfigurationChanged(Configuration newConfig);

	void onCustomMultiWindowChanged(boolean isInMultiWindowMode);

	void finish();
}
