/*
 * Builds one click-event record per editor action and hands it to BEvent.clickEvent. Every public
 * method funnels into report with a fixed resource-type string. The toolbar actions (style, bold,
 * red, insert book, insert image) always send entrance 1 and the editor page type.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

/**
 * Click events of the editor.
 */
public class ZyEditorEventReporter {

    /**
     * Keys go out as page_type, cli_res_type and entrance. cli_res_name is added only when a name
     * is given, so events without one carry three keys. Example: reportSubmit(3, true) sends
     * reading, submit and 3.
     */
    private static void report(String resType, int entrance, boolean inBook, String resName) {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("page_type", inBook ? "reading" : "editor");
        map.put("cli_res_type", resType);
        map.put("entrance", String.valueOf(entrance));
        if (resName != null) {
            map.put("cli_res_name", resName);
        }
        BEvent.clickEvent(map, true, null);
    }

    public static void reportShow(int entrance, boolean inBook) {
        report("show", entrance, inBook, null);
    }

    public static void reportSwitchEmot(int entrance, boolean inBook) {
        report("emot", entrance, inBook, null);
    }

    public static void reportEmotClick(int entrance, boolean inBook, EmotInfo emot) {
        report("emot_item", entrance, inBook, emot == null ? null : emot.name);
    }

    public static void reportSubmit(int entrance, boolean inBook) {
        report("submit", entrance, inBook, null);
    }

    public static void reportStyleClick() {
        report("style", 1, false, null);
    }

    public static void reportBoldClick() {
        report("bold", 1, false, null);
    }

    public static void reportRedClick() {
        report("red", 1, false, null);
    }

    public static void reportInsertBookClick() {
        report("insert_book", 1, false, null);
    }

    public static void reportInsertImgClick() {
        report("insert_img", 1, false, null);
    }
}
