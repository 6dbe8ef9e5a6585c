/*
 * Starts two screens for a book list. One is the edit activity, launched for a result under
 * REQUEST_EDIT. The other is an online page that lists the books readers have added, addressed by
 * the list's share URL.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.booklist.detail.ActivityDetailEdit;

/**
 * 书单编辑页与读者补充书目页
 */
public class BookListAddEntrance {

    /** 编辑页返回（书单有变化时为4359） */
    public static final int REQUEST_EDIT = 4354;

    public static void openEdit(Activity activity, String bookListId, String bookListName) {
        Intent intent = new Intent(activity, ActivityDetailEdit.class);
        intent.putExtra("bookListId", bookListId);
        intent.putExtra("bookListName", bookListName);
        activity.startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * 读者补充的全部书目
     */
    public static void openReplenishBooks(Activity activity, int total, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityOnline.class);
        // With total 5 and canAdd "1", the URL ends in "&act=replenish&total=5&canAdd=1". The
        // values are concatenated without encoding.
        intent.putExtra("url", URL.appendURLParam(URL.URL_BOOKLIST_SHARE + bookListId) + "&act=replenish&total=" + total + "&canAdd=" + canAdd);
        activity.startActivity(intent);
    }
}
