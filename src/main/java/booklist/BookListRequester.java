/*
 * Fetches one page of the user's book lists, on a new thread for each call, and reports to the
 * callback on that same thread. The url depends on type, and the reply's code must be 0. fastjson
 * parses the list in the reply's body into BookListInfo objects, which are wrapped in a
 * BookListResult together with the total.
 */
package booklist;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.booklist.BookListInfo;
import com.torbedor.iReader.tools.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/**
 * 请求"我的书单"，回调在工作线程
 */
public class BookListRequester {

    public interface FetchCallback {
        void onFetchMyBookListError(int errorCode, String infor);

        void onFetchMyBookListSuccess(BookListResult<BookListInfo[]> result);
    }

    private static BookListRequester sInstance;

    /**
     * The instance is created lazily under the class lock, so concurrent callers share one
     * instance.
     */
    public static synchronized BookListRequester getInstance() {
        if (sInstance == null) {
            sInstance = new BookListRequester();
        }
        return sInstance;
    }

    /**
     * @param bookId 标出已含此书的书单，可为空
     */
    public void fetchMyBookList(final int type, final int page, final int pageSize, final String bookId, final FetchCallback callback) {
        new Thread("BookListRequester") {
            @Override
            public void run() {
                // Type 2 selects the collect-list url and any other type the user's own list. The
                // query carries type, page, size and the url-encoded bookId, e.g. type 1, page 1,
                // size 20 gives ?type=1&page=1&size=20&bookId=...
                String url = URL.appendURLParam((type == 2 ? URL.URL_BOOKLIST_COLLECT_LIST : URL.URL_BOOKLIST_MY_LIST) + "?type=" + type + "&page=" + page
                        + "&size=" + pageSize + "&bookId=" + Util.urlEncode(bookId));
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new java.net.URL(url).openConnection();
                    // Both timeouts are 15 seconds; a timeout throws and is reported below as
                    // error -1.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream in = conn.getInputStream();
                    JSONObject json = new JSONObject(Util.readString(in));
                    // A reply without a code counts as -1, so it is reported as an error along
                    // with its msg text.
                    int code = json.optInt("code", -1);
                    if (code != 0) {
                        callback.onFetchMyBookListError(code, json.optString("msg"));
                        return;
                    }
                    JSONObject body = json.optJSONObject("body");
                    BookListResult<BookListInfo[]> result = new BookListResult<BookListInfo[]>();
                    // Without a body, success is still reported, with data null and total 0.
                    if (body != null) {
                        result.total = body.optInt("total");
                        // A missing list is parsed as "[]", which gives an empty array.
                        List<BookListInfo> list = JSON.parseArray(body.optString("list", "[]"), BookListInfo.class);
                        result.data = list.toArray(new BookListInfo[list.size()]);
                    }
                    callback.onFetchMyBookListSuccess(result);
                } catch (Exception e) {
                    // Network and parse failures end here as code -1 with the exception message,
                    // which may be null.
                    callback.onFetchMyBookListError(-1, e.getMessage());
                } finally {
                    // The connection is released whatever the outcome.
                    if (conn != null) conn.disconnect();
                }
            }
        }.start();
    }
}
