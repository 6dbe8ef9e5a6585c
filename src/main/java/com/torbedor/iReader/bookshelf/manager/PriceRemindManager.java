/*
 * Runs one price-alert request at a time: each new request cancels the current channel, and
 * results are posted to the main thread. There, only the channel that is still current, with a
 * listener set, may deliver, after which mChannel is cleared, so a late or repeated event is
 * dropped. Listing and removal share the same parse path, so either ends in onLoaded or onError.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the reader's price alerts from the server ({"code":0,"body":[{bookId, bookName, author,
 * picUrl, price}]}), removes one, and hands them to the listener on the main thread.
 */
public class PriceRemindManager {

    public static final String URL_PRICE_REMIND = URL.URL_BASE_PHP + "/zybook3/app/app.php?ca=Book.PriceRemind";

    public interface Listener {
        void onLoaded(ArrayList<PriceRemindBook> books);

        void onError();
    }

    private static final PriceRemindManager sInstance = new PriceRemindManager();
    /**
     * Bound to the main looper, so listener callbacks always run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private HttpChannel mChannel;
    private Listener mListener;

    public static PriceRemindManager getInstance() {
        return sInstance;
    }

    public synchronized void setListener(Listener listener) {
        mListener = listener;
    }

    public void requestData() {
        request(URL.appendURLParam(URL_PRICE_REMIND));
    }

    /** Removes the book's alert on the server, which answers with the alerts left. */
    public void remove(int bookId) {
        request(URL.appendURLParam(URL_PRICE_REMIND) + "&act=del&bookId=" + bookId);
    }

    private synchronized void request(String url) {
        // Cancelling first means an answer to an earlier request is ignored, because its channel
        // no longer matches mChannel.
        cancel();
        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 5) {
                    // A body that parse rejects arrives as null and ends in onError.
                    deliver(channel, parse((String) msg));
                } else if (what == 0) {
                    deliver(channel, null);
                }
            }
        });
        // The channel is assigned under the lock before the request starts. A delivery posted
        // early waits for this lock and then finds the channel current.
        mChannel = channel;
        channel.getUrlString(url);
    }

    public synchronized void cancel() {
        if (mChannel != null) {
            mChannel.cancel();
            mChannel = null;
        }
    }

    private static ArrayList<PriceRemindBook> parse(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // A missing code defaults to -1, so it is rejected just like any non-zero code.
            if (obj.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray body = obj.optJSONArray("body");
            ArrayList<PriceRemindBook> books = new ArrayList<PriceRemindBook>();
            // A missing body array yields an empty list, which is delivered through onLoaded
            // rather than onError.
            for (int i = 0; body != null && i < body.length(); i++) {
                JSONObject o = body.getJSONObject(i);
                PriceRemindBook book = new PriceRemindBook();
                // Missing fields fall back to 0 for bookId and "" for the strings.
                book.bookId = o.optInt("bookId");
                book.bookName = o.optString("bookName");
                book.author = o.optString("author");
                book.coverUrl = o.optString("picUrl");
                book.price = o.optString("price");
                books.add(book);
            }
            return books;
        } catch (Exception e) {
            return null;
        }
    }

    private void deliver(final HttpChannel channel, final ArrayList<PriceRemindBook> books) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (PriceRemindManager.this) {
                    // A stale channel or an absent listener drops the result silently.
                    if (channel != mChannel || mListener == null) {
                        return;
                    }
                    mChannel = null;
                    if (books == null) {
                        mListener.onError();
                    } else {
                        mListener.onLoaded(books);
                    }
                }
            }
        });
    }
}
