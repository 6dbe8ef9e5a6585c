/*
 * Lists the chapter files of one downloaded book and deletes chosen ones. onResume and each
 * finished deletion call refreshData, which requests the book's chapter list from the server. The
 * reply is parsed in the HTTP listener into an id-to-name map. That map is posted to the view's
 * handler, where showChapters scans the book folder and hands the rows to the view. A refresh
 * asked for while rows animate is held until setAnimating(false). onCheckChanged counts check
 * states over the list that showChapters last built.
 */
package com.torbedor.iReader.batch.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.adapter.DownloadItemHolder;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The downloaded chapters of one book (arguments "bookId", "bookType", "title"): the files of its
 * folder, named from the book's chapter list on the server. Comic chapters are removed by the page's CartoonDownloadTask (message 201), the others
 * here.
 */
public class DownloadDetailPresenter extends FragmentPresenter<DownloadDetailFragment> implements DownloadItemHolder.ItemListener {

    /**
     * Replaced by a fresh list on every scan rather than cleared in place, so onCheckChanged
     * always counts the rows of the latest scan.
     */
    private ArrayList<ChapterBean> mChapters = new ArrayList<ChapterBean>();
    /**
     * mAnimating blocks refreshes and mRefreshPending records that one was asked for meanwhile, so
     * however many requests arrive during an animation, at most one deferred refresh runs.
     */
    private boolean mAnimating;
    private boolean mRefreshPending;

    public DownloadDetailPresenter(DownloadDetailFragment view) {
        super(view);
    }

    /**
     * Missing arguments read as an empty bundle, so the getters fall back to their defaults: empty
     * id and title, and type 26.
     */
    private Bundle args() {
        return mView.getArguments() == null ? new Bundle() : mView.getArguments();
    }

    public String getBookId() {
        return args().getString("bookId", "");
    }

    public int getBookType() {
        return args().getInt("bookType", 26);
    }

    public String getTitle() {
        return args().getString("title", "");
    }

    /** While rows animate the list is not touched; the refresh runs when they are done. */
    public void setAnimating(boolean animating) {
        mAnimating = animating;
        // Only the switch to not animating with a request waiting triggers the refresh;
        // setAnimating(false) with nothing pending does nothing.
        if (!animating && mRefreshPending) {
            refreshData();
        }
    }

    @Override
    public void onResume() {
        refreshData();
    }

    /** Asks the server for the book's chapters (URL_VOICE_CHAPTER_LIST: [{id, name}]) to name the files. */
    public void refreshData() {
        if (mAnimating) {
            mRefreshPending = true;
            return;
        }
        mRefreshPending = false;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Only event codes 0 and 5 go on. For those the view is refreshed even when the
                // message does not parse, in which case the name map is simply empty.
                if (what != 0 && what != 5) {
                    return;
                }
                final SparseArray<String> names = new SparseArray<String>();
                try {
                    // Expects a JSON object whose "body" array holds {id, name} entries; if an id
                    // appears twice, the later name overwrites the earlier one.
                    JSONArray body = new JSONObject(String.valueOf(msg)).getJSONArray("body");
                    for (int i = 0; i < body.length(); i++) {
                        names.put(body.getJSONObject(i).getInt("id"), body.getJSONObject(i).getString("name"));
                    }
                } catch (Exception e) {
                    // no names from the server: the files' own names are shown
                }
                // The scan and the view update run on the view's handler, not in the listener;
                // isViewAttached skips them if the page has gone by then.
                mView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            showChapters(names);
                        }
                    }
                });
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_VOICE_CHAPTER_LIST) + "&id=" + getBookId());
    }

    private void showChapters(SparseArray<String> names) {
        mChapters = new ArrayList<ChapterBean>();
        long total = 0;
        // Subfolders are skipped, and a folder that does not exist gives null from listFiles and
        // so no rows.
        File[] files = new File(DownloadPresenter.getBookDir(getBookType(), getBookId())).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isFile()) {
                ChapterBean chapter = new ChapterBean();
                chapter.mType = getBookType();
                chapter.mFilePath = files[i].getAbsolutePath();
                chapter.mChapterName = FILE.getNameNoPostfix(chapter.mFilePath);
                // The id is whatever follows the last underscore of the base name, e.g. "ch_1024"
                // gives "1024". A name without an underscore is taken whole (lastIndexOf gives -1,
                // plus 1 is 0), and a tail that is not all digits gives id 0.
                String id = chapter.mChapterName.substring(chapter.mChapterName.lastIndexOf('_') + 1);
                chapter.mChapterId = id.matches("\\d+") ? Integer.parseInt(id) : 0;
                // The server's name replaces the file name only when the id is in the map;
                // otherwise the file name stays.
                chapter.mChapterName = names.get(chapter.mChapterId, chapter.mChapterName);
                // mSize holds the byte count as text, while the byte total is converted only once
                // for the summary line.
                chapter.mSize = String.valueOf(files[i].length());
                total += files[i].length();
                mChapters.add(chapter);
            }
        }
        if (mChapters.isEmpty()) {
            mView.showEmptyState();
        } else {
            mView.setData(mChapters, mChapters.size(), Util.fastFileSizeToM(total));
        }
    }

    public void deleteItems(final List<DownloadData> items) {
        mView.showDeleteProgress(true);
        // Comic deletion goes to the page's handler as message 201 with a copy of the list. The
        // progress shown above is not hidden here, and this presenter neither deletes nor
        // refreshes for that type.
        if (getBookType() == 28) {
            mView.getHandler().obtainMessage(201, new ArrayList<DownloadData>(items)).sendToTarget();
            return;
        }
        final Handler handler = mView.getHandler();
        // Files are deleted on a worker thread, and every item is cast to ChapterBean. The handler
        // is fetched before the thread starts, so the worker does not read the view itself.
        new Thread() {
            @Override
            public void run() {
                for (DownloadData item : items) {
                    FILE.delete(((ChapterBean) item).mFilePath);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips hiding the progress and refreshing if mView is null by the time
                        // the deletion finishes.
                        if (mView != null) {
                            mView.showDeleteProgress(false);
                            refreshData();
                        }
                    }
                });
            }
        }.start();
    }

    public void deleteItem(DownloadData item) {
        // A single delete reuses the batch path, so it shows progress and refreshes the same way.
        deleteItems(Collections.singletonList(item));
    }

    @Override
    public void onCheckChanged() {
        // Counts rows with status 1. Disabled rows (2) still count toward the list size, so any
        // disabled row keeps all-selected false, and an empty list is never all selected.
        int count = 0;
        for (ChapterBean chapter : mChapters) {
            count += chapter.getCheckedStatus() == 1 ? 1 : 0;
        }
        mView.setSelectCount(count);
        mView.setAllSelected(count > 0 && count == mChapters.size());
    }

    @Override
    public void onItemClick(DownloadData item) {
    }

    @Override
    public void onDeleteClick(DownloadData item) {
        // A row's delete button asks the view to confirm first instead of deleting right away.
        mView.confirmDelete(item);
    }
}
