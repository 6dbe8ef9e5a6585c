// Part of the replacement API server (see ApiServer): the cloud notes (icloud storage2), kept here
// between requests: the notebooks are the books of the notes kept, a book's notes are listed by its
// key, deleted by their uniques, and an edited note's remark is taken from uploadData.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CloudNoteApi implements ApiServer.Api {

	private final List<JSONObject> mNotes = new ArrayList<JSONObject>();

	/** Adds a highlight note (type 1) or a page idea (type 2) to the book's notebook. */
	public synchronized void addNote(String bookKey, String bookId, String bookName, int type, String unique,
			String positionS, String positionE, String summary, String remark, long time) throws Exception {
		mNotes.add(new JSONObject().put("bookKey", bookKey).put("bookId", bookId).put("book", bookName).put("type", type)
				.put("unique", unique).put("positionS", positionS).put("positionE", positionE).put("summary", summary)
				.put("remark", remark).put("time", time).put("noteType", 1).put("chapterName", ""));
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

	@Override
	public synchronized boolean serve(Call call) throws Exception {
		if (call.is("/cloud/storage2/getUserNotebooks")) {
			Map<String, JSONObject> books = new LinkedHashMap<String, JSONObject>();
			for (JSONObject note : mNotes) {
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
			JSONArray list = new JSONArray();
			for (JSONObject note : mNotes) {
				if (note.getString("bookKey").equals(call.param("bookId"))) {
					list.put(note);
				}
			}
			call.ok(list);
		} else if (call.is("/cloud/storage2/delMarkOrNote")) {
			List<String> uniques = Arrays.asList(String.valueOf(call.param("uniques")).split(","));
			for (int i = mNotes.size() - 1; i >= 0; i--) {
				if (uniques.contains(mNotes.get(i).getString("unique")) && mNotes.get(i).getString("bookKey").equals(call.param("bookId"))) {
					mNotes.remove(i);
				}
			}
			call.ok(null);
		} else if (call.is("/cloud/storage2/uploadData") && call.param("unique") != null) {
			for (JSONObject note : mNotes) {
				if (note.getString("unique").equals(call.param("unique"))) {
					note.put("remark", call.param("remark")).put("time", Long.parseLong(call.param("time")));
				}
			}
			call.ok(null);
		} else {
			return false;
		}
		return true;
	}
}
