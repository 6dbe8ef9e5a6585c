// Part of the replacement API server (see ApiServer): the book lists made when several store books
// of the shelf are shared (client_multi_book_share_v1, "book_ids=" their ids, comma-separated).
// Each list is kept and gets its own id; its name and description come from the names the run gave
// the books (addBook), or their ids.
package apiserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookListShareApi implements ApiServer.Api {

	private final Map<String, String> mNames = new HashMap<String, String>();
	private final List<String> mLists = new ArrayList<String>();

	public synchronized void addBook(int id, String name) {
		mNames.put(String.valueOf(id), name);
	}

	/** The book ids of each list made, by list id from 1. */
	public synchronized List<String> lists() {
		return new ArrayList<String>(mLists);
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (!call.is("/client_multi_book_share_v1")) {
			return false;
		}
		String ids = call.param("book_ids");
		if (ids == null || ids.length() == 0) {
			call.fail(400, "book_ids is empty");
			return true;
		}
		StringBuilder names = new StringBuilder();
		for (String id : ids.split(",")) {
			String name = mNames.get(id);
			names.append(names.length() == 0 ? "" : ", ").append(name == null ? id : name);
		}
		mLists.add(ids);
		String first = mNames.get(ids.split(",")[0]);
		call.ok(new JSONObject().put("id", String.valueOf(mLists.size())).put("name", first == null ? ids : first)
				.put("desc", names.toString()).put("cover", ""));
		return true;
	}
}
