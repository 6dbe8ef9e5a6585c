package com.torbedor.iReader.account;

/**
 * What a login form submits: a phone with its sms code, a phone with its password, a code to
 * change the password with, or a code to reset a forgotten password with.
 */
public enum LoginType {
	Phone, Password, ChangePwd, Forget
}
