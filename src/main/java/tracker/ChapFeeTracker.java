package tracker;

import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;

import java.util.Map;

/**
 * Log of the steps of the chapter fee flow now running; it goes with the report of a failure.
 */
public class ChapFeeTracker {
    private static final ChapFeeTracker sInstance = new ChapFeeTracker();
    private final StringBuilder mLog = new StringBuilder();

    public static ChapFeeTracker getInstance() {
        return sInstance;
    }

    public synchronized void reset() {
        mLog.setLength(0);
    }

    public synchronized void log(String step) {
        if (mLog.length() > 0) {
            mLog.append(';');
        }
        mLog.append(step);
    }

    public synchronized void report(Map<String, String> data) {
        data.put("chap_fee_log", mLog.toString());
        ReportManager.report(ReportField.OPEN_BOOK, data);
        reset();
    }
}
