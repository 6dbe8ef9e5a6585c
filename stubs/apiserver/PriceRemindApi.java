// Part of the replacement API server (see ApiServer): the reader's price alerts (ca=Book.PriceRemind),
// kept here between requests; "&act=del&bookId=" removes one.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PriceRemindApi implements ApiServer.Api {

	private final JSONArray mAlerts = new JSONArray();

	/** Adds an alert: the book and its price now. */
	public synchronized void addAlert(int bookId, String bookName, String author, String price) throws Exception {
		mAlerts.put(new JSONObject().put("bookId", bookId).put("bookName", bookName).put("author", author)
				.put("picUrl", "").put("price", price));
	}

	public synchronized int count() {
		return mAlerts.length();
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!"Book.PriceRemind".equals(call.param("ca"))) {
			return false;
		}
		if ("del".equals(call.param("act"))) {
			for (int i = 0; i < mAlerts.length(); i++) {
				if (call.param("bookId").equals(String.valueOf(mAlerts.getJSONObject(i).getInt("bookId")))) {
					mAlerts.remove(i);
					break;
				}
			}
		}
		call.ok(mAlerts);
		return true;
	}
}
