package chapter;

import download.DownloadTask;

/**
 * Downloads the public resources of a serialized epub book.
 */
public class ResDownloadTask extends DownloadTask {

    public ResDownloadTask(int bookId, String url, String filePath) {
        super("ResDownloadTask_" + bookId, url, filePath);
    }
}
