package com.torbedor.iReader.core.drm;

/**
 * Result of DRMHelper's time request; override the calls of interest. onServerTime and
 * onComplete get the server's time stamp; onLocalTime and onError the reason it could not be had.
 */
public abstract class DrmListener {

	public void onServerTime(String timeStamp) {
	}

	public void onLocalTime(String reason) {
	}

	public void onComplete(String timeStamp) {
	}

	public void onError(String errorMsg) {
	}
}
