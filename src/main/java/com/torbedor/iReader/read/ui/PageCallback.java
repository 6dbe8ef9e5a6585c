package com.torbedor.iReader.read.ui;

/**
 * Three notifications for a playback: start, pause and close.
 */
interface PageCallback {
	void onStart();

	void onPause();

	void onClose();
}
