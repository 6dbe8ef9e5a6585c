package com.torbedor.iReader.thirdplatform.push;

/**
 * Tags of this user for targeted push. No push SDK is installed, so there is nobody to tell.
 */
public class PushTagManager {

	private static final PushTagManager sInstance = new PushTagManager();

	public static PushTagManager getInstance() {
		return sInstance;
	}

	public void update(int tag) {
	}

	public void refresh() {
	}
}
