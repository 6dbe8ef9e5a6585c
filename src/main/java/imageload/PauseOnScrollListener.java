/*
 * Pauses a VolleyLoader while a list moves and resumes it when the list stops, then forwards every
 * callback to an optional wrapped listener.
 */
package imageload;

import android.widget.AbsListView;

import com.torbedor.iReader.cache.VolleyLoader;

/**
 * 列表滚动或快速滑动时暂停图片加载，停止后恢复
 */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final VolleyLoader mLoader;
	private final boolean mPauseOnScroll;
	private final boolean mPauseOnFling;
	private final AbsListView.OnScrollListener mExternalListener;

	public PauseOnScrollListener(VolleyLoader loader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener) {
		mLoader = loader;
		mPauseOnScroll = pauseOnScroll;
		mPauseOnFling = pauseOnFling;
		mExternalListener = customListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle always resumes, whatever the two flags say.
		if (scrollState == SCROLL_STATE_IDLE) {
			mLoader.resume();
		} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL ? mPauseOnScroll : mPauseOnFling) {
			mLoader.pause();
		}
		// Forwarded after the loader is updated; a null listener is allowed.
		if (mExternalListener != null) {
			mExternalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mExternalListener != null) {
			mExternalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
