/*
 * Static helpers shared by the book list pages: a network check that shows a toast, a global
 * double-tap filter, a seconds-to-date formatter and a share payload builder.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import android.text.TextUtils;

import com.torbedor.iReader.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 书单页的公共方法
 */
public class BookListUtil {

    private static final long REPEAT_CLICK_INTERVAL = 500;
    /**
     * Static and shared by every caller, so a tap on one button within 500 ms of a tap on another
     * also counts as a repeat.
     */
    private static long sLastClickTime;

    /**
     * 无网络时提示并返回true
     */
    public static boolean isBusy() {
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            return true;
        }
        return false;
    }

    public static boolean isRepeatClick() {
        long now = System.currentTimeMillis();
        // E.g. taps at 1000 and 1300 ms make the second a repeat. The time is stored even for
        // repeats, so steady taps every 400 ms are all rejected after the first.
        boolean repeat = now - sLastClickTime < REPEAT_CLICK_INTERVAL;
        sLastClickTime = now;
        return repeat;
    }

    /**
     * @param seconds 秒数字符串
     * @return yyyy-MM-dd
     */
    public static String formatTime(String seconds) {
        try {
            // Seconds are multiplied by 1000 for Date and formatted in the default time zone; null
            // or non-numeric input throws inside and returns "".
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000));
        } catch (Exception e) {
            return "";
        }
    }

    public static JSONObject buildShareJson(String title, String content, String url, String cover) {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            // Empty or null content falls back to the title.
            json.put("content", TextUtils.isEmpty(content) ? title : content);
            json.put("url", url);
            json.put("picUrl", cover);
            json.put("type", "booklist");
        } catch (Exception e) {
        }
        return json;
    }
}
