/*
 * Runs one HTTP file download and reports the outcome to observers through finish. Event 7 reports
 * success with the path only if the file exists, and event 0 reports failure with the event's
 * message. finish marks the task done, drops it from DownloadManager only on success, then
 * notifies observers. cancel also stops the live channel.
 */
package download;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import taskobserver.TaskObservable;

/**
 * Downloads one url to a file; a finished download reports the file path.
 */
public class DownloadTask extends TaskObservable {
    protected final String mUrl;
    protected final String mFilePath;
    private HttpChannel mChannel;
    /** Set once the task has ended. */
    boolean mDone;

    public DownloadTask(String taskKey, String url, String filePath) {
        super(taskKey);
        mUrl = url;
        mFilePath = filePath;
    }

    @Override
    public void run() {
        // Cleared so that a retried task counts as running again for hasTask and addTask.
        mDone = false;
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
                if (what == 7) {
                    onDownloaded();
                } else if (what == 0) {
                    finish(false, msg);
                }
            }
        });
        mChannel.getUrlFile(mUrl, mFilePath);
    }

    protected void onDownloaded() {
        // Success requires the file on disk, even after the channel has reported completion.
        finish(FILE.isExist(mFilePath), mFilePath);
    }

    /** A failed task stays queued, so it can be retried. */
    protected void finish(boolean taskFinish, Object data) {
        mDone = true;
        if (taskFinish) {
            DownloadManager.getInstance().remove(this);
        }
        notifyObservers(taskFinish, data);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mChannel != null) {
            mChannel.cancel();
        }
    }
}
