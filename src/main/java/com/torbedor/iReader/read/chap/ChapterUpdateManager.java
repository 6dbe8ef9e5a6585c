package com.torbedor.iReader.read.chap;

import android.database.Cursor;
import android.os.Bundle;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the store which shelf books have new chapters, giving each store book's id and the last
 * chapter it knows (books=id:newchapcount,...). The answer ({"code":0,"body":[{bookId, endIndex}]})
 * lists the updated books; each keeps endIndex, its last chapter, as its newchapcount and is marked
 * updated until it is opened, and message 116 carries how many were updated and their paths
 * ("paths"). A manual check is one the reader started.
 */
public class ChapterUpdateManager {

    private static final ChapterUpdateManager sInstance = new ChapterUpdateManager();
    private boolean mManualCheck;

    public static ChapterUpdateManager getInstance() {
        return sInstance;
    }

    public void setManualCheck(boolean manual) {
        mManualCheck = manual;
    }

    public void checkUpdate() {
        StringBuilder books = new StringBuilder();
        Cursor c = DBAdapter.getInstance().execRawQuery("select bookid, newchapcount from booklist where bookid > 0 and shelfhide = 0");
        try {
            while (c.moveToNext()) {
                books.append(books.length() == 0 ? "" : ",").append(c.getInt(0)).append(':').append(c.getInt(1));
            }
        } finally {
            Util.close(c);
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 5) {
                    Bundle data = new Bundle();
                    ArrayList<String> paths = new ArrayList<String>();
                    int count = update((String) msg, paths);
                    data.putStringArrayList("paths", paths);
                    APP.sendMessage(116, count, data);
                } else if (what == 0) {
                    APP.sendMessage(116, null);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAPTER_UPDATE + "?manual=" + (mManualCheck ? 1 : 0) + "&books=" + books));
        mManualCheck = false;
    }

    /**
     * Keeps each updated book's last chapter as its newchapcount and its path in paths; returns how
     * many books were updated.
     */
    private static int update(String json, ArrayList<String> paths) {
        try {
            JSONArray body = new JSONObject(json).getJSONArray("body");
            for (int i = 0; i < body.length(); i++) {
                BookItem item = DBAdapter.getInstance().queryBookID(body.getJSONObject(i).getInt("bookId"));
                if (item == null) {
                    continue;
                }
                item.mNewChapCount = body.getJSONObject(i).getInt("endIndex");
                item.mUpdated = true;
                DBAdapter.getInstance().updateBook(item);
                paths.add(item.mFile);
            }
            return paths.size();
        } catch (Exception e) {
            return paths.size();
        }
    }
}
