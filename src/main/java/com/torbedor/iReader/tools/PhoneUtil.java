package com.torbedor.iReader.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {

	/**
	 * The number of the phone's SIM without a +86 prefix; "" when unknown or not permitted.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			if (number == null) {
				return "";
			}
			return number.startsWith("+86") ? number.substring(3) : number;
		} catch (Exception e) {
			return "";
		}
	}
}
