package com.torbedor.iReader.core.fee;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;

import java.util.LinkedHashSet;

/**
 * Fees go through the server's fee page shown by ActivityFee; only its success message makes a
 * paid fee, which then waits as the pending fee until the reader takes it. No purchase is kept
 * on the device, so no book counts as paid here. Auto-order books are kept in the preferences.
 */
public class FeeManager {

	private static final FeeManager sInstance = new FeeManager();
	private FeeTask mCurrentTask;
	private FeeTask mPendingTask;
	private HttpChannel mChannel;

	public static FeeManager getInstance() {
		return sInstance;
	}

	public synchronized void init() {
		mCurrentTask = null;
		mPendingTask = null;
	}

	public synchronized void release() {
		cancelCurrent();
		mPendingTask = null;
	}

	public synchronized FeeTask getCurrentTask() {
		return mCurrentTask;
	}

	/** Asks url for its fee page and shows it; the caller's progress dialog is closed then. */
	public synchronized void startFee(String url, String filePath, final int type) {
		cancelCurrent();
		final FeeTask task = new FeeTask(url, filePath, type);
		mCurrentTask = task;
		mChannel = new HttpChannel();
		mChannel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				if (what == 5) {
					task.setContent((String) msg);
					APP.hideProgressDialog();
					Activity activity = APP.getCurrActivity();
					if (activity != null) {
						activity.startActivity(new Intent(activity, ActivityFee.class));
					}
				} else if (what == 0) {
					APP.hideProgressDialog();
					APP.showToast(R.string.tip_net_error);
					onFeeFail();
				}
			}
		});
		mChannel.getUrlString(url);
	}

	/** The fee page could not be shown: the fee in progress is dropped. */
	public synchronized void cancelFee() {
		cancelCurrent();
	}

	public void startDownload(String url, String filePath, int type) {
		startFee(url, filePath, type);
	}

	public synchronized void cancel(String filePath) {
		if (mCurrentTask != null && mCurrentTask.getFilePath() != null && mCurrentTask.getFilePath().equals(filePath)) {
			cancelCurrent();
		}
	}

	public void cancelDownload(String filePath) {
		cancel(filePath);
	}

	private void cancelCurrent() {
		if (mChannel != null) {
			mChannel.cancel();
			mChannel = null;
		}
		mCurrentTask = null;
	}

	public synchronized void onFeeSuccess() {
		mPendingTask = mCurrentTask;
		mCurrentTask = null;
	}

	/** Nothing more is done for the extra success step. */
	public void onFeeSuccessExtra() {
	}

	public synchronized void onFeeFail() {
		mCurrentTask = null;
	}

	public synchronized boolean hasPendingFee() {
		return mPendingTask != null;
	}

	public synchronized boolean isEbk3Download() {
		return mPendingTask != null && mPendingTask.getType() == 4;
	}

	public synchronized String getDownloadPath() {
		return mPendingTask == null ? null : mPendingTask.getFilePath();
	}

	public synchronized String getDownloadUrl() {
		return mPendingTask == null ? null : mPendingTask.getUrl();
	}

	/** The pending fee has been taken by the reader. */
	public synchronized void refreshFeeState() {
		mPendingTask = null;
	}

	public synchronized void resetPendingFee() {
		mPendingTask = null;
	}

	public synchronized void cancelPendingFee() {
		mPendingTask = null;
	}

	/** Whether the book of the pending fee orders its next chapters by itself. */
	public synchronized boolean isAutoOrder() {
		return false;
	}

	public void onEvent(String event, String from) {
		BEvent.event(event, from);
	}

	public static boolean isBookPaid(int bookId) {
		return false;
	}

	public static boolean isAutoOrder(int bookId) {
		return getAutoOrderBooks().contains(String.valueOf(bookId));
	}

	public static synchronized void setAutoOrder(int bookId, boolean autoOrder) {
		LinkedHashSet<String> books = getAutoOrderBooks();
		if (autoOrder) {
			books.add(String.valueOf(bookId));
		} else {
			books.remove(String.valueOf(bookId));
		}
		SPHelper.getInstance().setString("fee_auto_order_books", new JSONArray(books).toString());
	}

	public static synchronized void cancelAllAutoOrder() {
		SPHelper.getInstance().setString("fee_auto_order_books", "[]");
	}

	/** The auto-order book ids as a JSON array; type and typeId are not used to filter. */
	public static String getAutoOrderBooksList(int type, int typeId) {
		return new JSONArray(getAutoOrderBooks()).toString();
	}

	private static LinkedHashSet<String> getAutoOrderBooks() {
		LinkedHashSet<String> books = new LinkedHashSet<String>();
		try {
			JSONArray array = new JSONArray(SPHelper.getInstance().getString("fee_auto_order_books", "[]"));
			for (int i = 0; i < array.length(); i++) {
				books.add(array.getString(i));
			}
		} catch (Exception e) {
		}
		return books;
	}
}
