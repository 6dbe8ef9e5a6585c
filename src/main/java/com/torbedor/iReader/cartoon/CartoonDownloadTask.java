package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.io.File;
import java.util.ArrayList;

/**
 * Removes downloaded comic chapters on a worker thread: each chapter's file and the pages cached
 * for it. Message 202 tells the page when it stopped, done or cancelled.
 */
public class CartoonDownloadTask extends Thread {

    private final String mBookId;
    private final ArrayList<ChapterBean> mChapters;
    private volatile boolean mCancelled;

    public CartoonDownloadTask(String bookId, ArrayList<ChapterBean> chapters) {
        mBookId = bookId;
        mChapters = chapters;
    }

    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        File[] cached = new File(PATH.getCartoonCacheDir()).listFiles();
        for (int i = 0; i < mChapters.size() && !mCancelled; i++) {
            ChapterBean chapter = mChapters.get(i);
            FILE.delete(chapter.mFilePath);
            String prefix = PATH.getChapterPageCacheNameStart(mBookId, String.valueOf(chapter.mChapterId));
            for (int j = 0; cached != null && j < cached.length; j++) {
                if (cached[j].getName().startsWith(prefix)) {
                    cached[j].delete();
                }
            }
        }
        APP.sendEmptyMessage(202);
    }
}
