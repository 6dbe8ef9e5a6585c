/*
 * A singleton holding, under its own lock, whether the fee page is showing and which fee keys were
 * cancelled.
 */
package feestatus;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 付费页的显示状态与已取消的付费
 */
public class FeeStatusManager {

    private static final FeeStatusManager sInstance = new FeeStatusManager();

    private boolean mFeePageShowing;
    private final Set<String> mCancelledKeys = new HashSet<String>();

    public static FeeStatusManager getInstance() {
        return sInstance;
    }

    public synchronized void setFeePageShowing(boolean showing) {
        mFeePageShowing = showing;
    }

    public synchronized void cancelFee(String feeKey) {
        // Null and empty keys are ignored, and the set stores a repeated key once.
        if (!TextUtils.isEmpty(feeKey)) {
            mCancelledKeys.add(feeKey);
        }
    }

}
