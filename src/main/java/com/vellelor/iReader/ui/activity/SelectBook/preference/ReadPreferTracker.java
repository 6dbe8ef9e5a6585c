/*
 * Sends analytics for the reading-preference page. Each method builds an EventMapData with the
 * same page_type and page_name, and the methods differ only in cli_res_type. The caller's entry
 * value goes in ext. show events go through Util.showEvent, while open and restore go through
 * Util.clickEvent.
 */
package com.vellelor.iReader.ui.activity.SelectBook.preference;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

public class ReadPreferTracker {
    public static void trackShowEvent(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = "read_prefer";
        data.page_name = "阅读偏好页面";
        data.cli_res_type = "show";
        // A fresh map per call means each event carries only its own entry value; ArrayMap accepts
        // a null entry.
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entry", entry);
        data.ext = map;
        Util.showEvent(data);
    }

    public static void trackOpenEvent(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = "read_prefer";
        data.page_name = "阅读偏好页面";
        data.cli_res_type = "open";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entry", entry);
        data.ext = map;
        Util.clickEvent(data);
    }

    public static void trackRestoreEvent(String entry) {
        EventMapData data = new EventMapData();
        data.page_type = "read_prefer";
        data.page_name = "阅读偏好页面";
        data.cli_res_type = "restore";
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("entry", entry);
        data.ext = map;
        Util.clickEvent(data);
    }
}
