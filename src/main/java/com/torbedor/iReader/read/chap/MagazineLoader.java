/*
 * Keeps at most one issue-list request running. Each refresh or loadMore cancels the previous
 * channel, starts a new one, and hands either the parsed result or an error to the listener chosen
 * at call time. refresh asks with volumeId 0 and reports refresh=true; loadMore passes the given
 * volume and reports false.
 */
package com.torbedor.iReader.read.chap;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the issue list of a magazine from the store, newest first: refresh gets the first page,
 * loadMore the issues before a volume. The answer is {"code", "body": {"isZs", "comment",
 * "isLoadAll", "issues": [{"bookId", "bookName", "title", "iconUrl", "volumeId"}]}}.
 */
public class MagazineLoader {

    /**
     * Set it before calling refresh. A later change does not reach a request already sent, because
     * that request keeps the listener it started with.
     */
    private MagazineLoadListener mRefreshListener;
    private MagazineLoadListener mLoadMoreListener;
    /**
     * The channel of the request in flight, or null when there is none; cancel clears it.
     */
    private HttpChannel mChannel;

    public void setRefreshListener(MagazineLoadListener listener) {
        mRefreshListener = listener;
    }

    public void setLoadMoreListener(MagazineLoadListener listener) {
        mLoadMoreListener = listener;
    }

    public void refresh(int magazineId) {
        load(magazineId, 0, mRefreshListener, true);
    }

    public void loadMore(int magazineId, int volumeId) {
        load(magazineId, volumeId, mLoadMoreListener, false);
    }

    /**
     * With nothing running, this only clears the field.
     */
    public void cancel() {
        if (mChannel != null) mChannel.cancel();
        mChannel = null;
    }

    private void load(int magazineId, int volumeId, final MagazineLoadListener listener, final boolean refresh) {
        cancel();
        mChannel = new HttpChannel();
        mChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object data) {
                // Without a listener the result is dropped, although the request still ran.
                if (listener == null) return;
                // Event 0 is reported exactly like an unparseable answer: code "-1", a null
                // magazine and null issues.
                if (what == 0) {
                    listener.onLoaded("-1", 0, null, null, false, null, refresh);
                } else if (what == 5) {
                    try {
                        JSONObject json = new JSONObject((String) data);
                        JSONObject body = json.getJSONObject("body");
                        JSONArray list = body.getJSONArray("issues");
                        ArrayList<MagazineIssue> issues = new ArrayList<MagazineIssue>();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject o = list.getJSONObject(i);
                            MagazineIssue issue = new MagazineIssue();
                            issue.bookId = o.optString("bookId");
                            issue.bookName = o.optString("bookName");
                            issue.title = o.optString("title");
                            issue.iconUrl = o.optString("iconUrl");
                            // Fields missing from an issue become empty strings through optString,
                            // and isNew keeps its default false.
                            issue.volumeId = o.optString("volumeId");
                            issues.add(issue);
                        }
                        // The first, newest issue stands for the magazine. An empty list gives a
                        // null magazine but a non-null, empty issues list.
                        listener.onLoaded(json.optString("code"), body.optInt("isZs"), issues.isEmpty() ? null : issues.get(0),
                                issues, body.optBoolean("isLoadAll"), body.optString("comment"), refresh);
                    } catch (Exception e) {
                        // A missing body or a missing issues array also ends up here.
                        listener.onLoaded("-1", 0, null, null, false, null, refresh);
                    }
                }
            }
        });
        mChannel.getUrlString(URL.appendURLParam(URL.URL_MAGAZINE_UPDATE_BOOKLIST + "?magazineId=" + magazineId + "&volumeId=" + volumeId));
    }
}
