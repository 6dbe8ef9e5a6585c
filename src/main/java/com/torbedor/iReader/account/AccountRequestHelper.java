package com.torbedor.iReader.account;

import com.torbedor.iReader.tools.Util;

import java.util.Map;

public class AccountRequestHelper {

	/**
	 * Adds the user name, session id and timestamp, then the sign over all entries (the sign
	 * itself is not signed).
	 */
	public static void addSignParam(Map<String, String> params) {
		Account account = Account.getInstance();
		params.put("user_name", account.getUserName());
		params.put("session_id", account.getUserSessionId());
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("sign", account.sign(Util.getSortedParamStr(params)));
	}

	public static void addSignParams(Map<String, String> params) {
		addSignParam(params);
	}

	public static void addRequestParams(Map<String, String> params) {
		addSignParam(params);
	}

	public static void signPostData(Map<String, String> params) {
		addSignParam(params);
	}
}
