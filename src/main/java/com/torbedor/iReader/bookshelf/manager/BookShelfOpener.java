/*
 * Opens a book given its id and type by one of three routes. Types 26 and 27 go to a player
 * fragment loaded from a plugin. A book already in the local database is opened directly.
 * Otherwise a request to the extra URL is sent, and its reply decides what runs. Before either
 * network route the net type is checked, and when it is -1 an error tip is shown instead. Replies
 * arrive on an HttpEventListener callback, which runs the first command in the reply or falls back
 * to BookFetcher.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.internal.util.Predicate;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import bookfetch.BookFetcher;

public class BookShelfOpener {

    public BookShelfOpener() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * Types 26 and 27 never touch the database. For any other type a local record found by id and
     * type wins over the network, so the request is made only when the book is missing locally and
     * the net type is not -1.
     */
    public static void openBook(int bookId, int type, String extra) {
        // 类型 26、27 打开播放器
        if (26 == type || 27 == type) {
            if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
            } else {
                openClubPlayer(bookId, type);
            }
        } else {
            BookItem item = DBAdapter.getInstance().queryBookID(bookId, type);
            if (item != null) {
                BookEntrance.open(item);
            } else if (Device.getNetType() == -1) {
                APP.showToast(R.string.tip_net_error);
            } else {
                runBookCommands(extra, bookId);
            }
        }
    }

    /**
     * Requests extra with unsigned app parameters appended and reacts in the listener. Message
     * type 0 calls BookFetcher.fetch for the id; message type 5 carries the response text to
     * parse; other types are ignored.
     */
    public static void runBookCommands(String extra, final int bookId) {
        HttpChannel ch = new HttpChannel();
        ch.setOnHttpEventListener(new HttpEventListener() {
            {
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
                if (Boolean.FALSE) {
                    System.out.println(Predicate.class);
                }
            }

            @Override
            public void onHttpEvent(AbsHttpChannel channel, int msgType, Object resp) {
                switch (msgType) {
                    case 0:
                        BookFetcher.fetch(bookId, false);
                        break;
                    case 5:
                        // A null type-5 payload ends handling with nothing run and no fallback
                        // fetch.
                        if (resp == null) return;

                        try {
                            String json = (String) resp;
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.optString("code");

                            // Only the string code "0" is acted on. Any other code, or a missing
                            // one (optString then yields an empty string), does nothing and does
                            // not fetch.
                            if ("0".equals(code)) {
                                // A missing or non-array body makes getJSONArray throw, which
                                // reaches the catch and falls back to fetching the book.
                                JSONArray body = jsonObject.getJSONArray("body");
                                if (body == null) return;

                                // Walks entries in order and runs only the first non-empty cmd.
                                // For body [{cmd:""},{cmd:"a"},{cmd:"b"}], only "a" runs. An entry
                                // without a cmd key, met before that point, throws from getString
                                // and leads to the fallback fetch.
                                for (int i = 0; i < body.length(); i++) {
                                    JSONObject obj = (JSONObject) body.get(i);
                                    String cmd = obj.getString("cmd");
                                    if (!TextUtils.isEmpty(cmd)) {//有 cmd 命令才执行
                                        PluginRely.invokeJavascriptActionDoCommend(cmd);
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any parse or cast failure, a non-String resp included, ends in the
                            // same fetch call used for message type 0.
                            BookFetcher.fetch(bookId, false);
                        }
                        break;
                }

            }
        });
        ch.request(URL.appendURLParamNoSign(extra));
    }

    /**
     * 打开播放器
     */
    public static void openClubPlayer(int albumId, int reqType) {
        try {
            // The page path is the installed path of the pluginwebdiff_freebookstore plugin plus
            // /ClubPlayerFragment; the album id and request type travel in the bundle under
            // albumId and reqType.
            String pageName = DynamicPluginLauncher.getPluginPath("pluginwebdiff_freebookstore") + "/ClubPlayerFragment";
            Bundle bundle = new Bundle();
            bundle.putInt("albumId", albumId);
            bundle.putInt("reqType", reqType);

            Activity activity = APP.getCurrActivity();
            // With no current activity nothing is started and no tip is shown.
            if (activity != null) {
                DynamicPluginLauncher.startFragment(activity, pageName, bundle);
            }
        } catch (Exception e) {
            // A failure while locating the plugin or starting the fragment is only printed, so the
            // caller gets no signal that the player did not open.
            e.printStackTrace();
        }
    }
}
