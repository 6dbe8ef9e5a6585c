/*
 * Drives the local book screen: once the view exists it starts loading files with the listed
 * extensions, and it reads each list's sort order from preferences. In Wi-Fi mode, sendBooks
 * queues the chosen files, and sendNext posts them one at a time to the server address in the
 * fragment arguments. Each finished or failed upload calls sendNext again for the next index.
 * mSending, mDone and mErrors are the shared state of that chain, and showProgress copies them
 * onto the view's handler so the bar, the index lists and any open transfer list follow.
 */
package com.torbedor.iReader.local.filelocal;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.local.fileindex.FileIndexAdapter;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.presenter.WifiSendPresenter;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;
import com.torbedor.net.RecvProgress;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The local book screen: it lists the book files of the device to put them on the shelf, or, opened
 * from the Wi-Fi transfer with a server address, to send them to that server one after another.
 */
public class LocalBookPresenter extends FragmentPresenter<LocalBookFragment> {

    private static final String[] SUPPORT_TYPES = {"txt", "epub", "umd", "chm", "htm", "html", "pdf", "ebk2", "ebk3",
            "doc", "docx", "wps", "xls", "xlsx", "ppt", "pptx", "opub", "mobi", "hwn"};

    /**
     * Holds every file that uploaded successfully; sendBooks does not clear it, so onSyncConfirm
     * imports all files sent since this presenter was made.
     */
    private final ArrayList<FileIndexItem> mSent = new ArrayList<FileIndexItem>();
    private ArrayList<FileIndexItem> mSending;
    private int mDone;
    private int mErrors;
    private WifiSendlistFragment mList;

    public LocalBookPresenter(LocalBookFragment view) {
        super(view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView.startLoad(SUPPORT_TYPES);
    }

    public boolean isWifiMode() {
        Bundle args = mView.getArguments();
        return args != null && args.getBoolean(LocalBookFragment.IS_FROM_WIFISENDBOOK, false);
    }

    /** @param list 1 the device scan, otherwise the folder list */
    public int getSortType(int list) {
        // Each list keeps its own stored order, with 2 when none was saved.
        return SPHelper.getInstance().getInt(list == 1 ? "fileIndexSortType" : "fileSortType", 2);
    }

    public void onIndexScanned(ArrayList<FileIndexItem> items) {
        FileIndexAdapter.sort(items, getSortType(1));
    }

    public void searchBookCity(String keyword) {
        PluginFactory.launchSearchPlugin(mView.getActivity(), 1, keyword);
    }

    /** Sends the files to the Wi-Fi server in turn; the bar on the screen shows the progress. */
    public void sendBooks(ArrayList<FileIndexItem> items, boolean first) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Sizes are reset and read from disk before the chain starts, so progress is measured
        // against the current file length; a file already in the shared upload list is not added
        // to it again.
        mSending = items;
        for (FileIndexItem item : items) {
            item.mUploadSize = 0;
            item.mTotalSize = new File(item.mFilePath).length();
            if (!WifiSendPresenter.UPLOAD_LIST.contains(item)) {
                WifiSendPresenter.UPLOAD_LIST.add(item);
            }
        }
        // The counters restart so that sendNext begins at the first item of this batch.
        mDone = 0;
        mErrors = 0;
        sendNext();
    }

    /** A tap on the progress bar opens the transfer list. */
    public void onSendingBarClick() {
        mList = new WifiSendlistFragment();
        mView.getCoverFragmentManager().startFragment(mList);
    }

    /** The files sent so far are put on this device's shelf too. */
    public void onSyncConfirm() {
        for (FileIndexItem item : mSent) {
            LocalFileOperator.importBook(item.mFilePath);
        }
    }

    private void sendNext() {
        final ArrayList<FileIndexItem> items = mSending;
        showProgress();
        // Past the last item the chain ends here, after a final progress update.
        if (mDone >= items.size()) {
            return;
        }
        final FileIndexItem item = items.get(mDone);
        // Status 2 marks the file as uploading; showProgress refreshes byte progress only for
        // items in this status.
        item.mUploadStatus = 2;
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
                // Event 3 only updates the bytes sent, and events other than 3, 5 and 0 are
                // ignored, so only 5 or 0 moves the chain on.
                if (what == 3) {
                    item.mUploadSize = ((RecvProgress) msg).recvLength;
                    showProgress();
                    return;
                } else if (what != 5 && what != 0) {
                    return;
                }
                // Event 5 sets status 5, fills in the full size and adds the item to mSent; event
                // 0 sets status 4 and counts an error; in both cases the next file follows.
                item.mUploadStatus = what == 5 ? 5 : 4;
                if (what == 5) {
                    item.mUploadSize = item.mTotalSize;
                    mSent.add(item);
                } else {
                    mErrors++;
                }
                mDone++;
                sendNext();
            }
        });
        try {
            // The file name is URL-encoded into the query, so "a b.txt" goes out as ?name=a+b.txt;
            // the whole file is read into memory as the request body.
            String url = mView.getArguments().getString(LocalBookFragment.WIFI_SERVER_URL) + "?name="
                    + URLEncoder.encode(item.mFileName, "UTF-8");
            channel.addHeader("Content-Type", "application/octet-stream");
            channel.post(url, Files.readAllBytes(new File(item.mFilePath).toPath()));
        } catch (IOException e) {
            item.mUploadStatus = 4;
            mErrors++;
            mDone++;
            sendNext();
        }
    }

    private void showProgress() {
        // The values are copied now because the runnable runs later on the view's handler, by
        // which time the counters may have moved on.
        final int done = mDone;
        final int count = mSending.size();
        final int errors = mErrors;
        mView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Once every file is done, the first value passed is count + 1 (4 for 3 files);
                // until then it is the number done. The transfer list is updated only after it has
                // been opened.
                mView.showSendProgress(done >= count ? count + 1 : done, count, errors);
                mView.refreshIndexLists(mSending);
                for (int i = 0; mList != null && i < count; i++) {
                    mList.updateStatus(mSending.get(i));
                    if (mSending.get(i).mUploadStatus == 2) {
                        mList.updateProgress(mSending.get(i));
                    }
                }
            }
        });
    }
}
