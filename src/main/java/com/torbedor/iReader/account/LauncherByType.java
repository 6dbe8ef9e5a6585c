package com.torbedor.iReader.account;

/**
 * Who opened the sign-in screen (extra "LauncherBy").
 */
public enum LauncherByType {
	Person, QRCode, SwitchUser, AppLock, RESETSOFTPSW, ACCOUNTSAFE, JSBindPhone
}
