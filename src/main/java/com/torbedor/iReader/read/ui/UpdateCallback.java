/*
 * Declares one no-argument notification, onUpdate, for implementers to react to.
 */
package com.torbedor.iReader.read.ui;

public interface UpdateCallback {
	void onUpdate();
}
