// Small replacement for the maker's push socket library: holds the listeners; there is no push
// server here, so no connection is opened and the status never changes.
package com.torbedor.nocket.core;

import android.content.Context;

import nocket.NocketCallback;
import nocket.NocketListener;
import nocket.NocketStatusListener;

public class NocketManager {

	private static final NocketManager sInstance = new NocketManager();
	private NocketStatusListener mStatusListener;
	private NocketListener mEventListener;
	private NocketCallback mCallback;

	public static NocketManager getInstance() {
		return sInstance;
	}

	public void init(Context context) {
	}

	public void setStatusListener(NocketStatusListener listener) {
		mStatusListener = listener;
	}

	public void setEventListener(NocketListener listener) {
		mEventListener = listener;
	}

	public void setCallback(NocketCallback callback) {
		mCallback = callback;
	}
}
