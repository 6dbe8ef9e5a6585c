// Part of the replacement API server (see ApiServer): other readers' ideas in the reader. The public
// ideas are the cloud notes that CloudNoteApi keeps with note type 2 and a remark; each is listed with
// its author's nick, level and avatar (AccountApi), never to its author. Page ideas are counted by
// their percents in a chapter and listed by a percent range, highlight ideas by their paragraph,
// in pages of the size asked. A topic is an idea (its unique) and its circle the book: a like of
// the topic is kept per account, and a second one takes it back. The idea's page (Topic.Detail)
// shows its text, author and likes. While a run holds it, the lists wait, as a remote server's
// answer comes after the popup that asked is drawn.
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class IdeaApi implements ApiServer.Api {

	/** The users who like each topic. */
	private final Map<String, Set<String>> mLikes = new HashMap<String, Set<String>>();
	private volatile CountDownLatch mHeld = new CountDownLatch(0);

	public void hold() {
		mHeld = new CountDownLatch(1);
	}

	public void release() {
		mHeld.countDown();
	}

	/** The number of likes of the topic. */
	public synchronized int likes(String topicId) {
		return likers(topicId).size();
	}

	@Override
	public boolean serve(Call call) throws Exception {
		if (call.path.contains("ListV2")) {
			mHeld.await(10, TimeUnit.SECONDS);
		}
		synchronized (this) {
			return answer(call);
		}
	}

	private boolean answer(Call call) throws Exception {
		String user = String.valueOf(call.param("usr"));
		String book = String.valueOf(call.param("bookId"));
		CloudNoteApi cloud = ApiServer.get().api(CloudNoteApi.class);
		if (call.is("/webintf/api/notePercentQuery")) {
			JSONArray percents = new JSONArray();
			for (JSONObject idea : cloud.ideas(book, user)) {
				if (idea.optInt("type") == 2 && call.param("chapterId").equals(idea.optString("chapterId"))) {
					percents.put(idea.getDouble("percent"));
				}
			}
			call.ok(percents);
		} else if (call.is("/zyapi/bookstore/note/percentListV2") || call.is("/zyapi/bookstore/note/paragraphListV2")) {
			boolean page = call.is("percentListV2");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject idea : cloud.ideas(book, user)) {
				if (idea.optInt("type") != (page ? 2 : 1) || !call.param("chapterId").equals(idea.optString("chapterId"))) {
					continue;
				}
				double percent = idea.optDouble("percent");
				if (page ? percent >= Double.parseDouble(call.param("startPercent")) && percent <= Double.parseDouble(call.param("endPercent"))
						: call.param("groupId").equals(idea.optString("groupId"))) {
					found.add(idea);
				}
			}
			int size = Integer.parseInt(call.param("size"));
			JSONArray list = new JSONArray();
			for (int i = (Integer.parseInt(call.param("page")) - 1) * size; i >= 0 && i < found.size() && list.length() < size; i++) {
				list.put(item(found.get(i), user));
			}
			call.ok(new JSONObject().put("total", found.size()).put("list", list));
		} else if (call.is("/zyapi/sns/note/like")) {
			if (find(cloud.ideas(String.valueOf(call.param("circleId")), ""), call.param("topicId")) == null) {
				call.fail(40400, "no such idea");
			} else {
				Set<String> likers = likers(call.param("topicId"));
				if (!likers.add(user)) {
					likers.remove(user);
				}
				call.ok(null);
			}
		} else if (call.is("/zysns/app/app.php") && "Topic.Detail".equals(call.param("ca"))) {
			JSONObject idea = find(call.param("topicId") == null ? cloud.marks(user, book) : cloud.ideas(book, ""), call.param("uuid"));
			if (idea == null) {
				call.reply(404, "text/plain", "no such idea".getBytes("UTF-8"));
			} else {
				JSONObject item = item(idea, user);
				call.reply(200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + html(item.getString("nick"))
						+ "</title></head><body><p>" + html(idea.optString("summary")) + "</p><p>" + html(item.getString("remark"))
						+ "</p><p>" + html(item.getString("nick")) + " · " + item.getInt("likeNum") + " likes</p></body></html>").getBytes("UTF-8"));
			}
		} else {
			return false;
		}
		return true;
	}

	/** The idea as the reader lists it, with its author's nick, level and avatar and the asking user's like. */
	private JSONObject item(JSONObject idea, String user) throws Exception {
		String unique = idea.getString("unique");
		JSONObject item = new JSONObject().put("topicId", unique).put("circleId", idea.getString("bookKey")).put("unique", unique)
				.put("remark", idea.optString("remark")).put("summary", idea.optString("summary")).put("groupId", idea.optLong("groupId"))
				.put("userName", idea.getString("usr")).put("nick", "").put("avatar", "").put("avatarFrame", "").put("level", 0)
				.put("likeNum", likers(unique).size()).put("liked", likers(unique).contains(user));
		AccountApi.User author = ApiServer.get().api(AccountApi.class).user(idea.getString("usr"));
		if (author != null) {
			item.put("nick", author.nick).put("avatar", author.avatar).put("level", author.level);
		}
		return item;
	}

	private Set<String> likers(String topicId) {
		Set<String> likers = mLikes.get(topicId);
		if (likers == null) {
			likers = new HashSet<String>();
			mLikes.put(topicId, likers);
		}
		return likers;
	}

	private static JSONObject find(List<JSONObject> notes, String unique) {
		for (JSONObject note : notes) {
			if (note.optString("unique").equals(unique)) {
				return note;
			}
		}
		return null;
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
