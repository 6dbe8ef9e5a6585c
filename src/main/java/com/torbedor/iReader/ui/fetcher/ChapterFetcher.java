/*
 * Requests the read endpoint for one book chapter and turns the reply into a VipBean for the
 * caller's Callback2. loadChapter builds the query with buildUrl, puts a listener on a fresh
 * HttpChannel and starts the request. A reply whose code is 0 goes to onSuccess with the parsed
 * bean; any other code, a JSON error or a failure event goes to onFailure.
 */
package com.torbedor.iReader.ui.fetcher;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.JsonUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChapterFetcher {
    public static final String READ_URL = URL.URL_BASE_PHP + "/zybk/api/book/read";

    /**
     * For each handled event exactly one of the two methods is called. onSuccess can receive null
     * when the code check passed but bean parsing failed.
     */
    public interface Callback2 {
        void onSuccess(VipBean _result);

        void onFailure();
    }

    /**
     * This can be null, so every notification checks it first; a fetcher with no callback still
     * sends requests and simply drops the results.
     */
    private Callback2 listener;

    public ChapterFetcher(Callback2 listener) {
        this.listener = listener;
    }

    public void loadChapter(String bookId, String chapterId) {
        // Each call gets its own channel and listener, but every channel reports to the same
        // shared callback.
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object arg2) {
                switch (event) {
                    // 5: the response text has arrived
                    case 5:
                        String test = (String) arg2;
                        try {
                            JSONObject object = new JSONObject(test);
                            int code = object.optInt("code", -1);// 请求结果,0为成功
                            if (code == 0) {
                                // The whole response text is passed to the bean parser, not a
                                // nested object inside it.
                                VipBean vipBean = parseVip(test);
                                if (listener != null) {
                                    listener.onSuccess(vipBean);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                        break;
                    // 0: the request failed
                    case 0:
                        if (listener != null) {
                            listener.onFailure();
                        }
                        break;
                }
            }
        });
        int method = 2;
        int needCache = 1;
        channel.getUrlString(buildUrl(bookId, chapterId), method, needCache);
    }

    private String buildUrl(String bookId, String chapterId) {
        StringBuilder builder = new StringBuilder(READ_URL);
        builder.append("?bid=").append(bookId);
        // A null or empty chapterId still sends the key with an empty value: bookId "42" and
        // chapterId null give READ_URL + "?bid=42&chapterId=" before appendURLParam runs.
        builder.append("&chapterId=").append(TextUtils.isEmpty(chapterId) ? "" : chapterId);
        return URL.appendURLParam(builder.toString());
    }

    private VipBean parseVip(final String json) {
        VipBean vip = null;
        try {
            vip = JsonUtil.parseObject(json, VipBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vip;
    }
}
