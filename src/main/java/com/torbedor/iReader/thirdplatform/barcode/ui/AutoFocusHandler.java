package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.internal.util.Predicate;

/**
 * 把自动对焦的结果延迟发给 handler
 */
public final class AutoFocusHandler implements Camera.AutoFocusCallback {

	private static final long AUTO_FOCUS_DELAY = 1500L;

	private int autoFocusMessage;
	private Handler autoFocusHandler;

	public AutoFocusHandler() {
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
		if (Boolean.FALSE) {
			System.out.println(Predicate.class);
		}
	}

	/**
	 * Set the Handler for setAutoFocus()'.
	 * 
	 * @param h
	 *            The Handler to send the message to.
	 * @param m
	 *            The what field of the Message.
	 */
	public void setAutoFocusHandler(Handler h, int m) {
		autoFocusHandler = h;
		autoFocusMessage = m;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			Message msg = autoFocusHandler.obtainMessage(autoFocusMessage, Boolean.valueOf(success));
			// Send the focus result to the handler after
			// AUTO_FOCUS_DELAY milliseconds.
			autoFocusHandler.sendMessageDelayed(msg, AUTO_FOCUS_DELAY);
		} else {
			Log.e("dalongTest", "Got auto-focus callback, but no handler for it");
		}
	}

}
