/*
 * Drives the download screen of one book type, which has two lists. The downloaded list is rebuilt
 * from the type's folder, with names, authors and covers looked up in the local book database. The
 * in-progress list is read from the batch downloader. Every action (pause, delete, clear, pause
 * all, folder deletion) ends in refresh, which redraws both lists and the pause-all button. A
 * refresh asked for while rows animate is held until setAnimating(false). Book folders are deleted
 * on a worker thread, which then refreshes through the view's handler. Tapping a book opens
 * DownloadDetailFragment with its id, type and name.
 */
package com.torbedor.iReader.batch.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.batch.adapter.DownloadItemHolder;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.VoiceAlbumInfo;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.ChapterBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The download screen of one book type (argument "bookType": 26 or 27 audio, 28 comics). The
 * downloaded books are the folders of the type's directory, one file per chapter; the downloads
 * in progress are the batch downloader's.
 */
public class DownloadPresenter<V extends DownloadFragment> extends FragmentPresenter<V> implements DownloadItemHolder.ItemListener {

    /**
     * Books from the last scan. handleDeleteClick and onCheckChanged read their check states, so
     * this must be the same list the view was given.
     */
    private ArrayList<VoiceAlbumInfo> mDownloaded = new ArrayList<VoiceAlbumInfo>();
    /**
     * Same pair as on the detail page: while animating, refresh only marks itself pending, so one
     * deferred refresh runs after the animation ends.
     */
    private boolean mAnimating;
    private boolean mRefreshPending;

    public DownloadPresenter(V view) {
        super(view);
    }

    /** The folder of a book's downloaded chapters. */
    public static String getBookDir(int bookType, String bookId) {
        // Comics (28) go under the cartoon directory, every other type under voice/<bookId>/ in
        // the work directory. refresh passes an empty id to get the folder that holds one
        // subfolder per book.
        return bookType == 28 ? PATH.getCartoonDir(bookId) : PATH.getWorkDir() + "voice/" + bookId + "/";
    }

    public int getBookType() {
        Bundle args = mView.getArguments();
        // A missing bundle or key means type 26.
        return args == null ? 26 : args.getInt("bookType", 26);
    }

    @Override
    public void onResume() {
        refresh();
    }

    /** While rows animate the lists are not touched; the refresh runs when they are done. */
    public void setAnimating(boolean animating) {
        mAnimating = animating;
        if (!animating && mRefreshPending) {
            refresh();
        }
    }

    private void refresh() {
        if (mAnimating) {
            mRefreshPending = true;
            return;
        }
        mRefreshPending = false;
        int type = getBookType();
        mDownloaded = new ArrayList<VoiceAlbumInfo>();
        long total = 0;
        // Each entry of the type folder is one book, named by its id. Hidden names (leading dot)
        // are skipped, as are entries with no children and entries where listFiles gives null.
        File[] dirs = new File(getBookDir(type, "")).listFiles();
        for (int i = 0; dirs != null && i < dirs.length; i++) {
            File[] chapters = dirs[i].listFiles();
            if (dirs[i].getName().startsWith(".") || chapters == null || chapters.length == 0) {
                continue;
            }
            VoiceAlbumInfo album = new VoiceAlbumInfo();
            album.mAlbumId = dirs[i].getName();
            album.mAlbumType = String.valueOf(type);
            // count is the number of entries in the book's folder, and storageSpace is the sum of
            // their File.length values.
            album.count = chapters.length;
            for (File chapter : chapters) {
                album.storageSpace += chapter.length();
            }
            // Only an all-digit folder name is looked up in the book database. Otherwise, or when
            // the query gives null, the folder name serves as the title, with no author or cover.
            BookItem book = album.mAlbumId.matches("\\d+") ? DBAdapter.getInstance().queryBookID(Integer.parseInt(album.mAlbumId)) : null;
            album.mAlbumName = book == null ? album.mAlbumId : book.mName;
            album.mAuthor = book == null ? null : book.mAuthor;
            album.mCoverPic = book == null ? null : book.mCoverPath;
            total += album.storageSpace;
            mDownloaded.add(album);
        }
        if (mDownloaded.isEmpty()) {
            mView.showDownloadedEmpty();
        } else {
            // The total is summed in bytes and converted once for the header.
            mView.showDownloadedItems(mDownloaded, Util.fastFileSizeToM(total));
        }
        ArrayList<ChapterBean> downloading = new ArrayList<ChapterBean>();
        boolean running = false;
        // The in-progress list is rebuilt from every download the batch manager holds, with no
        // filter by this screen's book type.
        for (Download download : BatchDownloaderManager.instance().getDownloads()) {
            DOWNLOAD_INFO info = download.getDownloadInfo();
            ChapterBean bean = new ChapterBean();
            bean.mFilePath = info.filePathName;
            bean.mChapterName = FILE.getNameNoPostfix(info.filePathName);
            bean.mStatus = info.downloadStatus;
            // Percent done, computed in long before dividing: 30,000,000 of 120,000,000 bytes
            // gives 25. A total of 0 or less shows 0.
            bean.mProgress = info.fileTotalSize > 0 ? (int) (info.fileCurrSize * 100L / info.fileTotalSize) : 0;
            // Any download with status 1 counts as running. The button gets true (offer start all)
            // only when none runs.
            running |= info.downloadStatus == 1;
            downloading.add(bean);
        }
        if (downloading.isEmpty()) {
            mView.showDownloadingEmpty();
        } else {
            mView.showDownloadingItems(downloading);
        }
        mView.updatePauseOrStartButton(!running);
    }

