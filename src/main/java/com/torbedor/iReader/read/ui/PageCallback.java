package com.torbedor.iReader.read.ui;

/**
 * Three notifications for a page task: start, error and finish.
 */
interface PageCallback {
	void onStart();

	void onError();

	void onFinish();
}
