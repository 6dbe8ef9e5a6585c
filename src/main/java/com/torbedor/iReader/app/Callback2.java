/*
 * Declares two no-argument hooks, onPrepare and onFinish, for implementers to supply.
 */
package com.torbedor.iReader.app;

public interface Callback2 {

	public void onPrepare();

	public void onFinish();
}
