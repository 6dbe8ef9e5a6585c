package sync;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.Util;

import cloud.BookMarkManager;
import download.DownloadManager;
import download.DownloadTask;
import download.DrmTokenTask;
import download.PresetSDK;
import taskobserver.ReadStyleManager;

/**
 * Syncs the user's cloud data and runs the chapter jobs of serialized books: downloads, DRM tokens
 * and orders. Cloud sync needs a signed-in user; orders are paid, and no payment is made here, so
 * they end unfinished.
 */
public class SyncManager {
    private static final SyncManager sInstance = new SyncManager();
    private boolean mPendingSync;

    public static SyncManager getInstance() {
        return sInstance;
    }

    /** Cancelling the progress dialog cancels the task whose key it was given. */
    public static class SyncCancelListener implements APP.CancelListener {
        @Override
        public void onCancel(Object param) {
            if (param instanceof String) {
                DownloadManager.getInstance().cancelTask((String) param);
            }
        }
    }

    /**
     * Sends each shelf book's reading place and marks to the cloud. Without a signed-in user the
     * sync waits until sign-in returns (handleSyncResult).
     */
    public void sync(boolean force) {
        if (!Account.getInstance().isLogin()) {
            mPendingSync = true;
            return;
        }
        mPendingSync = false;
        Cursor c = DBAdapter.getInstance().open().rawQuery("select id from booklist", null);
        try {
            while (c.moveToNext()) {
                BookMarkManager.getInstance().syncBook(DBAdapter.getInstance().queryBook(c.getLong(0)), DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            }
        } finally {
            Util.close(c);
        }
    }

    /** Syncs the chapter catalog state of one book. */
    public void sync(String bookId, PresetSDK.Config config) {
        sync(false);
    }

    public void handleSyncResult() {
        if (mPendingSync) {
            sync(true);
        }
    }

    public boolean hasPendingSync() {
        return mPendingSync;
    }

    public void setPendingSync(boolean pending) {
        mPendingSync = pending;
    }

    /** DRM sync asks the licence server, which never answers here: there is nothing to sync. */
    public boolean hasDrmSync() {
        return false;
    }

    public void startDrmSync() {
        setPendingSync(false);
    }

    public void downloadChapter(int bookId, int chapterId, ReadStyleManager observer, boolean silent) {
        String url = URL.appendURLParam(URL.BOOK_CHAP_DOWNLOAD_URL_TMP + "&bid=" + bookId + "&cid=" + chapterId);
        DownloadManager.getInstance().addTask(new DownloadTask("ChapDownloadTask_" + bookId + "_" + chapterId, url,
                PATH.getSerializedEpubChapPathName(bookId, chapterId)), observer);
    }

    public void requestToken(int bookId, int chapterId, ReadStyleManager observer, boolean silent) {
        DownloadManager.getInstance().addTask(new DrmTokenTask(bookId, chapterId, false), observer);
    }

    /** An order is a payment; none is made, so it ends unfinished. */
    public void orderChapter(int bookId, int chapterId, ReadStyleManager observer, boolean silent) {
        if (observer != null) {
            observer.onTaskUpdate(null, false, "unpaid");
        }
    }

    public void requestChapPack(int type, String url, Object requestInfo, ReadStyleManager observer, PresetSDK.Config config) {
        orderChapter(0, 0, observer, false);
    }
}
