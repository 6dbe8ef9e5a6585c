/*
 * Fetches the server's message counts by kind into memory and stores their sum under
 * "push_new_msg_num". The red point shows while that stored number is above zero, and each setter
 * writes the same preference.
 */
package com.torbedor.iReader.thirdplatform.push;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Counts of new messages: the total (kept in the preferences) and the server's counts by kind
 * ({"code":0,"body":{"<kind>":n,..}}).
 */
public class PushManager {

	private static final PushManager sInstance = new PushManager();
	/**
	 * Starts empty, so every kind reads 0 until a reply arrives. Each reply with code 0 replaces
	 * it whole, and an unknown kind reads 0 via optInt.
	 */
	private JSONObject mCounts = new JSONObject();

	public static PushManager getInstance() {
		return sInstance;
	}

	public void requestNewMsgNum() {
		HttpChannel channel = new HttpChannel();
		channel.setOnHttpEventListener(new HttpEventListener() {
			@Override
			public void onHttpEvent(AbsHttpChannel ch, int what, Object msg) {
				if (what != 5) {
					return;
				}
				try {
					JSONObject json = new JSONObject((String) msg);
					JSONObject body = json.optJSONObject("body");
					if (json.optInt("code", -1) == 0 && body != null) {
						mCounts = body;
						int total = 0;
						// Example: body {"1":2,"3":5} sums to 7, and a non-numeric value adds 0.
						// Only event 5 is parsed; a bad reply or a non-zero code leaves the old
						// counts and the stored sum unchanged.
						for (Iterator<String> it = body.keys(); it.hasNext(); ) {
							total += body.optInt(it.next());
						}
						saveMsgNum(total);
					}
				} catch (Exception e) {
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_GET_MSG_NUM_NEW));
	}

	public int getNewMsgCount(String kind) {
		return mCounts.optInt(kind);
	}

	public void saveMsgNum(int num) {
		SPHelper.getInstance().setInt("push_new_msg_num", num);
	}

	public void setMessageCount(int num) {
		saveMsgNum(num);
	}

	/** The badge shows the count of new messages. */
	public void updateBadge(int num) {
		saveMsgNum(num);
	}

	public boolean isShowRedPoint() {
		return SPHelper.getInstance().getInt("push_new_msg_num", 0) > 0;
	}
}
