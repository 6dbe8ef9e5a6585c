package com.torbedor.iReader.bookshelf.manager;

/**
 * The shelf's background work once it is shown: the recommendations are fetched again when they
 * are older than a day.
 */
public class ShelfTaskManager {

    private static ShelfTaskManager sInstance;

    private boolean mStarted;

    public static synchronized ShelfTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShelfTaskManager();
        }
        return sInstance;
    }

    public void start() {
        mStarted = true;
        ShelfRecommendManager.getInstance().refresh(false);
    }

    public void onShelfResume() {
        if (mStarted) {
            ShelfRecommendManager.getInstance().refresh(false);
        }
    }
}
