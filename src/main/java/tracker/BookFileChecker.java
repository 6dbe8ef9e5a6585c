package tracker;

import java.util.HashSet;

/**
 * A failure of one book file is reported once per run.
 */
public class BookFileChecker {
    private static final HashSet<String> sReported = new HashSet<String>();

    public static synchronized boolean shouldReport(String bookPath) {
        return bookPath != null && sReported.add(bookPath);
    }
}
