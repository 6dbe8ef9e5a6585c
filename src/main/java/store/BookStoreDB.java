/*
 * getInstance is synchronized, so concurrent first calls still create one instance; init only
 * opens the shared DBAdapter database.
 */
package store;

import com.torbedor.iReader.DB.DBAdapter;

/**
 * 书城数据与书架同在主数据库 iReader.db
 */
public class BookStoreDB {

    private static BookStoreDB sInstance;

    public static synchronized BookStoreDB getInstance() {
        if (sInstance == null) {
            sInstance = new BookStoreDB();
        }
        return sInstance;
    }

    public void init() {
        DBAdapter.getInstance().open();
    }
}
