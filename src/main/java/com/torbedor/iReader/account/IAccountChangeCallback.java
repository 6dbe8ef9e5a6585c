package com.torbedor.iReader.account;

public interface IAccountChangeCallback {
	/** Returning false stops the change. */
	boolean onBeforeAccountChange(String oldName, String newName);

	boolean onAfterAccountChange(String oldName, String newName);
}
