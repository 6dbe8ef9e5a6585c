/*
 * Before the online page is created, the url extra is replaced by the search URL with booklistId
 * and from appended; these come from the int extras BOOK_LIST_ID and FROM_SOURCE, which default to
 * 0.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;

/**
 * 为书单添加书籍：打开带书单id的搜索页，在网页中选书加入
 */
public class ActivityBookListAddBook extends ActivityOnline {

    @Override
    protected void beforeOnCreate() {
        getIntent().putExtra("url", URL.appendURLParam(URL.URL_ONLINE_SEARCH) + "&booklistId="
                + getIntent().getIntExtra("BOOK_LIST_ID", 0) + "&from=" + getIntent().getIntExtra("FROM_SOURCE", 0));
        super.beforeOnCreate();
    }
}
