package download;

/**
 * Fetches the DRM token of a chapter; it finishes only when a token was given.
 */
public class DrmTokenTask extends DownloadTask {
    private final int mBookId;
    private final int mChapterId;

    public DrmTokenTask(int bookId, int chapterId, boolean isTokenExpire) {
        super("DrmTokenTask_" + bookId + "_" + chapterId, null, null);
        mBookId = bookId;
        mChapterId = chapterId;
    }

    @Override
    public void run() {
        mDone = false;
        StringBuilder error = new StringBuilder();
        byte[] token = DrmTokenHelper.loadToken(mBookId, mChapterId, error);
        finish(token != null, token != null ? token : error.toString());
    }
}
