/*
 * Downloads a file to destFile again and reports the start on the caller's thread, then success or
 * failure on the main thread, through an optional listener.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.core.download.Download;

/** Fetches one file of a book again (to repair it), telling the listener on the main thread. */
public class ChapDownload_Block extends Download {

    /**
     * Bound to the main looper when the object is built, so listener callbacks reach the UI thread
     * whichever thread the download ends on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ChapDownloadListener mListener;

    public ChapDownload_Block(String url, String uuid, String destFile, int bookId, int type) {
        init(url, destFile, 0, true);
    }

    public void setListener(ChapDownloadListener listener) {
        mListener = listener;
    }

    @Override
    public synchronized void start() {
        // The listener is told before the transfer begins, so it must be set before start to hear
        // this.
        if (mListener != null) mListener.onDownloadStart();
        super.start();
    }

    public void cancel() {
        finish();
    }

    @Override
    protected void onFinish() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one cleared after the download ends
                // is not called.
                if (mListener != null) mListener.onDownloadSuccess();
            }
        });
    }

    @Override
    protected void onError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onDownloadFail();
            }
        });
    }
}
