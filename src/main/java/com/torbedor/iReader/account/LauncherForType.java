package com.torbedor.iReader.account;

/**
 * What the sign-in screen is opened for (extra "LauncherFor"); none means signing in.
 */
public enum LauncherForType {
	LOGIN, BIND_PHONE, CHANGE_PHONE_ORIGIN, CHANGE_PWD
}
