// Part of the replacement API server (see ApiServer): the chapter lists of audio books
// (ca=Yousheng_Index.Detail&id=), as a run gives them: [{id, name}].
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
