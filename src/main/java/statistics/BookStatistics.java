/*
 * Both public methods build one click record through the shared log helper, differing only in the
 * block type, window or page, and send it with Util.clickEvent. Each call fills a fresh
 * EventMapData, so no record is shared between reports.
 */
package statistics;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.tools.Util;

/**
 * Click events of the gift entry in the reader.
 */
public class BookStatistics {

    public static void logGiftSend(String bookId, String bookName) {
        log(bookId, bookName, "window");
    }

    public static void logGiftSendFragment(String bookId, String bookName) {
        log(bookId, bookName, "page");
    }

    private static void log(String bookId, String bookName, String blockType) {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = bookName;
        data.page_key = bookId;
        data.cli_res_type = "send_gift";
        data.block_type = blockType;
        Util.clickEvent(data);
    }
}
