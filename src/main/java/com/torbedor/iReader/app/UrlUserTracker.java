/*
 * Remembers, for each URL, which user name was current when it was last resolved, and rewrites the
 * URL when that user has changed. resolveUrl only acts on ireader-host URLs. For a recorded or
 * user-specific URL, it compares the recorded user with the current one. For any other URL, it
 * only strips when the app-wide switch-user flag is set. Stripping removes user query parameters
 * and puts in the current account's parameters. The resolved URL is then recorded under the
 * current user. isUserChanged uses the same map without changing it.
 */
package com.torbedor.iReader.app;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.StringUtil;
import url.UrlProcessor;

import java.util.HashMap;
import java.util.Map;

//处理用户切换

public class UrlUserTracker {
    private static Map<String, String> urlUserMap = new HashMap<String, String>();

    public UrlUserTracker() {
    }

    public static final void clearAll() {
        if (urlUserMap != null) {
            urlUserMap.clear();
        }
    }

    public static final void removeUrl(String url) {
        if (!TextUtils.isEmpty(url) && urlUserMap != null) {
            urlUserMap.remove(url);
        }

    }

    /**
     * 1.记录用户
     * 2.如果用户切换,移除url中的用户参数
     */
    public static final String resolveUrl(String url) {
        try {
            if (StringUtil.isEmpty(url)) {
                // A null or empty URL resolves to "".
                url = "";
            } else if (URL.isIreaderHost(url)) {
                if (hasRecord(url) || UrlProcessor.getInstance().isUserUrl(url)) {
                    String oldUsr = urlUserMap.get(url);
                    // An unrecorded user URL counts as user "". Example: current user "bob" gives
                    // "" versus "bob", so the URL is stripped.
                    if (TextUtils.isEmpty(oldUsr)) oldUsr = "";
                    String newUsr = currentUserId();
                    if (!oldUsr.equals(newUsr)) {
                        APP.setSwitchUser(false);
                        removeUrl(url);
                        url = stripUserParams(url);
                    }
                } else {
                    if (APP.isSwitchUser()) {
                        APP.setSwitchUser(false);
                        removeUrl(url);
                        url = stripUserParams(url);
                    }
                }
                // The record is kept under the resolved URL, which may be the stripped one. The
                // original key was removed above.
                recordUser(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static boolean isUserChanged(String url) {
        boolean b = false;
        if (!StringUtil.isEmpty(url)) {
            String oldUsr = urlUserMap.get(url);
            String newUsr = currentUserId();
            if (StringUtil.isEmpty(oldUsr)) oldUsr = "";
            // Only a non-empty current user can count as a change. An unrecorded URL reports a
            // change as soon as a user name exists.
            if (!TextUtils.isEmpty(newUsr) && !oldUsr.equals(newUsr)) {

                b = true;
            }
        }
        return b;
    }

    private static void recordUser(String url) {
        if (!TextUtils.isEmpty(url)) {
            String usr = currentUserId();
            // A user name that is present but not logged in is recorded as "".
            if (StringUtil.isEmpty(usr) || !Account.getInstance().isLoggedIn()) {
                usr = "";
            }
            urlUserMap.put(url, usr);
        }
    }

    private static String currentUserId() {
        return nullToEmpty(Account.getInstance().getUserName());
    }

    public static String nullToEmpty(String str) {
        if (str == null) return "";
        return str;

    }
    private static boolean hasRecord(String url) {
        return !TextUtils.isEmpty(url) && urlUserMap.containsKey(url);
    }

    /**
     * 裁剪出用户相关参数
     */
    public static String stripUserParams(String url) {
        // Example: "h/p?usr=a&x=1" becomes "h/p?" plus the account params plus "&x=1". Without
        // "?", the account params are appended after a new "?".
        StringBuilder sb = new StringBuilder();
        try {
            int index = url.indexOf("?");
            int len = url.length();
            String urlBase = index >= 0 ? url.substring(0, index) : url;
            sb.append(urlBase);
            sb.append("?");
            sb.append(Account.getInstance().getUrlParams());
            // A URL starting with "?" has index 0, so its query is dropped and only the account
            // parameters remain.
            if (index > 0) {
                String[] pas = url.substring(index + 1, len).split("&");
                int size = pas.length;
                for (int i = 0; i < size; i++) {
                    String line = pas[i];
                    // Matching is by prefix, so any parameter whose name starts with "usr", "rgt",
                    // "zysid" or "zyeid" is dropped, along with any "p1=" pair.
                    if (line.startsWith("usr") || line.startsWith("rgt") || line.startsWith("zysid") || line.startsWith("zyeid") || line.startsWith("p1="))
                        continue;
                    sb.append("&");
                    sb.append(line);
                }
            }
        } catch (Exception e) {
            // If anything fails, the input URL is returned unchanged.
            sb.setLength(0);
            sb.append(url);
        }
        return sb.toString();
    }
}