    /**
     * The file path is the only link between a ChapterBean row and its Download. The first match
     * wins, and null means the manager no longer holds it.
     */
    private static Download findDownload(DownloadData data) {
        for (Download download : BatchDownloaderManager.instance().getDownloads()) {
            if (download.getDownloadInfo().filePathName.equals(((ChapterBean) data).mFilePath)) {
                return download;
            }
        }
        return null;
    }

    public void pauseItem(DownloadData data) {
        Download download = findDownload(data);
        if (download != null) {
            // Toggles the download: status 1 is paused, and any other status is started.
            if (download.getDownloadInfo().downloadStatus == 1) {
                download.pause();
            } else {
                download.start();
            }
        }
        refresh();
    }

    public void deleteItem(DownloadData data) {
        Download download = findDownload(data);
        // A row whose download has already gone is ignored, but both lists are still refreshed.
        if (download != null) {
            BatchDownloaderManager.instance().remove(download);
        }
        refresh();
    }

    public void clearAll() {
        for (Download download : BatchDownloaderManager.instance().getDownloads()) {
            BatchDownloaderManager.instance().remove(download);
        }
        refresh();
    }

    /** Pauses every download while one runs, else starts them all. */
    public void handlePauseAllClick() {
        // The running state is recomputed from the downloads rather than taken from the button
        // label, so the click acts on the current state.
        boolean running = false;
        for (Download download : BatchDownloaderManager.instance().getDownloads()) {
            running |= download.getDownloadInfo().downloadStatus == 1;
        }
        if (running) {
            BatchDownloaderManager.instance().stopAllDownloads();
        } else {
            BatchDownloaderManager.instance().startAllDownloads();
        }
        refresh();
    }

    public void handleDeleteClick() {
        ArrayList<DownloadData> checked = new ArrayList<DownloadData>();
        // Collects only books with status 1. An empty selection still goes through deleteItems,
        // which shows and then hides the progress.
        for (VoiceAlbumInfo album : mDownloaded) {
            if (album.getCheckedStatus() == 1) {
                checked.add(album);
            }
        }
        deleteItems(checked);
    }

    /** Deletes the books' folders on a worker thread. */
    public void deleteItems(final List<DownloadData> items) {
        mView.showProgress(true);
        // Type and handler are read on the calling thread before the worker starts. The worker
        // deletes each book's whole folder, casting every item to VoiceAlbumInfo.
        final int type = getBookType();
        final Handler handler = mView.getHandler();
        new Thread() {
            @Override
            public void run() {
                for (DownloadData item : items) {
                    FILE.deleteDirectory(new File(getBookDir(type, ((VoiceAlbumInfo) item).mAlbumId)));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips hiding the progress and refreshing if mView is null once the
                        // folders are gone.
                        if (mView != null) {
                            mView.showProgress(false);
                            refresh();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onCheckChanged() {
        int count = 0;
        for (VoiceAlbumInfo album : mDownloaded) {
            count += album.getCheckedStatus() == 1 ? 1 : 0;
        }
        mView.setSelectCount(count);
        // Disabled books count toward the total but never as checked, so they keep all-selected
        // false; an empty list is never all selected.
        mView.setAllSelected(count > 0 && count == mDownloaded.size());
    }

    /** A book opens the list of its downloaded chapters. */
    @Override
    public void onItemClick(DownloadData item) {
        VoiceAlbumInfo album = (VoiceAlbumInfo) item;
        Bundle args = new Bundle();
        args.putString("bookId", album.mAlbumId);
        args.putInt("bookType", getBookType());
        args.putString("title", album.mAlbumName);
        DownloadDetailFragment fragment = new DownloadDetailFragment();
        fragment.setArguments(args);
        // The detail page reads these three keys back through DownloadDetailPresenter's args().
        mView.getCoverFragmentManager().startFragment(fragment);
    }

    @Override
    public void onDeleteClick(DownloadData item) {
        // Here a row's delete button removes the book folder at once, with no confirmation step.
        deleteItems(Collections.singletonList(item));
    }
}
