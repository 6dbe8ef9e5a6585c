package com.torbedor.iReader.sign;

/**
 * The bookshelf as SignManager sees it.
 */
public interface SignCallback {
	/** flag bit 1: the sign state changed, bit 2: the read time changed. */
	void onSignStateChanged(int flag);

	boolean isHeadScrolledUp();

	void showHeadGuide();

	void resetHeadScroll();
}
