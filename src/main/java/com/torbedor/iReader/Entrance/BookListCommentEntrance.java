/*
 * Opens the online comment page for a book list for a result under REQUEST_COMMENT, building its
 * URL from the share address, the list id, act=comment and canAdd.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;

/**
 * 书单评论页，返回时带回评论数（commentCount）
 */
public class BookListCommentEntrance {

    public static final int REQUEST_COMMENT = 4355;

    public static void openComment(Activity activity, String bookListId, String bookListName, String canAdd) {
        Intent intent = new Intent(activity, ActivityOnline.class);
        intent.putExtra("url", URL.appendURLParam(URL.URL_BOOKLIST_SHARE + bookListId) + "&act=comment&canAdd=" + canAdd);
        activity.startActivityForResult(intent, REQUEST_COMMENT);
    }
}
