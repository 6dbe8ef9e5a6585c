package shelf;

import com.torbedor.iReader.bookshelf.manager.ShelfSyncManager;

/**
 * Tells the cloud that a book came onto the shelf: the shelf is uploaded again.
 */
public class BookShelfSyncer {

    private static BookShelfSyncer sInstance;

    public static synchronized BookShelfSyncer getInstance() {
        if (sInstance == null) {
            sInstance = new BookShelfSyncer();
        }
        return sInstance;
    }

    public void syncBook(int bookId) {
        ShelfSyncManager.getInstance().startSync();
    }

    /** The table of the sync queue before the shelf upload; only dropped at start. */
    public String getTableName() {
        return "shelfsync";
    }
}
