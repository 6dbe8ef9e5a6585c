// Part of the replacement API server (see ApiServer): the cloud notes (icloud storage2), kept here
// between requests for each account (usr): the notebooks are the books of the notes kept, a book's
// notes are listed by its key, deleted by their uniques, and an edited note's remark and type are
// taken from uploadData. The shelf's sync uploads (with "marks") a book's reading place, kept unless
// a later one is, and its bookmarks (with a position) and notes as posted; a book's bookmarks
// (getCloudBookInfo with type 1) come after its reading place.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudNoteApi implements ApiServer.Api {

	private final List<JSONObject> mNotes = new ArrayList<JSONObject>();
	/** The reading places, by user name and book key. */
	private final Map<String, JSONObject> mPlaces = new HashMap<String, JSONObject>();

	/** Adds a highlight note (type 1) or a page idea (type 2) to the user's notebook of the book. */
	public synchronized void addNote(String user, String bookKey, String bookId, String bookName, int type, String unique,
			String positionS, String positionE, String summary, String remark, long time) throws Exception {
		mNotes.add(new JSONObject().put("usr", user).put("bookKey", bookKey).put("bookId", bookId).put("book", bookName).put("type", type)
				.put("unique", unique).put("positionS", positionS).put("positionE", positionE).put("summary", summary)
				.put("remark", remark).put("time", time));
	}

	/** The remark kept for the note, null when there is no such note. */
	public synchronized String remark(String unique) {
		for (JSONObject note : mNotes) {
			if (unique.equals(note.optString("unique"))) {
				return note.optString("remark");
			}
		}
		return null;
	}

	/** The user's reading place of the book (readPosition, readTime, deviceName), null when none is kept. */
	public synchronized JSONObject place(String user, String bookKey) {
		return mPlaces.get(user + "/" + bookKey);
	}

	/** The user's bookmarks and notes of the book. */
	public synchronized List<JSONObject> marks(String user, String bookKey) {
		List<JSONObject> marks = new ArrayList<JSONObject>();
		for (JSONObject note : mNotes) {
			if (user.equals(note.optString("usr")) && bookKey.equals(note.optString("bookKey"))) {
				marks.add(note);
			}
		}
		return marks;
	}

	/** Keeps what a device uploads of a book: its place unless a later one is kept, and each mark in place of its unique's. */
	public synchronized void upload(Map<String, String> params) throws Exception {
		String user = params.get("usr");
		String key = params.get("bookId");
		long time = Long.parseLong(params.get("readTime"));
		if (place(user, key) == null || place(user, key).getLong("readTime") <= time) {
			mPlaces.put(user + "/" + key, new JSONObject().put("readPosition", params.get("readPosition")).put("readTime", time)
					.put("deviceName", params.get("device")));
		}
		JSONArray marks = new JSONArray(params.get("marks"));
		for (int i = 0; i < marks.length(); i++) {
			keep(user, key, params.get("bookName"), marks.getJSONObject(i));
		}
	}

	/** Keeps the mark in place of its unique's. */
	private void keep(String user, String key, String bookName, JSONObject mark) throws Exception {
		mark.put("usr", user).put("bookKey", key).put("book", bookName);
		for (JSONObject kept : marks(user, key)) {
			if (kept.getString("unique").equals(mark.getString("unique"))) {
				mNotes.remove(kept);
			}
		}
		mNotes.add(mark);
	}

	/** The public ideas (note type 2, with a remark) kept for the book by other users than user. */
	public synchronized List<JSONObject> ideas(String bookKey, String user) {
		List<JSONObject> ideas = new ArrayList<JSONObject>();
		for (JSONObject note : mNotes) {
			if (bookKey.equals(note.optString("bookKey")) && !note.optString("usr").equals(user) && note.optInt("noteType") == 2
					&& note.optString("remark").length() > 0) {
				ideas.add(note);
			}
		}
		return ideas;
	}

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		String user = String.valueOf(call.param("usr"));
		if (call.is("/cloud/storage2/getUserNotebooks")) {
			Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
			for (JSONObject note : mNotes) {
				if (!note.getString("usr").equals(user) || note.has("position")) {
					continue;
				}
				JSONObject book = books.get(note.getString("bookKey"));
				if (book == null) {
					book = new JSONObject().put("bookKey", note.getString("bookKey")).put("bookId", note.getString("bookId"))
							.put("bookName", note.getString("book")).put("author", "").put("noteNum", 0).put("scaleNoteNum", 0);
					books.put(note.getString("bookKey"), book);
				}
				String count = note.getInt("type") == 2 ? "scaleNoteNum" : "noteNum";
				book.put(count, book.getInt(count) + 1);
			}
			call.ok(new JSONArray(books.values()));
		} else if (call.is("/cloud/storage2/getCloudBookInfo")) {
			boolean bookmarks = "1".equals(call.param("type"));
			JSONArray list = new JSONArray();
			if (bookmarks && place(user, call.param("bookId")) != null) {
				list.put(place(user, call.param("bookId")));
			}
			for (JSONObject note : marks(user, call.param("bookId"))) {
				if (note.has("position") == bookmarks) {
					list.put(note);
				}
			}
			call.ok(list);
		} else if (call.is("/cloud/storage2/delMarkOrNote")) {
			List<String> uniques = Arrays.asList(String.valueOf(call.param("uniques")).split(","));
			for (JSONObject note : marks(user, call.param("bookId"))) {
				if (uniques.contains(note.getString("unique"))) {
					mNotes.remove(note);
				}
			}
			call.ok(null);
		} else if (call.is("/cloud/storage2/uploadData") && call.param("idea") != null) {
			keep(user, call.param("bookId"), call.param("bookName"), new JSONObject(call.param("idea")));
			call.ok(null);
		} else if (call.is("/cloud/storage2/uploadData") && call.param("unique") != null) {
			for (JSONObject note : marks(user, call.param("bookId"))) {
				if (note.getString("unique").equals(call.param("unique"))) {
					note.put("remark", call.param("remark")).put("noteType", Integer.parseInt(call.param("noteType")))
							.put("time", Long.parseLong(call.param("time")));
				}
			}
			call.ok(null);
		} else if (call.is("/cloud/storage2/uploadData") && call.param("marks") != null) {
			upload(call.params);
			call.ok(null);
		} else {
			return false;
		}
		return true;
	}
}
