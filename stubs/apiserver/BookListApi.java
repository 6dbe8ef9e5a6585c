// Part of the replacement API server (see ApiServer): book lists. It keeps the lists a run adds
// (each with its maker's user name and the tags given), their books, likes and the user's
// favourites, and the names and descriptions posted by the edit page. The detail carries its
// maker's nick, level and avatar from AccountApi and the first page of books, "more books" the page
// asked for. The detail page reads msg "OK" in the detail and its books, the edit page, which asks
// with refresh=true, reads msg "".
package apiserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class BookListApi implements ApiServer.Api {

    private final Map<String, JSONObject> mLists = new LinkedHashMap<String, JSONObject>();
    private final Set<String> mFavourites = new LinkedHashSet<String>();
    private static final int PAGE_SIZE = 10;

    /** A list made by the reader of that user name. */
    public synchronized JSONObject addList(String id, String name, String description, String userName) throws Exception {
        JSONObject list = new JSONObject().put("id", id).put("name", name).put("description", description).put("user_name", userName).put("tags", "")
                .put("like", 0).put("fav_num", 0).put("likable", "true").put("books", new JSONArray())
                .put("addition_books", new JSONObject().put("total", 0).put("addition_books", new JSONArray()));
        mLists.put(id, list);
        return list;
    }

    public synchronized void addBook(String listId, String bookId, String name, String author) throws Exception {
        mLists.get(listId).getJSONArray("books").put(new JSONObject().put("id", bookId).put("name", name).put("author", author));
    }

    public synchronized JSONObject list(String id) {
        return mLists.get(id);
    }

    public synchronized Set<String> favourites() {
        return new LinkedHashSet<String>(mFavourites);
    }

    @Override
    public synchronized boolean serve(Call call) throws Exception {
        if (!call.path.contains("/cmnt/booklist/client/")) {
            return false;
        }
        JSONObject list = mLists.get(call.param("id"));
        String msg = "true".equals(call.param("refresh")) ? "" : "OK";
        if (call.is("client_my_list_v1") || call.is("client_get_favorite_v1")) {
            JSONArray found = new JSONArray();
            for (String id : call.is("client_my_list_v1") ? mLists.keySet() : mFavourites) {
                JSONObject l = mLists.get(id);
                if (call.is("client_my_list_v1") && !l.getString("user_name").equals(call.param("usr"))) {
                    continue;
                }
                found.put(new JSONObject().put("id", id).put("name", l.getString("name")).put("count", l.getJSONArray("books").length()));
            }
            call.ok(new JSONObject().put("total", found.length()).put("list", found));
        } else if (list == null) {
            call.fail(31200, "no such book list");
        } else if (call.is("client_booklist_info_v2")) {
            JSONObject body = new JSONObject(list.toString()).put("count", list.getJSONArray("books").length())
                    .put("favorite_able", String.valueOf(!mFavourites.contains(list.getString("id")))).put("books", page(list, 1));
            ApiServer.get().api(AccountApi.class).putMaker(list.getString("user_name"), body);
            call.json(new JSONObject().put("code", 0).put("msg", msg).put("body", body).toString());
        } else if (call.is("client_more_books_info_v2")) {
            call.json(new JSONObject().put("code", 0).put("msg", msg).put("body", page(list, Integer.parseInt(call.param("page")))).toString());
        } else if (call.is("client_like_v1")) {
            list.put("like", list.getInt("like") + 1).put("likable", "false");
            call.ok(null);
        } else if (call.is("client_add_favorite_v1") || call.is("client_del_favorite_v1")) {
            boolean add = call.is("client_add_favorite_v1");
            if (add ? mFavourites.add(list.getString("id")) : mFavourites.remove(list.getString("id"))) {
                list.put("fav_num", list.getInt("fav_num") + (add ? 1 : -1));
            }
            call.ok(null);
        } else if (call.is("client_update_booklist_v1")) {
            for (String key : new String[] {"name", "description", "can_add", "is_public"}) {
                if (call.param(key) != null) {
                    list.put(key, call.param(key));
                }
            }
            call.ok(null);
        } else {
            return false;
        }
        return true;
    }

    private static JSONArray page(JSONObject list, int page) throws Exception {
        JSONArray books = list.getJSONArray("books");
        JSONArray found = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < books.length() && i < page * PAGE_SIZE; i++) {
            found.put(books.get(i));
        }
        return found;
    }
}
