/*
 * Requests a book's download command from the server and passes it to
 * ChapterDownloadHelper.Download. The book is then downloaded with the given silent flag and is
 * not opened.
 */
package bookfetch;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import app.webdownload.ChapterDownloadHelper;

/** Asks the server for a store book's download info and downloads the book. */
public class BookFetcher {

    /** silent: no toast when the book can't be had. */
    public static void fetch(int bookId, final boolean silent) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Event 5 carries the response text. A reply without a command object, or one that
                // fails to parse, falls through to the failure toast below. Event 0 also shows the
                // toast; every other event is ignored.
                if (what == 5) {
                    try {
                        JSONObject command = new JSONObject((String) msg).getJSONObject("command");
                        ChapterDownloadHelper.Download.download(command, silent, false);
                        // Returning here skips the toast; download shows its own toast when the
                        // command can't be downloaded and silent is false.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (what != 0) {
                    return;
                }
                if (!silent) {
                    APP.showToast(R.string.download_fail);
                }
            }
        });
        // The book id is appended to the request url, e.g. 123 gives URL_BOOKSHELF_DOWNLOAD_BOOK +
        // "123".
        channel.requestUrl(URL.appendURLParam(URL.URL_BOOKSHELF_DOWNLOAD_BOOK + bookId));
    }
}
