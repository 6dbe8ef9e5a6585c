/*
 * Builds book list API calls as query strings or form bodies and sends each on a new HttpChannel.
 * Reading, liking and favoriting go out as GET, while edits and sharing go out as POST. Every URL
 * passes through URL.appendURLParam first. Results reach ResponseListener as the raw event type
 * and payload, with no parsing here.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.net.Uri;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 书单接口，结果以原始字符串交给ResponseListener（5 成功，0 失败）
 */
public class BookListRequest {

    /**
     * The id is percent-encoded with Uri.encode; refresh is appended as given.
     */
    public void requestDetail(String bookListId, String refresh, ResponseListener listener) {
        get(URL.URL_BOOKLIST_DETAIL + "id=" + Uri.encode(bookListId) + "&refresh=" + refresh, listener);
    }

    public void requestBooks(String bookListId, int page, String refresh, ResponseListener listener) {
        get(URL.URL_BOOKLIST_BOOKS_MORE + "id=" + Uri.encode(bookListId) + "&page=" + page + "&refresh=" + refresh, listener);
    }

    public void like(String bookListId, ResponseListener listener) {
        get(URL.URL_BOOKLIST_DO_LIKE + "id=" + Uri.encode(bookListId), listener);
    }

    public void addFavorite(String bookListId, ResponseListener listener) {
        get(URL.URL_BOOKLIST_ADD_BOOKLIST_TO_COLLECT + "id=" + Uri.encode(bookListId), listener);
    }

    public void cancelFavorite(String bookListId, ResponseListener listener) {
        get(URL.URL_BOOKLIST_REMOVE_BOOKLIST_TO_COLLECT + "?id=" + Uri.encode(bookListId), listener);
    }

    /**
     * 只提交有变化的名称、描述（null为不变）以及编辑过推荐语的书
     */
    public void updateInfo(String name, String description, BeanDetail detail, ResponseListener listener) {
        // Only books whose Temp.edited flag is set are sent, each as an object with id and
        // description; with none edited the empty array [] is still sent.
        JSONArray books = new JSONArray();
        // JSONObject.put declares JSONException; if one is thrown, the array keeps the books added
        // before it.
        try {
            for (int i = 0; detail.mDetailBookList != null && i < detail.mDetailBookList.size(); i++) {
                AbsBeanDetail item = detail.mDetailBookList.get(i);
                if (item instanceof BeanDetailBook && ((BeanDetailBook) item).temp.edited) {
                    books.put(new JSONObject().put("id", item.mBookId).put("description", ((BeanDetailBook) item).temp.description));
                }
            }
        } catch (Exception e) {
        }
        // Example: id 12, name "A B", unchanged description and one edited book give
        // id=12&name=A%20B&books=%5B...%5D.
        StringBuilder body = new StringBuilder("id=").append(Uri.encode(detail.mBeanUpdate.mId));
        if (name != null) {
            body.append("&name=").append(Uri.encode(name));
        }
        if (description != null) {
            body.append("&description=").append(Uri.encode(description));
        }
        body.append("&books=").append(Uri.encode(books.toString()));
        post(URL.URL_BOOKLIST_UPDATE_INFO, body.toString(), listener);
    }

    public void updateSetting(BeanDetail detail, ResponseListener listener) {
        // Posts to the same endpoint as updateInfo but carries only the two switches from
        // BeanUpdate.
        post(URL.URL_BOOKLIST_UPDATE_INFO, "id=" + Uri.encode(detail.mBeanUpdate.mId) + "&can_add=" + Uri.encode(detail.mBeanUpdate.mCanAdd)
                + "&is_public=" + Uri.encode(detail.mBeanUpdate.mIsPublic), listener);
    }

    /**
     * 用多本书生成一个分享用的书单
     */
    public void requestShare(ArrayList<BookShelfItem> books, ResponseListener listener) {
        // Joins ids with commas, e.g. three books 10, 11, 12 give "10,11,12"; a null or empty list
        // posts book_ids= with nothing after it.
        StringBuilder ids = new StringBuilder();
        for (int i = 0; books != null && i < books.size(); i++) {
            ids.append(i == 0 ? "" : ",").append(books.get(i).bookId);
        }
        post(URL.URL_CREATE_SUPPOSITIONAL_BOOKLIST, "book_ids=" + ids, listener);
    }

    private void get(String url, ResponseListener listener) {
        channel(listener).getUrlString(URL.appendURLParam(url));
    }

    private void post(String url, String body, ResponseListener listener) {
        // String.getBytes() uses the platform default charset.
        channel(listener).postData(URL.appendURLParam(url), body.getBytes());
    }

    /**
     * Each call makes its own channel, and no reference is kept, so requests run independently and
     * none can be cancelled through this class.
     */
    private HttpChannel channel(final ResponseListener listener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object result) {
                // The channel argument is dropped; with a null listener the request still runs but
                // its result is discarded.
                if (listener != null) {
                    listener.onHttpEvent(eventType, result);
                }
            }
        });
        return channel;
    }
}
