package download;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.BookShelfItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads of shelf books, keyed by the book's file. A toggle pauses a running download (the
 * file is fetched again on resume) or resumes a paused one. A finished file is reported to the
 * shelf with message 123.
 */
public class DownloadTaskManager {

    private static DownloadTaskManager sInstance;

    private final ConcurrentHashMap<String, String> mUrls = new ConcurrentHashMap<String, String>();
    private final ConcurrentHashMap<String, HttpChannel> mRunning = new ConcurrentHashMap<String, HttpChannel>();

    public static synchronized DownloadTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadTaskManager();
        }
        return sInstance;
    }

    public void init() {
        mRunning.clear();
    }

    public void download(String url, final String filePath) {
        mUrls.put(filePath, url);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                if (what == 7) {
                    mRunning.remove(filePath);
                    mUrls.remove(filePath);
                    APP.sendMessage(123, filePath);
                } else if (what == 0) {
                    mRunning.remove(filePath);
                }
            }
        });
        mRunning.put(filePath, channel);
        channel.getUrlFile(url, filePath);
    }

    /** The file of the item's download, "" when it has none. */
    public String getFilePath(BookShelfItem item) {
        return item.filePath != null && mUrls.containsKey(item.filePath) ? item.filePath : "";
    }

    /** Starts the download of the file again unless it runs. */
    public void startTask(String filePath) {
        if (!mRunning.containsKey(filePath) && mUrls.containsKey(filePath)) {
            download(mUrls.get(filePath), filePath);
        }
    }

    public void toggleDownload(String filePath) {
        HttpChannel channel = mRunning.remove(filePath);
        if (channel != null) {
            channel.cancel();
        } else if (mUrls.containsKey(filePath)) {
            download(mUrls.get(filePath), filePath);
        }
    }
}
