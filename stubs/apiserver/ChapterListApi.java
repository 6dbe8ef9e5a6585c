// Part of the replacement API server (see ApiServer): the chapter lists of books, as a run gives
// them: an audio book's list (ca=Yousheng_Index.Detail&id=) as [{id, name}], and the shelf's update
// check (ireaderAndTingBookUpdate&books=id:known,...) as [{bookId, endIndex}] for each book that
// holds more chapters than the app knows.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class ChapterListApi implements ApiServer.Api {

	private final Map<String, JSONArray> mBooks = new HashMap<String, JSONArray>();

	/** Adds a chapter to the book's list. */
	public synchronized void addChapter(String bookId, int id, String name) throws Exception {
		if (!mBooks.containsKey(bookId)) {
			mBooks.put(bookId, new JSONArray());
		}
		mBooks.get(bookId).put(new JSONObject().put("id", id).put("name", name));
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (call.is("/ireaderAndTingBookUpdate")) {
			JSONArray updated = new JSONArray();
			for (String book : call.param("books").split(",")) {
				String[] known = book.split(":");
				JSONArray chapters = mBooks.get(known[0]);
				if (known.length == 2 && chapters != null && chapters.length() > Integer.parseInt(known[1])) {
					updated.put(new JSONObject().put("bookId", Integer.parseInt(known[0])).put("endIndex", chapters.length()));
				}
			}
			call.ok(updated);
			return true;
		}
		if (!"Yousheng_Index.Detail".equals(call.param("ca"))) {
			return false;
		}
		JSONArray chapters = mBooks.get(call.param("id"));
		if (chapters == null) {
			call.fail(1, "no such book");
		} else {
			call.ok(chapters);
		}
		return true;
	}
}
