package com.torbedor.iReader.core.ebk3;

/** Reader state shared with the fee screen: fee mode, and a close held back while it is pending. */
public class ReaderEventController {

    private static final ReaderEventController sInstance = new ReaderEventController();
    private boolean mFeeMode;
    private boolean mPending;

    public static ReaderEventController getInstance() {
        return sInstance;
    }

    public void init() {
        mFeeMode = false;
        mPending = false;
    }

    public void setFeeMode(boolean feeMode) {
        mFeeMode = feeMode;
        if (feeMode) mPending = true;
    }

    public boolean isPending() {
        return mPending;
    }

    public void setPending(boolean pending) {
        mPending = pending;
    }
}
